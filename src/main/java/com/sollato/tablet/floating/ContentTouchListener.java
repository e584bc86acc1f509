package com.sollato.tablet.floating;

import android.view.MotionEvent;
import android.view.View;

class ContentTouchListener implements View.OnTouchListener {
    final WinTab tab;
    ContentTouchListener(WinTab tab) {
        this.tab = tab;
    }

    public boolean onTouch(View view, MotionEvent event) {
        // Title bar icon handling runs first; the result of the window's onTouchHandleMove call
        // decides whether the event is consumed.
        tab.handleTitleBarIconTouch(view, event);            
        return tab.standOutWindow.onTouchHandleMove(tab.floatingWindow.id, tab.floatingWindow,
                view, event);
    }

}
