package com.sollato.tablet.floating;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Finishes the full screen backdrop when a window leaves the maximized state.
 */
class DismissReceiver extends BroadcastReceiver {
    final FullScreenActivity activity;

    DismissReceiver(FullScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}
