/*
 * Main-thread handler for a drag list view: a message whose what is 0 ends the current drag, and
 * any other code goes to the base Handler.
 */
package com.sollato.tablet.widget;

import android.os.Handler;
import android.os.Message;

class ControlHandler extends Handler {
    final DragListView owner;

    ControlHandler(DragListView view) {
        super();
        owner = view;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 0: // stop dragging
            owner.stopDragging();
            break;

        default:
            super.handleMessage(msg);
        }
    }
}
