/*
 * Touch handler on a floating tab's guide view that tracks one gesture, a downward swipe. A swipe
 * longer than WinTab.titleBarMinWidth shows the title bar, and lifting the finger afterwards while
 * the auto-hide guide still shows returns the tab to mode 0 with its web view. Every event is
 * consumed.
 */
package com.sollato.tablet.floating;

import android.view.MotionEvent;
import android.view.View;

import com.sollato.tablet.util.Logger;

class GuideTouchListener implements View.OnTouchListener {
    private TouchState touchState;
    final WinTab tab;

    GuideTouchListener(WinTab tab) {
        this.tab = tab;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The reset runs before the switch, so a second finger drops the gesture for later moves,
        // while a new ACTION_DOWN still starts a fresh tracker.
        if (1 < event.getPointerCount()) {
            // multi pointers, stop tracker
            touchState = null;
        }

        // if we can see auto hide guide and also inside grace period, don't do
        // anything
        if (tab.guideView != null && tab.guideView.isAutoHideShowing()
                && tab.guideView.isWithinGracePeriod()) {
            Logger.debug("wintab", "show auto hide guide, blocking for 2s");
            touchState = null;
        }

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            touchState = new TouchState();
            touchState.currentY = (int) event.getRawY();
            touchState.startY = touchState.currentY;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if ((null != touchState)
                    && (TouchState.TAB_TITLE_SWIPE_DOWN == touchState.gestureState)
                    && (null != tab.guideView)
                    && tab.guideView.isAutoHideShowing()) {
                tab.mode = 0;
                tab.titleBar.setMode(tab.mode);
                tab.titleBar.setTitle(tab.getTitle());
                tab.replaceFavoriteWithWebView();
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // gestureState is only checked for 0, so once the swipe is recognised, later moves in
            // the same gesture change nothing.
            if ((null != touchState) && (0 == touchState.gestureState)) {
                // read the last drag information and process it
                touchState.currentY = (int) event.getRawY();
                int dy = touchState.currentY - touchState.startY;

                // a downward swipe shows the title bar
                if ((Math.abs(dy) > WinTab.titleBarMinWidth) && (dy > 0)) {
                    if (tab.titleBar.isAnimating() || tab.titleBar.isVisible()) {
                        break;
                    }
                    touchState.gestureState = TouchState.TAB_TITLE_SWIPE_DOWN;
                    tab.titleBar.show();
                }
            }
            break;
        }
        return true;
    }

}
