/*
 * Routes clicks in the settings panel: a tap on the titlebar row toggles the yes/no button inside
 * it, a tap on add_shortcut asks the SettingsWindow to create the shortcut, and any other id is
 * ignored.
 */
package com.sollato.tablet.floating;

import android.view.View;

import com.sollato.tablet.R;
import com.sollato.tablet.widget.YesOrNoButton;

class SettingsClickListener implements View.OnClickListener {
	final SettingsWindow settings;

	SettingsClickListener(SettingsWindow settings) {
		this.settings = settings;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.titlebar: {
				// The button is looked up inside the clicked row, and the click does nothing if
				// the row has none.
				YesOrNoButton yesOrNo = (YesOrNoButton)v.findViewById(R.id.yes_or_no_button);
				if (null != yesOrNo) {
					yesOrNo.toggle();
				}
			}
			break;

			case R.id.add_shortcut: {
				settings.createShortcut();
			}
			break;

			default:
			break;
		}
	}
}
