/*
 * Handles a tap in the bookmark list according to the fragment's current view mode: mode 0 opens
 * folders or returns the tapped URL, mode 1 edits the item, and mode 2 toggles its selection and
 * refreshes the bottom buttons. Taps on a hidden list, on the native ad row or on an empty adapter
 * are dropped before the mode is looked at.
 */
package com.sollato.tablet.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.sollato.tablet.Analytics;
import com.sollato.tablet.bookmark.BookmarkAdapter;
import com.sollato.tablet.browser.Browser;
import com.sollato.tablet.browser.BrowserDb;
import com.sollato.tablet.firefoxsync.SyncPreferences;
import com.sollato.tablet.firefoxsync.UILoginActivity;
import com.sollato.tablet.util.Logger;

import java.util.HashMap;

class BookmarkItemClickListener implements AdapterView.OnItemClickListener {

	final BookmarksFragment owner;

	BookmarkItemClickListener(BookmarksFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (null == parent || parent.getVisibility() != View.VISIBLE) {
			Logger.v("bookmark", "click on a invisible view, skip");
			return;
		}

		BookmarkAdapter adapter = owner.getBookmarkAdapter();
		// The ad slot is checked before emptiness, so it is never treated as a folder or a
		// bookmark.
		if(position == adapter.getNativeAdPosition()){
			Logger.d("bookmark", "click on native ads");
			return;
		}
		if (adapter.isEmpty()) {
			Logger.d("bookmark", "adapter data empty, skip this click");
			return;
		}

		long folderId;
		int folderType;
		switch (owner.viewState.mode) {
		case 0:
			if (adapter.isFolderAt(position)) {
				folderType = adapter.getCurrentFolderType();
				// the root folder lists the local and the synced folder
				if (folderType == 0) {
				    
                    // Position 0 opens folder id 0 with type 1. Position 1 opens folder id 0 with
                    // type 2 only when the sync product is owned and an account exists. Otherwise
                    // it shows the login screen, or the store dialog if the product is not owned.
                    if (position == 0) {
                        owner.openBookmarkView(0L, 1);
                    }
                    
                    else if (1 == position) {
                        if (Browser.isProductOwned(Browser.firefoxProduct)) {
                            if (!SyncPreferences.getInstance().isAccountMissing()) {
                                owner.openBookmarkView(0L, 2);
                            } else {
                                Intent intent = new Intent(owner.activity, UILoginActivity.class);
                                owner.startActivity(intent);
                            }
                        } else {
                            Browser.showStoreDialog(owner.activity, Browser.firefoxProduct);
                        }
                    }
				} else {
					// Below the root, the folder id comes from the tapped row and the opened view
					// keeps the current folder type.
					folderId = adapter.getFolderIdAt(position);
					owner.openBookmarkView(folderId, adapter.getCurrentFolderType());
				}
			} else {
				Logger.d("bookmark", "bookmark item clicked, should open url");
				String url = adapter.getUrlAt(position);
				if (BrowserDb.isAskSearchUrl(url)) {
					HashMap<String, String> paramsMap = new HashMap<String, String>();
					paramsMap.put("from", "bookmark");
					Analytics.sendEvent(owner.activity, "ask_click", paramsMap);
				}
				// Only a non-empty URL ends the screen with a result; an item without one does
				// nothing beyond the log.
				if (url != null && url.length() != 0) {
					owner.finishWithResult(url, false, -1L);
				}
			}
			break;
		case 1:
			owner.editBookmark(position);
			break;
		case 2:
			// Rows that are not selectable are not toggled, yet the bottom buttons are still
			// refreshed.
			if (adapter.isSelectable(position)) {
				adapter.toggleSelection(position);
			}
			owner.updateBottomButtons();
			break;
		default:
			break;
		}
	}

}
