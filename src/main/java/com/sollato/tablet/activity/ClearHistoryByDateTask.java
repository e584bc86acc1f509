/*
 * Deletes browsing history for one date range in the background while a cancelable progress item
 * is shown. It then refreshes the history fragment and, 200 ms later, navigates up if selection
 * editing is still possible. The fragment's historyCleared flag is set whether or not any rows
 * were removed.
 */
package com.sollato.tablet.activity;

import android.os.AsyncTask;
import android.os.Handler;
import android.webkit.DateSorter;
import com.sollato.tablet.R;
import com.sollato.tablet.browser.BrowserDb;
import com.sollato.tablet.widget.ProgressParams;

class ClearHistoryByDateTask extends AsyncTask<Void, Void, Void> {
	final HistoryFragment owner;
	final int dateRange;
    
    ClearHistoryByDateTask(HistoryFragment owner, int dateRange) {
        this.owner = owner;
        this.dateRange = dateRange;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ProgressParams params = new ProgressParams();
        params.cancelable = true;
        params.message = owner.getString(R.string.deleting_bookmarks);
        owner.activity.handleItemSelect(null, params);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Range 0 clears all history with -1 bounds, and ranges 1 to 4 delete a slice between two
        // DateSorter boundaries. For example, range 2 deletes from boundary 2 up to boundary 1.
        // Any other range deletes nothing.
        if (dateRange == 0) {
            BrowserDb.deleteHistoryBetween(owner.activity.getContentResolver(), -1, -1);
        } else if (dateRange > 0 && dateRange < 5) {
            DateSorter dateSorter = new DateSorter(owner.activity);
            long start = dateSorter.getBoundary(dateRange);
            long end = dateSorter.getBoundary(dateRange - 1);
            BrowserDb.deleteHistoryBetween(owner.activity.getContentResolver(), start, end);
        }
        
        owner.historyCleared = true;
        return null;
    }
    
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        
        // check once more after a short delay
        new Handler().postDelayed(new ClearHistoryRefreshRunnable(this), 200);
        owner.refreshAdapter();
        owner.updateNewFolderButton();
        owner.activity.removeItem(null);
    }
}
