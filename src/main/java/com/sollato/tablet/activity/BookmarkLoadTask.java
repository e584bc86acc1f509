/*
 * Reloads the current folder's contents off the UI thread behind a cancelable progress display.
 * When that finishes, it removes the display and has the adapter reload. The folder id is read
 * from the adapter during the background step, so an adapter must exist by then.
 */
package com.sollato.tablet.activity;

import android.os.AsyncTask;

import com.sollato.tablet.R;
import com.sollato.tablet.bookmark.BookmarkAdapter;
import com.sollato.tablet.widget.ProgressParams;

class BookmarkLoadTask extends AsyncTask<Void, Void, Void> {

	private final BookmarksFragment owner;

	BookmarkLoadTask(BookmarksFragment owner) {
		this.owner = owner;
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
		progressParams.message = owner.getString(R.string.click_quit_hint);

		owner.activity.handleItemSelect(null, progressParams);
	}

	protected Void runInBackground(Void... params) {
		BookmarkAdapter adapter = owner.getBookmarkAdapter();
		long folderId = adapter.getCurrentFolderId();
		owner.reloadFolder(folderId);

		return null;
	}

	protected void onPostResult(Void result) {
		super.onPostExecute(result);

		owner.activity.removeItem(null);

		BookmarkAdapter adapter = owner.getBookmarkAdapter();
		// This reload runs only after reloadFolder has finished in the background step.
		adapter.reload();
	}
}
