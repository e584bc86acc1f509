package com.sollato.tablet.bookmark;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.sollato.tablet.browser.BrowserDb;

/**
 * The browser's own data behind BrowserDb.authorityUri, kept in browser.db, the file
 * BrowserDb.executeSqlOnBrowserDb also writes to. Each table is reached as /table and one row as
 * /table/_id. A "limit" query parameter caps the rows of a query. /bookmarks/search_suggest_query
 * matches the first selection argument anywhere in the column it is compared with, most visited
 * first unless a sort order is given.
 * <p>
 * The bookmarks table holds bookmarks, bookmark folders and history: a row is a bookmark when
 * bookmark is 1, a folder when is_folder is 1, and history while its date is above 0.
 */
public class BrowserProvider extends ContentProvider {
    private static final String AUTHORITY = "com.sollato.tablet";
    private static final String[] TABLES = {
        "bookmarks", "searches", "speedials", "gestures", "floatingWidget", "offlineread"
    };
    /**
     * Columns of each table besides _id, in the order of TABLES.
     */
    private static final String[] COLUMNS = {
        "title TEXT, url TEXT, date INTEGER DEFAULT 0, created INTEGER DEFAULT 0,"
                + " visits INTEGER DEFAULT 0, bookmark INTEGER DEFAULT 0, folder INTEGER DEFAULT 0,"
                + " is_folder INTEGER DEFAULT 0, order_number INTEGER DEFAULT 0,"
                + " user_entered INTEGER DEFAULT 0, jump_url TEXT, favicon BLOB, thumbnail BLOB,"
                + " ext_field1 TEXT, ext_field2 TEXT",
        "search TEXT, count INTEGER DEFAULT 0, date INTEGER DEFAULT 0",
        "title TEXT, url TEXT, date INTEGER DEFAULT 0, created INTEGER DEFAULT 0,"
                + " visits INTEGER DEFAULT 0, type INTEGER DEFAULT 0, thumbnail BLOB,"
                + " folder INTEGER DEFAULT -1, is_folder INTEGER DEFAULT 0, order_number INTEGER DEFAULT 0",
        "gesture_id INTEGER, action_id INTEGER, created INTEGER DEFAULT 0, date INTEGER DEFAULT 0,"
                + " type INTEGER DEFAULT 0, url TEXT, threshold REAL",
        "action_id INTEGER, position INTEGER DEFAULT 0, type INTEGER DEFAULT 0, icon BLOB,"
                + " date INTEGER DEFAULT 0",
        "background INTEGER, title TEXT, url TEXT, favicon BLOB, thumbnail BLOB,"
                + " date_created INTEGER DEFAULT 0, viewstate_path TEXT, viewstate_size INTEGER DEFAULT 0"
    };
    /**
     * Match codes: a table's index for the table, index + 10 for one of its rows.
     */
    private static final int ROW = 10;
    private static final int SUGGEST = 100;
    private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (int i = 0; i < TABLES.length; i++) {
            matcher.addURI(AUTHORITY, TABLES[i], i);
            matcher.addURI(AUTHORITY, TABLES[i] + "/#", i + ROW);
        }
        matcher.addURI(AUTHORITY, "bookmarks/search_suggest_query", SUGGEST);
    }

    private DatabaseHelper helper;

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    private static int match(Uri uri) {
        int match = matcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    private static int tableIndex(int match) {
        return match == SUGGEST ? 0 : match % ROW;
    }

    private static Uri tableUri(int match) {
        return Uri.withAppendedPath(BrowserDb.authorityUri, TABLES[tableIndex(match)]);
    }

    /**
     * A row URI narrows the selection to its _id, passed as the first argument.
     */
    private static String where(int match, String selection) {
        if (match < ROW || match == SUGGEST) {
            return selection;
        }
        return TextUtils.isEmpty(selection) ? "_id = ?" : "_id = ? AND (" + selection + ")";
    }

    private static String[] whereArgs(Uri uri, int match, String[] selectionArgs) {
        if (match < ROW || match == SUGGEST) {
            return selectionArgs;
        }
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        args[0] = uri.getLastPathSegment();
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, n);
        }
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        int match = match(uri);
        if (match == SUGGEST) {
            if (selectionArgs != null && selectionArgs.length > 0) {
                selectionArgs = selectionArgs.clone();
                selectionArgs[0] = "%" + selectionArgs[0] + "%";
            }
            if (sortOrder == null) {
                sortOrder = "visits DESC, date DESC";
            }
        }
        Cursor c = helper.getReadableDatabase().query(TABLES[tableIndex(match)], projection,
                where(match, selection), whereArgs(uri, match, selectionArgs), null, null,
                sortOrder, uri.getQueryParameter("limit"));
        c.setNotificationUri(getContext().getContentResolver(), tableUri(match));
        return c;
    }

    /**
     * Returns null when no row was added.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = match(uri);
        if (match >= ROW) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        long id = helper.getWritableDatabase().insert(TABLES[match], null,
                values != null ? values : new ContentValues());
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(tableUri(match), null);
        return ContentUris.withAppendedId(tableUri(match), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = match(uri);
        int count = helper.getWritableDatabase().update(TABLES[tableIndex(match)], values,
                where(match, selection), whereArgs(uri, match, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(tableUri(match), null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = match(uri);
        int count = helper.getWritableDatabase().delete(TABLES[tableIndex(match)],
                where(match, selection), whereArgs(uri, match, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(tableUri(match), null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        int match = match(uri);
        return (match >= ROW && match != SUGGEST ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/")
                + TABLES[tableIndex(match)];
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, "browser.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (int i = 0; i < TABLES.length; i++) {
                db.execSQL("CREATE TABLE " + TABLES[i] + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + COLUMNS[i] + ")");
            }
            // The floating widget starts with its handle and a few page commands (the action
            // types of floatingwidget.ButtonAnimation), in stack order.
            int[] widgetActions = {0, 7, 8, 13, 1};
            for (int i = 0; i < widgetActions.length; i++) {
                ContentValues values = new ContentValues();
                values.put("action_id", widgetActions[i]);
                values.put("position", i);
                db.insert("floatingWidget", null, values);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
