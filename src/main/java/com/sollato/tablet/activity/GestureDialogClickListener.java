/*
 * Routes a button choice in a two-way gesture dialog. Index 0 opens the gesture action chooser,
 * and any other index opens the URL picker.
 */
package com.sollato.tablet.activity;

import android.content.DialogInterface;

import com.sollato.tablet.widget.OnButtonClickListener;

class GestureDialogClickListener implements OnButtonClickListener {
    final GestureActivity activity;

    GestureDialogClickListener(GestureActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            activity.showGestureChooser();
        } else {
            activity.openUrlPicker();
        }
        return true;
    }
}
