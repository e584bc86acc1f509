/*
 * Rebuilds PagedView.SavedState objects from a Parcel for the Parcelable machinery; the untyped
 * interface methods delegate to typed helpers, and newArray returns an array whose elements are
 * all null.
 */
package com.sollato.tablet.sidebar;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel source) {
        return createState(source);
    }

    @Override
    public Object[] newArray(int size) {
        return createStateArray(size);
    }

    public PagedView.SavedState createState(Parcel in) {
        return new PagedView.SavedState(in);
    }

    public PagedView.SavedState[] createStateArray(int size) {
        return new PagedView.SavedState[size];
    }
}
