/*
 * Runs once in-app billing setup ends: records in Browser.iabReady whether billing can be used
 * and, on success, starts an inventory query whose results go to Browser.purchaseListener.
 */
package com.sollato.tablet.browser;

import com.sollato.tablet.error.ErrorInfo;
import com.sollato.tablet.error.SetupFinishedListener;
import com.sollato.tablet.util.Logger;

final class InAppBillingSetupListener implements SetupFinishedListener {

    @Override
    public void onSetupFinished(ErrorInfo result) {
        // Readiness is false only for response code 3; every other code, even a failure, marks
        // billing as ready.
        Browser.iabReady = result.getResponse() != 3;

        if (!result.isSuccess()) {
            // Oh noes, there was a problem.
            Logger.debug("browser", "IabSetupFinished ---- fail");
        } else {
            Logger.debug("browser", "IabSetupFinished ---- success, Querying inventory");

            try {
                if( Browser.iabHelper != null && Browser.iabHelper.isSetupDone() && !Browser.iabHelper.isBusy() ) {
                    Browser.iabHelper.queryInventoryAsync(Browser.purchaseListener);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
