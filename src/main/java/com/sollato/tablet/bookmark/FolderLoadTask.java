/*
 * Builds the adapter's folder list off the main thread. It queries local folders and non-deleted
 * type-0 rows from BookmarkContract. It then flattens each tree depth first under a header row at
 * id 0 and depth 0, skipping the adapter's excluded folder. The finished list is handed back on
 * the main thread in deliverResult. If either query throws, the adapter gets an empty list.
 */
package com.sollato.tablet.bookmark;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.sollato.tablet.browser.Browser;
import com.sollato.tablet.browser.BrowserDb;
import com.sollato.tablet.firefoxsync.BookmarkContract;
import com.sollato.tablet.firefoxsync.SyncPreferences;

import java.util.ArrayList;

class FolderLoadTask extends AsyncTask<Void, Void, ArrayList<FolderEntry>> {
    /**
     * Supplies the context, exclusion pair and guid title map the load reads, and receives the
     * result.
     */
    final BookmarkFolderAdapter adapter;

    FolderLoadTask(BookmarkFolderAdapter a) {
        adapter = a;
    }

    @Override
    protected ArrayList<FolderEntry> doInBackground(Void... params) {
        return queryFolders(params);
    }

    @Override
    protected void onPostExecute(ArrayList<FolderEntry> result) {
        deliverResult(result);
    }

    protected ArrayList<FolderEntry> queryFolders(Void... params) {
        ArrayList<FolderEntry> result = new ArrayList<FolderEntry>();

        ContentResolver cr = adapter.context.getContentResolver();

        // Local folders are sorted by parent and then order_number, so siblings come out in
        // order_number order.
        Uri url = BrowserDb.bookmarksUri;
        String[] projection = new String[] { "_id", "title", "folder", "ext_field1" };
        String selection = "bookmark==1 AND is_folder == 1";
        String sortOrder = "folder ASC, order_number ASC";

        Cursor localCursor;
        try {
            localCursor = cr.query(url, projection, selection, null, sortOrder);
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }

        Cursor ffCursor = null;
        url = BookmarkContract.BOOKMARKS_URI;
        projection = new String[] { "_id",
                "title",
                "parent",
                "guid",
                };
        // Keeps only rows of type 0 that are not deleted; the one selection argument fills the
        // placeholder.
        selection = "type = ? AND deleted = 0";
        String[] selectionArgs = new String[] {
                String.valueOf(0)
        };
        try {
            ffCursor = cr.query(url, projection, selection, selectionArgs, null);
        } catch (Exception e) {
            e.printStackTrace();
            // Closes the already-open local cursor before returning the empty list.
            if (localCursor != null)
                localCursor.close();
            return result;
        }

        collectFolders(localCursor, ffCursor, result);

        if (localCursor != null)
            localCursor.close();
        if (ffCursor != null)
            ffCursor.close();

        return result;
    }

    private ArrayList<FolderEntry> collectFolders(Cursor localCursor, Cursor ffCursor, ArrayList<FolderEntry> result) {
        // The local header (id 0, type 1) is always added, even when the local cursor is null.
        result.add(new FolderEntry(adapter.context.getString(2131231072), 0,
                1, 0));
        if (localCursor != null)
            addChildren(localCursor, 0, 1, 1, result);

        // The type-2 tree is added only when the product is owned, a sync account exists and the
        // query returned a cursor.
        if (Browser.isProductOwned(Browser.firefoxProduct) && !SyncPreferences.getInstance().isAccountMissing() && ffCursor != null) {
            result.add(new FolderEntry(adapter.context.getString(2131231053), 0,
                    2, 0));
            try {
                addChildren(ffCursor, 0, 2, 1, result);
            } catch (Error e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    private void addChildren(Cursor c, long parent, int type, int depth, ArrayList<FolderEntry> result) {
        // Stops at depth 100, which ends the recursion even if parent links form a loop.
        if (depth > MAX_DEPTH)
            return;
        int count = c.getCount();
        for (int i = 0; i < count; i++) {
            // moveToPosition is used instead of moveToNext because the recursive call moves the
            // cursor. Each call rescans every row for children of its parent.
            c.moveToPosition(i);
            long folderId = c.getLong(2);
            if (parent == folderId) {
                String folderName = c.getString(1);
                long nodeId = c.getLong(0);
                // Skipping here also skips the recursion, so the excluded folder's whole subtree
                // is left out.
                if (isExcluded(nodeId, type)) {
                    continue;
                }

                if (2 == type) {
                    String guid = c.getString(3);
                    // root level folders other than mobile, toolbar, menu and
                    // unfiled are not displayed in the folder UI
                    boolean isFirefoxUserRootChild = (0 == parent && !("mobile".equals(guid)
                            || "toolbar".equals(guid) || "menu".equals(guid) || "unfiled".equals(guid)));
                    if (isFirefoxUserRootChild) continue;

                    // use the mapped title for this guid if there is one
                    String firefoxFolderName = adapter.firefoxTitles.get(guid);
                    if (null != firefoxFolderName) folderName = firefoxFolderName;
                }

                // Each child is followed at once by its descendants. So for A containing B, the
                // order is A at depth 1, then B at depth 2.
                result.add(new FolderEntry(folderName, nodeId, type, depth));
                addChildren(c, nodeId, type, depth + 1, result);
            }
        }
    }

    private boolean isExcluded(long id, int type) {
        return (id == adapter.excludedId && type == adapter.excludedType);
    }

    protected void deliverResult(ArrayList<FolderEntry> result) {
        super.onPostExecute(result);

        // Runs on the main thread through onPostExecute, so the adapter's list is swapped on the
        // same thread that reads it.
        adapter.items = result;
        adapter.notifyDataSetChanged();
    }

    /**
     * Recursion limit for addChildren: at most 100 levels below a header.
     */
    private final int MAX_DEPTH = 100;
}
