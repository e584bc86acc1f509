package com.sollato.tablet;

import com.sollato.tablet.browser.Tab;

/**
 * SaveBookmarkTask for a tab: the tab's values and screenshot are taken on the UI thread before
 * the task runs; a page that cannot be a speed dial gives the invalid-URL toast.
 */
class AddBookmarkTask extends SaveBookmarkTask {
    private final Tab tab;

    AddBookmarkTask(MainController owner, Tab tab) {
        super(owner, null);
        this.tab = tab;
    }

    @Override
    protected void onPreExecute() {
        values = tab.createBookmarkValues();
        if (!tab.fillBookmarkValues(values)) {
            values = null;
        }
    }
}
