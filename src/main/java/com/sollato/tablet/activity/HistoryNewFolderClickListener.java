/*
 * For a visible view, calls the owner's showMenu, which opens the clear-history dialog; hidden
 * views are ignored.
 */
package com.sollato.tablet.activity;

import android.view.View;

class HistoryNewFolderClickListener implements View.OnClickListener {
    final HistoryFragment owner;

    HistoryNewFolderClickListener(HistoryFragment owner) {
        this.owner = owner;
    }
 
    @Override
    public void onClick(View v) {
        if (v != null && v.getVisibility() == View.VISIBLE) {
            owner.showMenu();
        }
    }
}
