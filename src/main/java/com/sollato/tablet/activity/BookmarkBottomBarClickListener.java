package com.sollato.tablet.activity;

import android.content.Intent;
import android.view.View;

import com.sollato.tablet.R;
import com.sollato.tablet.bookmark.BookmarkNode2;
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
		// Clicks on hidden or gone views are only logged, so a bottom bar that is not showing
		// cannot trigger any action.
		if (view != null && view.getVisibility() == View.VISIBLE) {
			String pa = "bookmark";
			switch (view.getId()) {
			case R.id.bookmark_back:
				owner.handleBack();
				break;
			case R.id.bookmark_save:
				owner.handleSave();
				break;
			case R.id.bookmark_add_folder:
				// With no current folder the name dialog is skipped, but the create folder
				// analytics event is still sent.
				BookmarkNode2 node = owner.getBookmarkAdapter().getCurrentFolder();
				if (null != node) {
					owner.showNameDialog(node.id, node.type);
				}
				owner.activity.sendAnalyticsEvent(pa, "create folder", "create folder", -1L);
				break;
			case R.id.bookmark_edit:
				owner.setBookmarkMode(1);
				owner.activity.sendAnalyticsEvent(pa, "edit bookmark", "edit bookmark", -1L);
				break;
			case R.id.bookmark_data:
				Logger.d(pa, "bookmark data");
				Intent cloudCenter = new Intent(owner.activity, CloudCenterActivity.class);
				owner.activity.startActivity(cloudCenter);
				// The seen flag is set after the cloud center is launched and before
				// updateHomeButtonIcon runs below.
				BrowserSettings.getInstance().markCloudCenterSeen(owner.activity);
				owner.activity.sendAnalyticsEvent(pa, "cloud center", "cloud center", -1L);
				owner.updateHomeButtonIcon();
				break;
			case R.id.bookmark_delete:
				owner.setBookmarkMode(2);
				owner.activity.sendAnalyticsEvent(pa, "delete bookmark", "delete bookmark", -1L);
				break;
			case R.id.bookmark_sort:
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
