/*
 * Runs behind a cancelable progress item raised on the UI thread and deletes the row with the
 * given id. It then clears the progress item and reloads the fragment's adapter.
 */
package com.sollato.tablet.activity;

import android.os.AsyncTask;
import com.sollato.tablet.R;
import com.sollato.tablet.browser.BrowserDb;
import com.sollato.tablet.widget.ProgressParams;

/**
 * Deletes one offline page from the database in the background.
 */
class DeleteOfflinePageTask extends AsyncTask<Void, Void, Void> {
	final OfflinePageFragment owner;
    /**
     * Boxed row id, unboxed inside doInBackground, so it must be non-null.
     */
    final Long offlineId;
    
    DeleteOfflinePageTask(OfflinePageFragment owner, Long id) {
        this.owner = owner;
        this.offlineId = id;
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

        BrowserDb.deleteOfflineRead(owner.comboActivity.getContentResolver(), offlineId.longValue());

        return null;
    }
    
    @Override
    protected void onPostExecute(Void result) {
    	owner.comboActivity.removeItem(null);
        // Reloading after the delete lets the list drop the removed row.
        owner.adapter.reload();

        super.onPostExecute(result);
    }
}
