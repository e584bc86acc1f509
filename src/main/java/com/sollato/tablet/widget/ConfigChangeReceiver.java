package com.sollato.tablet.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by a showing PopupDialog for configuration changes, so the dialog fits the new
 * screen size.
 */
class ConfigChangeReceiver extends BroadcastReceiver {
    final PopupDialog dialog;

    ConfigChangeReceiver(PopupDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        dialog.onResize();
    }
}
