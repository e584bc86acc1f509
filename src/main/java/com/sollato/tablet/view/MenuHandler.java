/*
 * Handler for MainMenu: message 101 moves the page indicator to page 1, but only while the menu is
 * showing. Any other code is dropped.
 */
package com.sollato.tablet.view;

import android.os.Handler;
import android.os.Message;

class MenuHandler extends Handler {
    final MainMenu menu;

    MenuHandler(MainMenu mainmenu) {
        menu = mainmenu;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 101:
                if (menu.isShowing())
                    menu.pageIndicator.setCurrentItem(1);
                break;
            default:
                return;
        }
    }
}
