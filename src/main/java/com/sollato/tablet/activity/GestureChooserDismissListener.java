/*
 * Resets GestureActivity's dialogShowing flag whenever the dialog it is attached to is dismissed,
 * whatever caused the dismissal.
 */
package com.sollato.tablet.activity;

import android.content.DialogInterface;

class GestureChooserDismissListener implements DialogInterface.OnDismissListener {
    final GestureActivity activity;

    GestureChooserDismissListener(GestureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.dialogShowing = false;
    }
}
