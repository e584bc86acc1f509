/*
 * Stores the chosen index as the fragment's sort order and starts an asynchronous re-sort. It
 * returns true for every choice.
 */
package com.sollato.tablet.activity;

import android.content.DialogInterface;

import com.sollato.tablet.widget.OnButtonClickListener;

class DialogChoiceListener implements OnButtonClickListener {

	final BookmarksFragment owner;

	DialogChoiceListener(BookmarksFragment owner) {
		this.owner = owner;
	}

	@Override
	public boolean onClick(DialogInterface dialog, int which) {
		// The order must be set first, since sortBookmarksAsync runs next.
		owner.sortOrder = which;
		owner.sortBookmarksAsync();
		return true;
	}

}
