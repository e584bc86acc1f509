/*
 * Connects the activity to the sync service. On connect it wraps the binder in the service
 * interface, stores it on the activity and registers the activity's sync listener. On disconnect
 * it unregisters the listener and clears the reference, so other code can check the field for null
 * before calling the service.
 */
package com.sollato.tablet.cloudcenter;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.sollato.tablet.firefoxsync.SyncServiceBinder;
import com.sollato.tablet.util.Logger;

class SyncServiceConnection implements ServiceConnection {
    final CloudCenterActivity activity;

    SyncServiceConnection(CloudCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger.info("ds", "onServiceConnected, name=" + name);
        // The field is stored before registering the listener, so it stays set even if
        // registration throws.
        activity.firefoxSyncService = SyncServiceBinder.asInterface(service);
        try {
            activity.firefoxSyncService.registerCallback(activity.firefoxSyncListener);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.info("ds", "onServiceDisconnected, name=" + name);
        if (activity.firefoxSyncService != null) {
            try {
                activity.firefoxSyncService.unregisterCallback(activity.firefoxSyncListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            activity.firefoxSyncService = null;
        }
    }
}
