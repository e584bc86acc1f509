/*
 * Turns content changes on a folder cursor into a single reload. It posts message 500 to the
 * adapter's RefreshHandler 100 ms later, and each change in that window replaces the pending
 * message.
 */
package com.sollato.tablet.bookmark;

import android.database.ContentObserver;
import android.os.Message;

class CursorContentObserver extends ContentObserver {
    final BookmarkAdapter adapter;

    public CursorContentObserver(BookmarkAdapter adapter) {
        super(adapter.mHandler);
        this.adapter = adapter;
    }

    @Override
    public boolean deliverSelfNotifications() {
        return true;
    }

    @Override
    public void onChange(boolean selfChange) {
        // Ignored while data is invalid, for example after closeCursor.
        if (adapter.mDataValid) {
            // coalesce bursts of changes into one delayed refresh
            if (adapter.mHandler.hasMessages(500)) {
                adapter.mHandler.removeMessages(500);
            }
            Message msg = adapter.mHandler.obtainMessage(500);
            adapter.mHandler.sendMessageDelayed(msg, 100);
        }
    }
}
