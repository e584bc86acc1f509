/*
 * A ViewPager whose swiping can be switched off. While locked it takes no touch from its children
 * and gives none to its own page dragging; unlocking restores the standard ViewPager behavior.
 */
package com.sollato.tablet.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ComboViewPager extends ViewPager {
    /**
     * Set by lockTouch and cleared by unlockTouch. It starts false, so a new pager swipes
     * normally.
     */
    private boolean touchLocked;

    public ComboViewPager(Context context) {
        super(context);
    }

    public ComboViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void lockTouch() {
        touchLocked = true;
    }

    public void unlockTouch() {
        touchLocked = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (touchLocked) {
            return false;
        } else {
            return super.onInterceptTouchEvent(event);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchLocked) {
            // Consumes the event without passing it to ViewPager, so no drag or page change starts
            // while locked.
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }
}
