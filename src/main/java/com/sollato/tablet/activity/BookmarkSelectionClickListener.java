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
		// The folder is selected only when isSelectable reports true for this position.
		if (owner.folderAdapter.isSelectable(position)) {
			owner.folderAdapter.selectPosition(position);
		}
	}

}
