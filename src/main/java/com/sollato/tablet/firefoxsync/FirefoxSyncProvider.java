/*
 * Exposes one SQLite table of bookmarks through a content provider, addressed as the whole table,
 * as one row by numeric id, or as a position endpoint that only update accepts. Each entry point
 * matches the URI, builds a where clause that for item URIs appends the id from the last path
 * segment, and picks the table through match % 10. Writes run in a transaction on Honeycomb and
 * later, and calls that change rows notify observers of the request URI. Inserts fill in
 * timestamps, a guid and a position when the caller omits them.
 */
package com.sollato.tablet.firefoxsync;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

public class FirefoxSyncProvider extends ContentProvider {
    private BookmarkDbHelper dbHelper;

    /**
     * Indexed by match % 10, and codes 0, 10 and 100 all reduce to 0, so every URI shape addresses
     * this one table.
     */
    final static String[] tableNames = new String[] { "bookmark" };

    /**
     * Match codes are 0 for the table, 10 for one row whose id is the last path segment, and 100
     * for reordering by guid. Any other URI gives NO_MATCH, which is -1.
     */
    private static final UriMatcher uriMatcher;
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.sollato.tablet.firefoxsync", "bookmark", 0);
        uriMatcher.addURI("com.sollato.tablet.firefoxsync", "bookmark/#", 10);
        uriMatcher.addURI("com.sollato.tablet.firefoxsync", "bookmark/position", 100);
    }

    @Override
    public boolean onCreate() {
        dbHelper = new BookmarkDbHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        String type = null;
        switch (uriMatcher.match(uri)) {
        case 0:
            type = "vnd.android.cursor.dir/bookmark";
            break;
        case 10:
            type = "vnd.android.cursor.item/bookmark";
            break;
        }
        return type;
    }

    /**
     * Wraps the caller's selection in parentheses so an OR inside it cannot bypass the id test.
     * For example, selection "type = 1" on bookmark/7 gives "(type = 1) AND _id = 7", and an empty
     * selection gives "_id = 7". The position code and unknown codes throw.
     */
    private String getWhereClause(int matchCode, Uri uri, String selection) {
        String where = null;
        switch(matchCode) {
        case 0:
            where = selection;
            break;
        case 10:
            where = (TextUtils.isEmpty(selection) ? "" : "(" + selection + ") AND ") + "_id = " + uri.getLastPathSegment();
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return where;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        int match = uriMatcher.match(uri);
        if (-1 == match) {
            throw new IllegalArgumentException("Unknown uri =" + uri);
        }

        String where = getWhereClause(match, uri, selection);
        // Without an explicit order, rows come grouped by type, then by position, with _id
        // breaking ties.
        String order = TextUtils.isEmpty(sortOrder) ? "type ASC, position ASC, _id ASC" : sortOrder;

        Cursor cursor = dbHelper.getReadableDatabase().query(tableNames[match % 10], projection, where, selectionArgs, null, null, order);
        // Lets the cursor refresh when insert, update, delete or bulkInsert later call
        // notifyChange for this URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Uri changedUri = null;
        try {
            // Before Honeycomb the insert runs without an explicit transaction.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                changedUri = insertRow(db, uri, values);
            } else {
                db.beginTransaction();
                try {
                    changedUri = insertRow(db, uri, values);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        } catch (SQLException e) {
            // SQL and unsupported-operation errors are logged and give a null result. An
            // IllegalArgumentException for an unknown URI is not caught and reaches the caller.
            e.printStackTrace();
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        }

        if (null != changedUri) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return changedUri;
    }

    /**
     * Works on a copy, so the defaults added below do not alter the caller's values, and null
     * values become an empty set. Only the table URI is accepted, and the returned Uri is built on
     * BookmarkContract.BOOKMARKS_URI.
     */
    public Uri insertRow(SQLiteDatabase db, Uri uri, ContentValues values) {
        ContentValues v = null;
        if (null != values) {
            v = new ContentValues(values);
        } else {
            v = new ContentValues();
        }

        addTimestamps(v);

        long rowId = 0;
        Uri rowUri = null;
        int match = uriMatcher.match(uri);
        switch (match) {
        case 0:
            // SQLiteDatabase.insert returns -1 on failure, which leaves rowUri null. "url" is the
            // column named for an empty row, though addTimestamps always adds four keys first.
            rowId = db.insert(tableNames[match % 10], "url", v);
            if (0 < rowId) {
                rowUri = ContentUris.withAppendedId(BookmarkContract.BOOKMARKS_URI, rowId);
            }
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return rowUri;
    }

    /**
     * Only keys the caller left out are filled, so a record that already has a guid or timestamps
     * keeps them. created and modified share one clock reading, and position defaults to the
     * decimal text of Long.MIN_VALUE.
     */
    private void addTimestamps(ContentValues values) {
        long now = System.currentTimeMillis();
        if (!values.containsKey("created")) {
            values.put("created", now);
        }
        if (!values.containsKey("modified")) {
            values.put("modified", now);
        }
        if (!values.containsKey("guid")) {
            values.put("guid", SyncCrypto.generateGuid());
        }
        if (!values.containsKey("position")) {
            values.put("position", Long.toString(Long.MIN_VALUE));
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int updateCount = 0;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            updateCount = updateRows(db, uri, values, selection, selectionArgs);
        } else {
            db.beginTransaction();
            try {
                updateCount = updateRows(db, uri, values, selection, selectionArgs);
                db.setTransactionSuccessful();
            }finally {
                db.endTransaction();
            }
        }

        if (updateCount > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return updateCount;
    }

    /**
     * Unlike insertRow, this writes the modified time into the caller's values object itself. For
     * the position URI, values and selection are ignored and selectionArgs is read as guids in
     * their new order.
     */
    public int updateRows(SQLiteDatabase db, Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        int match = uriMatcher.match(uri);
        if (-1 == match) {
            throw new IllegalArgumentException("Unknown URI");
        }

        String where = null;
        int changedRows = 0;
        switch (match) {
            case 0:
                setModifiedTime(values);
                changedRows = db.update(tableNames[match % 10], values, selection, selectionArgs);
                break;
            case 10:
                where = (TextUtils.isEmpty(selection) ? "" : "(" + selection + ") AND ") + "_id = " + uri.getLastPathSegment();
                setModifiedTime(values);
                changedRows = db.update(tableNames[match % 10], values, where, selectionArgs);
                break;
            case 100:
                changedRows = updatePositions(db, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return changedRows;
    }

    private void setModifiedTime(ContentValues values) {
        long now = System.currentTimeMillis();
        if (!values.containsKey("modified")) {
            values.put("modified", now);
        }
    }

    /**
     * Sets each guid's position to its index in the array, with one UPDATE per block of up to 100
     * guids. For 250 guids the blocks start at 0, 100 and 200, and the last holds 50. A failed
     * block adds nothing to the total.
     */
    int updatePositions(SQLiteDatabase db, String[] guidsInPositionOrder) {
        if (guidsInPositionOrder == null) {
            return 0;
        }
        int updated = 0;
        int count = guidsInPositionOrder.length;
        if (count == 0) {
            return 0;
        }

        // Each guid is bound twice, so a full block uses 200 parameters per statement, within
        // SQLite's limit on bound variables.
        final int safeVarNumber = 100;
        db.beginTransaction();

        for (int i = 0; i < count; i += safeVarNumber) {
            try {
                int newUpdates = updatePositionBatch(db, guidsInPositionOrder, i, safeVarNumber);
                updated += newUpdates;
            } catch (SQLException e) {
                // commit what has been done so far and continue in a fresh transaction
                e.printStackTrace();
                db.setTransactionSuccessful();
                db.endTransaction();
                db.beginTransaction();
            }
        }

        db.setTransactionSuccessful();
        db.endTransaction();

        return updated;
    }

    /**
     * Builds "UPDATE bookmark SET position = CASE guid WHEN ? THEN i ... END WHERE guid IN (?,
     * ...)". args holds the block twice: the first copy fills the WHEN placeholders and the second
     * fills the IN list. For offset 200 with 250 guids, count is 50, args has 100 entries and
     * positions 200 to 249 are written. The result counts guids sent, not rows matched.
     */
    private int updatePositionBatch(SQLiteDatabase db, String[] guids, int offset, int var) {
        int count = Math.min(var, guids.length - offset);
        String[] args = new String[count*2];
        System.arraycopy(guids, offset, args, 0, count);
        System.arraycopy(guids, offset, args, count, count);

        StringBuilder sql = new StringBuilder();

        sql.append("UPDATE " + tableNames[0] + " SET position = CASE " + "guid");
        for (int i = offset; i < offset+count; ++i) {
            // A null guid skips the whole block, returning 0 before any SQL runs.
            if (guids[i] == null) {
                return 0;
            }

            // i is the index in the full array, so positions continue across blocks.
            sql.append(" WHEN ? THEN " + i);
        }

        sql.append(" END WHERE " + "guid" + " IN (");

        boolean first = true;
        for (int i = 0; i < count; ++i) {
            if (!first) {
                sql.append(", ");
            }

            sql.append("?");
            first = false;
        }

        sql.append(")");

        db.execSQL(sql.toString(), args);

        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int deleteRows = 0;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            deleteRows = deleteRows(db, uri, selection, selectionArgs);
        } else {
            db.beginTransaction();
            try {
                deleteRows = deleteRows(db, uri, selection, selectionArgs);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        if (deleteRows > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return deleteRows;
    }

    /**
     * Rejects the position URI, so that URI is only usable through update.
     */
    public int deleteRows(SQLiteDatabase db, Uri uri, String selection, String[] selectionArgs) {
        int match = uriMatcher.match(uri);
        if (-1 == match) {
            throw new IllegalArgumentException("Unknown Uri");
        }

        String where = null;
        switch (match) {
         case 0:
             where = selection;
             break;
         case 10:
             where = (TextUtils.isEmpty(selection) ? "" : "(" + selection + ") AND ") + "_id = " + uri.getLastPathSegment();
             break;
         default:
             throw new IllegalArgumentException("Unknown URI " + uri);
         }

        return db.delete(tableNames[match % 10], where, selectionArgs);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int result = 0;
        if (null != values) {
            int size = values.length;

            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();

            try {
                for (int i = 0; i < size; i++) {
                    insertRow(db, uri, values[i]);
                }

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            result = size;
        }

        if (result > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return result;
    }

}
