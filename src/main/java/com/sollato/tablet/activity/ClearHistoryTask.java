/*
 * Deletes every history entry for one URL in the background, showing a cancelable progress item
 * until it finishes. Afterwards it marks history as cleared and refreshes the list and the
 * new-folder button. It also schedules a check 200 ms later that navigates up if selection editing
 * is still possible.
 */
package com.sollato.tablet.activity;

import android.os.AsyncTask;
import android.os.Handler;
import com.sollato.tablet.R;
import com.sollato.tablet.browser.BrowserDb;
import com.sollato.tablet.widget.ProgressParams;

class ClearHistoryTask extends AsyncTask<Void, Void, Void> {
	final HistoryFragment owner;
    final String url;
    
    ClearHistoryTask(HistoryFragment owner, String url) {
        this.owner = owner;
        this.url = url;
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
        BrowserDb.deleteHistoryForUrl(owner.activity.getContentResolver(), url);
        owner.historyCleared = true;
        return null;
    }
    
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        
        // check once more after a short delay
        new Handler().postDelayed(new ClearUrlRefreshRunnable(this), 200);
        owner.refreshAdapter();
        owner.updateNewFolderButton();
        // The null item matches the one onPreExecute passed to handleItemSelect.
        owner.activity.removeItem(null);
    }
}
