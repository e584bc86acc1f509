package com.sollato.tablet.activity;

import android.view.View;
import android.widget.AdapterView;

class BookmarkSelectionClickListener implements AdapterView.OnItemClickListener {

	final BookmarksFragment owner;

	BookmarkSelectionClickListener(BookmarksFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The display mode changes only when toggleSelection reports true for this position.
		if (owner.folderAdapter.toggleSelection(position)) {
			owner.folderAdapter.setDisplayMode(position);
		}
	}

}
