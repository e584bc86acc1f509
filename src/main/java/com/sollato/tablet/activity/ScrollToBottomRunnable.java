/*
 * Scrolls the gesture list to its last row; with an empty adapter, -1 is passed as the selection.
 */
package com.sollato.tablet.activity;

class ScrollToBottomRunnable implements Runnable {
    final GestureActivity activity;

    ScrollToBottomRunnable(GestureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.gestureList.setSelection(activity.adapter.getCount()-1);

    }
}
