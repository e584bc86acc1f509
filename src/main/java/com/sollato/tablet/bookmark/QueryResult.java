/*
 * Carries a loaded folder, its parent, the cursor and the validity flag from loadFolder back to
 * the adapter.
 */
package com.sollato.tablet.bookmark;

import android.database.Cursor;

class QueryResult {
    BookmarkFolderRef folder;
    BookmarkFolderRef parentFolder;
    Cursor cursor;
    boolean dataValid;
}
