/*
 * Turns LOAD_CONFIG messages into BoatConfigFetcher.startLoad calls on the handler's thread; other
 * messages are ignored.
 */
package com.sollato.tablet.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.sollato.tablet.util.Logger;

class FetcherHandler extends Handler {
    public static final int LOAD_CONFIG = 1000;

    final BoatConfigFetcher fetcher;

    FetcherHandler(BoatConfigFetcher f) {
        super();
        this.fetcher = f;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case LOAD_CONFIG: {
                Logger.debug("boatconfigfetcher", "resp MSG_LOAD_CONFIG");
                // Retries from LoadBoatAdTask carry no object, so this is null and startLoad keeps
                // the context it saved earlier.
                Context context = (Context) msg.obj;
                fetcher.startLoad(context);
                break;
            }

            default:
                break;
        }
    }
}
