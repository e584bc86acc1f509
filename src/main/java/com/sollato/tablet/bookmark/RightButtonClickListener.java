/*
 * Handles the dialog's second button. In add mode it leaves the picker or cancels through
 * onBackButton. Otherwise it cancels the removal through onRemoveCancel.
 */
package com.sollato.tablet.bookmark;

import android.view.View;

import com.sollato.tablet.util.Logger;

class RightButtonClickListener implements View.OnClickListener {
	final BookmarkPopupEditor popup;
	
	RightButtonClickListener(BookmarkPopupEditor outerPopup){
		popup = outerPopup;
	}

    @Override
    public void onClick(View v) {
    	Logger.debug("popupeditor", "mPopupRightBtnClickListener");
        if (popup.addMode)  {
            popup.onBackButton();
        } else {
            popup.onRemoveCancel();
        }
    }
}
