/*
 * Runs when the editor's dialog is dismissed: it reports onCancel to the callback, detaches the
 * folder list's adapter and drops the editor's adapter, so the next folder pick builds a fresh
 * one.
 */
package com.sollato.tablet.bookmark;

import android.content.DialogInterface;

import com.sollato.tablet.util.Logger;

class DismissListener implements DialogInterface.OnDismissListener {
	final BookmarkPopupEditor popup;
	
	DismissListener(BookmarkPopupEditor outerPopup){
		popup = outerPopup;
	}

    @Override
    public void onDismiss(DialogInterface dialog) {
    	Logger.debug("popupeditor", "mDismissListener");
    	
    	if (popup.callback != null) {
    		popup.callback.onCancel();
	    }
    	
        if (null != popup.folderList) {
        	popup.folderList.setAdapter(null);
        }
        
        if (null != popup.adapter) {
        	popup.adapter = null;
        }
    }
}
