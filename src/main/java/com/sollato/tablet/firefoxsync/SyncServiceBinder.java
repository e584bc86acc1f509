/*
 * Turns incoming Binder transactions into calls on the five FirefoxSyncBinder operations a
 * subclass implements, and checks each one against DESCRIPTOR first. asInterface is the
 * client-side entry: it returns the service object directly within its own process, and a
 * FirefoxSyncServiceProxy otherwise. Callback binders that arrive in a Parcel are wrapped through
 * FirefoxSyncCallbackStub.asInterface, so the service calls back through the same interface in
 * either case.
 */
package com.sollato.tablet.firefoxsync;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receiving side of FirefoxSyncBinder over Binder. Subclasses supply the five operations.
 */
public abstract class SyncServiceBinder extends Binder implements FirefoxSyncBinder {

    static final String DESCRIPTOR = "com.sollato.tablet.firefoxsync.IFirefoxSyncService";
    
    /**
     * Codes are offsets from FIRST_CALL_TRANSACTION. The sending side must use the same numbering,
     * because onTransact dispatches on the number alone.
     */
    static final int TRANSACTION_register_callback = IBinder.FIRST_CALL_TRANSACTION + 0;
    static final int TRANSACTION_unregister_callback = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_is_syncing = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_start_sync = IBinder.FIRST_CALL_TRANSACTION + 3;
    static final int TRANSACTION_cancel_sync = IBinder.FIRST_CALL_TRANSACTION + 4;
    
    public SyncServiceBinder() {
        this.attachInterface(this, DESCRIPTOR);
    }

    public static FirefoxSyncBinder asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        
        IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
        if (iface != null && iface instanceof FirefoxSyncBinder) {
            return (FirefoxSyncBinder) iface;
        }
        
        return new FirefoxSyncServiceProxy(obj);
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
            case TRANSACTION_register_callback: {
                data.enforceInterface(DESCRIPTOR);
                // A null binder yields a null callback from asInterface, and that null is passed
                // on as it is.
                IBinder b = data.readStrongBinder();
                registerCallback(FirefoxSyncCallbackStub.asInterface(b));
                reply.writeNoException();
                break;
            }
            case TRANSACTION_unregister_callback: {
                data.enforceInterface(DESCRIPTOR);
                IBinder b = data.readStrongBinder();
                unregisterCallback(FirefoxSyncCallbackStub.asInterface(b));
                reply.writeNoException();
                break;
            }
            case TRANSACTION_is_syncing: {
                data.enforceInterface(DESCRIPTOR);
                boolean result = isSyncing();
                reply.writeNoException();
                // The boolean travels as an int, 1 for true and 0 for false. It is written after
                // the no-exception marker, which the reader checks first.
                reply.writeInt(result ? 1 : 0);
                break;
            }
            case TRANSACTION_start_sync: {
                data.enforceInterface(DESCRIPTOR);
                this.startSync();
                reply.writeNoException();
                break;
            }
            case TRANSACTION_cancel_sync: {
                data.enforceInterface(DESCRIPTOR);
                this.cancelSync();
                reply.writeNoException();
                break;
            }
            default: {
                // Binder's default handles the platform's own codes and returns false for any
                // others.
                return super.onTransact(code, data, reply, flags);
            }
        }
        return true;
    }
}
