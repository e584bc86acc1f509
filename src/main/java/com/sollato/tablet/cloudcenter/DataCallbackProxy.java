/*
 * Sends each IDataCallback call through a binder to a callback that lives in another process. Each
 * method builds a parcel that starts with the interface token and carries its arguments, then
 * passes it to the private call helper. That helper runs the transaction synchronously, rethrows
 * any exception the remote side put into the reply, and recycles both parcels. Parcelable
 * arguments are preceded by a 1/0 presence flag. The transaction codes 1 to 16 follow the
 * interface's method order, and only startIntent reads a value back.
 */
package com.sollato.tablet.cloudcenter;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Client side of IDataCallback, used by the service for a callback living in another process.
 * Each call writes the interface token and its arguments and sends the transaction code that
 * DataCallbackStub.onTransact reads them back under, in the same order.
 */
class DataCallbackProxy implements IDataCallback {
    /**
     * Written at the head of every request parcel as the interface token; a receiver that enforces
     * the interface compares it with its own descriptor.
     */
    private static final String DESCRIPTOR = "com.sollato.tablet.cloudcenter.IDataCallback";

    private final IBinder binder;

    DataCallbackProxy(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    /**
     * Every request parcel starts here, so the token always comes before the arguments. The parcel
     * comes from the pool and is recycled by call, so a caller must not touch it after passing it
     * on.
     */
    private static Parcel begin() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        return data;
    }

    /**
     * Sends a call synchronously and recycles both parcels, also when transact throws.
     *
     * @return the int that follows the reply header when hasResult is set, else 0
     */
    private int call(int code, Parcel data, boolean hasResult) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            // Flags 0 makes the call blocking: transact returns only after the remote side has
            // written its reply.
            binder.transact(code, data, reply, 0);
            // Turns an exception that the remote method wrote into the reply into a local one,
            // before any result is read; the finally block still recycles both parcels.
            reply.readException();
            return hasResult ? reply.readInt() : 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Shared by the calls that send no arguments, only the token.
     */
    private void call(int code) throws RemoteException {
        call(code, begin(), false);
    }

    /**
     * Shared by the calls that send a single int after the token.
     */
    private void call(int code, int arg) throws RemoteException {
        Parcel data = begin();
        data.writeInt(arg);
        call(code, data, false);
    }

    /**
     * A 0 flag stands for null; 1 is followed by the result's fields.
     */
    private void callWithResult(int code, GoogleDriveResult result) throws RemoteException {
        Parcel data = begin();
        if (result != null) {
            data.writeInt(1);
            result.writeToParcel(data, 0);
        } else {
            data.writeInt(0);
        }
        call(code, data, false);
    }

    @Override
    public boolean startIntent(Intent intent, int requestCode) throws RemoteException {
        Parcel data = begin();
        // With a null intent only the 0 flag and then requestCode are written, so the receiver
        // must read the flag before it decides whether to unparcel an Intent.
        if (intent != null) {
            data.writeInt(1);
            intent.writeToParcel(data, 0);
        } else {
            data.writeInt(0);
        }
        data.writeInt(requestCode);
        // Code 1 is the only call whose reply carries a value. Any nonzero int maps to true, so 1
        // gives true and 0 gives false.
        return call(1, data, true) != 0;
    }

    @Override
    public void onError(int code, String desc) throws RemoteException {
        Parcel data = begin();
        data.writeInt(code);
        data.writeString(desc);
        call(2, data, false);
    }

    @Override
    public void onStart() throws RemoteException {
        call(3);
    }

    @Override
    public void onProgress(int i) throws RemoteException {
        call(4, i);
    }

    @Override
    public void onComplete() throws RemoteException {
        call(5);
    }

    @Override
    public void onDone() throws RemoteException {
        call(6);
    }

    @Override
    public void onResult(GoogleDriveResult result) throws RemoteException {
        callWithResult(7, result);
    }

    @Override
    public void onStatus(int i) throws RemoteException {
        call(8, i);
    }

    @Override
    public void onEmpty() throws RemoteException {
        call(9);
    }

    @Override
    public void onSingleResult(GoogleDriveResult result) throws RemoteException {
        callWithResult(10, result);
    }

    @Override
    public void onWarning(int i) throws RemoteException {
        call(11, i);
    }

    @Override
    public void onLoginRequired() throws RemoteException {
        call(12);
    }

    @Override
    public void onListLoaded(List<GoogleDriveFile> list) throws RemoteException {
        Parcel data = begin();
        // writeTypedList writes the count and then each element through its writeToParcel; a null
        // list is written as a count of -1.
        data.writeTypedList(list);
        call(13, data, false);
    }

    @Override
    public void onLoadFailed(int i) throws RemoteException {
        call(14, i);
    }

    @Override
    public void onCancelled() throws RemoteException {
        call(15);
    }

    @Override
    public void onClose() throws RemoteException {
        call(16);
    }
}
