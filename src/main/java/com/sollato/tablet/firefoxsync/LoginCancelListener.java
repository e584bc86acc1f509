/*
 * Handles a cancelled login dialog: on the chooser page it cancels setup and finishes with a false
 * result, and on any other page it only cancels the recovery task.
 */
package com.sollato.tablet.firefoxsync;

import android.content.DialogInterface;
import android.view.View;

class LoginCancelListener implements DialogInterface.OnCancelListener {
    final UILoginActivity activity;

    LoginCancelListener(UILoginActivity activity) {
        this.activity = activity;
    }

    public void onCancel(DialogInterface dialog) {
        if (this.activity.chooserLayout.getVisibility() == View.VISIBLE) {
            this.activity.cancelSetupTask();
            this.activity.finishWithResult(false);
        } else {
            this.activity.cancelRecoveryTask();
        }
    }
}
