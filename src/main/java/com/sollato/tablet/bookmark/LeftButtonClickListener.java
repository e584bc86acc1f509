/*
 * Handles the dialog's OK button. In add mode it saves, or commits the picked folder, through
 * onConfirm. Otherwise it deletes through onRemoveConfirm.
 */
package com.sollato.tablet.bookmark;

import android.view.View;

import com.sollato.tablet.util.Logger;

class LeftButtonClickListener implements View.OnClickListener {
	final BookmarkPopupEditor popup;
	
	LeftButtonClickListener(BookmarkPopupEditor outerPopup){
		popup = outerPopup;
	}

    @Override
    public void onClick(View v) {
    	Logger.debug("popupeditor", "mPopupLeftBtnClickListener");
        if (popup.addMode)  {
            popup.onConfirm();
        } else {
            popup.onRemoveConfirm();
        }
    }
}
