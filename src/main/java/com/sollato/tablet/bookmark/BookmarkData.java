/*
 * Mutable bookmark record: kind, title, URL, timestamp and a selection flag.
 */
package com.sollato.tablet.bookmark;

public class BookmarkData {
    public int kind;
    public String title;
    public String url;
    public long timestamp;

    public boolean selected;
}
