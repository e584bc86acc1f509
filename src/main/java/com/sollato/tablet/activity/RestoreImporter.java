/*
 * Base for the strategies the restore import uses to find and create bookmark or speed dial rows.
 * It holds the running AsyncTask so that callers can poll for cancellation, and the Context that
 * subclasses use for database access.
 */
package com.sollato.tablet.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.sollato.tablet.bookmark.BookmarkNode;

public abstract class RestoreImporter {
    private AsyncTask<?, ?, ?> task;
    protected Context context;

    public RestoreImporter(AsyncTask<?, ?, ?> task, Context context) {
        this.task = task;
        this.context = context;
    }

    public boolean isTaskCancelled() {
        return task.isCancelled();
    }

    public abstract Uri findItemByUrl(ContentResolver cr, String url);
    public abstract Uri addBookmarkItem(BookmarkNode bn, long pid);
    public abstract Uri addFolderItem(BookmarkNode bn, long pid);
}
