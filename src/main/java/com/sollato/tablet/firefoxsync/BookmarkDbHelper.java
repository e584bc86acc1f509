/*
 * Opens the SQLite file "firefoxsync.db" at schema version 1 and creates its one bookmark table
 * when the file is first made; the table name comes from FirefoxSyncProvider.
 */
package com.sollato.tablet.firefoxsync;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class BookmarkDbHelper extends SQLiteOpenHelper {

    BookmarkDbHelper(Context context) {
        super(context, "firefoxsync.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        
    }

    private void createTable(SQLiteDatabase db) {
        // type defaults to 1, the "bookmark" code, and deleted defaults to 0, so new rows are
        // live; LONG is not an SQLite type name, so created and modified get numeric affinity.
        db.execSQL("CREATE TABLE " + FirefoxSyncProvider.tableNames[0]
                + "("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "title TEXT,"
                + "url TEXT,"
                + "type INTEGER NOT NULL DEFAULT 1,"
                + "parent INTEGER NOT NULL,"
                + "position INTEGER NOT NULL,"
                + "created LONG,"
                + "modified LONG,"
                + "guid TEXT NOT NULL,"
                + "deleted INTEGER NOT NULL DEFAULT 0" + ");");
    }

}
