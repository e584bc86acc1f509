/*
 * Broadcast receiver that does nothing during shutdown. Otherwise it refreshes image loading on
 * every broadcast and, for connectivity changes, passes whether a network is connected to the
 * controller.
 */
package com.sollato.tablet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

class ConnectivityReceiver  extends BroadcastReceiver {
    final MainController owner;

    ConnectivityReceiver(MainController owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (owner.activity.isShuttingDown()) {
            return;
        }
        // This runs for any received action, before the action check.
        owner.settings.refreshImageLoading(context);
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            owner.setNetworkState(!noConnectivity);
        }
    }
}
