/*
 * Passes each item click from an AdapterView to the owning HistoryFragment's onBookmarkItemClick,
 * with all four arguments unchanged.
 */
package com.sollato.tablet.activity;

import android.view.View;
import android.widget.AdapterView;

class AdapterItemForwarderB implements AdapterView.OnItemClickListener {
	/**
	 * Set once in the constructor and never replaced.
	 */
	final HistoryFragment owner;

    AdapterItemForwarderB(HistoryFragment owner) {
        this.owner = owner;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        owner.onBookmarkItemClick(parent, view, position, id);
    }
}
