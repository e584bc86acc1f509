package com.sollato.tablet.activity;

import android.view.View;

class ConfirmClickListener2 implements View.OnClickListener {

	final BookmarksFragment owner;

	ConfirmClickListener2(BookmarksFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// The cancel button: dismisses the name dialog without validating any input.
		owner.activity.addItem((String) null);
	}

}
