/*
 * When clicked, validates and adds the entry from the given field under parentId with the given
 * mode. The dialog closes through addItem(null) only when validation passes; otherwise it stays
 * open.
 */
package com.sollato.tablet.activity;

import android.view.View;
import android.widget.EditText;

class SubmitClickListener implements View.OnClickListener {

	final BookmarksFragment owner;
	final EditText input;
	final long parentId;
	final int mode;

	SubmitClickListener(BookmarksFragment owner, EditText input, long parentId, int mode) {
		this.owner = owner;
		this.input = input;
		this.parentId = parentId;
		this.mode = mode;
	}

	@Override
	public void onClick(View v) {
		if (owner.validateAndAddEntry(input, parentId, mode)) {
			owner.activity.addItem((String) null);
		}
	}

}
