/*
 * Click listener that forwards any click to the activity's onCancel, whichever view was clicked.
 */
package com.sollato.tablet.activity;

import android.view.View;

class GestureUrlCancelListener implements View.OnClickListener {
    final GetGestureForUrlActivity activity;

    GestureUrlCancelListener(GetGestureForUrlActivity act) {
        activity = act;
    }

    @Override
    public void onClick(View v) {
        activity.onCancel();
    }
}
