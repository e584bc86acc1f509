/*
 * Clears the activity's dialogShowing flag when the dialog this listener is set on is dismissed.
 */
package com.sollato.tablet.activity;

import android.content.DialogInterface;

class GestureMenuDismissListener implements DialogInterface.OnDismissListener {
    final GestureActivity activity;

    GestureMenuDismissListener(GestureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.dialogShowing = false;
    }
}
