/*
 * Exercises BookmarkUtils edits against the bookmark content provider and checks both the visible
 * tree and the change stamps the next sync reads. setUp gives each test fresh settings and the
 * prepared roots, and keeps the mobile root's _id, which every test builds under. The helpers
 * query BOOKMARKS_URI directly. value reads one column of exactly one row, children lists a
 * folder's live titles in page order, and guid resolves an id through the id-appended URI. Each
 * test builds a small tree first, then moves, reorders or deletes rows, and checks the outcome
 * through these helpers and through queryChangesSince.
 */
package com.sollato.tablet.firefoxsync;

import static com.sollato.tablet.firefoxsync.SyncTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The synced-bookmark tree as the bookmark page edits it through BookmarkUtils and
 * FirefoxSyncProvider; every edit stamps the rows the next sync uploads.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarkUtilsTest {
    /**
     * The _id of the row whose guid is 'mobile', read again in each setUp once the roots exist.
     */
    private long mobile;

    @Before
    public void setUp() throws Exception {
        // Clears the SyncPreferences singleton, so no settings carry over from an earlier test's
        // application.
        SyncTestSupport.initSettings();
        // The roots a first sync creates.
        new BookmarkDatabaseWiper(app()).prepare();
        mobile = value("guid = 'mobile'", "_id");
    }

    /** A column of the one row the selection picks, deleted rows included. */
    private static long value(String selection, String column) {
        Cursor c = app().getContentResolver().query(BookmarkContract.BOOKMARKS_URI,
                new String[] {column}, selection, null, null);
        // Asserting exactly one row makes a selection that matches none or several rows fail the
        // test, instead of returning an arbitrary row.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        long value = c.getLong(0);
        c.close();
        return value;
    }

    /** Titles of a folder's listed children in page order, as the bookmark page queries them. */
    private static List<String> children(long folder) {
        // deleted = 0 is needed because deleting marks rows and leaves them in the table, as the
        // count of deleted = 1 rows shows. Rows with equal position fall back to _id order, so the
        // list is stable.
        Cursor c = app().getContentResolver().query(BookmarkContract.BOOKMARKS_URI,
                new String[] {"title"}, "parent = ? AND deleted = 0",
                new String[] {String.valueOf(folder)}, "position ASC, _id ASC");
        List<String> titles = new ArrayList<String>();
        while (c.moveToNext()) {
            titles.add(c.getString(0));
        }
        c.close();
        return titles;
    }

    /**
     * Assumes the id has a row; the cursor is not checked before moveToFirst.
     */
    private static String guid(long id) {
        Cursor c = app().getContentResolver().query(ContentUris.withAppendedId(
                BookmarkContract.BOOKMARKS_URI, id), new String[] {"guid"}, null, null, null);
        c.moveToFirst();
        String guid = c.getString(0);
        c.close();
        return guid;
    }

    @Test
    public void editsTheTreeAndMarksWhatToUpload() throws Exception {
        // The insert helpers return row URIs, and parseId takes the trailing numeric id.
        long news = ContentUris.parseId(BookmarkUtils.insertFolder(app(), "News", mobile));
        long paper = ContentUris.parseId(BookmarkUtils.insertBookmark(app(), "Paper",
                "http://paper.example/", news));
        long blog = ContentUris.parseId(BookmarkUtils.insertBookmark(app(), "Blog",
                "http://blog.example/", mobile));
        assertEquals(List.of("Paper"), children(news));
        // Inserting children stamps the mobile folder's modified column too, so the parent goes
        // into the next upload as well as the new rows.
        assertTrue(value("_id = " + mobile, "modified") > 0);

        // The fifth argument is Paper's current folder (news) and the sixth is its new one
        // (mobile). The two children assertions below confirm the move.
        BookmarkUtils.updateBookmark(app(), paper, "Daily paper", "http://daily.example/", news,
                mobile);
        // Positions follow the order of the GUID array: Blog 0, Daily paper 1, News 2.
        BookmarkUtils.updatePositions(app(), mobile,
                new String[] {guid(blog), guid(paper), guid(news)});
        assertEquals(List.of("Blog", "Daily paper", "News"), children(mobile));
        assertEquals(List.of(), children(news));

        // With a millisecond clock, the sleeps put since strictly after every earlier stamp and
        // strictly before the delete's stamps, so only the delete's changes pass
        // queryChangesSince.
        Thread.sleep(2);
        long since = System.currentTimeMillis();
        Thread.sleep(2);
        // Takes the ids to delete and the folder they sit in.
        BookmarkUtils.deleteBookmarks(app(), new ArrayList<Long>(List.of(news)), mobile);
        assertEquals(List.of("Blog", "Daily paper"), children(mobile));
        Cursor upload = new BookmarkDatabaseWiper(app()).queryChangesSince(since);
        assertEquals(2, upload.getCount()); // the deleted folder and its parent
        upload.close();
    }

    @Test
    public void deletingAFolderDeletesWhatIsInItAndLookupsSkipDeletedRows() throws Exception {
        // Builds mobile > News > Inner > Paper, plus a second Paper with the same URL directly
        // under mobile.
        long news = ContentUris.parseId(BookmarkUtils.insertFolder(app(), "News", mobile));
        long inner = ContentUris.parseId(BookmarkUtils.insertFolder(app(), "Inner", news));
        BookmarkUtils.insertBookmark(app(), "Paper", "http://paper.example/", inner);
        Uri kept = BookmarkUtils.insertBookmark(app(), "Paper", "http://paper.example/", mobile);

        BookmarkUtils.deleteBookmarks(app(), new ArrayList<Long>(List.of(news)), mobile);
        // The three deleted rows are News, Inner and the Paper inside Inner, so deleting a folder
        // reaches nested levels. value still works here because COUNT(*) yields one row.
        assertEquals(3, value("deleted = 1", "COUNT(*)"));
        // Both Papers share a URL, and the URL lookups must pass over the deleted one and return
        // the row under mobile.
        assertEquals(kept, BookmarkUtils.findUriByUrl(app().getContentResolver(),
                "http://paper.example/"));
        // Index 1 of the returned array is the parent's id.
        assertEquals(mobile, BookmarkUtils.findIdAndParentByUrl(app().getContentResolver(),
                "http://paper.example/")[1]);
        // An id with no row makes updateBookmark return null rather than throw.
        assertNull(BookmarkUtils.updateBookmark(app(), 9999, "x", "http://x/", mobile, mobile));
        // The mobile root's title comes back as the localized resource string.
        assertEquals(app().getString(com.sollato.tablet.R.string.root_mobile_bookmarks),
                BookmarkUtils.getBookmarkTitle(app(), mobile));
    }
}
