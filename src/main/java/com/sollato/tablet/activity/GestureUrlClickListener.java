/*
 * Click listener that forwards any click to the activity's onSubmit, ignoring which view was
 * clicked.
 */
package com.sollato.tablet.activity;

import android.view.View;

class GestureUrlClickListener implements View.OnClickListener {
    final GetGestureForUrlActivity activity;

    GestureUrlClickListener(GetGestureForUrlActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        activity.onSubmit();
    }
}
