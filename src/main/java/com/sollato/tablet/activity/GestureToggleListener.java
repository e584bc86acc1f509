/*
 * Toggle listener for the gesture-tips switch. It saves the new value as the tips setting and
 * refreshes the gesture menu; its field named activity holds the menu adapter.
 */
package com.sollato.tablet.activity;

import android.view.View;

import com.sollato.tablet.widget.OnStateChangeListener;

class GestureToggleListener implements OnStateChangeListener {
    final GestureMenuAdapter activity;

    GestureToggleListener(GestureMenuAdapter adp) {
        activity = adp;
    }

    @Override
    public void onStateChanged(View view, Boolean checked) {
        activity.activity.browserSettings.setGestureTips(activity.activity, checked);
        activity.activity.adapter.notifyDataSetChanged();
    }
}
