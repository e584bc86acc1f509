/*
 * Turns the selected dialog entry into the plugins choice. Entry 0 turns plugins on, and any other
 * value, including negative button codes, turns them off.
 */
package com.sollato.tablet.activity;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final PreferencesActivity activity;

    ConfirmClickListener(PreferencesActivity a) {
        activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        boolean turnOn = (which == 0);
        activity.applyPluginsChoice(turnOn);
    }
}
