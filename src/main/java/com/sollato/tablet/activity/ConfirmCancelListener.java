/*
 * Treats a cancelled confirmation dialog as declining, so it passes false to the activity's
 * plugins choice.
 */
package com.sollato.tablet.activity;

import android.content.DialogInterface;

class ConfirmCancelListener implements DialogInterface.OnCancelListener {
    final PreferencesActivity activity;

    ConfirmCancelListener(PreferencesActivity a) {
        activity = a;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.applyPluginsChoice(false);
    }
}
