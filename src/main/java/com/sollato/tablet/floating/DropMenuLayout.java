/*
 * Wraps the drop menu content so that the back or menu key, or a touch outside the menu, closes
 * the DropMenu that owns it.
 */
package com.sollato.tablet.floating;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.LinearLayout;

class DropMenuLayout extends LinearLayout {
	final DropMenu menu;

	public DropMenuLayout(final DropMenu menu, Context context) {
		super(context);
		this.menu = menu;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Both the down and the up of these keys are consumed so that neither reaches other
		// handlers, but the menu is dismissed only on the up, once per press.
		if ((KeyEvent.KEYCODE_BACK == event.getKeyCode())
				|| (KeyEvent.KEYCODE_MENU == event.getKeyCode())) {
			if (KeyEvent.ACTION_UP == event.getAction()) {
				menu.dismiss();
			}
			// consume back and menu key
			return true;
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Coordinates are relative to this view. With a width of 300, x = -5 or x = 300 counts as
		// outside, while x = 299 is inside.
		final int x = (int) event.getX();
		final int y = (int) event.getY();

		if ((event.getAction() == MotionEvent.ACTION_DOWN) && ((x < 0) || (x >= getWidth()) || (y < 0) || (y >= getHeight()))) {
			menu.dismiss();
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			menu.dismiss();
			return true;
		}

		return super.onTouchEvent(event);
	}
}
