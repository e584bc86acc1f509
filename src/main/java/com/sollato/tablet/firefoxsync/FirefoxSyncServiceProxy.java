/*
 * Forwards calls on FirefoxSyncBinder to a service binder in another process. Every method obtains
 * a request and a reply parcel and writes SyncServiceBinder's interface token. It then sends the
 * code as a blocking transaction, rethrows any exception the service wrote back, and recycles both
 * parcels. isSyncing alone reads a result, so it builds its own transaction, while the other four
 * calls share the private transact helper.
 */
package com.sollato.tablet.firefoxsync;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Calling side of FirefoxSyncBinder for a service in another process: each call is one
 * transaction with SyncServiceBinder's descriptor and codes.
 */
class FirefoxSyncServiceProxy implements FirefoxSyncBinder {
    private final IBinder remote;

    FirefoxSyncServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void registerCallback(SyncCallback cb) throws RemoteException {
        // The callback travels as its binder, which the service receives in place of the object.
        transact(SyncServiceBinder.TRANSACTION_register_callback, cb);
    }

    @Override
    public void unregisterCallback(SyncCallback cb) throws RemoteException {
        transact(SyncServiceBinder.TRANSACTION_unregister_callback, cb);
    }

    @Override
    public boolean isSyncing() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(SyncServiceBinder.DESCRIPTOR);
            remote.transact(SyncServiceBinder.TRANSACTION_is_syncing, data, reply, 0);
            reply.readException();
            // The boolean comes back as an int, and any nonzero value means a sync is running.
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void startSync() throws RemoteException {
        // Null stands in for the callback because the helper writes nothing after the token for
        // this code.
        transact(SyncServiceBinder.TRANSACTION_start_sync, null);
    }

    @Override
    public void cancelSync() throws RemoteException {
        transact(SyncServiceBinder.TRANSACTION_cancel_sync, null);
    }

    /**
     * A call without a result; the callback binder is written only for the two callback codes.
     */
    private void transact(int code, SyncCallback cb) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(SyncServiceBinder.DESCRIPTOR);
            if (code == SyncServiceBinder.TRANSACTION_register_callback
                    || code == SyncServiceBinder.TRANSACTION_unregister_callback) {
                // A null callback is written as a null binder instead of failing in this process.
                data.writeStrongBinder(cb != null ? cb.asBinder() : null);
            }
            remote.transact(code, data, reply, 0);
            // Rethrows an exception the service reported in the reply instead of returning
            // normally.
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
