/*
 * Submits the name dialog's field when Enter is released. It uses the parentId and mode it was
 * built with, like SubmitClickListener. Passing validation closes the dialog through
 * addItem(null); failing it leaves the dialog open.
 */
package com.sollato.tablet.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

class EnterKeyListener implements View.OnKeyListener {

	final BookmarksFragment owner;
	final EditText input;
	final long parentId;
	final int mode;

	EnterKeyListener(BookmarksFragment owner, EditText input, long parentId, int mode) {
		this.owner = owner;
		this.input = input;
		this.parentId = parentId;
		this.mode = mode;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the key-up of Enter is handled and consumed. Key-down and all other keys return
		// false, so they pass on.
		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
			if (owner.validateAndAddEntry(input, parentId, mode)) {
				owner.activity.addItem((String) null);
			}

			return true;
		}

		return false;
	}

}
