/*
 * Receives sync progress callbacks over Binder. A subclass implements the three SyncCallback
 * methods, and onTransact unpacks each incoming Parcel by transaction code and calls the matching
 * method. asInterface returns the local object when the binder lives in the same process, and
 * otherwise wraps the binder in FirefoxSyncCallbackProxy, so both ends must agree on DESCRIPTOR
 * and on the code numbers.
 */
package com.sollato.tablet.firefoxsync;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class FirefoxSyncCallbackStub extends Binder implements SyncCallback {

    /**
     * The constructor registers this descriptor, and enforceInterface checks it on every call, so
     * a sender that writes a different token is rejected.
     */
    static final String DESCRIPTOR = "com.sollato.tablet.firefoxsync.IFirefoxSyncCallback";
    static final int TRANSACTION_on_sync_start = IBinder.FIRST_CALL_TRANSACTION + 0;
    static final int TRANSACTION_on_sync_error = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_on_sync_finish = IBinder.FIRST_CALL_TRANSACTION + 2;
    
    public FirefoxSyncCallbackStub() {
        this.attachInterface(this, DESCRIPTOR);
    }

    public static SyncCallback asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        
        IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
        if (iface != null && iface instanceof SyncCallback) {
            return (SyncCallback) iface;
        }
        
        return new FirefoxSyncCallbackProxy(obj);
    }
    
    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_on_sync_start: {
                data.enforceInterface(DESCRIPTOR);
                this.onSyncStarted();
                reply.writeNoException();
                break;
            }
            case TRANSACTION_on_sync_error: {
                data.enforceInterface(DESCRIPTOR);
                // Arguments are read in the order the sender wrote them: the int code first, then
                // the message string.
                int errcode = data.readInt();
                String errmsg = data.readString();
                this.onSyncError(errcode, errmsg);
                reply.writeNoException();
                break;
            }
            case TRANSACTION_on_sync_finish: {
                data.enforceInterface(DESCRIPTOR);
                this.onSyncFinished();
                reply.writeNoException();
                break;
            }
            default: {
                return super.onTransact(code, data, reply, flags);
            }
        }
        // Returning true tells Binder the code was handled, while unknown codes go to the Binder
        // default.
        return true;
    }
}
