package com.sollato.tablet.floating;

import android.view.MotionEvent;
import android.view.View;

class WinTabTouchListener implements View.OnTouchListener {
	final WinTab tab;

	WinTabTouchListener(WinTab tab) {
		this.tab = tab;
	}

	/**
	 * The event is only observed, so the view still handles it after the mode change.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// a touch down in mode 1 switches the tab back to mode 0
		if ((event.getAction() == MotionEvent.ACTION_DOWN) && (1 == tab.mode)) {
			tab.mode = 0;
			tab.titleBar.setMode(tab.mode);
			tab.titleBar.setTitle(tab.getTitle());
		}

		// we don't consume anything
		return false;
	}
}
