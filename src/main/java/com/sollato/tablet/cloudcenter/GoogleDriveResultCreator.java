/*
 * Parcelable.Creator that rebuilds a GoogleDriveResult through its Parcel constructor and
 * allocates arrays of the requested length whose elements start as null.
 */
package com.sollato.tablet.cloudcenter;

import android.os.Parcel;
import android.os.Parcelable;

final class GoogleDriveResultCreator implements
		Parcelable.Creator<GoogleDriveResult> {
	@Override
	public GoogleDriveResult createFromParcel(Parcel parcel) {
		return readResult(parcel);
	}

	public GoogleDriveResult readResult(Parcel parcel) {
		return new GoogleDriveResult(parcel);
	}

	@Override
	public GoogleDriveResult[] newArray(int i) {
		return newResultArray(i);
	}

	public GoogleDriveResult[] newResultArray(int i) {
		return new GoogleDriveResult[i];
	}
}
