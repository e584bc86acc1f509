package com.sollato.tablet;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.sollato.tablet.b.a.ab;
import com.sollato.tablet.b.a.ac;
import com.sollato.tablet.b.a.ah;
import com.sollato.tablet.b.a.o;
import com.sollato.tablet.b.a.q;
import com.sollato.tablet.b.a.s;
import com.google.zxing.client.android.result.AddressBookResultHandler;
import com.google.zxing.client.android.result.EmailAddressResultHandler;
import com.google.zxing.client.android.result.SMSResultHandler;
import com.google.zxing.client.android.result.TelResultHandler;

/**
 * Click handler for a scanned-result dialog. It closes the owner's dialog, then acts on the result
 * according to its type.
 */
class ResultClickListener implements View.OnClickListener {
    final ScanResultManager owner;
    private Activity activity;
    private q result;

    public ResultClickListener(ScanResultManager owner, Activity activity, q result) {
        this.owner = owner;
        this.activity = activity;
        this.result = result;
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed first so it does not stay over whatever the chosen action opens
        // next.
        if (owner.resultDialog != null) owner.resultDialog.dismiss();
        switch (result.u()) {
        case ADDRESSBOOK:
            // Each zxing handler is given button index 0, its first action.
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
            owner.showBookmarkDlg(((ac) result).a());
            break;
        case PRODUCT:
            owner.showProducBookmarkDlg(activity, ((s) result).a());
            break;
        case ISBN:
            owner.showProducBookmarkDlg(activity, ((o) result).a());
            break;
        // Any other type copies text. For ah, c() is used unless it is null or empty, in which
        // case a() is used.
        default:
            String product;
            if (result instanceof ah) {
                String titles = ((ah) result).c();
                if (TextUtils.isEmpty(titles)) {
                    product = ((ah) result).a();
                } else {
                    product = titles;
                }
            } else if (result instanceof ab) {
                product = ((ab) result).a();
            } else {
                product = result.q();
            }

            // The text is copied with no clip label, and a toast confirms the copy.
            ClipboardManager cb = (ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
            cb.setPrimaryClip(ClipData.newPlainText(null, product));
            Toast.makeText(activity, R.string.text_copied, Toast.LENGTH_SHORT).show();
            break;
        }
    }
}
