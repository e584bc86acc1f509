/*
 * Gives the URL container a pressed background while a finger is down, unless the title bar is
 * editing.
 */
package com.sollato.tablet.view;

import android.view.MotionEvent;
import android.view.View;

class TitleBarTouchListener implements View.OnTouchListener {
    final TitleBar titleBar;

    TitleBarTouchListener(TitleBar titleBar) {
        this.titleBar = titleBar;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (titleBar.isEditing()) return false;

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            titleBar.urlContainer.setBackgroundDrawable(titleBar.urlContainerPressedBackground);
            break;
        case MotionEvent.ACTION_CANCEL:
        // Up and cancel both restore the normal background, so an aborted gesture does not leave
        // it pressed.
        case MotionEvent.ACTION_UP:
            titleBar.urlContainer.setBackgroundDrawable(titleBar.urlContainerBackground);
            break;
        }
        
        // Returning false never consumes the touch, so click handling still runs.
        return false;
    }
}
