/*
 * Routes the native ad manager's delayed messages back to it: 1040 to 1043 start the bookmark,
 * history, first download and second download loads. Each is called with delay 0, so the call does
 * not defer itself again.
 */
package com.sollato.tablet.ads;

import android.os.Handler;
import android.os.Message;

class NativeAdHandler extends Handler {
    final NativeAdManager manager;

    NativeAdHandler(NativeAdManager ownerClass) {
        this.manager = ownerClass;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1040:
                this.manager.loadBookmarkAd(0);
                break;
            case 1041:
                this.manager.loadHistoryAd(0);
                break;
            case 1042:
                this.manager.requestDownload1Ad(0);
                break;
            case 1043:
                this.manager.requestDownload2Ad(0);
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }
}
