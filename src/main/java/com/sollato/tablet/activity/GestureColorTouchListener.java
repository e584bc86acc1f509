/*
 * Sets the overlay's stroke color to the activity's color at the start of each touch.
 */
package com.sollato.tablet.activity;

import android.view.MotionEvent;
import android.view.View;

class GestureColorTouchListener implements View.OnTouchListener {
	final CreateGestureActivity activity;
	
	GestureColorTouchListener(CreateGestureActivity activity) {
		this.activity = activity;
	}
	
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.gestureOverlay.setGestureColor(activity.color);
        }
        
        // Returning false leaves the event unconsumed, so the overlay still receives and draws the
        // stroke.
        return false;
    }
}
