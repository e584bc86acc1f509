/*
 * Closes the context menu when a touch both starts and ends outside the menu list. A press outside
 * sets pressedOutside, and only the matching release dismisses. A down or up inside the list
 * clears the flag, so a press that starts inside never dismisses.
 */
package com.sollato.tablet.view;

import android.view.MotionEvent;
import android.view.View;

class OutsideTouchListener implements View.OnTouchListener {

    private boolean pressedOutside;
    final WebContextMenu menu;

    OutsideTouchListener(WebContextMenu contextMenu) {
        super();
        menu = contextMenu;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int i = (int) event.getX();
        int j = (int) event.getY();
        // The coordinates are relative to the list, so negative values or values beyond its size
        // mean the touch is outside.
        if (i < 0 || i > menu.menuList.getWidth() || j < 0
                || j > menu.menuList.getHeight()) {
            switch (event.getAction()) {
                default:
                    break;

                case 0:
                    pressedOutside = true;
                    break;
                case 1:
                    if (pressedOutside) {
                        pressedOutside = false;
                        menu.dismissMenu();
                        return true;
                    }
                    break;
            }
            return false;
        } else {
            if (event.getAction() == 0 || event.getAction() == 1) {
                pressedOutside = false;
            }
            // Returning false lets the list handle touches inside itself as usual.
            return false;
        }

    }
}
