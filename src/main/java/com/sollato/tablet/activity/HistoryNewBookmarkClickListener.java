/*
 * For a visible view, calls the owner's handleBack, which leaves the current history mode or
 * finishes.
 */
package com.sollato.tablet.activity;

import android.view.View;

class HistoryNewBookmarkClickListener implements View.OnClickListener {
    final HistoryFragment owner;

    HistoryNewBookmarkClickListener(HistoryFragment owner) {
        this.owner = owner;
    }
 
    @Override
    public void onClick(View v) {
        if (v != null && v.getVisibility() == View.VISIBLE) {
            owner.handleBack();    
        }
    }
}
