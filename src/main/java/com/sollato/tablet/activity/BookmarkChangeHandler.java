/*
 * Receives results from the bookmark popup editor and refreshes the history list after a save or a
 * removal; a cancel leaves the list as it is.
 */
package com.sollato.tablet.activity;

import android.net.Uri;
import com.sollato.tablet.bookmark.PopupEditorCallback;

class BookmarkChangeHandler implements PopupEditorCallback {
	final HistoryFragment owner;

	BookmarkChangeHandler(HistoryFragment owner) {
		this.owner = owner;
	}

	@Override
    public void onSaved(Uri uri) {
        owner.refreshAdapter();
    }

    @Override
    public void onRemoved() {
        owner.refreshAdapter();
    }

	@Override
	public void onCancel() {
	}

}
