package com.sollato.tablet;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.widget.Toast;

import com.sollato.tablet.browser.BrowserDb;

/**
 * Adds a page to the speed dials off the UI thread. The values hold "url", "title" and the PNG
 * "thumbnail" (see Tab.createBookmarkValues); the home view is refreshed once the row exists.
 */
class SaveBookmarkTask extends AsyncTask<Void, Void, Long> {
    final MainController owner;
    ContentValues values;

    SaveBookmarkTask(MainController owner, ContentValues values) {
        this.owner = owner;
        this.values = values;
    }

    @Override
    protected Long doInBackground(Void... params) {
        if (values == null) {
            return Long.valueOf(-1);
        }
        BrowserActivity activity = owner.getActivity();
        int order = BrowserDb.getNextSpeedialOrder(activity, BrowserDb.noId);
        return Long.valueOf(BrowserDb.addSpeedial(activity, values.getAsString("url"),
                values.getAsString("title"), order, BrowserDb.noId, false,
                values.getAsByteArray("thumbnail"), 0, 0, 0, false));
    }

    @Override
    protected void onPostExecute(Long id) {
        if (owner.getActivity().isExiting()) {
            return;
        }
        if (id.longValue() == -1) {
            owner.showToast(R.string.msg_bookmark_failed_with_invalid_url, Toast.LENGTH_SHORT);
        } else {
            owner.uiController.refreshHome();
        }
    }
}
