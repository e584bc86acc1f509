/*
 * Client-side binder proxy for IDataService. Each method writes the interface token and its
 * arguments into a pooled Parcel, then calls transact with a fixed code from 1 to 12.
 * readException then rethrows any exception the service wrote, before any return value is read.
 * The token, codes and argument order must match the service's stub exactly, or calls are rejected
 * or misread. Flag 0 makes each call synchronous, and both Parcels are recycled in finally so they
 * go back to the pool even when a call throws.
 */
package com.sollato.tablet.cloudcenter;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class DataServiceProxy implements IDataService {
    private IBinder binder;

    DataServiceProxy(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public IBinder asBinder() {
        return this.binder;
    }

    @Override
    public String getAccountName() throws RemoteException {
        String result = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("com.sollato.tablet.cloudcenter.IDataService");
            // Code 1. The reply holds the account name as a string, or null if the service wrote
            // null.
            this.binder.transact(1, data, reply, 0);
            reply.readException();
            result = reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }

        return result;
    }

    @Override
    public void setAccountName(String accountName) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("com.sollato.tablet.cloudcenter.IDataService");
            // The name is the only argument, sent under code 2.
            data.writeString(accountName);
            this.binder.transact(2, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }

    }

    @Override
    public Intent getSignInIntent() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.sollato.tablet.cloudcenter.IDataService");
            binder.transact(3, data, reply, 0);
            reply.readException();
            // The service first writes an int marker: 0 means no intent, and any other value means
            // a parcelled Intent follows, rebuilt through Intent.CREATOR.
            return reply.readInt() != 0 ? (Intent) Intent.CREATOR.createFromParcel(reply) : null;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }


    @Override
    public void registerCallback(IDataCallback cb) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("com.sollato.tablet.cloudcenter.IDataService");
            // Sends the callback's binder rather than the object, so the service can call back
            // across processes. A null callback is sent as a null binder.
            data.writeStrongBinder(cb != null ? cb.asBinder() : null);
            this.binder.transact(4, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }

    }

    @Override
    public void unregisterCallback(IDataCallback cb) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("com.sollato.tablet.cloudcenter.IDataService");
            // Mirrors registerCallback under code 5, sending the callback in the same binder form.
            data.writeStrongBinder(cb != null ? cb.asBinder() : null);
            this.binder.transact(5, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }

    }

    @Override
    public void loadFiles() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("com.sollato.tablet.cloudcenter.IDataService");
            this.binder.transact(6, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }

    }

    @Override
    public void setAutoSync(boolean isAuto) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("com.sollato.tablet.cloudcenter.IDataService");
            // Booleans travel as ints, 1 for true and 0 for false.
            data.writeInt(isAuto ? 1 : 0);
            this.binder.transact(7, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }

    }

    @Override
    public void setAccountAndFolder(String accountName, String folderName) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("com.sollato.tablet.cloudcenter.IDataService");
            // The order matters: account name first, then folder name, and the service must read
            // them the same way.
            data.writeString(accountName);
            data.writeString(folderName);
            this.binder.transact(8, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }

    }

    @Override
    public void setWifiOnly(boolean isWifiOnly) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("com.sollato.tablet.cloudcenter.IDataService");
            // Uses the same int encoding as setAutoSync, under code 9.
            data.writeInt(isWifiOnly ? 1 : 0);
            this.binder.transact(9, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }

    }

    @Override
    public void startSync() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("com.sollato.tablet.cloudcenter.IDataService");
            this.binder.transact(10, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }

    }

    @Override
    public void logout() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("com.sollato.tablet.cloudcenter.IDataService");
            // Codes 10 to 12 carry no arguments, and only isLoggedIn reads a value back.
            this.binder.transact(11, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }

    }

    @Override
    public boolean isLoggedIn() throws RemoteException {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("com.sollato.tablet.cloudcenter.IDataService");
            this.binder.transact(12, data, reply, 0);
            reply.readException();
            // Any nonzero int from the service counts as logged in.
            result = 0 != reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }

        return result;
    }

}
