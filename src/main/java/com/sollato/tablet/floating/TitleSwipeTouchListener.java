/*
 * Watches touches on a floating tab for vertical swipes that show or hide the title bar.
 * ACTION_DOWN records the start point in a TouchState, a move past the threshold sets gestureState
 * once, and ACTION_UP or ACTION_CANCEL clears the tracker. A swipe up can also, once, turn off the
 * auto-hide guide setting and show the guide. Returning false leaves every event to other
 * handlers.
 */
package com.sollato.tablet.floating;

import android.view.MotionEvent;
import android.view.View;

import com.sollato.tablet.browser.BrowserSettings;
import com.sollato.tablet.util.Logger;

class TitleSwipeTouchListener implements View.OnTouchListener {
    private TouchState touchState;
    final WinTab tab;

    TitleSwipeTouchListener(WinTab tab) {
        this.tab = tab;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (1 < event.getPointerCount()) {
            // multi pointers, stop tracker
            Logger.debug("wintab", "multi touch on screen, skip title auto hide/show");
            touchState = null;
        }
        
        // Like the multi-touch reset, this runs on every event, so moves arriving while the mode
        // is not 0 are ignored, though an ACTION_DOWN still starts a new tracker.
        if (0 != tab.mode) {
            Logger.debug("wintab", "window mode is not normal, skip");
            touchState = null;
        }

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            touchState = new TouchState();
            touchState.currentX = (int) event.getRawX();
            touchState.currentY = (int) event.getRawY();
            touchState.startX = touchState.currentX;
            touchState.startY = touchState.currentY;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // do-while(false) gives a block that break can leave early; both breaks go straight to
            // clearing touchState.
            do {
                if ((null == touchState)
                        || (TouchState.TAB_TITLE_SWIPE_UP != touchState.gestureState)) {
                    break;
                }
                
                BrowserSettings settings = BrowserSettings.getInstance();
                if (!settings.isFloatingAutoHideTitlebarGuide()) {
                    break;
                }
                
                // Writing false first means only the first qualifying swipe up shows the guide,
                // because later ones fail the check above.
                settings.setFloatingAutoHideTitlebarGuide(tab.standOutWindow, false);
                tab.titleBar.forceHide();
                tab.showGuideAutoHide();
            } while (false);
            touchState = null;
            break;
        case MotionEvent.ACTION_MOVE:
            if ((null != touchState) && (0 == touchState.gestureState)) {
                // read the last drag information and process it
                touchState.currentX = (int) event.getRawX();
                touchState.currentY = (int) event.getRawY();
                int dx = touchState.currentX - touchState.startX;
                int dy = touchState.currentY - touchState.startY;

                // a vertical swipe shows or hides the title bar
                if ((Math.abs(dy) > WinTab.titleBarMinWidth) &&
                        (Math.abs(dy) > Math.abs(dx))) {
                    if (dy > 0) {
                        // swipe down
                        if (!tab.titleBar.isAnimating() 
                                && !tab.titleBar.isVisible()) {
                            touchState.gestureState = TouchState.TAB_TITLE_SWIPE_DOWN;
                            tab.titleBar.show();
                        } 
                    } else {
                        // swipe up
                        if (!tab.titleBar.isAnimating() 
                                && tab.titleBar.isVisible()) {
                            touchState.gestureState = TouchState.TAB_TITLE_SWIPE_UP;
                            tab.titleBar.hide();
                        } 
                    }
                }
            }
            break;
        }
        return false;
    }

}
