/*
 * Static helpers that move or merge bookmarks and folders between the local browser store
 * (BrowserDb rows, reached through BookmarkManager) and the synced store (BookmarkContract rows,
 * reached through BookmarkUtils). Most of them first create or update the item at the destination,
 * and remove the source only if that call returned a URI, so a failed destination step leaves the
 * source in place. Folder trees are copied by two recursive helpers: processFolderChildren copies
 * from local to synced and processSyncedChildren copies from synced to local. Each stops at the
 * first child that fails and then returns null.
 */
package com.sollato.tablet.bookmark;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.sollato.tablet.browser.BrowserDb;
import com.sollato.tablet.firefoxsync.BookmarkContract;
import com.sollato.tablet.firefoxsync.BookmarkUtils;

import java.util.ArrayList;

public class BookmarkUtils2{
    /**
     * Deletes the local row with this id through the content resolver.
     */
    private static void deleteBookmark(Context context, long id){
    	Uri deleteUri = ContentUris.withAppendedId(BrowserDb.bookmarksUri, id);
    	context.getContentResolver().delete(deleteUri, null, null);
    }
	
    /**
     * Edits a local bookmark within the local store and merges it with any row that already has
     * the URL. If neither lookup finds the URL, row id is edited in place. If the first lookup
     * finds id itself, id is edited, and the last flag is true only when the parent changes. If a
     * different row has the URL, that row receives the title and newParent and row id is deleted.
     * For example, moving row 7 whose URL is already on row 12 updates row 12 and deletes row 7.
     */
    public static Uri saveBookmark(Context context, long id, String title, String url, long oldParent, long newParent) {
    	ContentResolver cr = context.getContentResolver();
    	Uri uri = null;
    	Uri bookmarkUri = BookmarkManager.getBookmarkUriByUrl(cr, url);
		if (bookmarkUri == null) {
			// This second lookup runs only when getBookmarkUriByUrl found nothing.
			bookmarkUri = BookmarkManager.findBookmarkUri(context, url);
			if (bookmarkUri == null) {
				uri = BookmarkManager.editBookmark(context, cr, id, url, title, newParent, true);			
			} else {
				long targetId = ContentUris.parseId(bookmarkUri);
				uri = BookmarkManager.editBookmark(context, cr, targetId, url, title, newParent);
				deleteBookmark(context, id);
			}	
		} else {
			long targetId = ContentUris.parseId(bookmarkUri);
			if (targetId == id) {
				uri = BookmarkManager.editBookmark(context, cr, id, url, title, newParent, oldParent != newParent);			
			} else {
				uri = BookmarkManager.editBookmark(context, cr, targetId, url, title, newParent, true);
				deleteBookmark(context, id);
			}	
		}
		
        return uri;
    }

    public static Uri saveSyncedBookmark(Context context, long id, String title, String url,  long oldParent, long newParent) {
    	return BookmarkUtils.updateBookmark(context, id, title, url, oldParent, newParent); 
    }
    
    /**
     * Renames or moves a local folder. The flag passed to editFolder is true only when the parent
     * changes.
     */
    public static Uri updateBookmark(Context context, long id, String title, long oldParent, long newParent){
    	return BookmarkManager.editFolder(context, context.getContentResolver(), id, title, newParent, oldParent != newParent);
    }

    /**
     * BookmarkUtils.updateFolder takes the name before the id.
     */
    public static Uri saveSyncedItem(Context context, long id, String name, long oldParent, long newParent){
    	return BookmarkUtils.updateFolder(context, name, id, oldParent, newParent);
    }
    
    /**
     * Moves a local bookmark into a synced folder. The insert comes first, and the local row is
     * deleted only if the insert returned a URI.
     */
    public static Uri replaceBookmark(Context context, long id, String title, String url, long oldParent, long newParent) {
    	Uri uri = BookmarkUtils.insertBookmark(context, title, url, newParent);
    	if(uri != null){
    		deleteBookmark(context, id);
    	}
    	return uri;
    }
        
    /**
     * Copies a local folder tree into the synced tree under newParent. The local folder is removed
     * only if its copy was created, together with all of its children.
     */
    public static Uri removeBookmark(Context context, long id, String title, long oldParent, long newParent){
    	// When the copy succeeds, the local folder is removed by its id alone.
    	Uri uri = processFolderChildren(context, id, title, newParent);

    	if(uri != null){
    		BookmarkManager.removeFolder(context.getContentResolver(), id);
    	}
    	
    	return uri;
    }
    
    /**
     * Moves a synced bookmark into a local folder. It uses the same two-step URL lookup as
     * saveBookmark, but inserts a new local bookmark when neither lookup matches. The synced item
     * id is deleted from oldParent only after the local write returned a URI.
     */
    public static Uri saveBookmarkToFolders(Context context, long id, String title, String url, long oldParent, long newParent) {
    	ContentResolver cr = context.getContentResolver();
    	Uri uri = null;
    	Uri bookmarkUri = BookmarkManager.getBookmarkUriByUrl(cr, url);
		if (bookmarkUri == null) {
			bookmarkUri = BookmarkManager.findBookmarkUri(context, url);
			if (bookmarkUri == null) {
				uri = BookmarkManager.addBookmark(context, cr, url, title, null, false, 0, newParent, true);			
			} else {
				long targetId = ContentUris.parseId(bookmarkUri);
				uri = BookmarkManager.editBookmark(context, cr, targetId, url, title, newParent);
			}	
		} else {
			long targetId = ContentUris.parseId(bookmarkUri);
			uri = BookmarkManager.editBookmark(context, cr, targetId, url, title, newParent, true);			
		}
		
		if(uri != null){
			ArrayList<Long> bookmarks = new ArrayList<Long>();
			bookmarks.add(id);
			BookmarkUtils.deleteBookmarks(context, bookmarks, oldParent);
		}
		
		return uri;
    }
    
    /**
     * Copies a synced folder tree into local folder newParent. Both Exception and Error are caught
     * and printed, so any failure yields null and the synced folder is kept.
     */
    public static Uri deleteSyncedBookmark(Context context, long id, String title, long oldParent, long newParent) {
    	Uri uri = null;
    	
        try{
            uri = processSyncedChildren(context, id, title, newParent);
        } catch (Exception e) {
        	e.printStackTrace();
        } catch (Error e) {
        	e.printStackTrace();
        }

    	if(uri != null){
    		ArrayList<Long> bookmarks = new ArrayList<Long>();
    		bookmarks.add(id);
    		BookmarkUtils.deleteBookmarks(context, bookmarks, oldParent);
    	}

    	return uri;
    }
    
    /**
     * Recursively recreates folder oldId and its children under newParent. Columns are read by
     * index from historyColumns: 0 id, 1 url, 4 title, and 6 is 1 for a folder. Returns null if a
     * child insert fails or an exception is thrown partway through; the exception is printed.
     */
    private static Uri processFolderChildren(Context context, long oldId, String title, long newParent){
    	// The new folder is created before any child. If this insert fails, no query runs and null
    	// is returned.
    	Uri uri = BookmarkUtils.insertFolder(context, title, newParent);
    	if(uri != null){
    		long newId = ContentUris.parseId(uri);
            String[] args = new String[] {String.valueOf(oldId)};
            Cursor cursor = null;

            try {
                // Rows are filtered to one parent value in the folder column, so sorting on folder
                // changes nothing and children come in order_number order.
                cursor = context.getContentResolver().query(BrowserDb.bookmarksUri, BrowserDb.historyColumns, 
                        "bookmark = 1 AND folder = ?", args, "folder ASC, order_number ASC");

                // For an empty folder, isAfterLast is true at once, and the method returns the new
                // folder's URI.
                cursor.moveToFirst();
                while(!cursor.isAfterLast()){
                    String childTitle = cursor.getString(4);
                    String childUrl = cursor.getString(1);
                    boolean isFolder = (1 == cursor.getInt(6));
                    long childId = cursor.getLong(0);

                    if(isFolder){
                        // A failed nested copy makes the whole copy fail. Items inserted before
                        // the failure are not removed here.
                        if(processFolderChildren(context, childId, childTitle, newId) == null){
                            uri = null;
                            break;
                        }
                    }
                    else{
                        if(BookmarkUtils.insertBookmark(context, childTitle, childUrl, newId) == null){
                            uri = null;
                            break;
                        }
                    }

                    cursor.moveToNext();
                }

            } catch (Exception e) {
                e.printStackTrace();
                uri = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
    	}
    	
        return uri;
    }

    /**
     * Copies synced folder oldId into a new local folder under newParent. Children are read from
     * columns 0 id, 1 title, 2 url and 3 type. Only rows that are not deleted and have type 0 or 1
     * are read. Because the sort is by type first, subfolders are copied before bookmarks, and
     * then by position and id.
     */
    private static Uri processSyncedChildren(Context context, long oldId, String title, long newParent){
        Uri uri = BookmarkManager.addFolder(context, context.getContentResolver(), title, newParent);
        if(uri != null){
            long newId = ContentUris.parseId(uri);
            String[] args = new String[] {String.valueOf(oldId)};
            Cursor cursor = null;

            try {
                cursor = context.getContentResolver().query(BookmarkContract.BOOKMARKS_URI, BookmarkContract.COLUMNS,
                		"parent = ? AND deleted = 0 AND type IN (0, 1)", args, "type ASC,position ASC, _id ASC");

                cursor.moveToFirst();
                while(!cursor.isAfterLast()){
                    String childTitle = cursor.getString(1);
                    String childUrl = cursor.getString(2);
                    // type 0 marks a folder
                    boolean isFolder = (0 == cursor.getInt(3));
                    long childId = cursor.getLong(0);

                    if(isFolder){
                        if(processSyncedChildren(context, childId, childTitle, newId) == null){
                            uri = null;
                            break;
                        }
                    }
                    else{
                    	// Each bookmark goes through the same lookup chain as
                    	// saveBookmarkToFolders: edit the row found by the first lookup, else the
                    	// row found by findBookmarkUri, else add a new row under newId.
                    	Uri bookmarkUri = BookmarkManager.getBookmarkUriByUrl(context.getContentResolver(), childUrl);
                    	Uri childUri;
                    	if (bookmarkUri == null) {
                    		bookmarkUri = BookmarkManager.findBookmarkUri(context, childUrl);
                    		if (bookmarkUri == null) {
                    			childUri = BookmarkManager.addBookmark(context, context.getContentResolver(), childUrl, childTitle, null, false, 0, newId, true);			
                    		} else {
                    			long targetId = ContentUris.parseId(bookmarkUri);
                    			childUri = BookmarkManager.editBookmark(context, context.getContentResolver(), targetId, childUrl, childTitle, newId);
                    		}	
                    	} else {
                    		long targetId = ContentUris.parseId(bookmarkUri);
                    		childUri = BookmarkManager.editBookmark(context, context.getContentResolver(), targetId, childUrl, childTitle, newId, true);			
                    	}
                    	// One failed child stops the loop and makes the whole copy return null.
                    	if (childUri == null) {
                    		uri = null;
                    		break;
                    	}
                    }

                    cursor.moveToNext();
                }

            } catch (Exception e) {
                e.printStackTrace();
                uri = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return uri;
    }

}
