/*
 * Shares an image's address through the share chooser when its context menu item is clicked.
 */
package com.sollato.tablet;

import android.view.MenuItem;

import com.sollato.tablet.browser.BrowserDb;

/**
 * Context menu item that shares the address of an image with another app.
 */
class ImageShareClickListener implements MenuItem.OnMenuItemClickListener {
    private final MainController owner;
    private final String imageUrl;

    ImageShareClickListener(MainController owner, String imageUrl) {
        this.owner = owner;
        this.imageUrl = imageUrl;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The activity is looked up from the controller at click time, so the listener keeps only
        // the controller and the URL.
        BrowserActivity activity = owner.getActivity();
        BrowserDb.shareUrl(activity, imageUrl, activity.getString(R.string.choosertitle_sharevia));
        // Returning true marks the click as handled, so no further handling of the item runs.
        return true;
    }
}
