/*
 * Applies a finished reorder from one position to another, under the same index 0 and mode 1 gate
 * as EditDragCheckListener. Type 1 folders use moveBookmarks, type 2 folders use moveItemInList,
 * and other types are left unchanged.
 */
package com.sollato.tablet.activity;

import com.sollato.tablet.bookmark.BookmarkAdapter;
import com.sollato.tablet.util.Logger;
import com.sollato.tablet.widget.OnSizeListener;

class EditDropListener implements OnSizeListener {

	final BookmarksFragment owner;

	EditDropListener(BookmarksFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onSizeChanged(int first, int second) {
		// only handled in normal mode with the edit action
		if (owner.viewState.index != 0 || owner.viewState.mode != 1) {
			Logger.v("bookmark", "not in edit state, skip");
			return;
		}

		BookmarkAdapter adapter = owner.getBookmarkAdapter();
		int type = adapter.getCurrentFolderType();
		if (1 == type) {
			owner.moveBookmarks(first, second);
		} else if (2 == type) {
			owner.moveItemInList(first, second);
		}

	}

}
