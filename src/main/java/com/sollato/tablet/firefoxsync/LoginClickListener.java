package com.sollato.tablet.firefoxsync;

import android.content.DialogInterface;
import android.view.View;

/**
 * Button 0 starts setup on the chooser page, submits the account login on the account page and
 * the recovery login on the recovery page. Button 2 finishes with a false result, but only on the
 * chooser page. Other buttons do nothing.
 */
class LoginClickListener implements DialogInterface.OnClickListener {
    final UILoginActivity activity;

    LoginClickListener(UILoginActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        if (whichButton == 0) {
            if (activity.chooserLayout.getVisibility() == View.VISIBLE) {
                activity.startSetupTask();
            } else if (activity.accountLayout.getVisibility() == View.VISIBLE) {
                activity.submitAccountLogin();
            } else {
                activity.submitRecoveryLogin();
            }
        } else if (2 == whichButton) {
            if (activity.chooserLayout.getVisibility() == View.VISIBLE) {
                activity.finishWithResult(false);
            }
        }
    }

}
