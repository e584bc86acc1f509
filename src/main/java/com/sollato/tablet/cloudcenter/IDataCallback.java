/*
 * Binder interface through which the Drive data service reports events back to a client.
 * DataCallbackStub maps each method to a transaction code, and those codes do not follow the order
 * of the declarations. Every method can throw RemoteException when the call crosses processes.
 */
package com.sollato.tablet.cloudcenter;

import android.content.Intent;
import android.os.RemoteException;

import java.util.List;

public interface IDataCallback extends android.os.IInterface {

	public abstract void onStart() throws RemoteException;

	public abstract void onProgress(int i) throws RemoteException;

	public abstract void onError(int i, String s) throws RemoteException;

	public abstract void onResult(GoogleDriveResult result)
			throws RemoteException;

	public abstract void onListLoaded(List<GoogleDriveFile> list)
			throws RemoteException;

	/**
	 * The only method that returns a result to the service; the stub sends it back as 1 or 0.
	 */
	public abstract boolean startIntent(Intent intent, int i)
			throws RemoteException;

	public abstract void onComplete() throws RemoteException;

	public abstract void onStatus(int i) throws RemoteException;

	public abstract void onSingleResult(GoogleDriveResult result)
			throws RemoteException;

	public abstract void onDone() throws RemoteException;

	public abstract void onWarning(int i) throws RemoteException;

	public abstract void onEmpty() throws RemoteException;

	public abstract void onLoadFailed(int i) throws RemoteException;

	public abstract void onLoginRequired() throws RemoteException;

	public abstract void onCancelled() throws RemoteException;

	public abstract void onClose() throws RemoteException;
}
