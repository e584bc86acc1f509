/*
 * Sets the activity's dialogShowing flag back to false once the attached dialog is dismissed, by
 * any route.
 */
package com.sollato.tablet.activity;

import android.content.DialogInterface;

class GestureDialogDismissListener implements DialogInterface.OnDismissListener {
    final GestureActivity activity;

    GestureDialogDismissListener(GestureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.dialogShowing = false;
    }
}
