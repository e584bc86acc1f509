package com.sollato.tablet.browser;

import com.sollato.tablet.BrowserActivity;

/**
 * A tab showing a page saved for offline reading (a row of BrowserDb.offlineReadUri). It is opened
 * with the URL "boat://offline/id=N"; its page is read back by TabStateLoader and never loads from
 * the network.
 */
class SnapshotTab extends Tab {
    static final String URL_PREFIX = "boat://offline/id=";

    final long snapshotId;
    /** When the page was saved, from the offline row. */
    long dateCreated;
    /** The running load of the saved page, null once it finished. */
    TabStateLoader loadTask;

    SnapshotTab(BrowserActivity activity, long snapshotId, boolean privateBrowsing) {
        super(activity, false, null, null, true, privateBrowsing);
        this.snapshotId = snapshotId;
        loadTask = new TabStateLoader(this, activity);
        loadTask.execute();
    }

    /** Set once the page is loaded from the network ("go live"): an ordinary tab from then on. */
    private boolean live;

    @Override
    public void loadUrl(String url, java.util.Map<String, String> headers) {
        live = true;
        super.loadUrl(url, headers);
    }

    @Override
    public boolean isSnapshot() {
        return !live;
    }
}
