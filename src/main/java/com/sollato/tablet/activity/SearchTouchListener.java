package com.sollato.tablet.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touching the homepage address field picks the custom homepage. The touch still goes on to the
 * field.
 */
class SearchTouchListener implements View.OnTouchListener {
    final PreferencesActivity activity;

    SearchTouchListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && activity.useDefaultHomepage) {
            activity.useDefaultHomepage = false;
            activity.updateHomepageRow(false, activity.getHomepageText(), false);
        }
        return false;
    }
}
