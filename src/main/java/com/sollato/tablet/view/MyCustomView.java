/*
 * A FrameLayout that prints and swallows exceptions from window visibility changes, touch dispatch
 * and child removal. Attribute recomputation for a child is not run inline. It is handed to the
 * activity's UI thread through RecomputeViewRunnable, which gets this view and the child, and
 * superRecomputeViewAttributes gives that runnable the inherited behaviour.
 */
package com.sollato.tablet.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class MyCustomView extends FrameLayout {
    public MyCustomView(Context context) {
        super(context);
    }

    public MyCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyCustomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void dispatchWindowVisibilityChanged(int visibility) {
        try {
            super.dispatchWindowVisibilityChanged(visibility);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Starts as true so that when the inherited dispatch throws, the event is still reported
        // as consumed.
        boolean result = true;
        try {
            result = super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void removeView(View view) {
        try {
            super.removeView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void recomputeViewAttributes(View child) {
        try {
            ((Activity) getContext()).runOnUiThread(new RecomputeViewRunnable(this, child));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void superRecomputeViewAttributes(View child) {
        super.recomputeViewAttributes(child);
    }
}
