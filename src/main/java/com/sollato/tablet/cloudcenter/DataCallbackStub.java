/*
 * Receives IDataCallback calls over Binder and turns each incoming transaction into a call on the
 * abstract callback methods, which a subclass such as DriveCallbackForwarder implements.
 * asInterface gives the service side an IDataCallback for a binder. That is the object itself when
 * it lives in this process, and a DataCallbackProxy around the binder otherwise. onTransact checks
 * the descriptor and reads the arguments in the exact order the sender wrote them. It then calls
 * the method and writes a reply that starts with the no-exception marker.
 */
package com.sollato.tablet.cloudcenter;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public abstract class DataCallbackStub extends Binder implements
		IDataCallback {

	public DataCallbackStub() {
		// Registers this object under the descriptor, so queryLocalInterface in the same process
		// returns it directly instead of going through a proxy.
		attachInterface(this, "com.sollato.tablet.cloudcenter.IDataCallback");
	}

	public static IDataCallback asInterface(IBinder ibinder) {
		if (ibinder == null)
			return null;
		IInterface iinterface = ibinder
				.queryLocalInterface("com.sollato.tablet.cloudcenter.IDataCallback");
		// A local hit means no parceling is needed; any other binder, including one from another
		// process, is wrapped for remote calls.
		if (iinterface != null && (iinterface instanceof IDataCallback))
			return (IDataCallback) iinterface;
		else
			return new DataCallbackProxy(ibinder);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j)
			throws RemoteException {
		// Stays true for every code handled here; only unknown codes take Binder's own answer from
		// super.onTransact.
		boolean flag = true;
		switch (i) {
		case 1: {
			// enforceInterface throws SecurityException when the caller's token is not this
			// descriptor, so each case checks it before reading any argument.
			parcel.enforceInterface("com.sollato.tablet.cloudcenter.IDataCallback");
			Intent intent1;
			// A leading int flags whether an Intent follows: 0 means null, and any other value
			// means the Intent's fields come next. The int read after that is the second argument.
			if (parcel.readInt() != 0)
				intent1 = Intent.CREATOR.createFromParcel(parcel);
			else
				intent1 = null;
			boolean flag2 = startIntent(intent1, parcel.readInt());
			parcel1.writeNoException();
			// The boolean result goes back as 1 or 0, after the no-exception marker.
			parcel1.writeInt(flag2 ? 1 : 0);
			break;
		}
		case 2:
			parcel.enforceInterface("com.sollato.tablet.cloudcenter.IDataCallback");
			onError(parcel.readInt(), parcel.readString());
			parcel1.writeNoException();
			break;
		case 3:
			parcel.enforceInterface("com.sollato.tablet.cloudcenter.IDataCallback");
			onStart();
			parcel1.writeNoException();
			break;
		case 4:
			parcel.enforceInterface("com.sollato.tablet.cloudcenter.IDataCallback");
			onProgress(parcel.readInt());
			parcel1.writeNoException();
			break;
		case 5:
			parcel.enforceInterface("com.sollato.tablet.cloudcenter.IDataCallback");
			onComplete();
			parcel1.writeNoException();
			break;
		case 6:
			parcel.enforceInterface("com.sollato.tablet.cloudcenter.IDataCallback");
			onDone();
			parcel1.writeNoException();
			break;
		case 7: {
			parcel.enforceInterface("com.sollato.tablet.cloudcenter.IDataCallback");
			GoogleDriveResult googledriveresult1;
			// Same null flag as the Intent in code 1: 0 gives a null result, and anything else
			// means a GoogleDriveResult follows.
			if (parcel.readInt() != 0)
				googledriveresult1 = GoogleDriveResult.CREATOR
						.createFromParcel(parcel);
			else
				googledriveresult1 = null;
			onResult(googledriveresult1);
			parcel1.writeNoException();
			break;
		}
		case 8:
			parcel.enforceInterface("com.sollato.tablet.cloudcenter.IDataCallback");
			onStatus(parcel.readInt());
			parcel1.writeNoException();
			break;
		case 9:
			parcel.enforceInterface("com.sollato.tablet.cloudcenter.IDataCallback");
			onEmpty();
			parcel1.writeNoException();
			break;
		case 10: {
			parcel.enforceInterface("com.sollato.tablet.cloudcenter.IDataCallback");
			GoogleDriveResult googledriveresult;
			if (parcel.readInt() != 0)
				googledriveresult = GoogleDriveResult.CREATOR
						.createFromParcel(parcel);
			else
				googledriveresult = null;
			onSingleResult(googledriveresult);
			parcel1.writeNoException();
			break;
		}
		case 11:
			parcel.enforceInterface("com.sollato.tablet.cloudcenter.IDataCallback");
			onWarning(parcel.readInt());
			parcel1.writeNoException();
			break;
		case 12:
			parcel.enforceInterface("com.sollato.tablet.cloudcenter.IDataCallback");
			onLoginRequired();
			parcel1.writeNoException();
			break;
		case 13: {
			parcel.enforceInterface("com.sollato.tablet.cloudcenter.IDataCallback");
			// The list is read as a typed list of GoogleDriveFile, each element built by that
			// class's CREATOR.
			List<GoogleDriveFile> list = parcel
					.createTypedArrayList(GoogleDriveFile.CREATOR);
			onListLoaded(list);
			parcel1.writeNoException();
			break;
		}
		case 14:
			parcel.enforceInterface("com.sollato.tablet.cloudcenter.IDataCallback");
			onLoadFailed(parcel.readInt());
			parcel1.writeNoException();
			break;
		case 15:
			parcel.enforceInterface("com.sollato.tablet.cloudcenter.IDataCallback");
			onCancelled();
			parcel1.writeNoException();
			break;
		case 16:
			parcel.enforceInterface("com.sollato.tablet.cloudcenter.IDataCallback");
			onClose();
			parcel1.writeNoException();
			break;
		// IBinder.INTERFACE_TRANSACTION answers with the descriptor string; unlike the other codes
		// it does not call enforceInterface.
		case 1598968902:
			// interface descriptor query
			parcel1.writeString("com.sollato.tablet.cloudcenter.IDataCallback");
			break;
		default:
			flag = super.onTransact(i, parcel, parcel1, j);
			break;
		}
		return flag;
	}
}
