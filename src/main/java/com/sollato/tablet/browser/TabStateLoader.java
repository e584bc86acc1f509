/*
 * Restores a snapshot tab from the offline-read table. The query for the row whose _id equals the
 * tab's snapshotId runs on a background thread, and onPostExecute fills the tab's page info and
 * view state on the UI thread. A found row is shown and reported to the controller as a finished
 * page. A missing row resets the tab to home, and any exception closes the tab.
 */
package com.sollato.tablet.browser;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.FileInputStream;

class TabStateLoader extends AsyncTask<Void, Void, Cursor> {
    private SnapshotTab tab;
    private Context context;
    private ContentResolver contentResolver;

    @Override
    protected Cursor doInBackground(Void... params) {

        return queryViewState(params);

    }

    @Override
    protected void onPostExecute(Cursor cursor) {

        restoreViewState(cursor);
    }


    public TabStateLoader(SnapshotTab tab, Context context) {
        this.tab = tab;
        contentResolver = context.getContentResolver();
        this.context = context;
    }

    protected Cursor queryViewState(Void... params) {
        Log.i("st","load data mSnapshotId === " + tab.snapshotId);

        return contentResolver.query(
                BrowserDb.offlineReadUri,
                BrowserDb.offlineReadColumns, "_id=?",
                new String[] {Long.toString(tab.snapshotId)}, null);
    }

    protected void restoreViewState(Cursor cursor) {
        try {
            // Columns are read by position from BrowserDb.offlineReadColumns: 2 is the title, 3
            // the URL, 6 the creation date and 7 the saved view-state file name. The favicon is
            // always the same fixed drawable.
            if (cursor.moveToFirst()) {

                tab.pageInfo.title = cursor.getString(2);
                tab.pageInfo.url = cursor.getString(3);
                tab.pageInfo.favicon = ((BitmapDrawable)context.getResources().getDrawable(2130838063)).getBitmap();
                String fileName = cursor.getString(7);

                // With no file name the view state is skipped, but the page info is still
                // restored.
                if(!TextUtils.isEmpty(fileName)) {
                    FileInputStream stream = context.openFileInput(fileName);
                    try {
                        tab.mainView.restoreViewState(stream);
                    } finally {
                        stream.close();
                    }
                }
                tab.dateCreated = cursor.getLong(6);

                tab.tabController.onPageFinished(tab);


            } else {
                // no snapshot saved for this tab
                // set it to home
                tab.resetToHome();
            }
        } catch (Exception e) {
            Log.w("st", "Failed to load view state, closing tab", e);
            tab.tabController.closeTab(tab);
        } finally {
            // Runs on every path, so the cursor is closed and loadTask is cleared even after a
            // failure.
            if (cursor != null) {
                cursor.close();
            }
            tab.loadTask = null;
        }
    }
}
