/*
 * Touch handler that moves the tab from mode 1 to mode 6 when a touch starts and consumes every
 * event, so the view's own touch handling never runs.
 */
package com.sollato.tablet.floating;

import android.view.MotionEvent;
import android.view.View;

class WindowModeTouchListener implements View.OnTouchListener {
    final WinTab tab;

    WindowModeTouchListener(WinTab tab) {
        this.tab = tab;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (MotionEvent.ACTION_DOWN == event.getAction() 
                && 1 == tab.mode) {
            tab.mode = 6;
            tab.titleBar.setMode(tab.mode);
        }

        return true;
    }

}
