/*
 * Handler that turns message code 0 into a URL suggestion query, passing the message's String
 * payload to the activity. Every message then also goes to the base handler.
 */
package com.sollato.tablet.activity;

import android.os.Handler;
import android.os.Message;

class GestureUrlHandler extends Handler {
    final GetGestureForUrlActivity activity;

    GestureUrlHandler(GetGestureForUrlActivity act) {
        activity = act;
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
        case 0:
            String query = (String) msg.obj;
            activity.queryUrlSuggestions(query);
            break;
        }

        super.handleMessage(msg);
    }
}
