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
 * Drop-down menu shown under the panel title bar. At most one popup exists at a time; a non-null
 * popup field means it has been created and not yet dismissed.
 */
public class DropMenu {
	private FloatingHost owner;
	private PopupWindow popup;

	public DropMenu(FloatingHost owner) {
		this.owner = owner;
	}

	/**
	 * Ignored while a popup exists, so the listener from the first call stays bound until
	 * dismiss().
	 */
	public void show(View.OnClickListener itemListener) {
		if (popup != null) {
			Logger.warn("windropmenu", "drop menu is showing, skip");
			return;
		}
		
		createPopup(itemListener);
		View anchor = owner.findViewById(R.id.adpanel_titlebar);
		popup.showAsDropDown(anchor);
	}

	private void createPopup(View.OnClickListener itemListener) {
		Context context = owner.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout content = (LinearLayout) inflater.inflate(R.layout.drop_menu, null);
		// The content is wrapped in DropMenuLayout so back/menu keys and touches outside the menu
		// route to dismiss().
		DropMenuLayout layout = new DropMenuLayout(this, context);
		layout.addView(content, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.floating_menu_bg));
		// The last argument makes the popup focusable, which is what lets the wrapper receive key
		// events.
		popup = new PopupWindow(layout, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		// The visible background comes from the wrapper set above, so closing on key or outside
		// touch is left to DropMenuLayout.
		popup.setBackgroundDrawable(null);
		
		// All eight items share one listener, so the caller tells them apart by view id.
		content.findViewById(R.id.menu_add_bookmark).setOnClickListener(itemListener);
		content.findViewById(R.id.menu_remove_bookmark).setOnClickListener(itemListener);
		content.findViewById(R.id.menu_auto_hide_titlebar).setOnClickListener(itemListener);
		content.findViewById(R.id.menu_link_titlebar).setOnClickListener(itemListener);
		content.findViewById(R.id.menu_browser).setOnClickListener(itemListener);
		content.findViewById(R.id.menu_minimize_window).setOnClickListener(itemListener);
		content.findViewById(R.id.menu_share).setOnClickListener(itemListener);
		content.findViewById(R.id.menu_close_window).setOnClickListener(itemListener);
	}

	/**
	 * Does nothing when no popup exists, so it may be called more than once.
	 */
	public void dismiss() {
		if (popup != null) {
			// Click listeners are cleared before the popup goes away, so these views stop holding
			// the caller's listener.
			View contentView = popup.getContentView();
			if (contentView != null) {
				contentView.findViewById(R.id.menu_add_bookmark).setOnClickListener(null);
				contentView.findViewById(R.id.menu_remove_bookmark).setOnClickListener(null);
				contentView.findViewById(R.id.menu_auto_hide_titlebar).setOnClickListener(null);
				contentView.findViewById(R.id.menu_link_titlebar).setOnClickListener(null);
				contentView.findViewById(R.id.menu_browser).setOnClickListener(null);
				contentView.findViewById(R.id.menu_minimize_window).setOnClickListener(null);
				contentView.findViewById(R.id.menu_share).setOnClickListener(null);
			}
			popup.setOnDismissListener(null);

			// The popup may already be closed, for example by the platform, so only a showing
			// popup is dismissed.
			if (popup.isShowing()) {
				popup.dismiss();
			}
			// Clearing the field lets the next show() build a new popup.
			popup = null;
		}
	}

	/**
	 * Does nothing when no popup exists. A bookmarked page gets the deselect icon; otherwise it
	 * gets the select icon.
	 */
	public void setFirstItemIcon(boolean isBookmarked) {
		if (popup != null) {
			View contentView = popup.getContentView();
			TextView item = (TextView) contentView.findViewById(R.id.menu_add_bookmark);

			item.setCompoundDrawablesWithIntrinsicBounds(0,
					isBookmarked ? R.drawable.x_bookmark_deselect : R.drawable.x_bookmark_select, 0,
					0);
		}
	}

	/**
	 * Does nothing when no popup exists. Locked views show the unlock icon, unlocked views show
	 * the lock icon.
	 */
	public void setSecondItemIcon(boolean isViewsLocked) {
		if (popup != null) {
			View contentView = popup.getContentView();
			TextView item = (TextView) contentView.findViewById(R.id.menu_remove_bookmark);

			item.setCompoundDrawablesWithIntrinsicBounds(0,
					isViewsLocked ? R.drawable.x_view_unlock : R.drawable.x_view_lock, 0, 0);
		}
	}

	/**
	 * Does nothing when no popup exists. Both the check icon and the label follow the auto-hide
	 * state.
	 */
	public void setThirdItemChecked(boolean autoHideTitlebar) {
		if (popup != null) {
			View contentView = popup.getContentView();
			TextView item = (TextView) contentView.findViewById(R.id.menu_auto_hide_titlebar);
			item.setCompoundDrawablesWithIntrinsicBounds(0,
					autoHideTitlebar ? R.drawable.x_menu_check_on : R.drawable.x_menu_check_off, 0, 0);
			item.setText(autoHideTitlebar ? R.string.autohide_titlebar_yes : R.string.autohide_titlebar_no);
		}
	}
}
