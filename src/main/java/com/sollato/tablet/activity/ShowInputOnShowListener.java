/*
 * Once the dialog is shown, asks the input method manager to show the keyboard for the given
 * field, with no flags, and then gives that field focus. Waiting for show time means the field
 * already belongs to a window on screen.
 */
package com.sollato.tablet.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class ShowInputOnShowListener implements DialogInterface.OnShowListener {

	final BookmarksFragment owner;
	final EditText input;

	ShowInputOnShowListener(BookmarksFragment owner, EditText input) {
		this.owner = owner;
		this.input = input;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		InputMethodManager methodMgr = (InputMethodManager) owner.activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		methodMgr.showSoftInput(input, 0);
		input.requestFocus();
	}

}
