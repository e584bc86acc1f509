/*
 * Buy button handler of the what's-new dialog: it closes the dialog, opens the store dialog for
 * the premium product, then records a click through the controller's trackEvent.
 */
package com.sollato.tablet.view;

import android.view.View;

import com.sollato.tablet.MainController;
import com.sollato.tablet.browser.Browser;

//==============================================================================
class WhatsNewBuyProListener implements View.OnClickListener {
    final WhatsNewDialog dialog;

    WhatsNewBuyProListener(WhatsNewDialog dialog) {
        this.dialog = dialog;
    }


    //==============================================================================
    @Override
    public void onClick(View v) {
        dialog.dismiss();
        Browser.showStoreDialog(dialog.activity, Browser.premiumProduct);

        // The cast assumes getController returns a MainController; a null controller only skips
        // tracking.
        MainController ctr = (MainController)(dialog.activity.getController());

        if (ctr != null) {
            ctr.trackEvent("WHATSNEW_DIALOG", "buy pro", "click buy pro", Long.valueOf(-1));
        }
    }
}
