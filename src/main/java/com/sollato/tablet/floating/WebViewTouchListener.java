package com.sollato.tablet.floating;

import android.view.MotionEvent;
import android.view.View;

class WebViewTouchListener implements View.OnTouchListener {
    final WinTab tab;
    WebViewTouchListener(WinTab tab) {
        this.tab = tab;
    }

    public boolean onTouch(View v, MotionEvent event) {
        // Title bar gesture handling sees every event before onTouchHandleMove, whose result
        // decides consumption.
        tab.handleTitleBarTouch(event);
        return tab.standOutWindow.onTouchHandleMove(tab.floatingWindow.id,
                tab.floatingWindow, v, event);
    }
}
