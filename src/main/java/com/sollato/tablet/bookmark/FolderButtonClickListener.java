/*
 * Opens the folder picker from the folder row. showFolderPicker must run before setAdapter because
 * it creates the adapter, and the second button then switches to Back.
 */
package com.sollato.tablet.bookmark;

import android.view.View;

class FolderButtonClickListener implements View.OnClickListener {
	final BookmarkPopupEditor popup;
	
	FolderButtonClickListener(BookmarkPopupEditor outerPopup){
		popup = outerPopup;
	}

	@Override
	public void onClick(View v) {
		popup.formLayout.setVisibility(View.INVISIBLE);
		popup.showFolderPicker();
		popup.folderList.setAdapter(popup.adapter);
		popup.folderList.setVisibility(View.VISIBLE);
		popup.hideKeyboard();
		popup.updateButtonLabel();
	}
}
