/*
 * History entry passed to the ExtendedBookmark constructor with parent id 0 and type argument -1,
 * while getType always returns 3.
 */
package com.sollato.tablet.bookmark;

public class HistoryBookmark extends ExtendedBookmark {
    private int visitCount;

    public HistoryBookmark() {
    }

    public HistoryBookmark(long bookmarkId, String title, String subtitle, 
            long dateAdded, long dateModified, int visitCount) {
        super(bookmarkId, 0, -1, title, subtitle, dateAdded, dateModified);
        this.visitCount = visitCount;
    }

    @Override
    public int getType() {
        return 3;
    }
}
