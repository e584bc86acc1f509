/*
 * Creates the SQLite database behind EnClipperProvider. It builds a clip-history table and a note
 * table, taking their names from the provider's tableNames array, so indexes 0 and 1 there must
 * keep matching these two CREATE statements.
 */
package com.sollato.tablet.enclipper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DatabaseHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "enclipper.db";

    DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createClipboardTable(db);
        createNoteTable(db);
    }

    /**
     * SQLite gives the declared type LONG numeric affinity, so timestamps stored as integers stay
     * integers.
     */
    private void createClipboardTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + EnClipperProvider.tableNames[0]
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "title TEXT,"
                + "url TEXT,"
                + "created LONG,"
                + "modified LONG"
                + ");");
    }

    private void createNoteTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + EnClipperProvider.tableNames[1]
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "title TEXT,"
                + "noteguid TEXT,"
                + "tagnames TEXT,"
                + "sourceurl TEXT,"
                + "comments TEXT,"
                + "filepath TEXT,"
                + "filesize LONG,"
                + "uploadedsize LONG,"
                + "created LONG,"
                + "modified LONG,"
                + "createdby INTEGER"
                + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
