package com.sollato.tablet.cloudcenter;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.sollato.tablet.R;

/**
 * One backup revision in the Drive list: the ids a restore needs, and the device and counts from
 * the revision's metadata.
 */
public class GoogleDriveFile implements Parcelable {
    public static final Parcelable.Creator<GoogleDriveFile> CREATOR = new GoogleDriveFileCreator();

    public String fileId;
    public String revisionId;
    public String deviceName;
    /**
     * -1 when the metadata holds no count.
     */
    public int bookmarkCount = -1;
    public int defaultCount = -1;
    public CharSequence size;
    /**
     * Milliseconds since the epoch.
     */
    public long modifiedDate;

    public GoogleDriveFile() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    GoogleDriveFile(Parcel in) {
        fileId = in.readString();
        revisionId = in.readString();
        deviceName = in.readString();
        bookmarkCount = in.readInt();
        defaultCount = in.readInt();
        size = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        modifiedDate = in.readLong();
    }

    /**
     * The device the backup came from, followed by the bookmark and speed dial counts it holds
     * when they are known.
     */
    public String getName(Context context) {
        StringBuilder name = new StringBuilder(deviceName == null ? "" : deviceName);
        if (bookmarkCount >= 0) {
            name.append(" - ").append(context.getString(R.string.bookmark_count, bookmarkCount));
        }
        if (defaultCount >= 0) {
            name.append(" - ").append(context.getString(R.string.speedial_count, defaultCount));
        }
        return name.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(fileId);
        out.writeString(revisionId);
        out.writeString(deviceName);
        out.writeInt(bookmarkCount);
        out.writeInt(defaultCount);
        TextUtils.writeToParcel(size, out, flags);
        out.writeLong(modifiedDate);
    }
}
