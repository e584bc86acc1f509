/*
 * Toggle listener that saves the enable-gestures switch into browser settings and rebinds the
 * gesture menu. The other switches then pick up the new enabled state.
 */
package com.sollato.tablet.activity;

import android.view.View;

import com.sollato.tablet.widget.OnStateChangeListener;

class GestureDefaultToggleListener implements OnStateChangeListener {
    final GestureMenuAdapter adapter;

    GestureDefaultToggleListener(GestureMenuAdapter adp) {
        adapter = adp;
    }

    @Override
    public void onStateChanged(View view, Boolean checked) {
        adapter.activity.browserSettings.setGestureEnabled(adapter.activity, checked);
        adapter.activity.adapter.notifyDataSetChanged();
    }
}
