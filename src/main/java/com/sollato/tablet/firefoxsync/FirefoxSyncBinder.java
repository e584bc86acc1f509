package com.sollato.tablet.firefoxsync;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Service operations: callback registration, querying sync state, starting and cancelling a sync.
 */
public interface FirefoxSyncBinder extends IInterface {
    public void registerCallback(SyncCallback cb) throws RemoteException;
    public void unregisterCallback(SyncCallback cb) throws RemoteException;
    
    public boolean isSyncing() throws RemoteException;
    public void startSync() throws RemoteException;
    public void cancelSync() throws RemoteException;
}
