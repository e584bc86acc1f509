/*
 * Toggle listener for the draw-trail switch. It saves the new state as the gesture trail setting
 * and refreshes the gesture menu so the row shows it.
 */
package com.sollato.tablet.activity;

import android.view.View;

import com.sollato.tablet.widget.OnStateChangeListener;

class GestureEnableToggleListener implements OnStateChangeListener {
    final GestureMenuAdapter adapter;

    GestureEnableToggleListener(GestureMenuAdapter adp) {
        adapter = adp;
    }

    @Override
    public void onStateChanged(View view, Boolean checked) {
        adapter.activity.browserSettings.setGestureTrail(adapter.activity, checked);
        adapter.activity.adapter.notifyDataSetChanged();
    }
}
