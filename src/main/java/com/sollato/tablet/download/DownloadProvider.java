/*
 * Stores downloads in one SQLite table and serves it through the content resolver. Every URI goes
 * through the matcher first. whereFor and argsFor turn a row URI into an "_id=?" clause, with the
 * id as the first argument ahead of the caller's, so query, update and delete share one path. Each
 * write that changes rows notifies CONTENT_URI, and query registers its cursor on that URI, so
 * observers reload after any change, whichever path was used. The database helper is created in
 * onCreate, but the database is opened only on the first getReadableDatabase or
 * getWritableDatabase call.
 */
package com.sollato.tablet.download;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * The download table behind content://com.sollato.tablet.download. The download, all_downloads
 * and public_downloads paths all reach the same rows; a trailing /id picks one row.
 * <p>
 * A new row only needs "uri"; useragent, content_disposition, mimetype, total_bytes, title,
 * destination and visibility are optional. Inserting a row, or changing its control or setting
 * its status back to 190 (pending), starts DownloadService, which fetches every pending row whose
 * control is 0.
 */
public class DownloadProvider extends ContentProvider {
    private static final String TABLE = "downloads";
    /**
     * Matcher codes: LIST for a whole path, ITEM for a path followed by a numeric id.
     */
    private static final int LIST = 1;
    private static final int ITEM = 2;
    private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Each of the three paths registers both forms; "#" matches only a numeric segment, so
        // download/abc matches nothing and whereFor rejects it.
        for (String path : new String[] { "download", "all_downloads", "public_downloads" }) {
            matcher.addURI("com.sollato.tablet.download", path, LIST);
            matcher.addURI("com.sollato.tablet.download", path + "/#", ITEM);
        }
    }

    private SQLiteOpenHelper helper;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // Version 1; raising it runs onUpgrade on existing databases.
            super(context, "downloads.db", null, 1);
        }

        /**
         * byte_range is 1 once the server has answered without range support; download_speed is
         * in bytes per second.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // Because of these defaults, a row inserted with only "uri" is pending (190), running
            // (control 0), of unknown size (-1) and visible once finished (1).
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "uri TEXT NOT NULL,"
                    + "useragent TEXT,"
                    + "content_disposition TEXT,"
                    + "mimetype TEXT,"
                    + "_data TEXT,"
                    + "title TEXT,"
                    + "etag TEXT,"
                    + "status INTEGER NOT NULL DEFAULT 190,"
                    + "control INTEGER NOT NULL DEFAULT 0,"
                    + "current_bytes INTEGER NOT NULL DEFAULT 0,"
                    + "total_bytes INTEGER NOT NULL DEFAULT -1,"
                    + "lastmod INTEGER NOT NULL DEFAULT 0,"
                    + "download_speed INTEGER NOT NULL DEFAULT 0,"
                    + "byte_range INTEGER NOT NULL DEFAULT 0,"
                    + "visibility INTEGER NOT NULL DEFAULT 1,"
                    + "numfailed INTEGER NOT NULL DEFAULT 0,"
                    + "destination INTEGER NOT NULL DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops every row instead of migrating it; files already written to
            // disk stay where they are.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        // No database work happens here, so creating the provider stays cheap.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (matcher.match(uri)) {
        case LIST:
            return "vnd.android.cursor.dir/download";
        case ITEM:
            return "vnd.android.cursor.item/download";
        default:
            // An unknown URI has no type.
            return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // whereFor throws IllegalArgumentException for an unknown URI before the database is
        // touched.
        String where = whereFor(uri, selection);
        Cursor c = helper.getReadableDatabase().query(TABLE, projection, where,
                argsFor(uri, selectionArgs), null, null, sortOrder);
        // The notification URI is CONTENT_URI even for a single-row query, so such a cursor also
        // reloads on any change to the table.
        c.setNotificationUri(getContext().getContentResolver(), DownloadContract.CONTENT_URI);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only a list URI is accepted; a row URI or an unknown one throws.
        if (matcher.match(uri) != LIST) {
            throw new IllegalArgumentException("cannot insert into " + uri);
        }
        // Works on a copy, so the caller's values do not gain the lastmod entry.
        ContentValues row = new ContentValues(values);
        // lastmod is always set to the insert time, even when the caller supplied one.
        row.put("lastmod", System.currentTimeMillis());
        long id = helper.getWritableDatabase().insert(TABLE, null, row);
        // SQLiteDatabase.insert returns -1 on failure, for example a row without "uri", which is
        // NOT NULL; nothing is then notified or started.
        if (id < 0) {
            return null;
        }
        notifyChange();
        startService();
        // The returned URI is built on CONTENT_URI, whichever of the three paths the caller used.
        return ContentUris.withAppendedId(DownloadContract.CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(TABLE, values, whereFor(uri, selection),
                argsFor(uri, selectionArgs));
        if (count > 0) {
            notifyChange();
            Integer status = values.getAsInteger("status");
            // {status: 190} starts the service and {status: 200} does not; any control key starts
            // it, including {control: 1} when pausing.
            if (values.containsKey("control") || (status != null && status == 190)) {
                startService();
            }
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Removes only rows; deleting the files belongs to the caller.
        int count = helper.getWritableDatabase().delete(TABLE, whereFor(uri, selection),
                argsFor(uri, selectionArgs));
        // When nothing matched, no change is announced.
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    /**
     * A row uri narrows the caller's selection to that row's _id, given as a parameter.
     */
    private static String whereFor(Uri uri, String selection) {
        switch (matcher.match(uri)) {
        case LIST:
            return selection;
        case ITEM:
            // For download/5 with selection "status=?" the clause becomes "_id=? AND (status=?)";
            // the brackets keep an OR in the caller's selection from escaping the id restriction.
            return TextUtils.isEmpty(selection) ? "_id=?" : "_id=? AND (" + selection + ")";
        default:
            throw new IllegalArgumentException("unknown uri " + uri);
        }
    }

    private static String[] argsFor(Uri uri, String[] selectionArgs) {
        if (matcher.match(uri) != ITEM) {
            return selectionArgs;
        }
        // For the same URI, args ["200"] become ["5", "200"], and null args become ["5"].
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        args[0] = uri.getLastPathSegment();
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, n);
        }
        return args;
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(DownloadContract.CONTENT_URI, null);
    }

    private void startService() {
        // Starting a service that is already running only delivers another start request to it.
        getContext().startService(new Intent(getContext(), DownloadService.class));
    }
}
