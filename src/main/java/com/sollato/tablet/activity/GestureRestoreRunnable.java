/*
 * Puts the gesture held by the activity's boatGesture onto the overlay, replacing anything drawn
 * there.
 */
package com.sollato.tablet.activity;

class GestureRestoreRunnable implements Runnable {
	final CreateGestureActivity activity;
	
	GestureRestoreRunnable(CreateGestureActivity activity) {
		this.activity = activity;
	}
	
    @Override
    public void run() {
        activity.gestureOverlay.setGesture(activity.boatGesture.getGesture());
    }
}
