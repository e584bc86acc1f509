package com.sollato.tablet.cloudcenter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Counts a backup or restore reports to the service's clients. Counts a task did not set stay 0.
 */
public class GoogleDriveResult implements Parcelable {
    public static final Parcelable.Creator<GoogleDriveResult> CREATOR =
            new GoogleDriveResultCreator();

    /**
     * What a backup uploaded, as in BackupMetaData: bookmarks and speed dials without folders, and
     * the folder counts stored as max ids.
     */
    public int bookmarkCount;
    public int bookmarkMaxId;
    public int defaultCount;
    public int defaultMaxId;

    /**
     * What a restore added.
     */
    public int importedBookmarks;
    public int importedFolders;
    public int importedSpeedDials;
    public int importedSpeedDialFolders;

    public GoogleDriveResult() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    GoogleDriveResult(Parcel in) {
        bookmarkCount = in.readInt();
        bookmarkMaxId = in.readInt();
        defaultCount = in.readInt();
        defaultMaxId = in.readInt();
        importedBookmarks = in.readInt();
        importedFolders = in.readInt();
        importedSpeedDials = in.readInt();
        importedSpeedDialFolders = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(bookmarkCount);
        out.writeInt(bookmarkMaxId);
        out.writeInt(defaultCount);
        out.writeInt(defaultMaxId);
        out.writeInt(importedBookmarks);
        out.writeInt(importedFolders);
        out.writeInt(importedSpeedDials);
        out.writeInt(importedSpeedDialFolders);
    }
}
