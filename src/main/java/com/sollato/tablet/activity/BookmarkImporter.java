/*
 * Bookmark-side importer for the restore task: it turns imported BookmarkNode entries into
 * bookmark and folder rows through BookmarkManager and BookmarkManager2, and finds existing
 * bookmarks by URL. Each add method acts only on its own node type and returns null for any other
 * type. The returned Uri names the new row, or is null when nothing was written.
 */
package com.sollato.tablet.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.sollato.tablet.bookmark.BookmarkFolder;
import com.sollato.tablet.bookmark.BookmarkManager;
import com.sollato.tablet.bookmark.BookmarkManager2;
import com.sollato.tablet.bookmark.BookmarkNode;
import com.sollato.tablet.bookmark.ExtendedBookmark;
import com.sollato.tablet.util.Logger;

public class BookmarkImporter extends RestoreImporter {

    BookmarkImporter(AsyncTask<?, ?, ?> task, Context context) {
        super(task, context);
    }

    @Override
    public Uri addBookmarkItem(BookmarkNode bn, long pid) {
        Uri ret = null;

        // type 2: a bookmark
        if (2 == bn.getType()) {
            ExtendedBookmark eb = (ExtendedBookmark)bn;
            Logger.debug("restore", "add bookmark item, title="+eb.getTitle()+", folderid="+pid);

            String url = eb.getSubtitle();
            if(!(url.equalsIgnoreCase("boat://appcenter")||
                    url.equalsIgnoreCase("boat://appflood")||
                    url.equalsIgnoreCase("boat://themes"))) {
                ret = BookmarkManager.addBookmark(context, context.getContentResolver(),
                        eb.getSubtitle(), eb.getTitle(),
                        null, false, 1, pid, false);
            }
        }
        return ret;
    }

    @Override
    public Uri addFolderItem(BookmarkNode bn, long pid) {
        Uri ret = null;
        // type 1: a folder
        if (1 == bn.getType()) {
            BookmarkFolder bf = (BookmarkFolder)bn;
            Logger.debug("restore", "add bookmark folder item, title="+bf.getTitle()+", folderid="+pid);
            ret = BookmarkManager2.addFolder(context, context.getContentResolver(), bf, pid);
        }
        return ret;
    }

    @Override
    public Uri findItemByUrl(ContentResolver cr, String url) {
        return BookmarkManager.getBookmarkUriByUrl(cr, url);
    }
}
