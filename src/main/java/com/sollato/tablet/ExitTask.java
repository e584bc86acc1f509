package com.sollato.tablet;

import android.os.AsyncTask;

import com.sollato.tablet.browser.Browser;
import com.sollato.tablet.browser.BrowserSettings;

/**
 * The last part of closing the browser, after the tabs were cleared or saved: the cache is
 * deleted off the UI thread when the user asked for it, then the activity finishes and the
 * process is stopped a little later.
 */
class ExitTask extends AsyncTask<Void, Void, Void> {
    private final MainController owner;
    private final boolean clearCache;

    ExitTask(MainController owner) {
        this.owner = owner;
        clearCache = BrowserSettings.getInstance().isClearWhenExit();
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (clearCache) {
            owner.deleteCacheDirectory();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        Browser.exitingState = 1;
        owner.finishActivity();
        owner.scheduleExit();
    }
}
