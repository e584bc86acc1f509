/*
 * Handles a tap in the bookmark list shown in a floating tab: a folder opens in place, while any
 * other entry switches the tab back to mode 0 and its web view and then loads the entry's URL.
 */
package com.sollato.tablet.floating;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.sollato.tablet.util.Logger;

class BookmarkItemClickListener implements AdapterView.OnItemClickListener {
    final WinTab tab;

    BookmarkItemClickListener(WinTab tab) {
        this.tab = tab;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With an empty adapter no position maps to an entry, so the tap is only logged.
        if (tab.favoriteView.isEmpty()) {
            Logger.debug("wintab", "bookmark adapter is empty");
            return;
        }
        if (tab.favoriteView.isFolder(position)) {
            tab.favoriteView.openFolder(position);
        } else {
            String url = tab.favoriteView.getUrl(position);
            tab.mode = 0;
            tab.titleBar.setMode(tab.mode);
            tab.titleBar.setTitle(tab.getTitle());
            tab.replaceFavoriteWithWebView();

            // isEmpty also covers null, so an entry without a URL still brings back the web view
            // but loads nothing.
            if (!TextUtils.isEmpty(url)) {
                tab.loadUrl(url);
            }
        }
    }
}
