/*
 * A FrameLayout that behaves like its parent, except that any exception thrown while building its
 * display list is printed and swallowed, so a failing draw pass goes no further than this view.
 */
package com.sollato.tablet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MyContentView extends FrameLayout {

    public MyContentView(Context context) {
        super(context);
    }

    public MyContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void dispatchGetDisplayList() {
        try {
            super.dispatchGetDisplayList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
