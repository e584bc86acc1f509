/*
 * Callbacks a sync service uses to report that a sync started, failed with a code and message, or
 * finished.
 */
package com.sollato.tablet.firefoxsync;

import android.os.IInterface;
import android.os.RemoteException;

public interface SyncCallback extends IInterface {
    public void onSyncStarted() throws RemoteException;
    public void onSyncError(int errorCode, String error) throws RemoteException;
    public void onSyncFinished() throws RemoteException;
}
