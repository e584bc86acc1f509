/*
 * Links the activity to the bound Drive data service. On connect it stores the service interface,
 * reads the account name and registers the activity's callback. On disconnect it clears the
 * connected flag and tries to unregister the callback.
 */
package com.sollato.tablet.cloudcenter;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.sollato.tablet.util.Logger;

class DriveServiceConnection implements ServiceConnection {

    final GoogleDriveActivity activity;

    DriveServiceConnection(GoogleDriveActivity googleDriveActivity) {
        activity = googleDriveActivity;
    }

    @Override
    public void onServiceDisconnected(ComponentName componentname) {
        Logger.debug("ds", "onServiceDisconnected ---------");
        activity.connected = false;
        try {
            // Uses the service reference kept from onServiceConnected; a RemoteException here is
            // only printed.
            activity.service.unregisterCallback(activity.dataCallback);
        } catch (RemoteException remoteexception) {
            remoteexception.printStackTrace();
        }
    }

    @Override
    public void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        Logger.debug("ds", "onServiceConnected ---------");
        activity.service = DataServiceStub.asInterface(ibinder);
        activity.connected = true;
        try {
            // title must be set before AccountNameUpdater is posted, because that runnable reads
            // it on the UI thread. If this call throws, the callback is not registered either.
            activity.title = activity.service.getAccountName();
            Logger.debug("ds", "onServiceConnected ---------mAccountName = " + activity.title);

            activity.service.registerCallback(activity.dataCallback);
            activity.runOnUiThread(new AccountNameUpdater(this));
        } catch (RemoteException remoteexception) {
            Logger.e("ds", "onServiceConnected remote call error: " + remoteexception);
        }
    }
}
