/*
 * When run, refreshes the fragment's top buttons and then scrolls the given list to its first
 * item.
 */
package com.sollato.tablet.activity;

import com.sollato.tablet.widget.DragListView;

class ResetSelectionRunnable implements Runnable {

	final BookmarksFragment owner;
	final DragListView list;

	ResetSelectionRunnable(BookmarksFragment owner, DragListView list) {
		this.owner = owner;
		this.list = list;
	}

	@Override
	public void run() {
		owner.updateTopButtons();
		list.setSelection(0);
	}

}
