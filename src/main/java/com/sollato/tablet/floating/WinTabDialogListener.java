/*
 * Dialog listener that minimizes the tab's window for any button, since which is not read.
 */
package com.sollato.tablet.floating;

import android.content.DialogInterface;

class WinTabDialogListener implements DialogInterface.OnClickListener {
	final WinTab tab;

	WinTabDialogListener(WinTab tab) {
		this.tab = tab;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		tab.minimizeWindow();
	}
}
