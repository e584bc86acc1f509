/*
 * Decides whether two list positions may be paired during a drag. Equal positions are accepted,
 * and so is any pair in a folder whose type is not 1. In a type 1 folder, both positions must hold
 * the same kind of item.
 */
package com.sollato.tablet.activity;

import com.sollato.tablet.bookmark.BookmarkAdapter;
import com.sollato.tablet.util.Logger;
import com.sollato.tablet.widget.IndexPairFilter;

class EditDragCheckListener implements IndexPairFilter {

	final BookmarksFragment owner;

	EditDragCheckListener(BookmarksFragment owner) {
		this.owner = owner;
	}

	@Override
	public boolean onIndexPair(int first, int second) {
		// only allowed in normal mode with the edit action
		if (owner.viewState.index != 0
				|| owner.viewState.mode != 1) {
			Logger.v("bookmark", "not in edit state, skip");
			return false;
		}

		if (first == second) {
			return true;
		}

		BookmarkAdapter adapter = owner.getBookmarkAdapter();
		// For example, in a type 2 folder, positions 3 and 7 pass without the item-kind check.
		int type = adapter.getCurrentFolderType();
		if (1 != type) {
			return true;
		}

		return owner.isSameItemType(first, second);
	}

}
