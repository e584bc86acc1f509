/*
 * Opens the offline page options dialog from the menu button, ignoring taps while the view is not
 * visible.
 */
package com.sollato.tablet.activity;

import android.view.View;

class OfflinePageMenuClickListener implements View.OnClickListener {
	final OfflinePageFragment owner;
	
	OfflinePageMenuClickListener(OfflinePageFragment owner) {
		this.owner = owner;
	}
	
	public void onClick(View view) {
		if (view != null && view.getVisibility() == View.VISIBLE) {
			owner.showMenu();
		}
	}
}
