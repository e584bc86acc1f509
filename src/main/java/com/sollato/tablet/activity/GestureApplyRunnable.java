/*
 * Puts a gesture back on the overlay: when editing with an empty overlay it loads the stored
 * gesture, otherwise it restores the last drawn gesture if there is one.
 */
package com.sollato.tablet.activity;

class GestureApplyRunnable implements Runnable {
	final CreateGestureActivity owner;
	
	GestureApplyRunnable(CreateGestureActivity creator) {
		this.owner = creator;
	}
	
	public void run() {
        if (owner.isEditing && owner.gestureOverlay.getGesture() == null) {
            owner.gestureOverlay.setGesture(owner.boatGesture.getGesture());
        } else if (owner.gesture != null) {
            owner.gestureOverlay.setGesture(owner.gesture);
        }
    }
}
