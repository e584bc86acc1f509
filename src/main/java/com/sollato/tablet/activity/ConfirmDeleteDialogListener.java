/*
 * Starts the asynchronous delete of the given items when the dialog reports choice 0. Choice 1 and
 * any other value close it without acting.
 */
package com.sollato.tablet.activity;

import android.content.DialogInterface;

import java.util.ArrayList;

class ConfirmDeleteDialogListener implements DialogInterface.OnClickListener {

	final BookmarksFragment owner;
	/**
	 * The list is passed unchanged to deleteBookmarksAsync.
	 */
	final ArrayList items;

	ConfirmDeleteDialogListener(BookmarksFragment owner, ArrayList items) {
		this.owner = owner;
		this.items = items;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0:
			owner.deleteBookmarksAsync(this.items);
			break;
		case 1:
		default:
			break;
		}
	}

}
