package com.sollato.tablet.activity;

import android.os.AsyncTask;

import com.sollato.tablet.R;
import com.sollato.tablet.bookmark.BookmarkUtils2;
import com.sollato.tablet.cloudcenter.DataService;
import com.sollato.tablet.widget.ProgressParams;

/**
 * Saves the edited bookmark off the UI thread behind a non-cancelable progress dialog, then goes
 * back.
 */
class BookmarkSaveTask extends AsyncTask<Void, Void, Void> {

	private final BookmarksFragment owner;

	BookmarkSaveTask(BookmarksFragment owner) {
		this.owner = owner;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		ProgressParams progressParams = new ProgressParams();
		progressParams.message = owner.getString(R.string.bookmark_being_saved);
		progressParams.cancelable = false;

		owner.activity.handleItemSelect(null, progressParams);
	}

	@Override
	protected Void doInBackground(Void... params) {
		return runInBackground(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		onPostResult(result);
	}

	protected Void runInBackground(Void... params) {

		// The item, the folder it was listed in, and the folder picked for it (see
		// BookmarksFragment.editBookmark). The types say which tree each folder is in.
		long itemId = owner.viewState.original.id;
		long oldParentId = owner.viewState.edited.id;
		int oldParentType = owner.viewState.edited.type;
		long newParentId = owner.viewState.parent.id;
		int newParentType = owner.viewState.parent.type;
		// Name and URL are passed on trimmed.
		String name = owner.nameInput.getText().toString().trim();
		String url = owner.urlInput.getText().toString().trim();

		// A zero type on either node skips saving. onPostResult still dismisses the dialog and
		// goes back.
		if (oldParentType == 0 || newParentType == 0) {
			return null;
		}

		// Local to local saves and backs up. Local to another tree replaces, then backs up and
		// syncs. Sync to sync saves synced and syncs. Any other pair saves to folders, backs up and
		// syncs. Follow-ups run only on a non-null result where one
		// is checked.
		if (1 == oldParentType) {
			if (1 == newParentType) {
				BookmarkUtils2.saveBookmark(owner.activity, itemId, name, url, oldParentId, newParentId);
				DataService.autoBackupIfNeeded(owner.getActivity());
			} else {
				if (null != BookmarkUtils2.replaceBookmark(owner.activity, itemId, name, url, oldParentId, newParentId)) {
					DataService.autoBackupIfNeeded(owner.getActivity());
					owner.requestSync();
				}
			}
		} else {
			if (2 == newParentType) {
				if (null != BookmarkUtils2.saveSyncedBookmark(owner.activity, itemId, name, url, oldParentId, newParentId)) {
					owner.requestSync();
				}
			} else {
				if (null != BookmarkUtils2.saveBookmarkToFolders(owner.activity, itemId, name, url, oldParentId, newParentId)) {
					DataService.autoBackupIfNeeded(owner.getActivity());
					owner.requestSync();
				}
			}
		}

		return null;
	}

	protected void onPostResult(Void result) {
		super.onPostExecute(result);

		owner.activity.removeItem(null);
		owner.handleBackAction();
	}
}
