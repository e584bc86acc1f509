/*
 * Exposes the clip-history and note tables through a ContentProvider. A static UriMatcher turns
 * each URI into a code. For query, update and delete, a single-row code adds an _id condition, and
 * the table comes from code % 10. All calls share the DatabaseHelper built in onCreate. Each write
 * notifies content observers, so cursors registered in query can refresh.
 */
package com.sollato.tablet.enclipper;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

public class EnClipperProvider extends ContentProvider {
    /**
     * Both the URI codes below and DatabaseHelper's CREATE statements refer to these entries by
     * index, so reordering them changes which table every code reaches.
     */
    static final String[] tableNames = {"clipboardhistory", "note"};
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private DatabaseHelper dbHelper;

    // codes below 10 address a whole table, codes 10 and above a single row; code % 10 is the table index
    static {
        uriMatcher.addURI("com.sollato.tablet.addon.en", tableNames[0], 0);
        uriMatcher.addURI("com.sollato.tablet.addon.en", tableNames[0] + "/#", 10);
        uriMatcher.addURI("com.sollato.tablet.addon.en", tableNames[1], 1);
        uriMatcher.addURI("com.sollato.tablet.addon.en", tableNames[1] + "/#", 11);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        String whereClause = selection;

        int match = uriMatcher.match(uri);
        if (UriMatcher.NO_MATCH == match) {
            throw new IllegalArgumentException("Unknown Uri");
        }

        // Whole-table codes keep the caller's selection as it is. Row codes append the _id from
        // the last path segment. Any existing selection is wrapped in parentheses so that an OR
        // inside it cannot escape the added AND.
        switch (match) {
        case 0:
        case 1:
            break;
        case 10:
            // A null or empty selection becomes just "_id = N". For example, selection "title = ?"
            // on clipboardhistory/5 becomes "(title = ?) AND _id = 5".
            if (TextUtils.isEmpty(whereClause)) {
                whereClause = "";
            } else {
                whereClause = "(" + whereClause + ") AND ";
            }
            whereClause += "_id = " + uri.getLastPathSegment();
            break;
        case 11:
            if (TextUtils.isEmpty(whereClause)) {
                whereClause = "";
            } else {
                whereClause = "(" + whereClause + ") AND ";
            }
            whereClause += "_id = " + uri.getLastPathSegment();
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // match % 10 maps 10 to 0 and 11 to 1, so whole-table and single-row URIs share a table
        // name. A null whereClause on a whole-table code deletes every row.
        count = db.delete(tableNames[match % 10], whereClause, selectionArgs);

        // Notifies on the request URI as given, whether it names a table or a row.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        String contentType;

        // Whole-table codes give directory MIME types and row codes give item types. Any other
        // code, including NO_MATCH, reaches the default branch and throws.
        switch (uriMatcher.match(uri)) {
        case 0:
            contentType = "vnd.android.cursor.dir/clipboardhistory";
            break;
        case 1:
            contentType = "vnd.android.cursor.dir/note";
            break;
        case 10:
            contentType = "vnd.android.cursor.item/clipboardhistory";
            break;
        case 11:
            contentType = "vnd.android.cursor.item/note";
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return contentType;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues inputValues;
        // Works on its own ContentValues built from the caller's; a null argument becomes an empty
        // set.
        if (values != null) {
            inputValues = new ContentValues(values);
        } else {
            inputValues = new ContentValues();
        }

        int match = uriMatcher.match(uri);
        Uri insertedUri = null;

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        long rowId = 0;
        // Only whole-table codes are accepted, so inserting through a row URI such as note/3
        // throws. The nullColumnHack column (url or filepath) lets an empty values set still
        // insert a row, with that column NULL.
        switch (match) {
        case 0:
            rowId = db.insert(tableNames[0], "url", inputValues);
            // db.insert returns -1 on failure, and AUTOINCREMENT rowids start at 1, so rowId > 0
            // marks success.
            if (rowId > 0) {
                // The returned URI is built from ClipContract constants, not from the request URI.
                insertedUri = ContentUris.withAppendedId(ClipContract.CLIP_HISTORY_URI, rowId);
            }
            break;
        case 1:
            rowId = db.insert(tableNames[1], "filepath", inputValues);
            if (rowId > 0) {
                insertedUri = ContentUris.withAppendedId(ClipContract.NOTE_URI, rowId);
            }
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        if (insertedUri != null) {
            getContext().getContentResolver().notifyChange(insertedUri, null);
            return insertedUri;
        }

        // Reached only when the insert failed and insertedUri stayed null.
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public boolean onCreate() {
        // Constructing the helper does not open the database; that happens at the first
        // get*Database call in a request.
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = uriMatcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown uri =" + uri);
        }

        String whereClause = selection;
        switch (match) {
        case 0:
        case 1:
            break;
        case 10:
            if (TextUtils.isEmpty(whereClause)) {
                whereClause = "";
            } else {
                whereClause = "(" + whereClause + ") AND ";
            }
            whereClause += "_id = " + uri.getLastPathSegment();
            break;
        case 11:
            if (TextUtils.isEmpty(whereClause)) {
                whereClause = "";
            } else {
                whereClause = "(" + whereClause + ") AND ";
            }
            whereClause += "_id = " + uri.getLastPathSegment();
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Row-code example: note/7 matches 11, whereClause becomes "_id = 7", and 11 % 10 = 1
        // selects the note table.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.query(tableNames[match % 10], projection, whereClause, selectionArgs, null, null, sortOrder);
        // Lets notifyChange calls from the write methods reach observers of this cursor.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        String whereClause = selection;

        int match = uriMatcher.match(uri);
        if (UriMatcher.NO_MATCH == match) {
            throw new IllegalArgumentException("Unknown URI");
        }

        // Builds the selection the same way as delete, so a null selection on a whole-table code
        // updates every row.
        switch (match) {
        case 0:
        case 1:
            break;
        case 10:
            if (TextUtils.isEmpty(whereClause)) {
                whereClause = "";
            } else {
                whereClause = "(" + whereClause + ") AND ";
            }
            whereClause += "_id = " + uri.getLastPathSegment();
            break;
        case 11:
            if (TextUtils.isEmpty(whereClause)) {
                whereClause = "";
            } else {
                whereClause = "(" + whereClause + ") AND ";
            }
            whereClause += "_id = " + uri.getLastPathSegment();
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Returns the number of rows changed; values are passed through unchanged.
        count = db.update(tableNames[match % 10], values, whereClause, selectionArgs);

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

}
