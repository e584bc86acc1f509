/*
 * Closes the context menu when the menu key (82) or back key (4) is released, and consumes that
 * event. Every other key, and every key-down, passes through.
 */
package com.sollato.tablet.view;

import android.view.KeyEvent;
import android.view.View;

class MenuKeyListener implements View.OnKeyListener {

    final WebContextMenu menu;

    MenuKeyListener(WebContextMenu contextMenu) {
        super();
        menu = contextMenu;
    }

    @Override
    public boolean onKey(View view, int i, KeyEvent event) {
        if ((i == 82 || i == 4) && event.getAction() == 1) {
            menu.dismissMenu();
            return true;
        } else {
            return false;
        }
    }
}
