/*
 * Handler that reacts to a what-0 message carrying a URL string by asking the owning AddSpeedDial
 * dialog to reload suggestions, on the handler's looper thread.
 */
package com.sollato.tablet.activity;

import android.os.Handler;
import android.os.Message;

class AddSpeedDialHandler extends Handler {
    final AddSpeedDial dialog;

    AddSpeedDialHandler(AddSpeedDial dialog) {
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                String newUrl = (String) msg.obj;
                dialog.loadSuggestions(newUrl);
                break;
        }

        super.handleMessage(msg);
    }
}
