/*
 * Sends SyncCallback events to a client binder in another process. Each event is one binder
 * transaction that waits for the reply. It writes FirefoxSyncCallbackStub's interface token first,
 * then the code and message for errors only. Any exception the other side wrote into the reply is
 * rethrown here.
 */
package com.sollato.tablet.firefoxsync;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Calling side of SyncCallback for a client in another process, matching the codes and the
 * argument order of FirefoxSyncCallbackStub.
 */
class FirefoxSyncCallbackProxy implements SyncCallback {
    private final IBinder remote;

    FirefoxSyncCallbackProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void onSyncStarted() throws RemoteException {
        transact(FirefoxSyncCallbackStub.TRANSACTION_on_sync_start, false, 0, null);
    }

    @Override
    public void onSyncError(int errorCode, String error) throws RemoteException {
        transact(FirefoxSyncCallbackStub.TRANSACTION_on_sync_error, true, errorCode, error);
    }

    @Override
    public void onSyncFinished() throws RemoteException {
        transact(FirefoxSyncCallbackStub.TRANSACTION_on_sync_finish, false, 0, null);
    }

    private void transact(int code, boolean withError, int errorCode, String error)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(FirefoxSyncCallbackStub.DESCRIPTOR);
            // Start and finish carry no arguments, so their parcel holds only the token and their
            // errorCode and error are ignored.
            if (withError) {
                data.writeInt(errorCode);
                data.writeString(error);
            }
            // Flag 0 makes this a blocking call rather than a one-way one, so the reply can be
            // checked.
            remote.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            // Both parcels go back to the pool even when the transaction or readException throws.
            reply.recycle();
            data.recycle();
        }
    }
}
