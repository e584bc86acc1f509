/*
 * Builds a popup menu and drops it below the host's title bar container, with all eight items
 * wired to one click listener that the caller supplies. The popup field is the only state. show
 * builds the popup only when the field is null, and dismiss unhooks the listeners and clears it.
 * The back, forward and refresh setters change their items only while a popup exists, and they do
 * it by swapping the item's top compound drawable.
 */
package com.sollato.tablet.floating;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sollato.tablet.R;
import com.sollato.tablet.util.Logger;

/**
 * Item ids here are looked up in the inflated drop_menu layout, so each one must exist there or
 * the listener loops throw a NullPointerException.
 */
public class DropMenu {
	/** The menu items, in the order of NavigationClickListener: history, load, then lists. */
	private static final int[] ITEM_IDS = { R.id.back_btn, R.id.fwd_btn, R.id.refresh_btn,
			R.id.new_btn, R.id.favorite_btn, R.id.history_btn, R.id.speeddial_btn, R.id.fullscreen_btn };

	private FloatingHost owner;
	/**
	 * Null means no menu is open, and show, dismiss and the item setters all branch on it.
	 */
	private PopupWindow popup;

	public DropMenu(FloatingHost owner) {
		this.owner = owner;
	}

	/**
	 * A second call while a menu exists is logged and ignored, so the listener from the first call
	 * stays in place until dismiss.
	 */
	public void show(View.OnClickListener itemListener) {
		if (popup != null) {
			Logger.warn("windropmenu", "drop menu is showing, skip");
			return;
		}
		
		// createPopup must run first because showAsDropDown below reads the field it sets.
		createPopup(itemListener);
		View anchor = owner.findViewById(R.id.titlebar2_container);
		popup.showAsDropDown(anchor);
	}

	private void createPopup(View.OnClickListener itemListener) {
		Context context = owner.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with a null parent, so the wrapper's addView supplies the layout params.
		LinearLayout content = (LinearLayout) inflater.inflate(R.layout.drop_menu, null);
		// The wrapper closes this menu when the back or menu key is pressed or when a touch lands
		// outside.
		DropMenuLayout layout = new DropMenuLayout(this, context);
		layout.addView(content, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.floating_menu_bg));
		// The last argument makes the popup focusable, which lets it receive the key events that
		// DropMenuLayout watches for.
		popup = new PopupWindow(layout, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		// The wrapper draws the menu background itself, so the popup gets none of its own.
		popup.setBackgroundDrawable(null);
		
		for (int id : ITEM_IDS) {
			content.findViewById(id).setOnClickListener(itemListener);
		}
	}

	/**
	 * Can be called any number of times, and it does nothing once the field is null.
	 */
	public void dismiss() {
		if (popup != null) {
			View contentView = popup.getContentView();
			if (contentView != null) {
				for (int id : ITEM_IDS) {
					contentView.findViewById(id).setOnClickListener(null);
				}
			}
			popup.setOnDismissListener(null);

			// A popup that was built but is no longer showing is only released, not dismissed a
			// second time.
			if (popup.isShowing()) {
				popup.dismiss();
			}
			// Clearing the field lets the next show build a fresh popup.
			popup = null;
		}
	}

	/**
	 * Does nothing when no popup exists. The back item is greyed out when there is no page behind.
	 */
	public void setBackEnabled(boolean enabled) {
		setItemEnabled(R.id.back_btn, enabled, R.drawable.ic_floatingtab_menu_backward_nor,
				R.drawable.ic_floatingtab_menu_backward_dis);
	}

	public void setForwardEnabled(boolean enabled) {
		setItemEnabled(R.id.fwd_btn, enabled, R.drawable.ic_floatingtab_menu_forward_nor,
				R.drawable.ic_floatingtab_menu_forward_dis);
	}

	/**
	 * Only the top drawable is set; zeros leave left, right and bottom empty. For example,
	 * setBackEnabled(false) disables back_btn and gives it the backward_dis icon.
	 */
	private void setItemEnabled(int id, boolean enabled, int icon, int disabledIcon) {
		if (popup != null) {
			TextView item = (TextView) popup.getContentView().findViewById(id);
			item.setEnabled(enabled);
			item.setCompoundDrawablesWithIntrinsicBounds(0, enabled ? icon : disabledIcon, 0, 0);
		}
	}

	/**
	 * Does nothing when no popup exists. The third item stops a page that is loading and reloads
	 * a finished one, and its icon says which.
	 */
	public void setLoadFinished(boolean finished) {
		// With finished false, the item shows the stop icon and the stop text; with true, it shows
		// refresh for both.
		if (popup != null) {
			TextView item = (TextView) popup.getContentView().findViewById(R.id.refresh_btn);
			item.setCompoundDrawablesWithIntrinsicBounds(0, finished
					? R.drawable.ic_floatingtab_menu_refresh_nor : R.drawable.ic_floatingtab_menu_stop_nor,
					0, 0);
			item.setText(finished ? R.string.refresh : R.string.stop);
		}
	}
}
