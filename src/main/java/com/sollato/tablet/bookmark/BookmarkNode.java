package com.sollato.tablet.bookmark;

/**
 * Base node of the bookmark tree. The parser treats a node whose getType() returns 1 as a folder
 * and casts it to BookmarkFolder.
 */
public abstract class BookmarkNode {
    private long        bookmarkId      = 0;
    private long        parentId        = 0;
    /**
     * This stored type is set only through update and is separate from getType(), which each
     * subclass overrides.
     */
    private int         type            = -1;
    private String      title           = null;
    private long        dateAdded       = 0;
    private long        dateModified    = 0;

    /**
     * Depth starts at 1 until setDepth is called.
     */
    private int         depth           = 1;
    private long        sortOrder       = 0;

    public BookmarkNode() {
    }

    public BookmarkNode(long bookmarkId, long parentId, int type, String title, 
            long dateAdded, long dateModified) {
        // Delegates to update instead of calling getType(), following the rule below.
        update(bookmarkId, parentId, type, title, dateAdded, dateModified);
    }

    /**
     * Overwrites the six identity fields; depth and sortOrder are left as they were.
     */
    public void update(long bookmarkId, long parentId, int type, String title, 
            long dateAdded, long dateModified) {
        this.bookmarkId = bookmarkId;
        this.parentId = parentId;
        this.type = type;
        this.title = title;
        this.dateAdded = dateAdded;
        this.dateModified = dateModified;
    }

    public long getId() {
        return bookmarkId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public long getDateModified() {
        return dateModified;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    /**
     * The BOAT_DATA_VERSION of the backup file a parsed root came from, -1 when it has none. It is
     * kept as the depth, which the restore tasks read as the file's version.
     */
    public void setVersion(int version) {
        this.depth = version;
    }

    //Do not call getType() in constructor, it uses the sub class's type !!!
    public abstract int getType();

}
