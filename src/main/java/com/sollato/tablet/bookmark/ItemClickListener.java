/*
 * Marks the tapped row as the adapter's selection. The editor takes the choice only when OK runs
 * onConfirm.
 */
package com.sollato.tablet.bookmark;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {
	final BookmarkPopupEditor popup;
	
	ItemClickListener(BookmarkPopupEditor outerPopup){
		popup = outerPopup;
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	popup.adapter.selectPosition(position);
    }
}
