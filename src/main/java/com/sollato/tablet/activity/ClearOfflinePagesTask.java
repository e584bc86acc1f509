/*
 * Removes all offline pages in the background behind a cancelable progress item. It then dismisses
 * the item and reloads the fragment's adapter so the list shows the result.
 */
package com.sollato.tablet.activity;

import android.os.AsyncTask;
import com.sollato.tablet.R;
import com.sollato.tablet.browser.BrowserDb;
import com.sollato.tablet.widget.ProgressParams;

class ClearOfflinePagesTask extends AsyncTask<Void, Void, Void> {
	final OfflinePageFragment owner;
    
    ClearOfflinePagesTask(OfflinePageFragment owner) {
        this.owner = owner;
    }
    
    @Override
    protected void onPreExecute() {
        ProgressParams params = new ProgressParams();
        params.cancelable = true;
        params.message = owner.getString(R.string.deleting_offline_pages);
        owner.comboActivity.handleItemSelect(null, params);
        
        super.onPreExecute();
    }
    
    @Override
    protected Void doInBackground(Void... params) {

        BrowserDb.clearOfflineReads(owner.comboActivity.getContentResolver());

        return null;
    }
    
    @Override
    protected void onPostExecute(Void result) {
        owner.comboActivity.removeItem(null);
        // Reloading runs on the UI thread after doInBackground has returned, so the list reads the
        // database after the delete.
        owner.adapter.reload();

        super.onPostExecute(result);
    }
}
