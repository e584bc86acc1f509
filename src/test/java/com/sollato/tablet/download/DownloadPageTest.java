/*
 * Drives the Downloads screen end to end. Downloads are asked for through DownloadHelper, and
 * DownloadFixture hands the service starts this records to DownloadService and serves the bytes
 * from its local server. The page is built with Robolectric from an intent, either the one
 * MainController records or one made by openPage. The helpers lay the window out at 1280x800 so
 * the list views create their child rows, find rows by the text they show, and click or long-press
 * them, idling the main looper after each action so the work it posted runs. tearDown closes the
 * fixture, which lets held transfers end and destroys the service before the next test.
 */
package com.sollato.tablet.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollato.tablet.BrowserActivity;
import com.sollato.tablet.R;
import com.sollato.tablet.browser.BrowserSettings;
import com.sollato.tablet.browser.DownloadHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * The Downloads screen as MainController opens it: the list of downloads the engine fetched from a
 * local web server, with its taps, long-press menu and bottom bar, and the file manager tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class DownloadPageTest {
    /**
     * New for each test; its server, service and request record are not shared between tests.
     */
    private DownloadFixture fixture;
    private Application app;
    private File dir;
    /**
     * Set by openPage or by a test; every row helper reads from it.
     */
    private DownloadPage page;

    @Before
    public void setUp() throws Exception {
        // Code that checks the storage state finds it mounted, so downloads and the file manager
        // have a directory to use.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        fixture = new DownloadFixture();
        // The directory downloads are saved to; the test asserts on the files there directly.
        dir = new File(BrowserSettings.getInstance().getDownloadDir());
    }

    @After
    public void tearDown() throws Exception {
        // Releases any held transfer, stops the server, waits for downloads to settle and destroys
        // the service, even if the test failed.
        fixture.close();
    }

    @Test
    public void downloadsListOpensRetriesRenamesAndDeletes() throws Exception {
        // Different seeds give the two files different contents, so a mix-up between them shows in
        // the byte comparisons.
        byte[] pdf = DownloadFixture.bytes(20000, 1);
        byte[] movie = DownloadFixture.bytes(40000, 2);
        download(fixture.put("/docs/report.pdf", pdf), "application/pdf");
        // Held with drop: the first GET sends two quarters of the 40000 bytes, 20000 in all, then
        // closes the connection, so this download ends failed.
        download(fixture.hold("/media/movie.mp4", movie, true), "video/mp4");
        // Releasing at once means the held transfer drops as soon as its two quarters are sent, so
        // waitForDownloads does not wait on it.
        fixture.release.countDown();
        fixture.waitForDownloads();

        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // openDownloads starts the page for a result; Robolectric only records that start, so the
        // page is built from the recorded intent.
        browser.getController().openDownloads(null);
        ShadowActivity.IntentForResult opened =
                Shadows.shadowOf(browser).getNextStartedActivityForResult();
        assertEquals(DownloadPage.class.getName(), opened.intent.getComponent().getClassName());
        page = Robolectric.buildActivity(DownloadPage.class, opened.intent).setup().get();
        // The list fills after setup, so the test polls until the last row it needs is shown.
        fixture.waitUntil(() -> downloadRow("movie.mp4") != null);
        assertEquals(app.getString(R.string.download_failed), rowText("movie.mp4",
                R.id.download_progress_desc_left));
        assertEquals(app.getString(R.string.download_success), rowText("report.pdf",
                R.id.download_progress_desc_left));

        // a finished download opens in the app that takes its type
        clickRow(downloadRow("report.pdf"));
        // Opening is a view intent for the saved file with the download's MIME type.
        Intent view = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(Uri.fromFile(new File(dir, "report.pdf")), view.getData());
        assertEquals("application/pdf", view.getType());

        // the interrupted one is retried and goes on from where it broke off
        clickRow(downloadRow("movie.mp4"));
        // The tap on a failed row asks before retrying; the positive button confirms.
        clickButton(dialog(), R.id.positive_btn);
        fixture.waitUntil(() -> fixture.status("movie.mp4") == 200);
        // Resuming from what was on disk: 20000 bytes arrived before the drop, so the retry asks
        // for bytes=20000- and the server answers with 206.
        assertEquals("bytes=20000-", fixture.ranges.get(fixture.ranges.size() - 1));
        assertArrayEquals(movie, Files.readAllBytes(new File(dir, "movie.mp4").toPath()));

        // rename: a blank name is refused, a new one renames the file and the row
        contextItem(downloadRow("report.pdf"), R.string.rename_dialog_title);
        Dialog rename = dialog();
        EditText name = find(rename.getWindow().getDecorView(), EditText.class);
        // Only spaces counts as blank: the page sets an error on the field, keeps the dialog open
        // and leaves the file untouched.
        name.setText("  ");
        clickButton(rename, R.id.positive_btn);
        assertNotNull(name.getError());
        assertTrue(rename.isShowing());
        assertTrue(new File(dir, "report.pdf").isFile());
        name.setText("summary.pdf");
        clickButton(rename, R.id.positive_btn);
        fixture.waitUntil(() -> downloadRow("summary.pdf") != null);
        File summary = new File(dir, "summary.pdf");
        assertArrayEquals(pdf, Files.readAllBytes(summary.toPath()));
        assertFalse(new File(dir, "report.pdf").exists());
        // The provider row's _data path moves with the file, not just its title.
        assertEquals(summary.getPath(), fixture.row("summary.pdf").getAsString("_data"));

        // delete, with the file
        contextItem(downloadRow("summary.pdf"), R.string.delete);
        Dialog delete = dialog();
        // Checking the box is what makes the delete remove the file on disk as well as the row.
        delete.findViewById(R.id.cb_check).performClick();
        clickButton(delete, R.id.positive_btn);
        fixture.waitUntil(() -> downloadRow("summary.pdf") == null);
        assertNull(fixture.row("summary.pdf"));
        assertFalse(summary.exists());
    }

    @Test
    public void runningDownloadPausesOnTapAndResumesOnTheNext() throws Exception {
        byte[] movie = DownloadFixture.bytes(40000, 3);
        openPage();
        // Held without drop: after the two quarters the server waits for release and then sends
        // the rest from byte 20000.
        download(fixture.hold("/media/movie.mp4", movie, false), "video/mp4");
        // the list was empty when the page opened, so the user expands the running group
        String running = app.getString(R.string.downloading) + " (1)";
        // The running group's header shows the count, and the test taps it to expand it so the
        // download row exists.
        fixture.waitUntil(() -> row(list(), R.id.download_header_title, running) != null);
        clickRow(row(list(), R.id.download_header_title, running));
        fixture.waitUntil(() -> downloadRow("movie.mp4") != null);

        clickRow(downloadRow("movie.mp4"));
        // The tap writes control 1 to the row; waitForDownloads counts only rows with control 0,
        // so a paused download does not hold it up.
        assertEquals(1, (int) fixture.row("movie.mp4").getAsInteger("control"));
        // the downloader looks at the row again once 500 ms have passed since it last wrote
        Thread.sleep(600);
        // With the server released, the downloader reads data again and stops at its next look at
        // the row.
        fixture.release.countDown();
        // the downloader stops at its next look and the row says so
        fixture.waitUntil(() -> fixture.status("movie.mp4") == 193 && app.getString(
                R.string.paused).equals(rowText("movie.mp4", R.id.download_progress_desc_left)));

        // The second tap resumes, and the download is expected to finish.
        clickRow(downloadRow("movie.mp4"));
        fixture.waitUntil(() -> fixture.status("movie.mp4") == 200);
        // Only that the resume sent a Range header is checked; the exact offset is not asserted.
        assertTrue(fixture.ranges.get(fixture.ranges.size() - 1).startsWith("bytes="));
        assertArrayEquals(movie, Files.readAllBytes(new File(dir, "movie.mp4").toPath()));
    }

    /**
     * The bottom bar: the left button closes the page and says so, the right one clears the
     * whole list (here with the files) and says so.
     */
    @Test
    public void bottomBarClearsAllWithFilesAndCloses() throws Exception {
        // Two 100-byte files from different paths, both finished before the page opens.
        download(fixture.put("/a/one.txt", DownloadFixture.bytes(100, 1)), "text/plain");
        download(fixture.put("/b/two.txt", DownloadFixture.bytes(100, 2)), "text/plain");
        fixture.waitForDownloads();
        openPage();
        fixture.waitUntil(() -> downloadRow("two.txt") != null);
        TextView left = (TextView) page.findViewById(R.id.dialog_btn_left);
        TextView right = (TextView) page.findViewById(R.id.dialog_btn_right);
        assertEquals(app.getString(R.string.clear_all), right.getText().toString());
        assertEquals(app.getString(R.string.cancel_downloads), left.getText().toString());
        // Clear all is enabled because the list is not empty.
        assertTrue(right.isEnabled());

        right.performClick();
        Dialog clear = dialog();
        // With the box checked, clearing removes the files as well as the rows.
        clear.findViewById(R.id.cb_check).performClick();
        clickButton(clear, R.id.positive_btn);
        // count(null) counts every provider row, so zero means the whole list was cleared, not
        // just finished ones.
        fixture.waitUntil(() -> fixture.count(null) == 0 && downloadRow("two.txt") == null);
        assertFalse(new File(dir, "one.txt").exists());
        assertFalse(new File(dir, "two.txt").exists());

        left.performClick();
        // The left button finishes the page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void fileManagerBrowsesOpensMakesRenamesAndDeletes() throws Exception {
        // The folder holds one file, so both opening a folder and deleting a folder that is not
        // empty are exercised.
        assertTrue(new File(dir, "old").mkdirs());
        Files.write(new File(dir, "old/notes.txt").toPath(), new byte[] { 'a' });
        Files.write(new File(dir, "report.pdf").toPath(), new byte[] { 'b' });
        openPage();
        // The second tab is the file manager, which lists the download directory and puts its path
        // in title2.
        page.findViewById(R.id.tabs_second).performClick();
        fixture.waitUntil(() -> fileRow("report.pdf") != null);
        TextView path = (TextView) page.findViewById(R.id.title2);
        assertEquals(dir.getPath(), path.getText().toString());
        TextView left = (TextView) page.findViewById(R.id.dialog_btn_left);
        TextView right = (TextView) page.findViewById(R.id.dialog_btn_right);
        assertEquals(app.getString(R.string.cancel_downloads), left.getText().toString());
        // In this tab the right button makes a folder instead of clearing all.
        assertEquals(app.getString(R.string.title_mkdir), right.getText().toString());

        // the list ignores taps while its loader still runs, so a tap is repeated until it lands
        fixture.waitUntil(() -> {
            clickRow(fileRow("report.pdf"));
            // peek leaves the intent in the record, so getNextStartedActivity below still reads
            // the same one.
            return Shadows.shadowOf(page).peekNextStartedActivity() != null;
        });
        assertEquals(Uri.fromFile(new File(dir, "report.pdf")),
                Shadows.shadowOf(page).getNextStartedActivity().getData());

        // into a folder and back
        fixture.waitUntil(() -> {
            // The row may be missing while the folder is being read; the tap is retried until the
            // folder's contents show.
            View old = fileRow("old");
            if (old != null) {
                clickRow(old);
            }
            return fileRow("notes.txt") != null;
        });
        // A full back key press, down then up, goes back to the parent folder instead of closing
        // the page.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        fixture.waitUntil(() -> fileRow("report.pdf") != null);

        // new folder
        right.performClick();
        Dialog make = dialog();
        find(make.getWindow().getDecorView(), EditText.class).setText("Trips");
        clickButton(make, R.id.positive_btn);
        fixture.waitUntil(() -> fileRow("Trips") != null);
        // The new folder is made on disk, not only shown in the list.
        assertTrue(new File(dir, "Trips").isDirectory());

        // rename, refusing an empty name
        contextItem(fileRow("report.pdf"), R.string.rename_dialog_title);
        Dialog rename = dialog();
        EditText name = find(rename.getWindow().getDecorView(), EditText.class);
        // An empty name is refused with an error, like the blank one in the downloads list.
        name.setText("");
        clickButton(rename, R.id.positive_btn);
        assertNotNull(name.getError());
        name.setText("summary.pdf");
        clickButton(rename, R.id.positive_btn);
        fixture.waitUntil(() -> fileRow("summary.pdf") != null);
        assertTrue(new File(dir, "summary.pdf").isFile());

        // delete a folder with what it holds
        contextItem(fileRow("old"), R.string.delete);
        // Folder delete here has no checkbox step; confirming removes the folder and the file
        // inside it.
        clickButton(dialog(), R.id.positive_btn);
        fixture.waitUntil(() -> fileRow("old") == null);
        assertFalse(new File(dir, "old").exists());

        // storage mounted again: the folder is read anew
        Files.write(new File(dir, "late.txt").toPath(), new byte[] { 'c' });
        // The file was written after the listing, so it can only appear if the mount broadcast
        // makes the page read the folder again.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(dir)));
        fixture.waitUntil(() -> fileRow("late.txt") != null);
    }

    /**
     * The file manager's app-center button clears its own badge, also while the downloads list
     * shows the one of its app-center row.
     */
    @Test
    public void fileManagerAppCenterButtonUpdatesItsOwnIcon() throws Exception {
        download(fixture.put("/a/one.txt", DownloadFixture.bytes(100, 1)), "text/plain");
        fixture.waitForDownloads();
        openPage();
        fixture.waitUntil(() -> downloadRow("one.txt") != null);
        // The button is looked up from the parent of the file list, so the file manager's own one
        // is found and not the copy in the downloads list row.
        ImageView own = (ImageView) ((View) page.findViewById(R.id.download_history).getParent())
                .findViewById(R.id.btn_ads);
        assertEquals(R.drawable.solo_with_badge, Shadows.shadowOf(own.getDrawable())
                .getCreatedFromResId());

        // A click swaps the drawable to the one without a badge.
        own.performClick();
        assertEquals(R.drawable.solo_without_badge, Shadows.shadowOf(own.getDrawable())
                .getCreatedFromResId());
    }

    private void download(String url, String mimeType) {
        // The download request only records a service start, so runService hands it to
        // DownloadService right away.
        new DownloadHelper(app).startDownload(url, "UA", null, mimeType, 0, null);
        fixture.runService();
    }

    private void openPage() {
        // The same extra a browser launch would send; openPage builds the page directly instead of
        // through MainController.
        Intent intent = new Intent(app, DownloadPage.class).putExtra("launchfrombrowser", true);
        page = Robolectric.buildActivity(DownloadPage.class, intent).setup().get();
    }

    /**
     * Robolectric does not lay out windows by itself, so without this measure and layout the list
     * views would have no child rows to search; the helpers call it each time so rows reflect the
     * latest data.
     */
    private View root() {
        View root = page.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 800);
        return root;
    }

    /**
     * The first ExpandableListView under the laid-out window, found depth first.
     */
    private ExpandableListView list() {
        return find(root(), ExpandableListView.class);
    }

    private View downloadRow(String title) {
        return row(list(), R.id.download_title, title);
    }

    /**
     * Lays out the window, then searches the file manager's list for a row whose filename text
     * matches.
     */
    private View fileRow(String name) {
        root();
        return row((ListView) page.findViewById(R.id.download_history), R.id.download_filename,
                name);
    }

    /**
     * Only child views are searched, so a row scrolled out of view is not found; the whole row is
     * returned, not its TextView.
     */
    private static View row(AbsListView list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(textId);
            if (t != null && text.equals(t.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private String rowText(String title, int id) {
        View row = downloadRow(title);
        // Null when the row is not shown, which lets waitUntil conditions compare it without
        // throwing.
        return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void clickRow(View row) {
        // Clicking through the list, not the row view, gives the item click listener the row's
        // position and id just as a tap does.
        AbsListView list = (AbsListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        ShadowLooper.idleMainLooper();
    }

    /** Long-presses the row and picks the item with this title from its menu. */
    private void contextItem(View row, int titleId) {
        // True means the long press was handled; the menu it opens is the latest dialog.
        assertTrue(row.performLongClick());
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (app.getString(titleId).equals(items.getAdapter().getItem(i).toString())) {
                // The click needs only the item's position, so no view is passed.
                items.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no menu item " + app.getString(titleId));
    }

    /** The dialog the page queued (it shows it 100 ms later). */
    private static Dialog dialog() {
        // 200 ms covers the 100 ms delay before the page shows the dialog.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void clickButton(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Runs anything the click posted with a delay of up to 200 ms, such as a refresh or the
        // dialog closing.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    /** The first view of the type under v, depth first. */
    private static <T extends View> T find(View v, Class<T> type) {
        // v itself is checked first, so a match at the root is returned before any child is
        // searched.
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
