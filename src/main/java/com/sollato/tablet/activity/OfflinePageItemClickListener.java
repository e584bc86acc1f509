/*
 * Passes each tap in the offline page list to the fragment's onOfflineItemClicked, which reads the
 * page from the tapped row.
 */
package com.sollato.tablet.activity;

import android.view.View;
import android.widget.AdapterView;

class OfflinePageItemClickListener implements AdapterView.OnItemClickListener {
	final OfflinePageFragment owner;
	
	OfflinePageItemClickListener(OfflinePageFragment owner) {
		this.owner = owner;
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		owner.onOfflineItemClicked(parent, view, position, id);
    }
}
