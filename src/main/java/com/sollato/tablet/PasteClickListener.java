package com.sollato.tablet;

import android.view.MenuItem;

import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.util.UrlUtils;

/**
 * "Paste and go" and "search" of the page's text menu: the clipboard text opens in the current
 * tab when it is an address, otherwise it is searched for.
 */
class PasteClickListener implements MenuItem.OnMenuItemClickListener {
    private final MainController owner;
    private final String text;

    PasteClickListener(MainController owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (UrlUtils.isValidUrl(text) && owner.getCurrentTab() != null) {
            owner.loadUrlIfNotOverridden(owner.getCurrentTab(), text.trim());
        } else {
            BrowserUtils.startWebSearch(owner.getActivity(), text);
        }
        return true;
    }
}
