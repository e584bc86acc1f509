/*
 * Drives DataActivity under Robolectric through its tabs and its header action button, then checks
 * three things: the toast it shows, the files it writes under BrowserSettings.getBookmarksPath(),
 * and the bookmark and speed dial rows it leaves behind. Before each test, storage is reported
 * mounted and AsyncTasks are made to run on the calling thread. As a result, a click that starts a
 * backup, restore or import has finished its work before the next assertion runs. open() must run
 * before any helper that reads views from screen. Backups are written with HEAD as their first
 * line, and restore() reaches files through the restore page's own file picker.
 */
package com.sollato.tablet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.sollato.tablet.R;
import com.sollato.tablet.bookmark.BookmarkManager;
import com.sollato.tablet.browser.BrowserDb;
import com.sollato.tablet.browser.BrowserSettings;
import com.sollato.tablet.theme.ThemeManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The backup, restore and import pages as the cloud center opens them: bookmarks and speed dials
 * written to an HTML file and read back, within the speed dial limit, and copied from the system
 * browser.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class DataActivityTest {
    /**
     * The first line of a written backup. The overwrite and picked-folder tests recognise a
     * freshly written backup by this prefix, and the restore fixtures start with it.
     */
    private static final String HEAD = "<!DOCTYPE NETSCAPE-Bookmark-file-1>\n";

    /**
     * Null until open() runs, so backupFile(), action() and restore() all depend on open() having
     * been called first.
     */
    private DataActivity screen;
    /**
     * The test application's resolver. It is used both to seed rows and to check them after the
     * screen has acted.
     */
    private ContentResolver cr;

    @Before
    public void mountedCardAndDirectTasks() {
        // Mounted is the default here; withoutAMountedCardNothingIsBackedUp sets the unmounted
        // state itself before opening the screen.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every AsyncTask body runs at once on the thread that executes it, so no test has to wait
        // on a background thread for file or provider work.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        cr = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private void open() {
        screen = Robolectric.buildActivity(DataActivity.class).setup().get();
        Ui.idle(100);
    }

    private void action() {
        // One header button serves every page. On the first tab it backs up, on the second it
        // restores, and on the third it imports, depending on which tab was clicked last.
        screen.findViewById(R.id.data_header_action_button).performClick();
        Ui.idle(500);
    }

    /** Picks file in the restore page's file picker and restores from it. */
    private void restore(File file) {
        // The second tab holds the restore page, and its path view opens the file picker dialog
        // used in the steps that follow.
        screen.findViewById(R.id.second_tab).performClick();
        Ui.idle(500);
        screen.findViewById(R.id.path).performClick();
        Ui.idle(500);
        Ui.tapText(Ui.dialog(), file.getName());
        // After the file name is tapped, the entry showing the file_picker_calculating_dir_size
        // string is tapped to finish the pick.
        Ui.tapText(Ui.dialog(), screen.getString(R.string.file_picker_calculating_dir_size));
        action();
    }

    /** The file the backup page offers to write. */
    private File backupFile() {
        // The name comes from the page's own field, so the tests follow whatever name the page
        // proposes. The folder, however, is always the bookmarks path, so after a folder is picked
        // only the name is still meaningful.
        String name = ((TextView) screen.findViewById(R.id.backup_file_name)).getText().toString();
        return new File(BrowserSettings.getBookmarksPath(), name);
    }

    private static File write(String name, String html) throws IOException {
        File file = new File(BrowserSettings.getBookmarksPath(), name);
        // The bookmarks folder may not exist yet in a fresh test environment. The result of
        // mkdirs() is ignored because the folder can already be there.
        file.getParentFile().mkdirs();
        FileWriter out = new FileWriter(file);
        out.write(html);
        out.close();
        return file;
    }

    private int count(Uri uri, String where) {
        // A null where clause counts every row of the table.
        Cursor c = cr.query(uri, null, where, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    @Test
    public void bookmarksBackedUpClearedAndRestoredComeBack() {
        Context app = RuntimeEnvironment.getApplication();
        BookmarkManager.addBookmark(app, cr, "http://one.example/", "One", null, false, 0, false);
        BookmarkManager.addBookmark(app, cr, "http://two.example/", "Two", null, false, 0, false);
        open();
        action();

        File backup = backupFile();
        assertEquals(screen.getString(R.string.toast_backup_ok, backup.getPath()),
                ShadowToast.getTextOfLatestToast());
        // Both seeded bookmarks are removed by URL, so only the restore can bring them back for
        // the assertions below.
        cr.delete(BrowserDb.bookmarksUri, "url IN ('http://one.example/', 'http://two.example/')", null);

        restore(backup);
        assertEquals(screen.getString(R.string.toast_import_success), ShadowToast.getTextOfLatestToast());
        assertNotNull(BookmarkManager.getBookmarkUriByUrl(cr, "http://one.example/"));
        assertNotNull(BookmarkManager.getBookmarkUriByUrl(cr, "http://two.example/"));
    }

    @Test
    public void existingFileIsOverwrittenOnlyAfterConfirming() throws IOException {
        open();
        // A file with the proposed name exists before the first action, so the backup has to ask
        // before writing.
        File old = write(backupFile().getName(), "old");
        action();
        assertTrue(Ui.texts(Ui.dialog()).contains(screen.getString(R.string.dlg_backup_file_exist_title)));
        Ui.tapText(Ui.dialog(), screen.getString(R.string.dialog_cancel));
        // Cancel leaves the old contents exactly as they were.
        assertEquals("old", read(old));

        action();
        Ui.tapText(Ui.dialog(), screen.getString(R.string.dialog_overwrite));
        // After Overwrite, the same file holds a real backup.
        assertTrue(read(old).startsWith(HEAD));
    }

    @Test
    public void backupGoesToTheFolderPicked() throws IOException {
        File folder = new File(BrowserSettings.getBookmarksPath(), "picked");
        // The folder may remain from an earlier run; an existing directory passes as well as a
        // fresh mkdirs().
        assertTrue(folder.isDirectory() || folder.mkdirs());
        open();
        screen.findViewById(R.id.backup_path).performClick();
        Ui.idle(500);
        Ui.tapText(Ui.dialog(), "picked");
        Ui.tapText(Ui.dialog(), screen.getString(R.string.file_picker_calculating_dir_size));
        action();

        assertTrue(read(new File(folder, backupFile().getName())).startsWith(HEAD));
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void withoutAMountedCardNothingIsBackedUp() {
        // Set after the @Before method, so it replaces the mounted state only for this test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        open();
        // Earlier tests of this class may have written a file of the same name.
        assertTrue(!backupFile().exists() || backupFile().delete());
        action();

        assertTrue(Ui.texts(Ui.dialog()).contains(screen.getString(R.string.dialog_mount_storage_title)));
        assertFalse(backupFile().exists());
    }

    @Test
    public void fileThatIsNotABackupIsRefused() throws IOException {
        // HTML without the HEAD line, which the restore is expected to refuse with the failure
        // toast.
        File notes = write("notes.html", "<html><body>Shopping list</body></html>");
        open();
        restore(notes);

        assertEquals(screen.getString(R.string.toast_import_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bookmarkFileOfAnotherBrowserIsRestoredWhole() throws IOException {
        // Only HEAD and a plain DL list, without the version comment or the named folders of the
        // speed dial fixture; this is still accepted and restored.
        File other = write("other.html", HEAD + "<DL><p>\n<DT><A HREF=\"http://other.example/\">Other</A>\n</DL><p>\n");
        open();
        restore(other);

        assertEquals(screen.getString(R.string.toast_import_success), ShadowToast.getTextOfLatestToast());
        assertNotNull(BookmarkManager.getBookmarkUriByUrl(cr, "http://other.example/"));
    }

    @Test
    public void restoredSpeedDialsStopAtTheLimit() throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        // Seeds 100 speed dials before the restore runs.
        for (int i = 0; i < 100; i++) {
            BrowserDb.addSpeedialInFolder(app, "http://dial" + i + ".example/", "Dial " + i, -1, false, true);
        }
        File backup = write("dials.html", HEAD + "<!--<BOAT_DATA_VERSION_1>-->\n<DL><p>\n"
                + "<DT><H3>SollaTo Bookmarks</H3>\n<DL><p>\n</DL><p>\n"
                + "<DT><H3>SollaTo Speed Dials</H3>\n<DL><p>\n"
                + "<DT><A HREF=\"http://new1.example/\">New 1</A>\n"
                + "<DT><A HREF=\"http://new2.example/\">New 2</A>\n</DL><p>\n</DL><p>\n");
        open();
        restore(backup);

        // 100 seeded dials plus new1 gives 101. Because new2 is absent, the restore adds dials in
        // file order and stops once the table is full.
        assertEquals(101, count(BrowserDb.speedialsUri, null));
        assertEquals(1, count(BrowserDb.speedialsUri, "url = 'http://new1.example/'"));
        assertEquals(0, count(BrowserDb.speedialsUri, "url = 'http://new2.example/'"));
    }

    /** The system browser's bookmarks, as its provider answers them: one, whatever is asked. */
    public static class SystemBrowser extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection and fills only the URL and title slots at
            // the indexes of android.provider.Browser's history projection. The projection must
            // therefore be at least that long; a null one would throw on projection.length.
            MatrixCursor rows = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            row[android.provider.Browser.HISTORY_PROJECTION_URL_INDEX] = "http://system.example/";
            row[android.provider.Browser.HISTORY_PROJECTION_TITLE_INDEX] = "System";
            rows.addRow(row);
            return rows;
        }

        // The import only reads.
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    @Test
    public void importCopiesTheSystemBrowsersBookmarks() {
        // Registered under the "browser" authority, where the import page queries for the system
        // browser's bookmarks.
        Robolectric.setupContentProvider(SystemBrowser.class, "browser");
        open();
        // The third tab holds the import page; the action that follows copies the provider's
        // single row.
        screen.findViewById(R.id.third_tab).performClick();
        Ui.idle(500);
        action();

        assertEquals(screen.getString(R.string.toast_import_ok), ShadowToast.getTextOfLatestToast());
        assertNotNull(BookmarkManager.getBookmarkUriByUrl(cr, "http://system.example/"));
    }

    @Test
    public void aClosedScreenNoLongerFollowsTheTheme() {
        // The controller is kept so the activity can be destroyed while its pager view is still
        // held.
        ActivityController<DataActivity> closed = Robolectric.buildActivity(DataActivity.class).setup();
        View pager = closed.get().findViewById(R.id.data_view_pager);
        closed.destroy();
        // The background is cleared first, so any theme listener that runs again would leave a
        // visible drawable.
        pager.setBackgroundDrawable(null);
        ThemeManager theme = ThemeManager.getInstance();
        // Sends the current theme again; a screen still listening would set the pager's
        // background, and the assertion below expects none.
        theme.notifyThemeChanged(theme.getCurrentTheme());

        assertNull(pager.getBackground());
    }
}
