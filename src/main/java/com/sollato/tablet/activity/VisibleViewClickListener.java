/*
 * Passes clicks to the activity's onContentClick only when the view is non-null and VISIBLE. All
 * other clicks are ignored.
 */
package com.sollato.tablet.activity;

import android.view.View;

class VisibleViewClickListener implements View.OnClickListener {

	private final BaseActivity owner;

	VisibleViewClickListener(BaseActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		if (view != null && view.getVisibility() == View.VISIBLE) {
			owner.onContentClick();
		}
	}

}
