package com.sollato.tablet.floating;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * Message 3301 comes 200 ms after the backdrop was paused without resuming, so the user has left
 * it: the maximized windows go back to their size (which finishes the backdrop through
 * DismissReceiver), and the backdrop finishes in any case.
 */
class FullScreenHandler extends Handler {
    final FullScreenActivity activity;

    FullScreenHandler(FullScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 3301) {
            Intent intent = new Intent(activity, FloatingService.class);
            intent.setAction(FloatingService.ACTION_RESTORE_MAXIMIZED);
            activity.startService(intent);
            activity.finish();
        } else {
            super.handleMessage(msg);
        }
    }
}
