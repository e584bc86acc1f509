/*
 * Closes the offline page screen when the close button is tapped, ignoring taps while the view is
 * not visible.
 */
package com.sollato.tablet.activity;

import android.view.View;

class OfflinePageBackClickListener implements View.OnClickListener {
	final OfflinePageFragment owner;
	
	OfflinePageBackClickListener(OfflinePageFragment owner) {
		this.owner = owner;
	}
	
	public void onClick(View view) {
		if (view != null && view.getVisibility() == View.VISIBLE) {
			owner.close();
		}
	}
}
