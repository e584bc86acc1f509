/*
 * Handles changes to the auto-hide title bar toggle in the settings panel, storing the new state
 * through BrowserSettings with the Context of the SettingsWindow's owner.
 */
package com.sollato.tablet.floating;

import android.content.Context;
import android.view.View;

import com.sollato.tablet.browser.BrowserSettings;
import com.sollato.tablet.widget.OnStateChangeListener;

class ShortcutToggleListener implements OnStateChangeListener {
	final SettingsWindow settings;

	ShortcutToggleListener(SettingsWindow settings) {
		this.settings = settings;
	}

	/**
	 * Stores the new auto-hide state first, then has every open FloatingService window apply
	 * it.
	 */
	@Override
	public void onStateChanged(View v, Boolean newState) {
		Context context = settings.owner.getContext();
		// newState is unboxed here, so a null value would throw.
		BrowserSettings.getInstance().setFloatingAutoHideTitlebar(context, newState.booleanValue());
		StandOutWindow.sendPreferencesChanged(context, FloatingService.class);
	}
}
