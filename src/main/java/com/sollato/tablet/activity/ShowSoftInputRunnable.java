/*
 * Focuses the fragment's name field and then asks the input method manager to show the keyboard
 * for it, with no flags. Focus comes first so that the keyboard targets that field.
 */
package com.sollato.tablet.activity;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowSoftInputRunnable implements Runnable {
	final BookmarksFragment owner;

	ShowSoftInputRunnable(BookmarksFragment owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.nameInput.requestFocus();
		InputMethodManager methodMgr = (InputMethodManager) owner.activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		methodMgr.showSoftInput(owner.nameInput, 0);
	}
}
