package com.sollato.tablet.bookmark;

/**
 * A bookmark folder named by its id and folder type: 0 the root list, 1 a local folder, 2 a
 * Firefox Sync folder. Id 0 of type 1 or 2 is the top of that tree.
 */
public class BookmarkFolderRef {
    public long id;
    public int type;

    public BookmarkFolderRef(long id, int type) {
        this.id = id;
        this.type = type;
    }
}
