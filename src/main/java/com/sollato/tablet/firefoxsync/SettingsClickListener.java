/*
 * Settings dialog button handler: only button 0 finishes the activity with a logout result of
 * true, and other buttons are ignored.
 */
package com.sollato.tablet.firefoxsync;

import android.content.DialogInterface;

class SettingsClickListener implements DialogInterface.OnClickListener {
    final UISettingActivity activity;

    SettingsClickListener(UISettingActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        if (whichButton == 0) {
            this.activity.finishWithLogoutResult(true);
        }
    };

}
