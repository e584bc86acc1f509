/*
 * Hands its key, touch and unhandled-move events to a DragController and gives the controller its
 * window token when attached.
 */
package com.sollato.tablet.draggable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A ViewGroup that coordinates dragging across its descendants
 */
public class SpeedialDragLayer extends FrameLayout {

    private DragController dragController;

    public SpeedialDragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must be set before any event arrives or the layer is attached, since every override below
     * uses the controller without a null check.
     */
    public void setDragController(DragController dragger) {
        dragController = dragger;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Keys are swallowed while a drag runs; otherwise normal dispatch continues.
        return dragController.handleKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once this returns true, the following touch events come to onTouchEvent and from there
        // to handleTouchEvent.
        return dragController.interceptTouch(ev);

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return dragController.handleTouchEvent(ev);
    }

    @Override
    public boolean dispatchUnhandledMove(View focused, int direction) {
        return dragController.dispatchUnhandledMove(focused, direction);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        dragController.setWindowToken(getWindowToken());
    }

}
