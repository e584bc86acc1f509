/*
 * Deletes or moves a list of bookmarks off the UI thread, with a cancelable progress display shown
 * first and removed at the end. The current folder's type picks the action and is read again once
 * the work is done: type 1 deletes the items and then runs the backup check, type 2 moves them and
 * then requests a sync. Any other type makes no change, and the list is still reloaded.
 */
package com.sollato.tablet.activity;

import android.os.AsyncTask;

import com.sollato.tablet.R;
import com.sollato.tablet.bookmark.BookmarkAdapter;
import com.sollato.tablet.bookmark.BookmarkFolderRef;
import com.sollato.tablet.cloudcenter.DataService;
import com.sollato.tablet.widget.ProgressParams;

import java.util.ArrayList;

class BookmarkBatchTask extends AsyncTask<Void, Void, Void> {

	private final BookmarksFragment owner;
	private final ArrayList items;

	BookmarkBatchTask(BookmarksFragment owner, ArrayList items) {
		this.owner = owner;
		this.items = items;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return runInBackground(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		onPostResult(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		ProgressParams progressParams = new ProgressParams();
		progressParams.cancelable = true;
		progressParams.message = owner.getString(R.string.loading);

		owner.activity.handleItemSelect(null, progressParams);
	}

	protected Void runInBackground(Void... params) {
		BookmarkAdapter adapter = owner.getBookmarkAdapter();
		if (null == adapter)
			return null;

		BookmarkFolderRef node = adapter.getCurrentFolder();
		if (null == node)
			return null;

		// Type 1 deletes the items; type 2 moves them into the current folder, using that folder's
		// id as their new parent.
		if (1 == node.type) {
			owner.deleteBookmarks(this.items);
		} else if (2 == node.type) {
			long parentId = node.id;
			owner.moveBookmarksToFolder(this.items, parentId);
		}

		return null;
	}

	protected void onPostResult(Void result) {
		super.onPostExecute(result);

		BookmarkAdapter adapter = owner.getBookmarkAdapter();
		// The reload and the reset to mode 0 happen only when an adapter exists.
		if (null != adapter) {
			BookmarkFolderRef node = adapter.getCurrentFolder();
			if (null != node) {
				if (1 == node.type) {
					DataService.autoBackupIfNeeded(owner.activity);
				} else if (2 == node.type) {
					owner.requestSync();
				}
			}

			adapter.reload();
			owner.setBookmarkMode(0);
		}

		// This runs even with no adapter, so the progress display opened in onPreExecute still
		// closes.
		owner.activity.removeItem(null);
	}
}
