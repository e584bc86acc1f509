package com.sollato.tablet.browser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.sollato.tablet.BrowserController2;
import com.sollato.tablet.R;
import com.sollato.tablet.StatsReporter;
import com.sollato.tablet.activity.AddSpeedDial;
import com.sollato.tablet.activity.ComboActivity;
import com.sollato.tablet.cloudcenter.DataService;
import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.util.Logger;
import com.solo.adsdk.AdsManager;

import java.util.Date;
import java.util.HashMap;

public class BrowserDb {
    public static int noId = -1;

    /**
     * Every table URI below except legacyBookmarksUri is built by appending a path segment to this
     * authority, so they all resolve to the same provider.
     */
    public static final Uri authorityUri = Uri.parse("content://com.sollato.tablet");

    public static final Uri bookmarksUri = Uri.parse(authorityUri + "/bookmarks");
    /**
     * Uses a different authority from bookmarksUri, so queries through it reach a different
     * provider.
     */
    public static final Uri legacyBookmarksUri = Uri.parse("content://sollato/bookmarks");
    public static final String[] bookmarkColumns = {
        "_id", "title", "url", "bookmark"
    };
    /**
     * Readers index these columns by position: 0 is _id, 3 is bookmark and 9 is visits. Reordering
     * this array changes what updateVisitedHistory and deleteHistoryWhere read.
     */
    public static final String[] historyColumns = {
        "_id", "url", "date", "bookmark", "title", "folder", "is_folder", "order_number", "created",
        "visits", "ext_field1", "ext_field2"
    };
    /**
     * Projection for trimHistory, which only needs each row's id and its date for ordering.
     */
    public static final String[] idDateColumns = {
        "_id", "date"
    };

    public static final Uri searchesUri = Uri.parse(authorityUri + "/searches");
    /**
     * addSearchUrl reads index 0 as _id and index 2 as count, so this order must be kept.
     */
    public static final String[] searchColumns = {
        "_id", "search", "count", "date"
    };

    public static final Uri speedialsUri = Uri.parse(authorityUri + "/speedials");
    /**
     * incrementSpeedialVisits and updateSpeedialVisits read index 4 as visits. The folder column
     * holds the parent folder's _id, and is_folder marks rows that act as folders.
     */
    public static final String[] speedialColumns = {
        "_id", "title", "url", "date", "visits", "type", "created", "thumbnail", "folder", "is_folder", "order_number"
    };

    public static final Uri gesturesUri = Uri.parse(authorityUri + "/gestures");
    /**
     * Gesture rows are keyed by gesture_id rather than _id in the query, delete and update helpers
     * below.
     */
    public static final String[] gestureColumns = {
        "_id", "gesture_id", "action_id", "created", "date", "type", "url", "threshold"
    };

    public static final Uri floatingWidgetUri = Uri.parse(authorityUri + "/floatingWidget");
    /**
     * Rows are looked up, updated and deleted by action_id, and listed in position order.
     */
    public static final String[] floatingWidgetColumns = {
        "_id", "action_id", "position", "type", "icon", "date"
    };

    static final byte[] emptyBytes = new byte[0];

    public static final Uri offlineReadUri = Uri.parse(authorityUri + "/offlineread");
    public static final String[] offlineReadColumns = {
        "_id", "background", "title", "url", "favicon", "thumbnail", "date_created", "viewstate_path", "viewstate_size"
    };

    /**
     * Opens ComboActivity with an insert action on the bookmarks URI, prefilled with the page's
     * title and url. The result comes back to the calling activity's onActivityResult under
     * request code 10.
     */
    public static final void startAddBookmark(final Activity activity, String title, String url) {
        Intent intent = new Intent(Intent.ACTION_INSERT, BrowserDb.bookmarksUri);
        intent.setClass(activity, ComboActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        activity.startActivityForResult(intent, 10);
    }

    /**
     * Shares only the url: the subject is an empty string and no favicon or screenshot is
     * attached.
     */
    public static final void shareUrl(Context c, String url, String chooserTitle) {
        shareContent(c, url, "", chooserTitle, null, null);
    }

    /**
     * Sends the url as plain text with the title as subject, shown through a system chooser titled
     * chooserTitle.
     */
    public static final void shareContent(final Context context,
            final String url,
            final String title,
            final String chooserTitle,
            final Bitmap favicon,
            final Bitmap screenshot) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, url);
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        // The bitmaps are attached only when present, under the app's own extra keys, so receivers
        // that don't know these keys simply see the text.
        if (favicon != null) {
            send.putExtra("share_favicon", favicon);
        }
        if (screenshot != null) {
            send.putExtra("share_screenshot", screenshot);
        }
        try {
            // If no activity can take the chooser, the ActivityNotFoundException is swallowed and
            // the share quietly does nothing.
            context.startActivity(Intent.createChooser(send, chooserTitle));
        } catch(ActivityNotFoundException ex) {
        }
    }

    /**
     * Joins the url alternatives that buildUrlWhereClause writes into one OR chain.
     */
    private static final void appendOrUrl(StringBuilder where) {
        where.append(" OR url = ");
    }

    /**
     * Returns an open cursor over the history columns for every stored form of the url, or null if
     * building the clause or the query throws. The caller owns the cursor and must close it.
     */
    public static final Cursor queryHistoryCursor(ContentResolver cr, String url, boolean bookmarkedSitesOnly) {
        Cursor c = null;
        try {
            String where = buildUrlWhereClause(url);
            // The OR chain is wrapped in parentheses so the bookmark and is_folder filters apply
            // to every url alternative, not just the last one.
            if (bookmarkedSitesOnly)
                where = "(" + where + ") AND bookmark = 1 AND is_folder = 0";
            c = cr.query(BrowserDb.bookmarksUri, BrowserDb.historyColumns, where, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }

    public static final String buildUrlWhereClause(String urlString) {
        boolean https = false;
        if (urlString.startsWith("http://")) {
            urlString = urlString.substring(7);
        } else if (urlString.startsWith("https://")) {
            https = true;
            urlString = urlString.substring(8);
        }
        if (urlString.startsWith("www.")) {
            urlString = urlString.substring(4);
        }
        StringBuilder where;
        if (https) {
            where = new StringBuilder("url = ");
            DatabaseUtils.appendEscapedSQLString(where, "https://" + urlString);
            appendOrUrl(where);
            DatabaseUtils.appendEscapedSQLString(where, "https://www." + urlString);
        } else {
            where = new StringBuilder("url = ");
            DatabaseUtils.appendEscapedSQLString(where, urlString);
            appendOrUrl(where);
            DatabaseUtils.appendEscapedSQLString(where, "www." + urlString);
            appendOrUrl(where);
            DatabaseUtils.appendEscapedSQLString(where, "http://" + urlString);
            appendOrUrl(where);
            DatabaseUtils.appendEscapedSQLString(where, "http://www." + urlString);
        }

        return where.toString();
    }

    /**
     * Records a page visit unless the tab is private or the url is a home page. An existing row,
     * which may also be a bookmark, gets its date refreshed and is then updated by _id; otherwise
     * a new history row is inserted through addHistoryEntry.
     */
    public static final void updateVisitedHistory(Tab tab,
            ContentResolver cr, String url, boolean userTyped) {
        Logger.debug("sollato", "updateVisitedHistory url = " + url);
        if (tab != null && tab.isPrivateBrowsing())
            return;
        if (HomeManager.isHomeUrl(url))
            return;

        final long now = new Date().getTime();
        Cursor c = null;
        ContentValues values = new ContentValues();
        try {
            c = queryHistoryCursor(cr, url, false);
            // Only the first matching row is updated, even when several stored forms of the url
            // match.
            if (c.moveToFirst()) {
                if (userTyped) {
                    // Index 9 of historyColumns is visits. Only typed navigations raise the count,
                    // for example from 3 to 4.
                    int visits = c.getInt(9) + 1;
                    values.put("visits", Integer.valueOf(visits));
                } else {
                    // Non-typed visits leave the visit count alone and set user_entered to 1
                    // instead.
                    values.put("user_entered", Integer.valueOf(1));
                }

                values.put("date", now);
                String selectId = Integer.valueOf(c.getInt(0)).toString();
                cr.update(BrowserDb.bookmarksUri, values, "_id = ?",
                        new String[]{selectId});
            } else {
                // values is still empty here, so the new row gets only the fields that
                // addHistoryEntryWithTitle fills in.
                BrowserDb.addHistoryEntry(tab, cr, values, userTyped, url);
            }
        } catch (IllegalStateException e) {
            Logger.error("sollato", "updateVisitedHistory", e);
        } catch (IllegalArgumentException e) {
            Logger.error("sollato", "updateVisitedHistory IllegalArgumentException", e);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
        }
    }

    /**
     * Stores jumpUrl for the history row of url, creating the row if none exists. Unlike
     * updateVisitedHistory, this does not check for a private tab or a home url itself; the insert
     * path still skips private tabs.
     */
    public static final void updateHistoryJumpUrl(Tab tab, ContentResolver cr, 
            String url, String jumpUrl, boolean userTyped) {
        Logger.debug("his", "updateHistoryJumpUrl url = " + url
                + " jumpUrl = " + jumpUrl );
        Cursor c = null;
        ContentValues values = new ContentValues();
        values.put("jump_url", jumpUrl);
        try {
            c = BrowserDb.queryHistoryCursor(cr, url, false);
            long now = new Date().getTime();
            // values already carries jump_url, so both the update and the insert path write it.
            if (c != null && c.moveToFirst()) {
                values.put("date", now);
                String selectId = Integer.valueOf(c.getInt(0)).toString();
                cr.update(BrowserDb.bookmarksUri, values, "_id = ?",
                        new String[]{selectId});
            } else {
                BrowserDb.addHistoryEntry(tab, cr, values, userTyped, url);
            }
        } catch (Exception e) {
            // Any failure during lookup or update falls back to inserting a fresh row with the
            // same values.
            BrowserDb.addHistoryEntry(tab, cr, values, userTyped, url);
        }

        if (c != null)
            c.close();

    }

    /**
     * Entry point used when the page title is not yet known. The title column then defaults to the
     * url.
     */
    public static final synchronized void addHistoryEntry(Tab tab, ContentResolver cr, ContentValues values,
            boolean userTyped, String url) {
        addHistoryEntryWithTitle(tab, cr, values, userTyped, url, null);
    }

    /**
     * Inserts one history row into the bookmarks table. Being static synchronized, it is
     * serialized against addHistoryEntry on the class lock. The caller's ContentValues is filled
     * in and reused, so fields the caller already set, such as jump_url, are kept unless
     * overwritten below.
     */
    public static final synchronized void addHistoryEntryWithTitle(Tab tab, ContentResolver cr, ContentValues values,
            boolean userTyped, String url, String title) {
        if (tab != null && tab.isPrivateBrowsing())
            return;
        Logger.debug("sollato", "addHistory url = " + url);
        // remove oldest history
        trimHistory(cr);

        // Three cases set the counters. A known title gives visits 0 and user_entered 0. A typed
        // url without a title gives visits 1 and user_entered 0. Otherwise visits is 0 and
        // user_entered is 1.
        int visits = 1;
        int userEntered = 0;
        if (title != null) {
            visits = 0;
        } else if (!userTyped) {
            visits = 0;
            userEntered = 1;
        }
        values.put("date", new Date().getTime());
        values.put("visits", Integer.valueOf(visits));
        values.put("url", url);
        // bookmark 0 marks this as a plain history row, which makes it a candidate for trimHistory
        // and deleteHistoryWhere.
        values.put("bookmark", Integer.valueOf(0));
        if (title == null) {
            values.put("title", url);
        } else {
            values.put("title", title);
        }
        values.put("created", Integer.valueOf(0));
        values.put("user_entered", Integer.valueOf(userEntered));
        values.put("folder", Integer.valueOf(0));
        values.put("is_folder", Integer.valueOf(0));
        // -1 is written as the order number of history rows and 0 as their folder.
        values.put("order_number", Integer.valueOf(-1));
        cr.insert(BrowserDb.bookmarksUri, values);
    }

    /**
     * Returns the urls of every row with a positive visit count, or an empty array if the query
     * fails.
     */
    public static final String[] getVisitedUrls(ContentResolver cr) {
        String[] urls = null;
        Cursor c = null;

        try {
            String whereClause = "visits > 0";
            c = cr.query(BrowserDb.bookmarksUri, new String[] {
            "url"
            }, whereClause, null, null);

            // The array is sized from the cursor count before iterating, so each row fills exactly
            // one slot.
            urls = new String[c.getCount()];
            for (int i = 0; c.moveToNext(); i++)
                urls[i] = c.getString(0);
        } catch (Exception e) {
            Logger.error("sollato", "getVisitedHistory", e);
            urls = new String[0];
        } finally {
            if (c != null) c.close();
        }
        return urls;
    }

    /**
     * Caps plain history at about 250 rows, keeping bookmarks. Rows with bookmark = 0 are read
     * oldest first by date. When there are at least 250, up to 5 of the oldest are deleted one by
     * one by _id. For example, 252 rows become 247, and 249 rows are left alone.
     */
    public static final void trimHistory(ContentResolver cr) {
        final int DELETE_MAX_HISTORY = 5;
        final int MAX_HISTORY_COUNT = 250;
        Cursor cursor = null;
        try {
            cursor = cr.query(BrowserDb.bookmarksUri, idDateColumns, "bookmark = 0", null, "date");
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() >= MAX_HISTORY_COUNT) {
                // delete some entries so the history isn't full
                for (int i = 0; i < DELETE_MAX_HISTORY; i++) {
                    int id = cursor.getInt(0);
                    cr.delete(BrowserDb.bookmarksUri, "_id = " + id, null);
                    // Stops early if the cursor runs out before five rows are deleted.
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("sollato", "truncateHistory", e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * A null selection matches every row: bookmarks keep their entries with visit data reset, and
     * all plain history is deleted.
     */
    public static final void clearHistory(ContentResolver cr) {
        deleteHistoryWhere(cr, null);
    }

    /**
     * Removes history matching whereClause, or every row when it is null, in two passes. Matching
     * bookmarks are kept but have visits, date and user_entered set to 0. Matching rows with
     * bookmark = 0 are then deleted. Nothing happens when the query returns no rows.
     */
    private static final void deleteHistoryWhere(ContentResolver cr, String whereClause) {
        final int HISTORY_BOOKMARK_COLUMN = 3;

        Cursor cursor = null;
        try {
            cursor = cr.query(BrowserDb.bookmarksUri, historyColumns, whereClause, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                StringBuffer idWhere = new StringBuffer();
                boolean firstBrowserDbUrl = true;
                do {
                    // bookmarks are kept, only their visit data is reset
                    boolean bookmark = cursor.getInt(HISTORY_BOOKMARK_COLUMN) == 1;
                    if (bookmark) {
                        if (firstBrowserDbUrl) {
                            firstBrowserDbUrl = false;
                        } else {
                            idWhere.append(" OR ");
                        }
                        // Builds a selection such as "( _id = 3 ) OR ( _id = 7 )" from the ids of
                        // the bookmarked rows found.
                        idWhere.append("( _id = ");
                        idWhere.append(cursor.getInt(0));
                        idWhere.append(" )");
                    }
                } while (cursor.moveToNext());

                // The flag is still true only if no bookmark matched, in which case there is
                // nothing to reset.
                if (firstBrowserDbUrl == false) {
                    ContentValues values = new ContentValues();
                    values.put("visits", Integer.valueOf(0));
                    values.put("date", Integer.valueOf(0));
                    values.put("user_entered", Integer.valueOf(0));
                    try {
                        cr.update(BrowserDb.bookmarksUri, values, idWhere.toString(), null);
                    } catch (Exception e) {
                            e.printStackTrace();
                    }
                }

                // The bookmark = 0 prefix ensures the delete never removes bookmarks, whatever the
                // caller's clause.
                if (whereClause != null) {
                    whereClause = "bookmark = 0 AND " + whereClause;
                } else {
                    whereClause = "bookmark = 0";
                }

                try {
                    // Update and delete failures are caught separately, so a failed reset does not
                    // block the delete.
                    cr.delete(BrowserDb.bookmarksUri, whereClause, null);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            Logger.error("sollato", "deleteHistoryWhere", e);
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Deletes history in the half-open time range [startTime, endTime), with -1 meaning that side
     * is unbounded. For example, start 1000 and end 2000 give "date >= 1000 AND date < 2000", and
     * both -1 clear all history.
     */
    public static final void deleteHistoryBetween(ContentResolver cr, long startTime, long endTime) {
        String whereClause;
        if (-1 == startTime) {
            if (-1 == endTime) {
                clearHistory(cr);
                return;
            } else {
                whereClause = "date < " + Long.toString(endTime);
            }
        } else {
            if (-1 == endTime) {
                whereClause = "date >= " + Long.toString(startTime);
            } else {
                whereClause = "date >= " + Long.toString(startTime)
                        + " AND date < " + Long.toString(endTime);
            }
        }
        deleteHistoryWhere(cr, whereClause);
    }

    /**
     * Matches only the exact stored url. Unlike buildUrlWhereClause, no scheme or www variants are
     * tried.
     */
    public static final void deleteHistoryForUrl(ContentResolver cr, String url) {
        StringBuilder where = new StringBuilder("url = ");
        DatabaseUtils.appendEscapedSQLString(where, url);
        deleteHistoryWhere(cr, where.toString());
    }

    /**
     * Records a search term unless the tab is private. An existing term is matched exactly through
     * a bound argument and gets its count raised by one and its date refreshed. A new term is
     * inserted with count 0, so the count means repeats after the first search.
     */
    public static final void addSearchUrl(Tab tab, ContentResolver cr, String search) {
        if (tab != null && tab.isPrivateBrowsing())
            return;

        long now = new Date().getTime();
        Cursor cursor = null;
        try {
            cursor = cr.query(BrowserDb.searchesUri, searchColumns, "search = ?", new String[] { search }, null);
            ContentValues values = new ContentValues();
            values.put("search", search);
            values.put("date", now);
            if ((cursor != null) && cursor.moveToFirst()) {
                int count = cursor.getInt(2) + 1;
                values.put("count", Integer.valueOf(count));
                int id = cursor.getInt(0);
                cr.update(BrowserDb.searchesUri, values, "_id = " + id, null);
            } else {
                values.put("count", Integer.valueOf(0));
                cr.insert(BrowserDb.searchesUri, values);
            }
        } catch (Exception e) {
            Logger.error("sollato", "addSearchUrl", e);
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    public static final void clearSearches(ContentResolver contentresolver) {
        try {
            contentresolver.delete(BrowserDb.searchesUri, null, null);
        } catch (Exception e) {
            Logger.error("sollato", "clearSearches", e);
        }
    }

    /**
     * Maximum number of speed dials shown inside a folder, read from the integer resource
     * speedial_limit.
     */
    public static int getSpeedialLimit(Context ctx) {
        return ctx.getResources().getInteger(R.integer.speedial_limit);
    }

    /**
     * Returns the speed dials whose parent folder is speedialId, sorted by order_number, or null
     * on failure. The provider receives a limit query parameter: 101 for the -1 parent, otherwise
     * the resource limit. includeFolders false filters out folder rows. The caller must close the
     * cursor.
     */
    public static Cursor querySpeedials(Context ctx, long speedialId, boolean includeFolders) {
        Cursor cursor = null;
        Uri.Builder b = BrowserDb.speedialsUri.buildUpon();
        b.appendQueryParameter("limit", ""  + (speedialId == -1 ? 101 : getSpeedialLimit(ctx)));
        try {
            String where = "folder = " + speedialId;
            if (!includeFolders) {
                where += " AND is_folder = 0";
            }
            cursor = ctx.getContentResolver().query(b.build(),
                speedialColumns, where, null,
                "order_number ASC");
        } catch (Exception e){
            e.printStackTrace();
            cursor = null;
        }
        return cursor;
    }

    // will also include folders
    public static Cursor querySpeedialsAll(ContentResolver cr) {
        Cursor cursor = null;
        Uri.Builder b = BrowserDb.speedialsUri.buildUpon();
        b.appendQueryParameter("limit", "101");
        try {
            cursor = cr.query(b.build(),
                speedialColumns, null, null,
                "order_number ASC");
        } catch (Exception e){
            e.printStackTrace();
            cursor = null;
        }
        return cursor;
    }

    /**
     * Returns one more than the highest order_number among the children of parent, found by
     * sorting descending with a limit of 1. For example, children ordered 0, 1 and 4 give 5. An
     * empty folder gives 0.
     */
    public static int getNextSpeedialOrder(Context ctx, long parent) {
        Cursor cursor = null;
        int order = 0;
        Uri.Builder b = BrowserDb.speedialsUri.buildUpon();
        b.appendQueryParameter("limit", "1");
        try {
            cursor = ctx.getContentResolver().query(b.build(),
                    new String[] { "order_number" }, "folder = " + parent, null,
                    "order_number DESC");
            if ((cursor != null) && (cursor.getCount() != 0)
                    && (cursor.moveToFirst())) {
                order = cursor.getInt(0);
                Logger.debug("sd", "getNextSpeedialOrder order = " + order);
                return order + 1;
            }
        } catch(Exception e){
            e.printStackTrace();
            return order + 1;
        } finally {
            if (cursor != null) cursor.close();
        }
        return 0;
    }

    /**
     * Counts every speed-dial row, folders included, at every level, with no limit parameter.
     * Returns 0 when the table is empty or the query fails.
     */
    public static int getSpeedialCount(ContentResolver cr) {
        Cursor cursor = null;
        int count = 0;
        Uri.Builder b = BrowserDb.speedialsUri.buildUpon();
        try {
            cursor = cr.query(b.build(),
                    new String[] { "_id" }, null, null,
                    "order_number DESC");
            if ((cursor != null) && cursor.moveToFirst()) {
                count = cursor.getCount();
                return count;
            }
        } catch(Exception e){
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return count;
    }

    /**
     * Fetches a single speed dial through its id-appended URI. The caller closes the cursor, which
     * is null if the query throws.
     */
    public static Cursor querySpeedial(ContentResolver cr, long id) {
        Cursor cursor = null;
        Uri entry = ContentUris.withAppendedId(speedialsUri, id);
        try {
            cursor = cr.query(entry, speedialColumns, null, null, null);
        } catch(Exception e){
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Matches speed dials by url using the same scheme and www variants as the history lookup.
     */
    public static Cursor querySpeedialsByUrl(ContentResolver cr, String url) {
        Cursor cursor = null;
        try {
            cursor = cr.query(speedialsUri, speedialColumns,
                    buildUrlWhereClause(url), null, null);
        } catch(Exception e){
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * True if any folder row at any level has exactly this title.
     */
    public static boolean hasFolderTitled(ContentResolver cr, String title) {
        boolean ret = false;
        Cursor cursor = null;
        try {
            cursor = cr.query(speedialsUri, speedialColumns,
                    "title = ? AND is_folder=1", new String[] { title }, null);
            if ((cursor != null) && (cursor.getCount() != 0)
                    && (cursor.moveToFirst())) {
                ret = true;
            }
        } catch(Exception e){
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }

        return ret;
    }

    /**
     * On success, returns the number of rows updated rather than the new visit count. Returns -1
     * when no speed dial has this id.
     */
    public static int incrementSpeedialVisits(ContentResolver cr, long id) {
        int visits = -1;
        Cursor cursor = querySpeedial(cr, id);
        if ((cursor != null) && cursor.moveToFirst()) {
            // Index 4 of speedialColumns is visits. The date is also refreshed so the row shows as
            // recently used.
            visits = cursor.getInt(4);
            ContentValues values = new ContentValues();
            values.put("date", new Date().getTime());
            values.put("visits", Integer.valueOf(visits + 1));

            if (cursor != null) {
                cursor.close();
            }
            return cr.update(speedialsUri, values, "_id = " + id,
                    null);
        }

        if (cursor != null) {
            cursor.close();
        }
        return visits;
    }

    /**
     * Backup runs before the write, so a backup taken here reflects the state before the reorder.
     */
    public static int updateSpeedialOrder(Context ctx, long sdId, int order) {
        // need backup
        DataService.autoBackupIfNeeded(ctx);

        Long now = Long.valueOf(new Date().getTime());

        ContentValues values = new ContentValues();
        values.put("date", now);
        values.put("order_number", order);

        ContentResolver cr = ctx.getContentResolver();
        return cr.update(speedialsUri, values,
            "_id = " + sdId, null);
    }

    /**
     * Stores the bitmap as PNG bytes and refreshes date. No backup is triggered here, unlike the
     * order and title updates.
     */
    public static int updateSpeedialThumbnail(ContentResolver cr, long sdId, Bitmap bm) {
        ContentValues values = new ContentValues();
        values.put("date", new Date().getTime());
        values.put("thumbnail", BrowserUtils.encodeBitmapToPng(bm));
        return cr.update(speedialsUri, values, "_id = " + sdId, null);
    }

    public static int updateSpeedialTitle(Context ctx, long id, String title) {
        // need backup
        DataService.autoBackupIfNeeded(ctx);

        Long now = Long.valueOf(new Date().getTime());

        ContentValues values = new ContentValues();
        values.put("date", now);
        values.put("title", title);

        ContentResolver cr = ctx.getContentResolver();
        return cr.update(speedialsUri, values, "_id = " + id,
                null);
    }

    /**
     * Overwrites url, title, date and the PNG thumbnail of one speed dial. An empty or null url
     * returns -1 without writing or backing up. Otherwise it returns the provider's updated row
     * count.
     */
    public static int updateSpeedial(Context ctx, long id, String url, String title, Bitmap thumbnail) {
        int affected = -1;
        if (TextUtils.isEmpty(url)) return affected;
        String _title = title;

        if (title == url) {
            _title = url;
        }

        // need backup
        DataService.autoBackupIfNeeded(ctx);

        ContentValues values = new ContentValues();
        long now = new Date().getTime();
        values.put("url", url);
        values.put("title", _title);
        values.put("date", now);
        values.put("thumbnail", BrowserUtils.encodeBitmapToPng(thumbnail));

        ContentResolver cr = ctx.getContentResolver();
        affected = cr.update(speedialsUri, values, "_id = " + id, null);
        return affected;
    }

    /**
     * Same as updateSpeedial but leaves the stored thumbnail untouched.
     */
    public static int updateSpeedialUrlTitle(Context ctx, long id, String url, String title) {
        int affected = -1;
        if (TextUtils.isEmpty(url)) return affected;
        String _title = title;

        if (title == url) {
            _title = url;
        }

        // need backup
        DataService.autoBackupIfNeeded(ctx);

        ContentValues values = new ContentValues();
        long now = new Date().getTime();
        values.put("url", url);
        values.put("title", _title);
        values.put("date", now);

        ContentResolver cr = ctx.getContentResolver();
        affected = cr.update(speedialsUri, values, "_id = " + id, null);
        return affected;
    }

    /**
     * Inserts a speed dial or folder and returns its new _id, or -1 on failure. A created value of
     * 0 means now, and a null title falls back to the url. When parent is not -1, the parent's
     * visits count is raised by one through updateSpeedialVisits. The backup runs after the insert
     * unless skipBackup is set, which lets bulk inserts skip it.
     */
    public static long addSpeedial(Context ctx, String url, String title, int order,
            long parent, boolean isFolder, byte[] thumbBuf, int type, int visits, long created, boolean skipBackup) {
        if(created == 0) {
            created = Long.valueOf(new Date().getTime());
        }

        ContentResolver cr = ctx.getContentResolver();
        ContentValues values = new ContentValues();
        String _title = title;
        if (title == null) {
            _title = url;
        }

        long id = -1;
        try {
            values.put("url", url);
            values.put("title", _title);
            values.put("created", Long.valueOf(created));
            values.put("folder", Long.valueOf(parent));
            values.put("is_folder", Integer.valueOf(isFolder ? 1 : 0));
            values.put("visits", Integer.valueOf(0));
            values.put("type", Integer.valueOf(0));
            values.put("order_number", Integer.valueOf(order));
            values.put("thumbnail", thumbBuf);
            // type and visits are written twice above, and these later caller values are the ones
            // inserted.
            values.put("type", Integer.valueOf(type));
            values.put("visits", Integer.valueOf(visits));

            // parseId reads the trailing id segment of the returned row URI. If insert returns
            // null this throws, and the catch turns it into -1.
            id = ContentUris.parseId(cr.insert(speedialsUri, values));
        } catch (Exception e) {
            e.printStackTrace();
            id = -1;
        }

        if (-1 == id) {
            Logger.error("sollato", "add speedial failed, pos=" + order);
            Logger.error("sollato", "add speedial failed, url=" + url);
            Logger.error("sollato", "add speedial failed, title=" + _title);
        } else {
            if (parent != -1) {
                updateSpeedialVisits(cr, parent, true);
            }
        }

        if (!skipBackup) {
            DataService.autoBackupIfNeeded(ctx);
        }
        return id;
    }

    /**
     * Appends the entry after the folder's current last item, with no thumbnail, type 0, 0 visits
     * and creation time set to now.
     */
    public static long addSpeedialInFolder(Context ctx, String url, String title, long parent, boolean isFolder, boolean skipBackup) {
        int order = getNextSpeedialOrder(ctx, parent);
        return addSpeedial(ctx, url, title, order, parent, isFolder, null,
            0, 0, 0,  skipBackup);
    }

    /**
     * Deletes one speed dial by id and returns whether a row was removed. The parent's visits
     * count is lowered only when a row was actually deleted and parent is not -1. The backup is
     * requested either way.
     */
    public static boolean deleteSpeedial(Context ctx, long id, long parent) {
        Uri entry = ContentUris.withAppendedId(speedialsUri, id);
        ContentResolver cr = ctx.getContentResolver();
        int rowsAffected = 0;
        try {
            rowsAffected = cr.delete(entry, null, null);
        } catch (Exception e){
            e.printStackTrace();
            rowsAffected = 0;
        }
        if (rowsAffected > 0 && parent != -1) {
            updateSpeedialVisits(cr, parent, false);
        }
        // need backup
        DataService.autoBackupIfNeeded(ctx);

        return rowsAffected > 0;
    }

    /**
     * Removes the direct children of folderId, meaning rows whose folder column equals it, and
     * returns the deleted row count, or 0 on failure. The folder row itself and the parent's child
     * counter are not touched.
     */
    public static int deleteSpeedialsInFolder(Context ctx, long folderId) {
        try {
            // need backup
            DataService.autoBackupIfNeeded(ctx);

            return ctx.getContentResolver().delete(speedialsUri, "folder=" + folderId, null);
        } catch (Exception e){
            e.printStackTrace();
            return 0;
        }
    }

    // updateSpeedialVisits updates sd visit when add/delete a child sd. but this is not real 'visit'.
    public static int updateSpeedialVisits(ContentResolver cr, long sdId, boolean isAdd) {
        int affected = 0;
        Cursor cursor = querySpeedial(cr, sdId);
        if ((cursor == null) || (cursor.getCount() == 0)
                || (!cursor.moveToFirst())) {
            if (cursor != null) {
                cursor.close();
            }
            return affected;
        }

        int visits = cursor.getInt(4);
        cursor.close();
        if (isAdd) {
            visits++;
        } else {
            visits--;
        }

        ContentValues values = new ContentValues();
        values.put("date", new Date().getTime());
        values.put("visits", Integer.valueOf(visits));

        return cr.update(speedialsUri, values, "_id = " + sdId, null);
    }

    /**
     * Opens AddSpeedDial with the entry's id, folder, position, url and title as extras. The
     * result comes back to the activity under requestCode.
     */
    public static void startEditSpeedial(Activity act, int requestCode, int order, long sdId, long sdFolderId, String url, String title) {
        Intent intent = new Intent(act, AddSpeedDial.class);

        intent.putExtra("sd_id", sdId);
        intent.putExtra("sd_folder_id", sdFolderId);
        intent.putExtra("sd_order", order);
        intent.putExtra("sd_url", url);
        intent.putExtra("sd_title", title);

        act.startActivityForResult(intent, requestCode);
    }

    public static boolean canAddSpeedial(ContentResolver cr) {
        return isWithinSpeedialLimit(getSpeedialCount(cr));
    }

    /**
     * The cap is 101 rows in total. For example, 100 existing rows still allow one more, while 101
     * do not.
     */
    public static boolean isWithinSpeedialLimit(int count) {
        return (count < 101);
    }

    /**
     * Returns every row for the given gesture_id, or null if the query throws. The caller must
     * close the cursor.
     */
    public static Cursor queryGestures(ContentResolver cr, int id) {
        Cursor c = null;
        try {
            String where = "gesture_id=" + id;
            c = cr.query(BrowserDb.gesturesUri, gestureColumns, where, null, null);
        } catch (Exception e){
            e.printStackTrace();
        }

        return c;
    }

    /**
     * Stores a gesture binding, setting both date and created to now. Returns the new row URI, or
     * null on failure.
     */
    public static Uri addGesture(ContentResolver cr, int gestureId, int actionId, String url, int type, float threshold) {
        Uri row = null;
        try {
            ContentValues values = new ContentValues();
            values.put("gesture_id", gestureId);
            values.put("action_id", actionId);
            values.put("url", url);
            values.put("type", type);
            values.put("threshold", threshold);

            Long now = Long.valueOf(new Date().getTime());
            values.put("date", now);
            values.put("created", now);

            row = cr.insert(BrowserDb.gesturesUri, values);
        } catch (Exception e){
            e.printStackTrace();
        }

        return row;
    }

    /**
     * Removes every row with this gesture_id, not a single _id, and returns true if any was
     * deleted.
     */
    public static boolean deleteGesture(ContentResolver cr, int id) {
        int rowsAffected = 0;
        try {
            rowsAffected = cr.delete(gesturesUri, "gesture_id = " + id, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowsAffected > 0;
    }

    /**
     * Changes the threshold and refreshes date for every row with this gesture_id, and returns the
     * count. Failures return 0.
     */
    public static int updateGestureThreshold(ContentResolver cr, long gestureId, float threshold) {
        int affected = 0;
        Long now = Long.valueOf(new Date().getTime());

        ContentValues values = new ContentValues();
        values.put("date", now);
        values.put("threshold", threshold);

        try {
            affected = cr.update(gesturesUri, values, "gesture_id = " + gestureId, null);
        } catch(Exception e) {
            e.printStackTrace();
        }

        return affected;
    }

    /**
     * Returns the new row's _id, or -1 if the insert fails or returns no URI.
     */
    public static long addFloatingWidget(ContentResolver cr, int actionId, int position) {
        long id = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("action_id", actionId);
            values.put("position", position);
            values.put("date", Long.valueOf(new Date().getTime()));

            id = ContentUris.parseId(cr.insert(floatingWidgetUri, values));
        } catch (Exception e){
            e.printStackTrace();
            id = -1;
        }

        return id;
    }

    /**
     * Deletes by action_id, so all widgets bound to that action are removed.
     */
    public static boolean deleteFloatingWidgetByAction(ContentResolver cr, int actionId) {
        int rowsAffected = 0;
        try {
            rowsAffected = cr.delete(floatingWidgetUri, "action_id = " + actionId, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowsAffected > 0;
    }

    /**
     * Moves the widget for actionId to position. The date column is left unchanged here.
     */
    public static int updateFloatingWidgetPosition(ContentResolver cr, int actionId, int position) {
        int affected = 0;
        ContentValues values = new ContentValues();
        values.put("position", position);

        try {
            affected = cr.update(floatingWidgetUri, values, "action_id = " + actionId, null);
        } catch(Exception e) {
            e.printStackTrace();
        }

        return affected;
    }

    public static Cursor queryFloatingWidgets(ContentResolver cr) {
        Cursor c = null;
        try {
            // Sorted by position so the cursor follows the widget order. The caller closes it, and
            // it is null on failure.
            c = cr.query(floatingWidgetUri, floatingWidgetColumns, null, null, "position");
        } catch (Exception e){
            e.printStackTrace();
        }
        return c;
    }

    /**
     * Inserts the caller's ContentValues as given, with no defaults added. Returns the new _id, or
     * -1 on failure.
     */
    public static long addOfflineRead(ContentResolver cr, ContentValues values) {
        long id = -1;
        try {
            id = ContentUris.parseId(cr.insert(offlineReadUri, values));
        } catch (Exception e){
            e.printStackTrace();
            id = -1;
        }

        return id;
    }

    public static boolean deleteOfflineRead(ContentResolver cr, long id) {
        int rowsAffected = 0;
        try {
            rowsAffected = cr.delete(offlineReadUri, "_id = " + id, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowsAffected > 0;
    }

    /**
     * True only if at least one row was deleted, so clearing an empty table returns false.
     */
    public static boolean clearOfflineReads(ContentResolver cr) {
        int rowsAffected = 0;
        try {
            rowsAffected = cr.delete(offlineReadUri, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowsAffected > 0;
    }

    /**
     * Unlike the other offline-read helpers, this one has no try block, so provider errors reach
     * the caller.
     */
    public static int getOfflineReadCount(ContentResolver cr) {
        Cursor cursor = cr.query(offlineReadUri,
                offlineReadColumns,
                null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public static boolean isAppFloodLink(String url) {
        return !TextUtils.isEmpty(url) && ("boat://appflood".equalsIgnoreCase(url) || "boat://appfloodlist".equalsIgnoreCase(url)); 
    }

    public static boolean isThemesLink(String url) {
        return !TextUtils.isEmpty(url) && ("boat://themes".equalsIgnoreCase(url));
    }

    /**
     * A case-sensitive prefix check on the http form only.
     */
    public static boolean isAskSearchUrl(String url) {
        return !TextUtils.isEmpty(url)
                && (url.startsWith("http://www1.search.ask.com"));
    }

    public static boolean isBookmarksLink(String url) {
        return !TextUtils.isEmpty(url) && ("boat://bookmarks".equalsIgnoreCase(url));
    }

    public static boolean isHistoryLink(String url) {
        return !TextUtils.isEmpty(url) && "boat://history".equalsIgnoreCase(url); 
    }

    public static boolean isTranslateLink(String url) {
        return !TextUtils.isEmpty(url) && "boat://translate".equalsIgnoreCase(url); 
    }

    public static boolean isAppCenterLink(String url) {
        return !TextUtils.isEmpty(url) && "boat://appcenter".equalsIgnoreCase(url); 
    }

    public static boolean isGestureLink(String url) {
        return !TextUtils.isEmpty(url) && "boat://gesture".equalsIgnoreCase(url); 
    }

    /**
     * Substring match anywhere in the url, including in a path or query.
     */
    public static boolean isBoatMobUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        return url.contains("boatmob.com");
    }

    // return true for handled, otherwise false
    public static boolean openBoatLink(BrowserController2 bc, String url) {
        return openBoatLink(bc, url, true);
    }

    // return true for handled, otherwise false
    public static boolean openBoatLink(BrowserController2 bc, String url, boolean showAds) {
        Logger.debug("sollato", "openBoatLink url = " + url);
        if (isAppFloodLink(url) || isThemesLink(url)) {
            return false;
        }

        if (isBookmarksLink(url)) {
            bc.showBookmarks(false);
            return true;
        } else if (isHistoryLink(url)) {
            bc.showHistory();
            return true;
        } else if (isAppCenterLink(url)) {
            // Opening the app center reports a solo_click event tagged as coming from the speed
            // dial, then shuffles ads. A failed shuffle is only logged, so the link still counts
            // as handled.
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("from", "speedial");
            StatsReporter.reportEvent(bc.getActivity(), "solo_click", map);
            try{
                AdsManager.getInstance().shuffleAds("725");
            }catch (Exception e){
                e.printStackTrace();
            }

            // Records in the browser settings that the ads were shown; this also runs when the
            // shuffle failed.
            BrowserSettings.getInstance().markSoloAdsShown(bc.getActivity());
            return true;
        } else if (!isGestureLink(url) && isTranslateLink(url)) {
            // The translation help opens for boat://translate.
            bc.translatePage();
            return true;
        }

        return false;
    }

    /**
     * Runs one SQL statement directly on the app's browser.db file, without going through the
     * content provider, and opens the file if it exists or creates it otherwise. Returns false if
     * opening or executing throws, in which case the statement may not have been applied.
     */
    public static boolean executeSqlOnBrowserDb(Context context, String sql) {
        boolean success = true;
        try {
            String dbName;
            // Uses the absolute path from getDatabasePath when BrowserUtils.isSdkAbove7 is true,
            // and otherwise passes the bare file name for openOrCreateDatabase to resolve.
            if (BrowserUtils.isSdkAbove7()) {
                dbName = context.getDatabasePath("browser.db").getAbsolutePath();
            } else {
                dbName = "browser.db";
            }
            Logger.info("sollato", "executeSQLOnBrowserDB dbpath=" + dbName);

            SQLiteDatabase db = context.openOrCreateDatabase(dbName,
                    Context.MODE_PRIVATE, null);

            try {
                Logger.info("sollato", "executeSQLOnBrowserDB sql=" + sql);
                db.execSQL(sql);
            } finally {
                db.close();
            }

        } catch (Exception e) {
            Logger.error("sollato", "executeSQLOnBrowserDB failed", e);
            success = false;
        }

        return success;
    }
}
