/*
 * Cancel handler that finishes the login activity with a false result only when the chooser page
 * is showing; on other pages it does nothing.
 */
package com.sollato.tablet.firefoxsync;

import android.content.DialogInterface;
import android.view.View;

class LoginHideCancelListener implements DialogInterface.OnCancelListener {
    final UILoginActivity activity;

    LoginHideCancelListener(UILoginActivity activity) {
        this.activity = activity;
    }

    public void onCancel(DialogInterface dialog) {
        if (this.activity.chooserLayout.getVisibility() == View.VISIBLE) {
            this.activity.finishWithResult(false);
        }
    }

}
