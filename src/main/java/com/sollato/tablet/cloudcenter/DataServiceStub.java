/*
 * Receives IDataService calls over Binder and dispatches transaction codes 1 to 12 to the abstract
 * service methods that a subclass implements. Arguments are read in the order the caller wrote
 * them, booleans travel as ints, and results are written after the no-exception marker. Callback
 * binders handed in by clients pass through DataCallbackStub.asInterface. Callbacks from the same
 * process are therefore called directly, and remote ones through a proxy.
 */
package com.sollato.tablet.cloudcenter;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class DataServiceStub extends Binder
implements IDataService
{

 public DataServiceStub()
 {
  // Registers under the IDataService descriptor, so in-process asInterface calls get this object
  // itself.
  attachInterface(this, "com.sollato.tablet.cloudcenter.IDataService");
 }

 public static IDataService asInterface(IBinder ibinder)
 {
  if (ibinder == null)
   return null;
  IInterface iinterface = ibinder.queryLocalInterface("com.sollato.tablet.cloudcenter.IDataService");
  // Same-process callers get the object; others get a DataServiceProxy wrapping the binder.
  if (iinterface != null && (iinterface instanceof IDataService))
   return (IDataService)iinterface;
  else
   return new DataServiceProxy(ibinder);
 }

 @Override
 public IBinder asBinder()
 {
  return this;
 }

 @Override
 public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j)
  throws RemoteException
 {
  boolean flag = true;
  switch (i)
  {
  case 1:
  {
   parcel.enforceInterface("com.sollato.tablet.cloudcenter.IDataService");
   String s3 = getAccountName();
   parcel1.writeNoException();
   // The returned string is written as is; Parcel.writeString also accepts null.
   parcel1.writeString(s3);
   break;
  }
  case 2:
   parcel.enforceInterface("com.sollato.tablet.cloudcenter.IDataService");
   setAccountName(parcel.readString());
   parcel1.writeNoException();
   break;
  case 3:
  {
   parcel.enforceInterface("com.sollato.tablet.cloudcenter.IDataService");
   Intent intent = getSignInIntent();
   parcel1.writeNoException();
   // Writes a 1 followed by the Intent, or a lone 0 when there is none, so the reader must check
   // this flag before reading an Intent. Flag 1 to writeToParcel marks it as a return value.
   if (intent != null)
   {
    parcel1.writeInt(1);
    intent.writeToParcel(parcel1, 1);
   } else
   {
    parcel1.writeInt(0);
   }
   break;
  }
  case 4:
  {
   parcel.enforceInterface("com.sollato.tablet.cloudcenter.IDataService");
   // The strong binder is turned into an IDataCallback before registering it; code 5 converts it
   // the same way before unregistering.
   IDataCallback idatacallback3 = DataCallbackStub.asInterface(parcel.readStrongBinder());
   registerCallback(idatacallback3);
   parcel1.writeNoException();
   break;
  }
  case 5:
  {
   parcel.enforceInterface("com.sollato.tablet.cloudcenter.IDataService");
   IDataCallback idatacallback2 = DataCallbackStub.asInterface(parcel.readStrongBinder());
   unregisterCallback(idatacallback2);
   parcel1.writeNoException();
   break;
  }
  case 6:
   parcel.enforceInterface("com.sollato.tablet.cloudcenter.IDataService");
   loadFiles();
   parcel1.writeNoException();
   break;
  case 7:
   parcel.enforceInterface("com.sollato.tablet.cloudcenter.IDataService");
   // Any nonzero int means true; code 9 reads its boolean the same way.
   setAutoSync(parcel.readInt() != 0);
   parcel1.writeNoException();
   break;
  case 8:
  {
   parcel.enforceInterface("com.sollato.tablet.cloudcenter.IDataService");
   // The first string read becomes the first argument; swapping these two reads would swap the
   // values.
   String s2 = parcel.readString();
   String s1 = parcel.readString();
   setAccountAndFolder(s2, s1);
   parcel1.writeNoException();
   break;
  }
  case 9:
   parcel.enforceInterface("com.sollato.tablet.cloudcenter.IDataService");
   setWifiOnly(parcel.readInt() != 0);
   parcel1.writeNoException();
   break;
  case 10:
   parcel.enforceInterface("com.sollato.tablet.cloudcenter.IDataService");
   startSync();
   parcel1.writeNoException();
   break;
  case 11:
   parcel.enforceInterface("com.sollato.tablet.cloudcenter.IDataService");
   logout();
   parcel1.writeNoException();
   break;
  case 12:
  {
   parcel.enforceInterface("com.sollato.tablet.cloudcenter.IDataService");
   boolean flag3 = isLoggedIn();
   parcel1.writeNoException();
   // The boolean result is sent as 1 or 0.
   parcel1.writeInt(flag3 ? 1 : 0);
   break;
  }
  // Descriptor query, answered without enforceInterface.
  case 1598968902:
   // interface descriptor query
   parcel1.writeString("com.sollato.tablet.cloudcenter.IDataService");
   break;
  default:
   flag = super.onTransact(i, parcel, parcel1, j);
   break;
  }
  return flag;
 }
}
