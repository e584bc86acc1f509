/*
 * On click, closes the popup first and then reports an in-app billing error through Browser.
 */
package com.sollato.tablet.browser;

import android.view.View;

import com.sollato.tablet.widget.PopupDialog;

final class DismissClickListener implements View.OnClickListener {

	final PopupDialog dialog;

	DismissClickListener(PopupDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View arg0) {
		dialog.dismiss();
		Browser.notifyIabError();
	}

}
