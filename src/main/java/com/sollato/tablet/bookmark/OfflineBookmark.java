/*
 * Serializable row of an offline-read page: id, title, URL, dates and thumbnail bytes.
 */
package com.sollato.tablet.bookmark;

import java.io.Serializable;

public class OfflineBookmark implements Serializable {
	public long rowId;

    public String title;

    public String url;

    public Long date;

    public Long lastAccess;

    public byte[] thumbnailBytes;
}
