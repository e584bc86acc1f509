/*
 * Filters finished strokes on the gesture creation screen. A stroke is kept as the activity's
 * gesture only if it is long enough, passes GestureManager's rectangle check and is square or
 * angled enough for the overlay's orientation. Any other stroke is discarded and the overlay
 * cleared.
 */
package com.sollato.tablet.activity;

import android.gesture.GestureOverlayView;
import android.gesture.OrientedBoundingBox;
import android.view.MotionEvent;
import com.sollato.tablet.gesture.GestureManager;

class GestureOverlayListener implements GestureOverlayView.OnGestureListener {
	final CreateGestureActivity owner;
	
	GestureOverlayListener(CreateGestureActivity creator) {
		this.owner = creator;
	}
	
	public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
	    // nothing to do
    }

    public void onGesture(GestureOverlayView overlay, MotionEvent event) {
        // nothing to do
    }

    public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
        owner.gesture = overlay.getGesture();
        if (owner.gesture.getLength() > overlay.getGestureStrokeLengthThreshold() &&
                GestureManager.isValidGestureRect(owner, owner.gesture.getBoundingBox())) {
            OrientedBoundingBox box = CreateGestureActivity.computeBoundingBox(overlay.getCurrentStroke());
            if (null == box) {
                return;
            }

            // The angle is folded into 0 to 90 degrees. For example, an orientation of -120 gives
            // 120, then 180 - 120 = 60.
            float angle = Math.abs(box.orientation);
            if (angle > 90) {
                angle = 180 - angle;
            }

            // keep the stroke when it counts as a gesture
            if (box.squareness > overlay.getGestureStrokeSquarenessTreshold() || 
                (overlay.getOrientation() == GestureOverlayView.ORIENTATION_VERTICAL ? 
                angle < overlay.getGestureStrokeAngleThreshold() : angle > overlay.getGestureStrokeAngleThreshold())) {
                return;
            }
        }

        // Reached when the stroke is too short, fails the rectangle check or fails the shape test;
        // a null box instead returns early and keeps the stroke.
        owner.gesture = null;
        overlay.clear(false);
    }

    public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {
        // nothing to do
    }
}
