/*
 * Click handler for a scanned code result. It closes the owner's result dialog if one is open,
 * then acts on the parsed result by type. Contact, email, SMS and phone results run the first
 * button action of the matching zxing handler. URIs open the owner's bookmark dialog, and product
 * or ISBN codes open the product bookmark dialog. Every other type is copied to the clipboard as
 * plain text and a toast confirms it.
 */
package com.sollato.tablet;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.client.result.ISBNParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ProductParsedResult;
import com.google.zxing.client.result.TextParsedResult;
import com.google.zxing.client.result.URIParsedResult;
import com.google.zxing.client.result.WifiParsedResult;
import com.google.zxing.client.android.result.AddressBookResultHandler;
import com.google.zxing.client.android.result.EmailAddressResultHandler;
import com.google.zxing.client.android.result.SMSResultHandler;
import com.google.zxing.client.android.result.TelResultHandler;

class ResultClickListener implements View.OnClickListener {
    final QrCodeHelper owner;
    /**
     * The activity and result are fixed at construction, so each listener serves exactly one
     * result.
     */
    private Activity activity;
    private ParsedResult result;

    public ResultClickListener(QrCodeHelper owner, Activity activity, ParsedResult result) {
        this.owner = owner;
        this.activity = activity;
        this.result = result;
    }

    @Override
    public void onClick(View view) {
        // The dialog is closed before acting, so it is gone when the next dialog or app appears. A
        // null dialog is skipped.
        if (owner.resultDialog != null) owner.resultDialog.dismiss();
        switch (result.getType()) {
        case ADDRESSBOOK:
            // handleButtonPress(0) runs the handler's first button action.
            new AddressBookResultHandler(activity, result).handleButtonPress(0);
            break;
        case EMAIL_ADDRESS:
            new EmailAddressResultHandler(activity, result).handleButtonPress(0);
            break;
        case SMS:
            new SMSResultHandler(activity, result).handleButtonPress(0);
            break;
        case TEL:
            new TelResultHandler(activity, result).handleButtonPress(0);
            break;
        case URI:
            owner.showBookmarkDlg(((URIParsedResult) result).getURI());
            break;
        case PRODUCT:
            // Product and ISBN codes both open the same product bookmark dialog, with their code
            // string.
            owner.showProducBookmarkDlg(activity, ((ProductParsedResult) result).getProductID());
            break;
        case ISBN:
            owner.showProducBookmarkDlg(activity, ((ISBNParsedResult) result).getISBN());
            break;
        // Any other type copies text. For a Wi-Fi network that is its password, or its name when
        // it has no password.
        default:
            String product;
            if (result instanceof WifiParsedResult) {
                String titles = ((WifiParsedResult) result).getPassword();
                // TextUtils.isEmpty treats null and "" alike. For example, a network with password
                // "" copies its SSID instead.
                if (TextUtils.isEmpty(titles)) {
                    product = ((WifiParsedResult) result).getSsid();
                } else {
                    product = titles;
                }
            } else if (result instanceof TextParsedResult) {
                product = ((TextParsedResult) result).getText();
            } else {
                product = result.getDisplayResult();
            }

            ClipboardManager cb = (ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
            // The clip is given no label.
            cb.setPrimaryClip(ClipData.newPlainText(null, product));
            Toast.makeText(activity, R.string.text_copied, Toast.LENGTH_SHORT).show();
            break;
        }
    }
}
