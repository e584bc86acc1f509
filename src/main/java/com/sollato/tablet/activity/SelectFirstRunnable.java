/*
 * When run, refreshes the top buttons first and then moves the list selection to position 0.
 */
package com.sollato.tablet.activity;

import com.sollato.tablet.widget.DragListView;

class SelectFirstRunnable implements Runnable {

	final BookmarksFragment owner;
	final DragListView list;

	SelectFirstRunnable(BookmarksFragment owner, DragListView list) {
		this.owner = owner;
		this.list = list;
	}

	@Override
	public void run() {
		owner.updateTopButtons();
		list.setSelection(0);
	}
}
