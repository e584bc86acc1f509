/*
 * Imports restored bookmark nodes into local storage and counts how many bookmarks and folders
 * were actually added. RestoreImporter drives the walk through the tree and calls addBookmarkItem,
 * addFolderItem and findItemByUrl. This class supplies the storage calls for those hooks. Any node
 * of the wrong type for a hook is skipped and yields null.
 */
package com.sollato.tablet.cloudcenter;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.sollato.tablet.activity.RestoreImporter;
import com.sollato.tablet.bookmark.BookmarkFolder;
import com.sollato.tablet.bookmark.BookmarkManager;
import com.sollato.tablet.bookmark.BookmarkManager2;
import com.sollato.tablet.bookmark.BookmarkNode;
import com.sollato.tablet.bookmark.ExtendedBookmark;
import com.sollato.tablet.util.Logger;

public class BookmarkImporter extends RestoreImporter {

    /**
     * Both counters grow only when the storage call returns a non-null Uri. They can be read after
     * the import as added totals.
     */
    public int importedBookmarks = 0;
    public int importedFolders = 0;

    BookmarkImporter(AsyncTask<?, ?, ?> task, Context context) {
        super(task, context);
    }

    /**
     * Only nodes of type 2 are cast to ExtendedBookmark and stored, with their subtitle and title
     * placed under folderId. Any other node returns null without touching storage.
     */
    @Override
    public Uri addBookmarkItem(BookmarkNode node, long folderId) {
        Uri ret = null;

        if (2 == node.getType()) {
            ExtendedBookmark b = (ExtendedBookmark) node;
            Logger.info("ds", "add bookmark item, title=" + b.getTitle() + ", folderid=" + folderId);
            ret = BookmarkManager.addBookmark(context, context.getContentResolver(),
                    b.getSubtitle(), b.getTitle(), null, false, 1,
                    folderId, false);

            if (ret != null) {
                importedBookmarks++;
            }
        }

        return ret;
    }

    /**
     * Only nodes of type 1 are stored as folders under parentId. The returned Uri is what the
     * caller gets for this folder.
     */
    @Override
    public Uri addFolderItem(BookmarkNode node, long parentId) {
        Uri ret = null;
        if (1 == node.getType()) {
            BookmarkFolder f = (BookmarkFolder) node;
            Logger.info("ds", "add bookmark folder item, title=" + f.getTitle() + ", folderid=" + parentId);
            ret = BookmarkManager2.addFolder(context, context.getContentResolver(), f, parentId);

            if (ret != null) {
                importedFolders++;
            }
        }

        return ret;
    }

    /**
     * Looks up an existing bookmark by URL, so the caller can find an entry that is already
     * stored.
     */
    @Override
    public Uri findItemByUrl(ContentResolver resolver, String url) {
        return BookmarkManager.getBookmarkUriByUrl(resolver, url);
    }

}
