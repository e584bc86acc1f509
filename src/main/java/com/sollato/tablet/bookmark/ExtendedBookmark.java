package com.sollato.tablet.bookmark;

/**
 * A BookmarkNode with an optional subtitle. getType always reports 2, whatever type was passed in.
 */
public class ExtendedBookmark extends BookmarkNode {

    private String subtitle = null;

    public ExtendedBookmark() {
    }

    public ExtendedBookmark(
            long entryId,
            long parent,
            int type,
            String title,
            String subtitle,
            long creationTime,
            long lastModificationTime) {
        super(entryId, parent, type, title, creationTime, lastModificationTime);
        this.subtitle = subtitle;
    }

    /**
     * Refills this instance with new values. The last argument is passed on as a position, where
     * the constructor takes a modification time.
     */
    public void populate(
            long entryId,
            long parent,
            int type,
            String title,
            String subtitle,
            long creationTime,
            long position) {
        super.update(entryId, parent, type, title, creationTime, position);
        this.subtitle = subtitle;
    }

    /**
     * A setter for the subtitle parameter
     * @param subtitle A subtitle string describing a bookmark
     */
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * A getter for the subtitle parameter.
     * @return A subtitle string describing a bookmark
     */
    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public int getType() {
        return 2;
    }
}
