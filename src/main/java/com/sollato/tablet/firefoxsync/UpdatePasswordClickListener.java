/*
 * Dialog button handler for the password update screen: button 0 submits the password, and every
 * other button is ignored.
 */
package com.sollato.tablet.firefoxsync;

import android.content.DialogInterface;

class UpdatePasswordClickListener implements DialogInterface.OnClickListener {
    final UIUpdatePasswordActivity activity;

    UpdatePasswordClickListener(UIUpdatePasswordActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        if (whichButton == 0) {
            this.activity.submitPassword();
        }
    };

}
