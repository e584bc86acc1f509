/*
 * Background thread that loads speed dial rows for HomeView. It requeries an existing cursor, or
 * queries a new one and registers the observer, then posts LoadCompleteRunnable to the UI thread.
 */
package com.sollato.tablet.view;

import com.sollato.tablet.browser.BrowserDb;
import com.sollato.tablet.util.Logger;

class LoadThread extends Thread {
    final HomeView homeView;

    LoadThread(HomeView homeview) {
        homeView = homeview;
    }

    @Override
    public void run() {
        Logger.info("hv", "doRefreshSpeedial doInBackground === ");
        if (homeView.cursor != null) {
            homeView.cursor.requery();
        } else {
            homeView.cursor = BrowserDb.querySpeedials(homeView.activity, BrowserDb.noId, true);
            homeView.registerObserver();
        }
        homeView.activity.runOnUiThread(new LoadCompleteRunnable(this));
    }
}
