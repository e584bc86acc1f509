package com.sollato.tablet.floating;

import android.view.View;

class WinTabLongClickListener implements View.OnLongClickListener {
	final WinTab tab;

	WinTabLongClickListener(WinTab tab) {
		this.tab = tab;
	}

	/**
	 * Returning true keeps a long press from reaching the web view's own long-press handling
	 * (text selection); the window lets it through only when long press is enabled for it.
	 */
	@Override
	public boolean onLongClick(View v) {
		return !tab.floatingWindow.isLongPressEnabled();
	}
}
