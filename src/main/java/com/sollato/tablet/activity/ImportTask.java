/*
 * Runs the import off the main thread. A cancelable progress dialog is shown first, then each
 * selected source is imported and the added counts are summed, for example 3 from the first source
 * and 2 from the second give 5. Afterwards the dialog is dismissed and the success toast is always
 * shown. An automatic backup is requested only when at least one entry was added.
 */
package com.sollato.tablet.activity;

import android.os.AsyncTask;
import android.provider.Browser;

import com.sollato.tablet.R;
import com.sollato.tablet.cloudcenter.DataService;
import com.sollato.tablet.browser.BrowserDb;
import com.sollato.tablet.widget.ProgressParams;

class ImportTask extends AsyncTask<Void, Void, Integer> {
    final ImportFragment fragment;

    ImportTask(ImportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ProgressParams params = new ProgressParams();
        params.cancelable = true;
        params.message = fragment.mActivity.getString(R.string.progress_import_msg);
        fragment.mActivity.showPopupDialog(params);
    }

    @Override
    protected Integer doInBackground(Void... params) {
        int count = 0;

        if (fragment.mImportBookmarks) {
            count += fragment.importEntries(Browser.BOOKMARKS_URI);
        }

        if (fragment.mImportHistory) {
            count += fragment.importEntries(BrowserDb.legacyBookmarksUri);
        }

        return count;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        fragment.mActivity.dismissPopupDialog();
        fragment.mActivity.showToastResource(R.string.toast_import_ok);
        if (result.intValue() > 0) {
            DataService.autoBackupIfNeeded(fragment.mActivity);
        }
    }
}
