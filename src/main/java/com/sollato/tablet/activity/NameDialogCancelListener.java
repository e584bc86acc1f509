package com.sollato.tablet.activity;

import android.view.View;

class NameDialogCancelListener implements View.OnClickListener {

	final BookmarksFragment owner;

	NameDialogCancelListener(BookmarksFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// The cancel button: dismisses the name dialog without validating any input.
		owner.activity.addItem((String) null);
	}

}
