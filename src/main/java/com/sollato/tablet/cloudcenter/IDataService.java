package com.sollato.tablet.cloudcenter;

import android.content.Intent;
import android.os.RemoteException;

/**
 * Calls into the data service, with transaction codes in DataServiceStub. Booleans are sent as
 * ints, and a null sign-in Intent as a 0 flag.
 */
public interface IDataService extends android.os.IInterface {

	/** Loads the list of backup revisions; the list comes back through onListLoaded. */
	public abstract void startSync() throws RemoteException;

	public abstract void unregisterCallback(IDataCallback idatacallback)
			throws RemoteException;

	/** Signs in the account and keeps it as the service's Drive account. */
	public abstract void setAccountName(String s) throws RemoteException;

	/** Restores the revision with file id s and revision id s1, or the newest when they are null. */
	public abstract void setAccountAndFolder(String s, String s1)
			throws RemoteException;

	/** Cancels the backup: true drops a queued one, false stops the running one. */
	public abstract void setAutoSync(boolean flag) throws RemoteException;

	public abstract Intent getSignInIntent() throws RemoteException;

	public abstract void registerCallback(IDataCallback idatacallback)
			throws RemoteException;

	/** Cancels the restore: true drops a queued one, false stops the running one. */
	public abstract void setWifiOnly(boolean flag) throws RemoteException;

	public abstract String getAccountName() throws RemoteException;

	/** Starts a manual backup. */
	public abstract void loadFiles() throws RemoteException;

	/** Cancels loading the list of revisions. */
	public abstract void logout() throws RemoteException;

	/** True while a backup or restore task is running. */
	public abstract boolean isLoggedIn() throws RemoteException;
}
