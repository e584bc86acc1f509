/*
 * Imports restored bookmark nodes into the browser's speed dial rather than into ordinary
 * bookmarks, by overriding the add and lookup hooks of RestoreImporter. A counter starts at the
 * existing speed-dial count and grows with each add that passes the limit check. Once
 * BrowserDb.isWithinSpeedialLimit rejects that count, every later add is refused. Bookmarks and
 * folders that are actually inserted are tallied in two public counters for the caller to read
 * afterwards.
 */
package com.sollato.tablet.cloudcenter;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.sollato.tablet.activity.RestoreImporter;
import com.sollato.tablet.bookmark.BookmarkFolder;
import com.sollato.tablet.bookmark.BookmarkNode;
import com.sollato.tablet.bookmark.ExtendedBookmark;
import com.sollato.tablet.browser.BrowserDb;
import com.sollato.tablet.util.Logger;

public class SpeedDialSync extends RestoreImporter {
    
    /**
     * Starts at the existing speed-dial count and goes up by one for each add that passes the
     * limit check.
     */
    private int freeSlots = 0;
    public int addedBookmarkCount = 0;
    public int addedFolderCount = 0;
    
    public SpeedDialSync(AsyncTask<?, ?, ?> task, Context context) {
        super(task, context);
        freeSlots = BrowserDb.getSpeedialCount(context.getContentResolver());
    }
    
    @Override
    public Uri addBookmarkItem(BookmarkNode node, long folderId) {
        Uri uri = null;
        
        // Returns null and adds nothing once isWithinSpeedialLimit rejects the running count.
        if (!BrowserDb.isWithinSpeedialLimit(freeSlots)) {
            Logger.warn("ds", "no space for speed dial === ");
            return null;
        }
        
        // A folder id of -1 skips the folder check. Otherwise the folder's row is read, and if its
        // column 4 value has reached getSpeedialLimit, the item is placed with folder id -1
        // instead. For example, with a limit of 9 and a value of 9, folderId becomes -1.
        if (folderId != -1) {
            Cursor c = BrowserDb.querySpeedial(context.getContentResolver(), folderId);
            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                if (c.getInt(4) >= BrowserDb.getSpeedialLimit(context)) {
                    Logger.warn("ds", "no space for speed dial folder " + c.getString(1));
                    folderId = -1;
                }
            }
            if (c != null) {
                c.close();
            }
        }
        
        // The slot is counted before the type and URL checks, so a node that ends up not inserted
        // still takes one.
        freeSlots++;    //item or folder both take one slot
        
        //only bookmark items (type 2) are added here
        if (2 == node.getType()) {
            ExtendedBookmark b = (ExtendedBookmark) node;
            Logger.debug("ds", "add speedial url = " + b.getSubtitle());
            
            //for speed dial, we skip the built-in boat:// pages
            String theUrl = b.getSubtitle();
            if (theUrl != null && 
                    !theUrl.equalsIgnoreCase("boat://appcenter") && 
                    !theUrl.equalsIgnoreCase("boat://appflood") && 
                    !theUrl.equalsIgnoreCase("boat://themes")) {
                long dUri = BrowserDb.addSpeedialInFolder(context, b.getSubtitle(), b.getTitle(), folderId, false, true);
                // A row id of -1 means the insert failed and gives null. Otherwise the id is
                // appended to speedialsUri, so id 42 gives speedialsUri followed by /42.
                uri = dUri != -1 ? ContentUris.withAppendedId(BrowserDb.speedialsUri, dUri) : null;
            
                if (uri != null) {
                    addedBookmarkCount += 1;
                }
            }
            
        }
        return uri;
    }

    @Override
    public Uri addFolderItem(BookmarkNode node, long folderId) {
        Uri uri = null;

        if (!BrowserDb.isWithinSpeedialLimit(freeSlots)) {
            Logger.warn("ds", "no space for speed dial === ");
            return null;
        }
        
        freeSlots++;    //item or folder both take one slot
        
        //only folders (type 1) are added here
        if (1 == node.getType()) {
            BookmarkFolder f = (BookmarkFolder) node;
            Logger.debug("ds", "add speedial folder title = " + f.getTitle());

            // Folders are inserted with a null URL and with the first flag true, where bookmarks
            // pass false.
            long dUri = BrowserDb.addSpeedialInFolder(context, null, f.getTitle(), folderId, true, true);
            uri = dUri != -1 ? ContentUris.withAppendedId(BrowserDb.speedialsUri, dUri) : null;
            
            if (uri != null) {
                addedFolderCount += 1;
            }
        }
        return uri;
    }

    @Override
    public Uri findItemByUrl(ContentResolver resolver, String url) {
        Logger.debug("ds", "speedial getItemByUrl url = " + url);
        // Returns the URI of the first speed dial with this URL, or null when none matches; the
        // cursor is closed on both paths.
        Cursor c = BrowserDb.querySpeedialsByUrl(resolver, url);
        Uri retUri = null;
        
        if (c != null && c.moveToFirst() && c.getCount() != 0) {
            long id = c.getLong(0);
            c.close();
            retUri = ContentUris.withAppendedId(BrowserDb.speedialsUri, id);
        } else {
            if (c != null) {
                c.close();
            }
        }
        
        return retUri;
    }

}
