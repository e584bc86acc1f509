/*
 * Handles the buy button of a product popup. With no pending product it does nothing; if that
 * product is already owned it shows a toast; otherwise it starts the purchase and closes the
 * dialog.
 */
package com.sollato.tablet.browser;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.sollato.tablet.R;
import com.sollato.tablet.widget.PopupDialog;

final class BuyClickListener implements android.view.View.OnClickListener {

    final Activity activity;
    final PopupDialog dialog;

    BuyClickListener(Activity activity, PopupDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View arg0) {
        if (Browser.pendingProduct != null) {
            // An owned product only gets the toast, and the dialog is left open.
            if (Browser.ownedProducts.contains(Browser.pendingProduct)) {
                Toast.makeText(activity, R.string.iab_product_owned_prompt, Toast.LENGTH_SHORT).show();
            } else {
                Browser.purchaseProduct(activity, Browser.pendingProduct);
                dialog.dismiss();
            }
        }
    }
}
