package com.sollato.tablet.bookmark;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebIconDatabase;

import com.sollato.tablet.browser.BrowserDb;
import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.util.Logger;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;

/**
 * Static helpers over the bookmarks table. Sibling bookmarks and sibling folders keep separate
 * order_number sequences in each parent, told apart by is_folder. Rows that are only history carry
 * bookmark 0, folder 0 and order_number -1.
 */
public class BookmarkManager {
    private static final String LOGTAG = "Bookmarks";

    /**
     * Prefixes include the colon and are matched case-sensitively, so "HTTP:" does not count as a
     * known scheme.
     */
    private static final String[] URL_SCHEMES = new String[] {"http:",
            "https:", "about:", "data:", "javascript:", "file:", "content:"};

    // Maximum number of ids joined into one where clause
    private static final int INSERT_BUCKET_SIZE = 100;

    /**
     * Add a bookmark.
     * @param retainIcon  Whether to retain the bookmark's favicon.
     * @return The Uri to the bookmark that was added.
     */
    public static Uri addBookmark(Context context, ContentResolver resolver,
            String url, String title, Bitmap thumbnail, boolean retainIcon, int visits, boolean atTop) {
        // Folder 0 is passed as the parent.
        return addBookmark(context, resolver, url, title, thumbnail, retainIcon, visits, 0L, atTop);
    }

    /**
     * Add a bookmark.
     * @param retainIcon  Whether to retain the bookmark's favicon.
     * @return The Uri to the bookmark that was added.
     */
    public static Uri addBookmark(Context context, ContentResolver resolver,
            String url, String title, Bitmap thumbnail, boolean retainIcon, int visits,
            long folderId, boolean atTop) {
        // A zero created time stands for now. A zero date is left out on the update paths, and
        // null ext fields are left out.
        return addBookmark(context, resolver, url, title, thumbnail, retainIcon, visits,
                folderId, 0L, 0L, null, null, atTop);
    }

    /**
     * Add a bookmark.
     * @param retainIcon  Whether to retain the bookmark's favicon.
     * @return The Uri to the bookmark that was added.
     */
    public static Uri addBookmark(Context context, ContentResolver resolver,
            String url, String title, Bitmap thumbnail, boolean retainIcon, int visits,
            long folderId, long created, long date, String extField1, String extField2,
            boolean atTop) {
        // A zero creation time is replaced with the current time in milliseconds.
        if (0 == created) {
            Date tmpCreateDate = new Date();
            created = tmpCreateDate.getTime();
        }

        ContentValues values = new ContentValues();
        Cursor cursor = null;
        long mostRecentId = -1;
        try {
            // Column 0 of this cursor is read as the row id. Column 3 decides whether the first
            // row is reused as is, and column 9 is read as the visit count.
            cursor = BrowserDb.queryHistoryCursor(resolver, url, false);
            if (null == cursor) {
                return null;
            }

            int order = 0;
            // Example for a top insert: siblings at 0, 1, 2 become 1, 2, 3 and the new row takes
            // 0. If the first sibling holds 3, siblings shift up from 4 and the new row takes 3.
            if (atTop) {
                order = BookmarkManager.getFirstBookmarkOrderNumber(resolver, folderId);
                if (-1 == order) {
                    // this is the first bookmark in this folder
                    order = 0;
                } else {
                    // A failed shift returns null before any bookmark row is written.
                    if (!BrowserDb.executeSqlOnBrowserDb(context,
                            BookmarkManager.getBookmarkOrderSql(folderId))) {
                        return null;
                    }
                }
            } else {
                // getLastBookmarkOrderNumber gives -1 for an empty folder, so the new row gets 0.
                // With siblings at 0 to 4 it gets 5.
                order = BookmarkManager.getLastBookmarkOrderNumber(resolver, folderId);
                order += 1;
            }

            // When its column 3 is 0, the first matching row is turned into a bookmark in place,
            // keeping its url and visit count.
            if (cursor.moveToFirst() && cursor.getInt(3) == 0) {
                values.put("created", created);
                // A zero date keeps the stored date.
                if (0 != date) {
                    values.put("date", date);
                }
                values.put("title", title);
                values.put("bookmark", 1);
                values.put("thumbnail", BrowserUtils.encodeBitmapToPng(thumbnail));
                values.put("folder", folderId);
                values.put("is_folder", 0);
                values.put("order_number", order);
                if (null != extField1) {
                    values.put("ext_field1", extField1);
                }
                if (null != extField2) {
                    values.put("ext_field2", extField2);
                }
                resolver.update(BrowserDb.bookmarksUri, values,
                        "_id = " + cursor.getInt(0), null);
                mostRecentId = cursor.getInt(0);
            } else {
                // Reached when the cursor is empty or its first row has a nonzero column 3.
                int count = cursor.getCount();
                Logger.debug(LOGTAG, "there are " + count + " records for url=" + url);

                boolean dbHasUpdated = false;
                // The first row is moved into the folder at the chosen order. Bookmark and
                // thumbnail are not written on this path.
                if (0 < count) {
                    cursor.moveToPosition(0);
                    long id = cursor.getLong(0);
                    values.put("created", created);
                    if (0 != date) values.put("date", date);
                    values.put("title", title);
                    values.put("folder", folderId);
                    values.put("is_folder", 0);
                    values.put("order_number", order);
                    if (null != extField1) {
                        values.put("ext_field1", extField1);
                    }
                    if (null != extField2) {
                        values.put("ext_field2", extField2);
                    }

                    resolver.update(BrowserDb.bookmarksUri, values,
                            "_id = " + id, null);
                    dbHasUpdated = true;
                    mostRecentId = id;
                }

                // Only reached with an empty cursor, so a fresh row is inserted. Here a zero date
                // is stored as 0 rather than skipped.
                if (!dbHasUpdated) {
                    values.put("title", title);
                    values.put("url", url);
                    values.put("created", created);
                    values.put("bookmark", 1);
                    values.put("date", date);
                    values.put("thumbnail", BrowserUtils.encodeBitmapToPng(thumbnail));
                    values.put("user_entered", 0);
                    if (count > 0) {
                        visits += cursor.getInt(9);
                    }
                    values.put("visits", visits);
                    values.put("folder", folderId);
                    values.put("is_folder", 0);
                    values.put("order_number", order);
                    if (null != extField1) {
                        values.put("ext_field1", extField1);
                    }
                    if (null != extField2) {
                        values.put("ext_field2", extField2);
                    }

                    // parseId throws on a null Uri. The catch below then leaves mostRecentId at
                    // -1.
                    Uri result = resolver.insert(BrowserDb.bookmarksUri, values);
                    mostRecentId = ContentUris.parseId(result);
                }
            }
        } catch (Exception e) {
            // Any failure is logged and swallowed. The method then returns null through the -1
            // check below.
            Logger.error(LOGTAG, "addBookmark", e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        // The icon is retained whether or not the row write succeeded.
        if (retainIcon) {
            WebIconDatabase iconDb = WebIconDatabase.getInstance();
            iconDb.retainIconForPageUrl(url);
        }

        Uri newUri = null;
        if (-1 != mostRecentId) {
            newUri = ContentUris.withAppendedId(BrowserDb.bookmarksUri, mostRecentId);
        } else {
            Logger.error(LOGTAG, "add bookmark failed, folderid=" + folderId);
        }

        return newUri;
    }

    /**
     * Remove a bookmark.
     * The row is deleted if it was never visited, otherwise it is kept as a history entry.
     */
    public static void removeFromBookmarks(Context context, ContentResolver resolver, String url) {
        Cursor cursor = null;
        try {
            // Only the first matching row is changed. Further rows for the same url are left as
            // they are.
            cursor = BrowserDb.queryHistoryCursor(resolver, url, true);
            if (cursor != null && cursor.moveToFirst()) {
                Uri uri = ContentUris.withAppendedId(BrowserDb.bookmarksUri, cursor.getInt(0));
                Logger.debug(LOGTAG, "removeFromBookmarks find bookmark uri=" + uri);
                if (cursor.getInt(9) == 0) {
                    // never visited, we can really remove the bookmark from db.
                    resolver.delete(uri, null, null);
                } else {
                    // visited, keep it there as history
                    ContentValues values = new ContentValues();
                    // These three values mark a row as history only. removeBookmarks writes the
                    // same ones.
                    values.put("bookmark", 0);
                    values.put("folder", 0);
                    values.put("order_number", -1);
                    try {
                        resolver.update(uri, values, null, null);
                    } catch (IllegalStateException e) {
                        Logger.error("removeFromBookmarks", "no database!");
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(LOGTAG, "removeFromBookmarks", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Whether this url has a scheme that we know how to handle.
     * @param url  Url of a page.
     */
    public static boolean isSchemeUrl(String url) {
        // Null returns false.
        if (url != null) {
            for (int i = 0; i < URL_SCHEMES.length; i++) {
                if (url.startsWith(URL_SCHEMES[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Add a folder.
     * @param foldername  folder title
     * @param folderid    parent folderid
     * @return The Uri of the inserted folder.
     */
    public static Uri addFolder(Context context, ContentResolver resolver,
            String foldername, long folderid) {
        // Default form: the new folder goes at the top of its parent, created now, with date 0.
        return addFolder(context, resolver, foldername, folderid, 0, 0, null, null, true);
    }

    /**
     * Add a folder.
     * @param foldername  folder title
     * @param folderid    parent folderid
     * @return The Uri of the inserted folder, or null if reordering failed.
     */
    public static Uri addFolder(Context context, ContentResolver resolver,
            String foldername, long folderid, long created, long date,
            String extField1, String extField2, boolean atTop) {
        Logger.debug(LOGTAG, "add folder foldername=" + foldername + ", folderid=" + folderid);
        if (0 == created) {
            Date tmpCreateDate = new Date();
            created = tmpCreateDate.getTime();
        }

        ContentValues values = new ContentValues();
        int order = 0;
        // Same order rules as in addBookmark, but counted among folders only. A folder and a
        // bookmark in one parent can therefore share an order number.
        if (atTop) {
            order = BookmarkManager.getFirstFolderOrderNumber(resolver, folderid);
            if (-1 == order) {
                // this is the first folder in this parent folder
                order = 0;
            } else {
                if (!BrowserDb.executeSqlOnBrowserDb(context,
                        BookmarkManager.getFolderOrderSql(folderid))) {
                    return null;
                }
            }
        } else {
            order = BookmarkManager.getLastFolderOrderNumber(resolver, folderid);
            order += 1;
        }

        values.put("title", foldername);
        values.put("created", created);
        values.put("bookmark", 1);
        // Date is stored even when it is 0.
        values.put("date", date);
        values.put("visits", 0);
        values.put("user_entered", 0);
        values.put("folder", folderid);
        values.put("is_folder", 1);
        values.put("order_number", order);
        if (null != extField1) {
            values.put("ext_field1", extField1);
        }
        if (null != extField2) {
            values.put("ext_field2", extField2);
        }

        return resolver.insert(BrowserDb.bookmarksUri, values);
    }

    /**
     * Edit a folder.
     * @param folderid - folder id
     * @param foldername - new folder title
     * @param parentfolderid - new parent folder id (used only when moveFolder is true)
     * @param moveFolder - move folder to another new parent
     * @return The uri of editted folder.
     */
    public static Uri editFolder(Context context, ContentResolver resolver, long folderid,
            String foldername, long parentfolderid, boolean moveFolder) {
        Logger.debug(LOGTAG, "edit folder bookmarkid=" + folderid + ", foldername=" + foldername + ", folderid=" + parentfolderid);
        // The date column is always set to the current time on edit.
        Date dateTmp = new Date();
        long date = dateTmp.getTime();
        ContentValues values = new ContentValues();
        Uri folderuri = ContentUris.withAppendedId(BrowserDb.bookmarksUri, folderid);

        values.put("title", foldername);
        values.put("date", date);
        // A moved folder always goes to the top of its new parent. Without the flag, parent and
        // order stay unchanged. Within the same parent the shift also bumps this row, but its
        // order is then overwritten with the old first number.
        if (moveFolder) {
            int order = BookmarkManager.getFirstFolderOrderNumber(resolver, parentfolderid);
            if (-1 == order) {
                // this is the first folder in this parent folder
                order = 0;
            } else {
                // Returns null on a failed shift, before the folder row is touched.
                if (!BrowserDb.executeSqlOnBrowserDb(context,
                        BookmarkManager.getFolderOrderSql(parentfolderid))) {
                    return null;
                }
            }

            values.put("folder", parentfolderid);
            values.put("order_number", order);
        }

        // Anything other than exactly one updated row, including a missing id, returns null.
        if (1 != resolver.update(folderuri, values, null, null)) {
            Logger.warn(LOGTAG, "edit folder failed");
            folderuri = null;
        }
        return folderuri;
    }

    private static final String getFolderOrderSql(long folderId) {
        return buildOrderIncrementSql(folderId, 1);
    }

    private static final String getBookmarkOrderSql(long folderId) {
        return buildOrderIncrementSql(folderId, 0);
    }

    /**
     * Builds the shift used for top inserts: every bookmarked row of the given kind directly in
     * folderId moves down one place. The id is appended as a number, so no quoting is needed.
     */
    private static final String buildOrderIncrementSql(long folderId, int isFolder) {
        StringBuilder builder = new StringBuilder();
        builder.append("UPDATE bookmarks SET order_number = order_number+1 ");
        // bookmark == 1 keeps history rows, with order -1, out of the shift.
        builder.append("WHERE bookmark == 1 AND folder == ");
        builder.append(folderId);
        builder.append(" AND is_folder == ").append(isFolder);

        return builder.toString();
    }

    /**
     * Edit a bookmark, with folder changed.
     * @param bookmarkid - bookmark id
     * @param url - new bookmark url
     * @param title - new bookmark title
     * @param folderid - new parent folder id
     * @return The uri of the edited bookmark, or null on failure.
     */
    public static Uri editBookmark(Context context, ContentResolver resolver, long bookmarkid, String url, String title, long folderid) {
        // Always moves the bookmark to the top of folderid, even when folderid is its current
        // parent.
        Logger.debug(LOGTAG, "addBookmarkWithHistoryId");
        return editBookmark(context, resolver, bookmarkid, url, title, folderid, true);
    }

    /**
     * Edit a bookmark.
     * @param bookmarkid - bookmark id
     * @param url - new bookmark url
     * @param title - new bookmark title
     * @param folderid - new parent folder id (used only when moveFolder is true)
     * @param moveFolder - move bookmark to another new parent
     * @return The uri of the edited bookmark, or null on failure.
     */
    public static Uri editBookmark(Context context, ContentResolver resolver, long bookmarkid,
            String url, String title, long folderid, boolean moveFolder) {
        Logger.debug(LOGTAG, "edit bookmark bookmarkid=" + bookmarkid + ", title=" + title + ", folderid=" + folderid);
        ContentValues values = new ContentValues();
        Uri bookmarkuri = ContentUris.withAppendedId(BrowserDb.bookmarksUri, bookmarkid);

        // The row is forced to a non-folder bookmark, even when bookmarkid was a history row.
        values.put("title", title);
        values.put("url", url);
        values.put("bookmark", 1);
        values.put("is_folder", 0);
        // Within the same parent the shift also bumps this row, but its order is then overwritten
        // with the old first number.
        if (moveFolder) {
            int order = BookmarkManager.getFirstBookmarkOrderNumber(resolver, folderid);
            if (-1 == order) {
                // this is the first bookmark in this folder
                order = 0;
            } else {
                if (!BrowserDb.executeSqlOnBrowserDb(context,
                        BookmarkManager.getBookmarkOrderSql(folderid))) {
                    return null;
                }
            }

            values.put("folder", folderid);
            values.put("order_number", order);
        }

        // Exactly one updated row counts as success.
        if (1 != resolver.update(bookmarkuri, values, null, null)) {
            Logger.warn(LOGTAG, "update bookmark failed");
            bookmarkuri = null;
        }

        return bookmarkuri;
    }

    /**
     * Mark the bookmarks and folders matching where as history.
     * @return always true
     */
    public static boolean removeBookmarks(ContentResolver resolver, String where) {
        Logger.debug(LOGTAG, "removeBookmarks mark as history!!! where=" + where);
        // An empty clause returns before the update, which would otherwise carry no filter. A null
        // clause throws here.
        if (where.length() == 0) {
            return true;
        }

        ContentValues values = new ContentValues();
        values.put("bookmark", 0);
        values.put("folder", 0);
        values.put("order_number", -1);

        // Only matching rows change, and children of matched folders keep their folder id. The row
        // count is ignored, so the result is always true.
        resolver.update(BrowserDb.bookmarksUri, values, where, null);

        return true;
    }

    /**
     * Remove folder and its content recursively.
     * @return always true
     */
    public static boolean removeFolder(ContentResolver resolver, long folderid) {
        Logger.debug(LOGTAG, "removeFolder id=" + folderid);

        Cursor cursor = null;
        String[] pronjection = BrowserDb.historyColumns;
        String selection = "folder == ?";
        String sortOrder = null;
        String[] selectionArgs = new String[1];
        selectionArgs[0] = String.valueOf(folderid);

        try {
            // Column 0 is read as the id, column 6 as the folder flag and column 9 as the visit
            // count.
            cursor = resolver.query(BrowserDb.bookmarksUri, pronjection, selection, selectionArgs, sortOrder);
            if (cursor != null) {
                // RECURSIVE OPERATIONS
                // get all bookmark and folder id
                ArrayList<Long> histories = new ArrayList<Long>();
                ArrayList<Long> bookmarks = new ArrayList<Long>();
                // On an empty cursor the loop is skipped and only the folder row itself is
                // deleted.
                cursor.moveToFirst();
                while(!cursor.isAfterLast()) {
                    int ifolder = cursor.getInt(6);
                    long id = cursor.getLong(0);
                    int visits = cursor.getInt(9);
                    if (1 == ifolder) {
                        // run removeFolder() for recursive process
                        BookmarkManager.removeFolder(resolver, id);
                    } else {
                        // Rows with no visits go into histories, which is deleted. Visited rows go
                        // into bookmarks, which is kept as history.
                        if (visits == 0) {
                            histories.add(id);
                        } else {
                            bookmarks.add(id);
                        }
                    }

                    cursor.moveToNext();
                }

                // Children are handled before the folder row, so the folder is removed last.
                BookmarkManager.deleteBookmarksByIds(resolver, histories);
                BookmarkManager.markBookmarksAsHistoryByIds(resolver, bookmarks);
                BookmarkManager2.deleteById(resolver, folderid); // delete bookmark folder
            }
        } catch (Exception e) {
            // An exception stops the walk partway. Rows already handled stay changed, and the
            // result is still true.
            Logger.error(LOGTAG, "removeFolder DB operation failed");
        }  finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return true;
    }

    /**
     * Delete bookmarks and folders by ids.
     */
    public static void deleteBookmarksByIds(ContentResolver resolver, ArrayList<Long> ids) {
        if (null == ids) {
            return;
        }

        StringBuffer where = new StringBuffer();

        int i = 0;
        for (Long rowId : ids) {
            long id = rowId.longValue();
            // Ids are joined in buckets of INSERT_BUCKET_SIZE, so 250 ids give deletes of 100, 100
            // and 50 ids. A full bucket is flushed before the next id is appended.
            if (i == INSERT_BUCKET_SIZE) {
                BookmarkManager2.deleteWhere(resolver, where.toString());

                // reset
                where = new StringBuffer();
                i = 0;
            }

            if (i != 0) {
                where.append(" OR ");
            }

            where.append("_id")
                 .append("==")
                 .append(id);

            ++i;
        }

        // An empty list never reaches a delete.
        if (where.length() > 0) {
            BookmarkManager2.deleteWhere(resolver, where.toString());
        }
    }

    /**
     * Mark bookmarks and folders as history by ids.
     */
    public static void markBookmarksAsHistoryByIds(ContentResolver resolver, ArrayList<Long> ids) {
        if (null == ids) {
            return;
        }

        StringBuffer where = new StringBuffer();

        int i = 0;
        for (Long rowId : ids) {
            long id = rowId.longValue();
            // Same bucketing as deleteBookmarksByIds, with each bucket passed to removeBookmarks.
            if (i == INSERT_BUCKET_SIZE) {
                BookmarkManager.removeBookmarks(resolver, where.toString());

                // reset
                where = new StringBuffer();
                i = 0;
            }

            if (i != 0) {
                where.append(" OR ");
            }

            where.append("_id")
                 .append("==")
                 .append(id);

            ++i;
        }

        if (where.length() > 0) {
            BookmarkManager.removeBookmarks(resolver, where.toString());
        }
    }

    /**
     * Sets one row's order_number. Returns true only when exactly one row was updated, and false
     * for a null context.
     */
    public static boolean setOrderNumber(Context context, long id, int number) {
        boolean result = false;
        if (context != null) {
            ContentResolver contentresolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put("order_number", number);
            Uri bookmarkuri = ContentUris.withAppendedId(BrowserDb.bookmarksUri, id);
            result = (1 != contentresolver.update(bookmarkuri, values, null, null)) ? false : true;
        }
        return result;
    }

    /**
     * With first set, order_number drops by one for every listed id; otherwise it rises by one. An
     * empty list leaves the WHERE clause with no condition. A null context or list returns false.
     */
    public static boolean orderBookmarkOrFolder(Context context, ArrayList<Long> ids, boolean first) {
        boolean result = false;
        if (context != null && ids != null) {
            StringBuilder builder = new StringBuilder();
            boolean start = true;
            for (Long id : ids) {
                if (start) {
                    start = false;
                } else {
                    builder.append(" OR ");
                }

                builder.append("_id=");
                builder.append(id.longValue());
            }
            String str = !first ? ("UPDATE bookmarks SET order_number = order_number+1 WHERE " + builder) : ("UPDATE bookmarks SET order_number = order_number-1 WHERE " + builder);
            Logger.debug(LOGTAG, "orderBookmarkOrFolder sql=" + str);
            result = BrowserDb.executeSqlOnBrowserDb(context, str);
        }
        return result;
    }

    /**
     * Renumber the Bookmarks
     *   1) update the order numbers of the matching rows, in query order, without gap
     *   2) stop at the first update that fails
     *
     * @return
     *      false, if the query failed or threw.
     *      true, otherwise.
     */
     public static boolean renumberBookmarks(Context context, String selection, String[] selectionArgs, String sortOrder) {
        String[] projection = new String[] { "_id" };
        boolean ret = true;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(BrowserDb.bookmarksUri, projection, selection,
                    selectionArgs, sortOrder);
            if (null != cursor) {
               // Rows get 0, 1, 2 and so on in cursor order, so sortOrder decides the sequence.
               int index = 0;
               for (cursor.moveToFirst();
                       !cursor.isAfterLast();
                       cursor.moveToNext(), index++) {
                   long id = cursor.getLong(0);
                   // A failed row stops the renumbering and leaves later rows as they were, yet
                   // the method still returns true.
                   if (!BookmarkManager.setOrderNumber(context, id, index))  {
                       break;
                   }
               }
            } else {
                ret = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }

        // Closed after the catch, so it is closed on the exception path too.
        if (cursor != null) {
            cursor.close();
        }

        return ret;
     }

     /**
      * Get the first folder order number in the given folder
      *
      *  1, get the first order number, if there's folder(s) present in the
      *     given folder
      *  2, return -1 if there's no folder present in the given folderId
      */
    public static int getFirstFolderOrderNumber(ContentResolver resolver, long folderId) {
        return queryOrderNumber(resolver, folderId, 1, true);
    }

    /**
     * Get the last folder order number in the given folder
     *
     *  1, get the last order number, if there's folder(s) present in the
     *     given folder
     *  2, return -1 if there's no folder present in the given folderId
     *
     * @param resolver Used to query the order_number of given folder
     */
    public static int getLastFolderOrderNumber(ContentResolver resolver, long folderId) {
        return queryOrderNumber(resolver, folderId, 1, false);
    }

    public static int getFirstBookmarkOrderNumber(ContentResolver resolver, long folderId) {
        return queryOrderNumber(resolver, folderId, 0, true);
    }

    public static int getLastBookmarkOrderNumber(ContentResolver resolver, long folderId) {
        return queryOrderNumber(resolver, folderId, 0, false);
    }

    /**
     * Returns the smallest (first) or largest order_number among bookmarked rows of the given kind
     * directly in folderId. Returns -1 when there are none or the query throws. Callers rely on
     * -1, since last + 1 then gives 0.
     */
    public static int queryOrderNumber(ContentResolver resolver, long folderId, int isFolder, boolean first) {
        int number = -1;
        String[] projection = new String[] { "order_number" };
        String selection = "bookmark == ? AND "
                + "folder == ? AND "
                + "is_folder == ?";
        String[] selectionArgs = new String[3];
        selectionArgs[0] = String.valueOf(1);
        selectionArgs[1] = String.valueOf(folderId);
        selectionArgs[2] = String.valueOf(isFolder);
        // LIMIT 1 is appended to the sort string so a single row is asked for.
        String sortOrder = first ? ("order_number" + " ASC LIMIT 1")
                : ("order_number" + " DESC LIMIT 1");

        Cursor cursor = null;

        try {
            cursor = resolver.query(BrowserDb.bookmarksUri, projection, selection, selectionArgs, sortOrder);
            if (null != cursor && cursor.moveToFirst()) {
                number = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cursor != null) {
            cursor.close();
        }

        return number;
    }

    /**
     * Find the uri of url.
     * @param url - url to find
     * @return uri of the url, if not found, return null
     */
    public static Uri findBookmarkUri(Context context, String url) {
        Uri uri = null;

        HistoryBookmark hb = BookmarkManager2.findBookmarkByUrl(context, url);
        if (null != hb) {
            uri = ContentUris.withAppendedId(BrowserDb.bookmarksUri, hb.getId());
        }
        return uri;
    }

    public static Uri getBookmarkUriByUrl(ContentResolver cr, String url) {
        return queryBookmarkUriByUrl(cr, url, true);
    }

    /**
     * Get the bookmark uri from the given database
     * Return the uri, if there's a bookmark present.
     * Return null, if failed or no bookmark is present.
     *
     * @return uri of the bookmark with given url
     */
    private static Uri queryBookmarkUriByUrl(ContentResolver cr, String url, boolean matchMostRecent) {
        Uri newUri = null;

        Cursor cursor = BrowserDb.queryHistoryCursor(cr, url, true);
        if (cursor != null && cursor.moveToFirst()) {
            long bookmarkId = cursor.getLong(0);
            // An id of 0 is treated as not found.
            if (0 != bookmarkId) {
                newUri = ContentUris.withAppendedId(BrowserDb.bookmarksUri, bookmarkId);
            }
            cursor.close();
        }
        else
        {
            if (cursor != null) {
                cursor.close();
            }
        }

        return newUri;
    }

    /**
     * Return the bookmark title, or an empty string if not found.
     *
     * @param desiredBookmarkId
     */
    public static String getBookmarkTitle(Context context, long desiredBookmarkId) {
        // Not found yields an empty string, not null.
        String returnString = "";

        BookmarkFolder bookmark = BookmarkManager2.loadFolderById(context, desiredBookmarkId);

        if (bookmark != null) {
            returnString = bookmark.getTitle();
        }

        return returnString;
    }

    /**
     * Find the folders with the title and folder id
     * @return the matching folders, or null if none
     */
    public static BookmarkFolder[] findFoldersByTitle(Context context, String title, long folderId) {
        BookmarkFolder[] folders = null;

        // The title is matched exactly as stored.
        String selection = "bookmark == ? AND "
                + "is_folder == ? AND "
                + "folder == ? AND "
                + "title == ?";
        String[] selectionArgs = new String[4];
        selectionArgs[0] = String.valueOf(1);
        selectionArgs[1] = String.valueOf(1);
        selectionArgs[2] = String.valueOf(folderId);
        selectionArgs[3] = title;
        String sortOrder = null;

        ArrayList<BookmarkNode> list = BookmarkManager2.queryBookmarks(context, selection, selectionArgs, sortOrder);
        // No match gives null, never an empty array.
        if (null != list && list.size() > 0) {
            int size = list.size();
            folders = new BookmarkFolder[size];
            for (int i = 0; i < size; ++i) {
                // The cast assumes queryBookmarks returns folder rows as BookmarkFolder. Any other
                // node type throws ClassCastException.
                folders[i] = (BookmarkFolder) list.get(i);
            }
        }

        return folders;
    }

    /**
     * Writes the icon as PNG to every row matching url. A null icon or any other failure is
     * printed and swallowed.
     */
    public static void saveFavicon(ContentResolver cr, String url, Bitmap icon) {
        ContentValues contentValues = null;
        Cursor cursor = null;

        try {
            cursor = BrowserDb.queryHistoryCursor(cr, url, true);

            if (cursor != null) {
                boolean cursorMoved = cursor.moveToFirst();
                while (cursorMoved) {
                    // The icon is encoded once, on the first row, so no encoding happens when
                    // nothing matches.
                    if (contentValues == null) {
                        ByteArrayOutputStream os = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality value 100 has no effect.
                        icon.compress(Bitmap.CompressFormat.PNG, 100, os);

                        contentValues = new ContentValues();
                        contentValues.put("favicon", os.toByteArray());
                    }

                    Uri uri = ContentUris.withAppendedId(BrowserDb.bookmarksUri, cursor.getInt(0));

                    cr.update(uri, contentValues, null, null);
                    cursorMoved = cursor.moveToNext();
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
