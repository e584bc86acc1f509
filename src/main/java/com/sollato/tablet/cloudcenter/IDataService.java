package com.sollato.tablet.cloudcenter;

import android.content.Intent;
import android.os.RemoteException;

/**
 * Calls into the data service, with transaction codes in DataServiceStub. Booleans are sent as
 * ints, and a null sign-in Intent as a 0 flag.
 */
public interface IDataService extends android.os.IInterface {

	public abstract void startSync() throws RemoteException;

	public abstract void unregisterCallback(IDataCallback idatacallback)
			throws RemoteException;

	public abstract void setAccountName(String s) throws RemoteException;

	public abstract void setAccountAndFolder(String s, String s1)
			throws RemoteException;

	public abstract void setAutoSync(boolean flag) throws RemoteException;

	public abstract Intent getSignInIntent() throws RemoteException;

	public abstract void registerCallback(IDataCallback idatacallback)
			throws RemoteException;

	public abstract void setWifiOnly(boolean flag) throws RemoteException;

	public abstract String getAccountName() throws RemoteException;

	public abstract void loadFiles() throws RemoteException;

	public abstract void logout() throws RemoteException;

	public abstract boolean isLoggedIn() throws RemoteException;
}
