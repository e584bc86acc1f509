/*
 * Runs on the Looper thread that built the adapter. It handles message 500 from
 * CursorContentObserver by reloading the open folder synchronously and refreshing the listener's
 * top buttons; other messages get the default handling.
 */
package com.sollato.tablet.bookmark;

import android.os.Handler;
import android.os.Message;

class RefreshHandler extends Handler {
    final BookmarkAdapter adapter;

    RefreshHandler(BookmarkAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 500:
                adapter.reload();
                if (adapter.mListener != null) {
                    adapter.mListener.updateTopButtons();
                }
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }
}
