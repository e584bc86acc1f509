/*
 * Runs tab work posted as messages on the thread that created the handler; message code 42
 * refreshes the thumbnail, and every other code is ignored.
 */
package com.sollato.tablet.browser;

import android.os.Handler;
import android.os.Message;

class TabHandler extends Handler {
    final Tab tab;

    TabHandler(Tab tab0)
    {
        super();
        tab = tab0;
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what) {
            case 42:
                tab.updateThumbnail();
                break;
            default:
                break;
        }
    }
}
