/*
 * Keeps a CloudCenterActivity in step with its bound data service by writing straight into the
 * activity's fields. On connect it wraps the binder, marks the activity connected, and gives the
 * service the activity's account if the service has none. It then registers the activity's
 * callback and runs a restore that was deferred until a connection existed. On disconnect it
 * clears the flag and unregisters the callback.
 */
package com.sollato.tablet.cloudcenter;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.sollato.tablet.util.Logger;

class CloudServiceConnection implements ServiceConnection {

    final CloudCenterActivity activity;

    CloudServiceConnection(CloudCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.e("ds", "onServiceDisconnected ---------");
        activity.connected = false;
        try {
            // The service may already be gone at this point, so this call can fail; the error is
            // only printed.
            activity.dataService.unregisterCallback(activity.dataCallback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger.e("ds", "onServiceConnected ---------");
        activity.dataService = DataServiceStub.asInterface(service);
        activity.connected = true;
        try {
            if (activity.dataService.getAccountName() == null) {
                if (activity.authAccount != null) {
                    activity.dataService.setAccountName(activity.authAccount);
                }
            }

            Logger.e("ds", "onServiceConnected ---------mAccountName = " 
                    + activity.authAccount);

            activity.dataService.registerCallback(activity.dataCallback);

            // The flag is cleared before startRestore so a later reconnect does not start the same
            // restore again; if an earlier remote call throws, this block is skipped and the flag
            // stays set.
            if (activity.pendingDriveSync) {
                activity.pendingDriveSync = false;
                activity.startRestore();
            }
        } catch (RemoteException e) {
            Logger.e("ds", "onServiceConnected remote call error: " + e);
        }
    }
}
