/*
 * Sends taps on the bookmark screen's top and bottom bar buttons to the owning fragment, chosen by
 * view id. Each bottom-bar action also records an analytics event under the "bookmark" category.
 * Taps on views that are not visible are logged and ignored, and ids with no case only log a
 * warning.
 */
package com.sollato.tablet.activity;

import android.content.Intent;
import android.view.View;

import com.sollato.tablet.R;
import com.sollato.tablet.bookmark.BookmarkFolderRef;
import com.sollato.tablet.browser.BrowserSettings;
import com.sollato.tablet.cloudcenter.CloudCenterActivity;
import com.sollato.tablet.util.Logger;

class BookmarkBottomBarClickListener implements View.OnClickListener {

	final BookmarksFragment owner;

	BookmarkBottomBarClickListener(BookmarksFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		if (view != null && view.getVisibility() == View.VISIBLE) {
			String pa = "bookmark";
			switch (view.getId()) {
			case R.id.bookmark_top_bottombar_btn_l:
				owner.handleBack();
				break;
			case R.id.bookmark_top_bottombar_btn_r:
				owner.handleSave();
				break;
			case R.id.bookmark_bottom_bottombar_btn_w1:
				// The name dialog opens only when there is a current folder, but the analytics
				// event is sent either way.
				BookmarkFolderRef node = owner.getBookmarkAdapter().getCurrentFolder();
				if (null != node) {
					owner.showNameDialog(node.id, node.type);
				}
				owner.activity.sendAnalyticsEvent(pa, "create folder", "create folder", -1L);
				break;
			case R.id.bookmark_bottom_bottombar_btn_w2:
				// Mode 1 is the state that EditDragCheckListener and EditDropListener require
				// before they allow or apply a reorder.
				owner.setBookmarkMode(1);
				owner.activity.sendAnalyticsEvent(pa, "edit bookmark", "edit bookmark", -1L);
				break;
			case R.id.bookmark_bottom_bottombar_btn_w5:
				Logger.d(pa, "bookmark data");
				Intent cloudCenter = new Intent(owner.activity, CloudCenterActivity.class);
				owner.activity.startActivity(cloudCenter);
				// The cloud center is marked as seen before the home button icon is refreshed
				// below.
				BrowserSettings.getInstance().markCloudCenterSeen(owner.activity);
				owner.activity.sendAnalyticsEvent(pa, "cloud center", "cloud center", -1L);
				owner.updateHomeButtonIcon();
				break;
			case R.id.bookmark_bottom_bottombar_btn_w4:
				// Mode 2 is set along with the delete analytics event. Unlike the back and save
				// buttons, it does not act at once.
				owner.setBookmarkMode(2);
				owner.activity.sendAnalyticsEvent(pa, "delete bookmark", "delete bookmark", -1L);
				break;
			case R.id.bookmark_bottom_bottombar_btn_w3:
				owner.showSortDialog();
				owner.activity.sendAnalyticsEvent(pa, "sort bookmark", "sort bookmark", -1L);
				break;
			default:
				Logger.w(pa, "click on bottom bar, but no match view");
			}
		} else {
			Logger.v("bookmark", "click on a invisible view, skip");
		}
	}

}
