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

		owner.activity.showProgressDialog(null, progressParams);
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

		long parentId = owner.viewState.parent.id;
		long nodeId = owner.viewState.target.id;
		int nodeType = owner.viewState.target.type;
		long targetId = owner.viewState.source.id;
		int targetType = owner.viewState.source.type;
		// Name and URL are passed on trimmed.
		String name = owner.nameInput.getText().toString().trim();
		String url = owner.urlInput.getText().toString().trim();

		// A zero type on either node skips saving. onPostResult still dismisses the dialog and
		// goes back.
		if (nodeType == 0 || targetType == 0) {
			return null;
		}

		// nodeType 1 with targetType 1 saves and backs up. nodeType 1 with any other targetType
		// replaces, then backs up and syncs. Type 2 on both saves synced and syncs. Any other pair
		// saves to folders, backs up and syncs. Follow-ups run only on a non-null result where one
		// is checked.
		if (1 == nodeType) {
			if (1 == targetType) {
				BookmarkUtils2.saveBookmark(owner.activity, parentId, name, url, nodeId, targetId);
				DataService.autoBackupIfNeeded(owner.getActivity());
			} else {
				if (null != BookmarkUtils2.replaceBookmark(owner.activity, parentId, name, url, nodeId, targetId)) {
					DataService.autoBackupIfNeeded(owner.getActivity());
					owner.requestSync();
				}
			}
		} else {
			if (2 == targetType) {
				if (null != BookmarkUtils2.saveSyncedBookmark(owner.activity, parentId, name, url, nodeId, targetId)) {
					owner.requestSync();
				}
			} else {
				if (null != BookmarkUtils2.saveBookmarkToFolders(owner.activity, parentId, name, url, nodeId, targetId)) {
					DataService.autoBackupIfNeeded(owner.getActivity());
					owner.requestSync();
				}
			}
		}

		return null;
	}

	protected void onPostResult(Void result) {
		super.onPostExecute(result);

		owner.activity.dismissProgressDialog(null);
		owner.handleBackAction();
	}
}
