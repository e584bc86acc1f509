/*
 * Cancelling the password update dialog cancels the activity's running update task; the dialog
 * argument is not used.
 */
package com.sollato.tablet.firefoxsync;

import android.content.DialogInterface;

class UpdatePasswordCancelListener implements DialogInterface.OnCancelListener {
    final UIUpdatePasswordActivity activity;

    UpdatePasswordCancelListener(UIUpdatePasswordActivity activity) {
        this.activity = activity;
    }

    public void onCancel(DialogInterface dialog) {
        this.activity.cancelUpdateTask();
    }

}
