/*
 * Speed dial side of the restore import: it creates speed dial rows and folders through BrowserDb
 * and finds existing ones by URL. A running count is seeded from the database when the importer is
 * built and rises on each add attempt, and it gates every add against the overall limit. A
 * per-folder child limit moves bookmarks that would overflow a folder to the top level. Returned
 * Uris combine speedialsUri with the new row id, or are null when nothing was written.
 */
package com.sollato.tablet.activity;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.sollato.tablet.bookmark.BookmarkFolder;
import com.sollato.tablet.bookmark.BookmarkNode;
import com.sollato.tablet.bookmark.ExtendedBookmark;
import com.sollato.tablet.browser.BrowserDb;
import com.sollato.tablet.util.Logger;

class SpeedDialImporter extends RestoreImporter {
    final RestoreFragment fragment;
    /**
     * Field initializers run after the superclass constructor, so context is already set when the
     * count is read, once per import.
     */
    private int speedDialCount = BrowserDb.getSpeedialCount(context.getContentResolver());

    public SpeedDialImporter(RestoreFragment fragment, AsyncTask task, Context context) {
        super(task, context);
        this.fragment = fragment;
    }

    @Override
    public Uri addBookmarkItem(BookmarkNode bn, long pid) {
        Uri ret = null;
        if (!BrowserDb.isWithinSpeedialLimit(speedDialCount)) {
            Logger.warn("restore", "no space for speed dial === ");
            return ret;
        }

        if (-1 != pid) {
            Cursor cursor = BrowserDb.querySpeedial(fragment.activity.getContentResolver(), pid);
            if (null != cursor && 0 < cursor.getCount() && cursor.moveToFirst()) {
                // column 4: the folder's child count, column 1: its title
                int childCount = cursor.getInt(4);

                // For example, with a limit of 9 and a folder already holding 9 children, the
                // bookmark is added with pid -1 instead.
                if (childCount >= BrowserDb
                        .getSpeedialLimit(fragment.activity)) {
                    Logger.warn("restore",
                            "no space for speed dial folder "
                                    + cursor.getString(1));
                    // a full folder sends the item to the top level
                    pid = -1;
                }
            }
            if (null != cursor) {
                cursor.close();
            }
        }
        ++speedDialCount;
        // type 2: a bookmark
        if (2 == bn.getType()) {
            ExtendedBookmark eb = (ExtendedBookmark) bn;
            Logger.info("restore", "add speedial url = " + eb.getSubtitle());
            long id = -1;

            String subTitle = eb.getSubtitle();
            if (!(subTitle.equalsIgnoreCase("boat://appcenter")
                    || subTitle.equalsIgnoreCase("boat://appflood")
                    || subTitle.equalsIgnoreCase("boat://themes"))) {
                id = BrowserDb.addSpeedialInFolder(context, eb.getSubtitle(), eb.getTitle(),
                    pid, false, true);
                // addSpeedialInFolder returns -1 on failure, which leaves the Uri null.
                if (-1 != id) {
                    ret = ContentUris.withAppendedId(BrowserDb.speedialsUri, id);
                }
            }
        }
        return ret;
    }

    @Override
    public Uri addFolderItem(BookmarkNode bn, long pid) {
        Uri ret = null;
        if (!BrowserDb.isWithinSpeedialLimit(speedDialCount)) {
            Logger.warn("restore", "no space for speed dial === ");
            return ret;
        }
        // Folders count against the same overall limit as bookmarks but skip the per-folder
        // capacity check.
        ++speedDialCount;

        // type 1: a folder
        if (1 == bn.getType()) {
            BookmarkFolder bf = (BookmarkFolder) bn;
            Logger.info("restore", "add speedial folder title = " + bf.getTitle());
            long id = BrowserDb.addSpeedialInFolder(context, null, bf.getTitle(), pid, true, true);
            if (-1 == id) {
                ret = null;
            } else {
                ret = ContentUris.withAppendedId(BrowserDb.speedialsUri, id);
            }
        }
        return ret;
    }

    @Override
    public Uri findItemByUrl(ContentResolver cr, String url) {
        Logger.info("restore", "speedial getItemByUrl url = " + url);
        Uri ret = null;
        Cursor cursor = BrowserDb.querySpeedialsByUrl(cr, url);
        // Only the first matching row's id, taken from column 0, is used, and the cursor is closed
        // on both branches.
        if (null != cursor && cursor.moveToFirst() && 0 != cursor.getCount()) {
            long id = cursor.getLong(0);
            cursor.close();
            ret = ContentUris.withAppendedId(BrowserDb.speedialsUri, id);
        } else {
            if (null != cursor) {
                cursor.close();
            }
        }

        return ret;
    }
}
