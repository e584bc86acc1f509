/*
 * Shows a scrollable settings panel over title_bar_body with a toggle for auto-hiding the floating
 * title bar and an add-shortcut row. show inflates the panel, wires both rows and attaches it only
 * when no panel is open, and hide detaches it. shortcutCreated is reset each time the panel is
 * built, so one shortcut can be added per opening, and a checkmark then appears.
 */
package com.sollato.tablet.floating;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sollato.tablet.R;
import com.sollato.tablet.browser.BrowserSettings;
import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.util.Logger;
import com.sollato.tablet.widget.YesOrNoButton;

public class SettingsWindow {
	/**
	 * Left package-visible because ShortcutToggleListener reads it for a Context.
	 */
	FloatingHost owner;
	private ScrollView scrollView;
	/**
	 * Blocks a second shortcut until the panel is built again.
	 */
	private boolean shortcutCreated;

	public SettingsWindow(FloatingHost owner) {
		this.owner = owner;
	}

	public void show() {
		if (scrollView != null) {
			return;
		}
		
		Context context = owner.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout content = (LinearLayout)inflater.inflate(R.layout.sollato_settings_list_item, null);
		
		setupViews(content);
		
		scrollView = new ScrollView(context);
		scrollView.addView(content, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		scrollView.setBackgroundResource(R.drawable.settings_bg);
		
		FrameLayout parent = (FrameLayout)owner.findViewById(R.id.title_bar_body);
		parent.addView(scrollView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	}

	private void setupViews(LinearLayout root) {
		// A single listener serves both rows and tells them apart by view id.
		SettingsClickListener listener = new SettingsClickListener(this);

		root.findViewById(R.id.add_shortcut).setOnClickListener(listener);

		shortcutCreated = false;

		BrowserSettings settings = BrowserSettings.getInstance();

		View titlebar = root.findViewById(R.id.titlebar);
		titlebar.setOnClickListener(listener);

		YesOrNoButton titlebarYoN = (YesOrNoButton)titlebar.findViewById(R.id.yes_or_no_button);
		// The toggle starts from the stored auto-hide setting, so reopening the panel shows the
		// current value.
		titlebarYoN.setStatus(settings.isFloatingAutoHideTitlebar());
		titlebarYoN.setUseDefaultTheme(true);
		titlebarYoN.setYesNoEnabled(true);
		// Changes to the toggle go to ShortcutToggleListener, which stores them.
		titlebarYoN.setYesOrNoListener(new ShortcutToggleListener(this));
	}

	final void createShortcut() {
		if (shortcutCreated) {
			Logger.debug("winsettings", "shortcut is already created, skip");
			return;
		}

		// The flag is set before the shortcut is added, so repeated taps add only one.
		shortcutCreated = true;
		Context context = owner.getContext();
		BrowserUtils.addFloatingShareShortcut(context);
		// If the panel has already been hidden, showCheckmark does nothing.
		showCheckmark();
	}

	private void showCheckmark() {
		if (scrollView != null) {
			TextView item = (TextView) scrollView.findViewById(R.id.add_shortcut_checkmark);
			item.setVisibility(View.VISIBLE);
		}
	}

	public void hide() {
		if (scrollView != null) {
			ViewGroup parent = (ViewGroup)scrollView.getParent();

			if (parent != null) {
				parent.removeView(scrollView);
			}

			// Clearing the field lets show build a new panel. shortcutCreated is reset there, not
			// here.
			scrollView = null;
		}
	}

}
