/*
 * Passes every tap in the history list, with all its arguments, to the history fragment's
 * onHistoryItemClick.
 */
package com.sollato.tablet.activity;

import android.view.View;
import android.widget.AdapterView;

class HistoryItemClickListener implements AdapterView.OnItemClickListener {
	final HistoryFragment owner;

    HistoryItemClickListener(HistoryFragment owner) {
        this.owner = owner;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        owner.onHistoryItemClick(parent, view, position, id);
    }
}
