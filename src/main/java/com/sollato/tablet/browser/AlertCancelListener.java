/*
 * Reports an in-app billing error through Browser when its dialog is cancelled.
 */
package com.sollato.tablet.browser;

import android.content.DialogInterface;

final class AlertCancelListener implements DialogInterface.OnCancelListener {

    @Override
    public void onCancel(DialogInterface arg0) {
        Browser.notifyIabError();
    }
}
