/*
 * Root layout for a popup panel that turns key and touch input into dismiss requests on its owning
 * panel. Key and touch events go first to the listeners in the panel's current params, and a true
 * return from a listener ends handling there. Otherwise a completed back press, a press landing
 * outside the container's bounds, or an outside-touch event calls the panel's dismiss. Every other
 * event falls through to normal LinearLayout dispatch.
 */
package com.sollato.tablet.widget;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.LinearLayout;

class PopupContainer extends LinearLayout {
    final PopupPanel popup;

    public PopupContainer(PopupPanel panel, Context context) {
        super(context);
        popup = panel;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;
        // The panel sets params to null when it is cleared or released, so both checks guard the
        // listener call.
        if (popup.params != null && popup.params.keyListener != null) {
            if (popup.params.keyListener.onKey(this, event.getKeyCode(), event)) {
                return true;
            }
        }

        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed on its first down and tracked, and dismissal waits for the matching
            // up. Repeated downs fall through to the base dispatch.
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getRepeatCount() == 0) {
                if (getKeyDispatcherState() != null) {
                    getKeyDispatcherState().startTracking(event, this);
                }
                return true;
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                // A canceled up, or an up whose down was not tracked, leaves the popup open and
                // falls through to the base dispatch.
                if (getKeyDispatcherState() != null
                        && getKeyDispatcherState().isTracking(event) && !event.isCanceled()) {
                    popup.dismiss();
                    return true;
                }
            }
        }

        handled = super.dispatchKeyEvent(event);

        return handled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (popup.params != null && popup.params.touchListener != null) {
            if (popup.params.touchListener.onTouch(this, event)) {
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Touch coordinates are local to the container. A down at x of -5, or at x equal to the
        // width, therefore lies outside the container and dismisses the popup.
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && ((x < 0) || (x >= getWidth()) || (y < 0) || (y >= getHeight()))) {
            popup.dismiss();
            handled = true;
        } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            popup.dismiss();
            handled = true;
        } else {
            handled = super.onTouchEvent(event);
        }
        return handled;
    }
}
