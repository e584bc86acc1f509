package com.sollato.tablet.floating;

import android.view.View;

class WinTabLongClickListener implements View.OnLongClickListener {
	final WinTab tab;

	WinTabLongClickListener(WinTab tab) {
		this.tab = tab;
	}

	/**
	 * Because this returns true, a long press never reaches further long-press handling such as a
	 * context menu.
	 */
	@Override
	public boolean onLongClick(View v) {
		// consume the long click
		return true;
	}
}
