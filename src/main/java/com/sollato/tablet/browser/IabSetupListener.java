/*
 * Handles the end of in-app billing setup. It writes Browser.iabReady and then queries inventory
 * through Browser.iabHelper, using an InventoryListener that carries this object's dialog,
 * activity and product onward. Every failure path dismisses the progress dialog and calls
 * Browser.notifyIabError. On the success path the dialog stays up for InventoryListener to
 * dismiss.
 */
package com.sollato.tablet.browser;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.sollato.tablet.R;
import com.sollato.tablet.error.ErrorInfo;
import com.sollato.tablet.error.Product;
import com.sollato.tablet.error.SetupFinishedListener;
import com.sollato.tablet.util.Logger;

final class IabSetupListener implements SetupFinishedListener {

    final ProgressDialog dialog;
    final Activity activity;
    final Product product;

    IabSetupListener(ProgressDialog dialog, Activity activity, Product product) {
        this.dialog = dialog;
        this.activity = activity;
        this.product = product;
    }

    @Override
    public void onSetupFinished(ErrorInfo result) {
        // Any response code other than 3 counts as ready; code 3 also shows a help toast.
        Browser.iabReady = (result.getResponse() != 3);

        if (!Browser.iabReady) {
            dialog.dismiss();
            Browser.notifyIabError();
            Toast.makeText(activity.getApplicationContext(), R.string.iab_help_error, Toast.LENGTH_LONG).show();
            return;
        }

        // When setup is ready but not successful, the dialog closes and the error is reported,
        // with no toast.
        if (!result.isSuccess()) {
            dialog.dismiss();
            Browser.notifyIabError();
            Logger.warn("browser", "mhelper start up failed ==========");
            return;
        }

        Logger.warn("browser", "Setup successful. Querying inventory.");
        if (Browser.iabHelper != null) {
            try {
                Browser.iabHelper.queryInventoryAsync(new InventoryListener(this));
            } catch (Exception e) {
                e.printStackTrace();
                dialog.dismiss();
                Browser.notifyIabError();
            }
        } else {
            dialog.dismiss();
            Browser.notifyIabError();
        }

    }
}
