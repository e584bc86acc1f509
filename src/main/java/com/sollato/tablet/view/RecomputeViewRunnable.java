/*
 * Runnable that calls MyCustomView.superRecomputeViewAttributes, when it runs, for the child view
 * captured at construction.
 */
package com.sollato.tablet.view;

import android.view.View;

class RecomputeViewRunnable implements Runnable {
    final MyCustomView myCustomView;
    final View child;

    RecomputeViewRunnable(MyCustomView mycustomview, View view) {
        myCustomView = mycustomview;
        child = view;
    }

    @Override
    public void run() {
        myCustomView.superRecomputeViewAttributes(child);
    }
}
