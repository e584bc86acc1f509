/*
 * Gesture overlay that can be switched into a background role, in which dispatchTouchEvent returns
 * false without dispatching. Outside that role, and always through dispatchAndMarkTouch, events
 * reach the base overlay, and each ACTION_DOWN adds a circle to the gesture path. viewTouched
 * records that onTouchEvent ran and is cleared only through setViewTouched.
 */
package com.sollato.tablet.view;

import android.content.Context;
import android.gesture.GestureOverlayView;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class BoatGestureOverlayView extends GestureOverlayView {

    private boolean isBackgroundView;;
    private boolean viewTouched;

    public BoatGestureOverlayView(Context context) {
        super(context);
    }

    public BoatGestureOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BoatGestureOverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setIsBackgroundView(boolean isBg) {
        isBackgroundView = isBg;
    }

    public boolean isViewTouched() {
        return viewTouched;
    }
    
    public void setViewTouched(boolean touched) {
        viewTouched = touched;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        viewTouched = true;
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean result;
        if (isBackgroundView) {
            result = false;
        } else {
            result = super.dispatchTouchEvent(event);
            addTouchCircle(event);
        }
        return result;
    }

    /**
     * Ignores the background flag and the base result, so a caller can push events into the
     * overlay even in background mode.
     */
    public void dispatchAndMarkTouch(MotionEvent event) {
        super.dispatchTouchEvent(event);
        addTouchCircle(event);
    }

    private void addTouchCircle(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Path gestPath = this.getGesturePath();
            // The circle's diameter is the stroke width, so a single tap leaves a stroke-sized dot
            // on the path.
            gestPath.addCircle(event.getX(), event.getY(), this.getGestureStrokeWidth() / 2, Path.Direction.CW);
        }
    }
}
