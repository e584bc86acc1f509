/*
 * Parcelable.Creator that rebuilds a GoogleDriveFile through its Parcel constructor and allocates
 * arrays of the requested length whose elements start as null.
 */
package com.sollato.tablet.cloudcenter;

import android.os.Parcel;
import android.os.Parcelable;

final class GoogleDriveFileCreator implements
		Parcelable.Creator<GoogleDriveFile> {

	@Override
	public GoogleDriveFile createFromParcel(Parcel parcel) {
		return readFile(parcel);
	}

	public GoogleDriveFile readFile(Parcel parcel) {
		return new GoogleDriveFile(parcel);
	}

	@Override
	public GoogleDriveFile[] newArray(int i) {
		return newFileArray(i);
	}

	public GoogleDriveFile[] newFileArray(int i) {
		return new GoogleDriveFile[i];
	}
}
