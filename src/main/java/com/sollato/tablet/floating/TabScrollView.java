/*
 * Scroll view for a floating tab that turns mode 1 back into mode 0 when a touch starts, then
 * always passes the event to ScrollView so scrolling still works.
 */
package com.sollato.tablet.floating;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

class TabScrollView extends ScrollView {
    final WinTab tab;

    TabScrollView(WinTab tab, Context context) {
        super(context);
        this.tab = tab;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (MotionEvent.ACTION_DOWN == event.getAction()
                && 1 == tab.mode) {
            tab.mode = 0;
            tab.titleBar.setMode(tab.mode);
        }
        return super.onTouchEvent(event);
    }
}
