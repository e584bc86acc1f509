/*
 * Dialog click handler that runs the activity's pending item only for choice 0, the first list
 * entry. Negative button codes and all other entries do nothing.
 */
package com.sollato.tablet.activity;

import android.content.DialogInterface;

class ClearDataClickListener implements DialogInterface.OnClickListener {
    final PreferencesActivity activity;

    ClearDataClickListener(PreferencesActivity a) {
        activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            activity.applyPendingItem();
        }
    }
}
