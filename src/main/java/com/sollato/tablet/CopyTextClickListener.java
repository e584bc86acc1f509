package com.sollato.tablet;

import android.view.MenuItem;
import android.widget.Toast;

/**
 * Context menu item that copies a fixed text (a URL, phone number, address or e-mail) to the
 * clipboard.
 */
class CopyTextClickListener implements MenuItem.OnMenuItemClickListener {
    private final MainController owner;
    private final String text;

    CopyTextClickListener(MainController owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        owner.copyToClipboard(text);
        owner.showToast(R.string.text_copied, Toast.LENGTH_SHORT);
        return true;
    }
}
