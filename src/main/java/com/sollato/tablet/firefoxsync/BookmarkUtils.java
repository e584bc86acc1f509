/*
 * Static helpers that read and change bookmarks through the content resolver at BookmarkContract's
 * URIs. Each write follows one pattern: change the row or rows, then call markModified on each
 * affected parent folder, and only when the change took effect. Deletion is soft: it gathers the
 * chosen items and, for folders, every descendant by recursive parent queries, then sets deleted
 * to 1 in batched updates. Lookups print any exception and return their default result, such as
 * null, an empty string or the fallback URI, so callers must handle those.
 */
package com.sollato.tablet.firefoxsync;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Map;

public class BookmarkUtils {
    
    /**
     * Creates a live bookmark with a freshly generated guid under parentId; the parent is marked
     * modified only when insertRecord returns a URI.
     */
    public static Uri insertBookmark(Context context, String title, String urlString,
            long parentId) {
        // populate record
        BookmarkRecord record = new BookmarkRecord();
        record.guid = SyncCrypto.generateGuid();
        record.deleted = false;
        record.title = title;
        record.uri = urlString;
        // Index 1 in TYPE_NAMES is "bookmark".
        record.type = BookmarkContract.getTypeName(1);
        record.parentId = parentId;
        // New items get Integer.MIN_VALUE as position, the same value the update methods write
        // when an item changes parent.
        record.position = Integer.MIN_VALUE;

        // insert bookmark in DB
        BookmarkDatabaseWiper databaseWiper = new BookmarkDatabaseWiper(context);
        Uri bookmarkUri = databaseWiper.insertRecord(record);

        // update parent
        if (bookmarkUri != null) {
            databaseWiper.markModified(parentId);
        }

        return bookmarkUri;
    }
    
    /**
     * A single query matches both the row whose _id is parentId and the row with guid "unfiled".
     * The parentId row wins when it is found; otherwise the unfiled folder's URI is returned. A
     * parentId row whose own guid is "unfiled" counts as the unfiled folder.
     */
    public static Uri findUnfiledFolderUri(Context context, long parentId) {
        long mobileBookmarkId = Long.MIN_VALUE;
        long unfiledBookmarkId = Long.MIN_VALUE;

        ContentResolver resolver = context.getContentResolver();
        Cursor c = null;
        try {
            String[] selectionArgs = new String[]{String.valueOf(parentId), "unfiled"};
            
            c = resolver.query(BookmarkContract.BOOKMARKS_URI,
                    new String[]{"_id", "guid"},
                    "_id = ? OR guid = ?", 
                    selectionArgs, null);

            for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                long bookmarkId = c.getLong(0);
                String bookmarkGuid = c.getString(1);
                if ("unfiled".equals(bookmarkGuid)) {
                    unfiledBookmarkId = bookmarkId;
                } else {
                    mobileBookmarkId = bookmarkId;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        if (mobileBookmarkId != Long.MIN_VALUE) {
            return ContentUris.withAppendedId(BookmarkContract.BOOKMARKS_URI, mobileBookmarkId);
        } else {
            return ContentUris.withAppendedId(BookmarkContract.BOOKMARKS_URI, unfiledBookmarkId);
        }
    }
    
    /**
     * Returns the stored title, replaced by the localized root title when the row's guid is a key
     * of getRootTitles; for example a row with guid "menu" shows the desktop bookmarks menu
     * string. Returns "" when the row is absent or the query fails.
     */
    public static String getBookmarkTitle(Context context, long bookmarkId) {
        ContentResolver resolver = context.getContentResolver();
        Cursor c = null;

        String title = "";

        Map<String, String> rootTitles = BookmarkContract.getRootTitles(context);
        try {
            String[] columnsTarget = new String[] {"title", "guid"};

            Uri uri = ContentUris.withAppendedId(BookmarkContract.BOOKMARKS_URI, bookmarkId);
            c = resolver.query(uri, columnsTarget, null, null, null);
            if (c.moveToFirst()) {
                String guid = c.getString(1);
                title = c.getString(0);
                String rawTitle = rootTitles.get(guid);
                if (rawTitle != null) {
                    title = rawTitle;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return title;
    }
    
    /**
     * A null or empty URL returns null without a query. Rows flagged deleted are skipped, and when
     * several live rows share the URL only the first row the cursor returns is used.
     */
    public static Uri findUriByUrl(ContentResolver resolver, String urlString) {
        if (TextUtils.isEmpty(urlString)) {
            return null;
        }
        Uri targetUri = null;
        
        Cursor c = null;
        try {
            String[] selectionArgs = new String[]{urlString};
            
            c = resolver.query(BookmarkContract.BOOKMARKS_URI,
                    new String[]{"_id"},
                    "url = ? AND deleted = 0", 
                    selectionArgs, null);
            if (c.moveToFirst()) {
                long bookmarkId = c.getLong(0);
                Uri uri = ContentUris.withAppendedId(BookmarkContract.BOOKMARKS_URI, bookmarkId);
                targetUri = uri;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        
        return targetUri;
    }

    /**
     * Same lookup as findUriByUrl, but returns {id, parent} as a two-element array, or null when
     * nothing matches.
     */
    public static long[] findIdAndParentByUrl(ContentResolver resolver, String urlString) {
        if (TextUtils.isEmpty(urlString)) {
            return null;
        }
        long[] targetIds = null;
        
        Cursor c = null;
        try {
            String[] selectionArgs = new String[]{urlString};
            
            c = resolver.query(BookmarkContract.BOOKMARKS_URI,
                    new String[]{"_id", "parent"},
                    "url = ? AND deleted = 0", 
                    selectionArgs, null);
            if (c.moveToFirst()) {
                long bookmarkId = c.getLong(0);
                long parentId = c.getLong(1);
                targetIds = new long[2];
                targetIds[0] = bookmarkId;
                targetIds[1] = parentId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return targetIds;
    }

    /**
     * Writes title, url and parent in one update and succeeds only when exactly one row changed;
     * otherwise it returns null and marks nothing. On success the old parent is marked modified,
     * and so is the new one when the item moved.
     */
    public static Uri updateBookmark(Context context, long bookmarkId, String title,
            String urlString, long oldParentId, long newParentId) {
        ContentValues cv = new ContentValues();
        cv.put("title", title);
        cv.put("url", urlString);
        cv.put("parent", newParentId);
        // Position is reset only when the item changes folder, so an edit in place keeps its
        // position.
        if (newParentId != oldParentId) {
            cv.put("position", Integer.MIN_VALUE);
        }
        Uri bookmarkUri = ContentUris.withAppendedId(BookmarkContract.BOOKMARKS_URI, bookmarkId);
        boolean bookmarkUpdated = (1 == context.getContentResolver().update(bookmarkUri, cv, null,
                null));

        if (bookmarkUpdated) {
            BookmarkDatabaseWiper databaseWiper = new BookmarkDatabaseWiper(context);
            databaseWiper.markModified(oldParentId);
            if (newParentId != oldParentId) {
                databaseWiper.markModified(newParentId);
            }
        } else {
            bookmarkUri = null;
        }

        return bookmarkUri;
    }
    
    /**
     * Same flow as insertBookmark, with type index 0, "folder", and no URL.
     */
    public static Uri insertFolder(Context context, String title, long parentId) {
        // populate record
        BookmarkRecord record = new BookmarkRecord();
        record.guid = SyncCrypto.generateGuid();
        record.deleted = false;
        record.title = title;
        record.type = BookmarkContract.getTypeName(0);
        record.parentId = parentId;
        record.position = Integer.MIN_VALUE;

        // insert folder in DB
        BookmarkDatabaseWiper databaseWiper = new BookmarkDatabaseWiper(context);
        Uri folderUri = databaseWiper.insertRecord(record);

        // update parent
        if (folderUri != null) {
            databaseWiper.markModified(parentId);
        }

        return folderUri;
    }

    /**
     * Mirrors updateBookmark for folders; the url column is left as it is.
     */
    public static Uri updateFolder(Context context, String title, long folderId, long oldParentId,
            long newParentId) {
        ContentValues cv = new ContentValues();
        cv.put("title", title);
        cv.put("parent", newParentId);
        if (newParentId != oldParentId) {
            cv.put("position", Integer.MIN_VALUE);
        }
        Uri bookmarkUri = ContentUris.withAppendedId(BookmarkContract.BOOKMARKS_URI, folderId);
        boolean folderUpdated = (1 == context.getContentResolver().update(bookmarkUri, cv, null,
                null));

        if (folderUpdated) {
            BookmarkDatabaseWiper databaseWiper = new BookmarkDatabaseWiper(context);
            databaseWiper.markModified(oldParentId);
            if (newParentId != oldParentId) {
                databaseWiper.markModified(newParentId);
            }
        } else {
            bookmarkUri = null;
        }

        return bookmarkUri;
    }

    /**
     * Soft-deletes the listed items and the whole subtree of each folder among them, then marks
     * parentId modified once, even when nothing was found. Ids whose row is missing or whose query
     * throws are skipped, and the loop goes on.
     */
    public static void deleteBookmarks(Context context,
            ArrayList<Long> bookmarksToDeleteIds, long parentId) {
        ArrayList<Long> itemsToDelete = new ArrayList<Long>();

        ContentResolver resolver = context.getContentResolver();
        Cursor c = null;

        for (Long id : bookmarksToDeleteIds) {
            Uri uri = ContentUris.withAppendedId(BookmarkContract.BOOKMARKS_URI, id);
            try {
                String[] columnsTarget = new String[] {"_id", "type"};

                c = resolver.query(uri, columnsTarget, null, null, null);
                if (c.moveToFirst()) {
                    long bookmarkId = c.getLong(0);

                    int type = c.getInt(1);
                    itemsToDelete.add(bookmarkId);
                    // Type 0 is the folder code in BookmarkContract.TYPE_CODES.
                    if (type == 0) {
                        collectDescendantIds(context, bookmarkId, itemsToDelete);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
                // Clearing c keeps the next pass's finally from closing this cursor again when
                // that pass's query throws before it assigns c.
                c = null;
            }
        }
        markDeleted(context, itemsToDelete);

        new BookmarkDatabaseWiper(context).markModified(parentId);
    }
    
    /**
     * Works depth-first: it appends each child of parentId and descends into a child folder before
     * reading the next sibling. The query does not filter on deleted, so children that are already
     * deleted are collected too. An id can appear twice when both it and an ancestor were
     * requested; the OR update still touches that row only once.
     */
    private static void collectDescendantIds(Context context, long parentId,
            ArrayList<Long> aggregate) {
        ContentResolver resolver = context.getContentResolver();
        Cursor c = null;
        try {
            String[] selectionArgs = new String[]{String.valueOf(parentId)};
            
            c = resolver.query(BookmarkContract.BOOKMARKS_URI,
                    new String[]{"_id", "type"},
                    "parent = ?",
                    selectionArgs, null);
            for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                long bookmarkId = c.getLong(0);
                int type = c.getInt(1);

                aggregate.add(bookmarkId);
                if (type == 0) {
                    collectDescendantIds(context, bookmarkId, aggregate);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private static void markDeleted(Context context, ArrayList<Long> itemsToDelete) {
        StringBuffer selectionBuffer = new StringBuffer();
        int i = 0;
        for (Long id : itemsToDelete) {
            // Flushes before appending once 101 ids are in the buffer, so each update carries at
            // most 101 "_id = n" terms; 250 ids run as batches of 101, 101 and 48.
            if (i > 100) { // run the update in batches
                markDeletedWhere(context, selectionBuffer.toString());
                selectionBuffer = new StringBuffer();
                i = 0;
            }

            if (i != 0) {
                selectionBuffer.append(" OR ");
            }
            // Ids are Long values written straight into the clause, so no selection arguments are
            // needed.
            selectionBuffer.append("_id")
                    .append(" = ").append(id);

            i++;
        }

        // An empty input list leaves the buffer empty, and no update is issued.
        if (selectionBuffer.length() > 0) {
            markDeletedWhere(context, selectionBuffer.toString());
        }

    }

    /**
     * Returns the provider's count of affected rows, or 0 for an empty selection, in which case
     * the provider is not called.
     */
    private static int markDeletedWhere(Context context, String selection) {
        int rowsAffected = 0;
        if (!TextUtils.isEmpty(selection)) {
            ContentValues cv = new ContentValues();
            cv.put("deleted", 1);
            rowsAffected = context.getContentResolver().update(BookmarkContract.BOOKMARKS_URI, cv,
                    selection, null);
        }
        return rowsAffected;
    }
    
    /**
     * Passes the guids in the caller's order to POSITION_URI as selection arguments, with no
     * values and no selection; the parent is marked modified only when the provider reports a
     * nonzero count.
     */
    public static void updatePositions(Context context, long parentId, String[] positionedGuids) {
        int rowsAffected = context.getContentResolver().update(BookmarkContract.POSITION_URI, null,
                null, positionedGuids);

        if (rowsAffected != 0) {
            new BookmarkDatabaseWiper(context).markModified(parentId);
        }
    }

}
