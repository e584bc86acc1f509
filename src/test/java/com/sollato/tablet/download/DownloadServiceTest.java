/*
 * Drives two downloads through the current web view's download listener, with files from a local
 * fixture. The PDF is served whole. The video is held partway until the test counts down the
 * fixture's release latch. The test first waits until the PDF reports status 200 while the video's
 * notification is still ongoing with some progress. Only then does it release the latch and wait
 * for every download. It then checks the file bytes, the provider row columns, the video's error
 * status and its half-written file. Last, it checks that the PDF's finished notification, sent
 * through DownloadReceiver, starts a view activity for the file.
 */
package com.sollato.tablet.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.DownloadListener;

import com.sollato.tablet.BrowserActivity;
import com.sollato.tablet.R;
import com.sollato.tablet.browser.BrowserSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * The download engine as a page drives it: the web view's download listener queues the file,
 * DownloadService fetches it from a local web server into the download folder the settings name,
 * with progress in the notification and the state in the provider row.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private DownloadFixture fixture;
    private Application app;
    private BrowserActivity browser;

    @Before
    public void setUp() throws Exception {
        // Storage is marked mounted before the activity is built, so the download code finds
        // external storage available from the start.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        fixture = new DownloadFixture();
        // The activity supplies the controller whose current web view holds the listener the test
        // calls.
        browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // JUnit runs this after every test, failing ones included, so whatever the fixture holds
        // open is closed each time.
        fixture.close();
    }

    @Test
    public void pageDownloadsLandInTheDownloadFolderWithProgressAndRows() throws Exception {
        // The two files differ in length (30000 and 40000 bytes), so each size assertion can only
        // match its own file.
        byte[] pdf = DownloadFixture.bytes(30000, 1);
        byte[] movie = DownloadFixture.bytes(40000, 2);
        DownloadListener page = Shadows.shadowOf(browser.getController().getCurrentWebView())
                .getDownloadListener();
        // The fixture's URL is passed as the page would pass it, with the user agent, no content
        // disposition, the MIME type and the declared length.
        page.onDownloadStart(fixture.put("/docs/report.pdf", pdf), "UA", null,
                "application/pdf", pdf.length);
        page.onDownloadStart(fixture.hold("/media/movie.mp4", movie, true), "UA", null,
                "video/mp4", movie.length);

        // Both halves must hold at once: the PDF is done while the video is still in flight with
        // progress above zero, so the ongoing state is seen before the release.
        fixture.waitUntil(() -> fixture.status("report.pdf") == 200 && progress("movie.mp4") != null
                && progress("movie.mp4").extras.getInt(Notification.EXTRA_PROGRESS) > 0);
        Notification progress = progress("movie.mp4");
        // The progress maximum is the declared content length, 40000 here.
        assertEquals(movie.length, progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertEquals("127.0.0.1", text(progress));

        // Counting down lets the held transfer go on; waitForDownloads then blocks until the
        // engine has settled both downloads.
        fixture.release.countDown();
        fixture.waitForDownloads();

        File dir = new File(BrowserSettings.getInstance().getDownloadDir());
        File report = new File(dir, "report.pdf");
        assertArrayEquals(pdf, Files.readAllBytes(report.toPath()));
        ContentValues row = fixture.row("report.pdf");
        assertEquals(report.getPath(), row.getAsString("_data"));
        assertEquals(pdf.length, (long) row.getAsLong("total_bytes"));
        assertEquals(pdf.length, (long) row.getAsLong("current_bytes"));
        // The held download ends in an error state with 40000 / 2 = 20000 bytes on disk.
        assertTrue(DownloadContract.isErrorStatus(fixture.status("movie.mp4")));
        assertEquals(movie.length / 2, new File(dir, "movie.mp4").length());

        // the finished download's notification opens the file
        Notification done = notification("report.pdf");
        assertEquals(app.getString(R.string.download_success), text(done));
        // The intent saved inside the pending intent goes straight to the receiver, as the system
        // would deliver it on a tap.
        new DownloadReceiver().onReceive(app,
                Shadows.shadowOf(done.contentIntent).getSavedIntent());
        Intent open = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(report), open.getData());
        assertEquals("application/pdf", open.getType());
    }

    private static String text(Notification n) {
        // A missing text extra gives the string "null", because String.valueOf of a null object
        // returns that.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /**
     * Returns the first posted notification whose title matches, or null when none does.
     */
    private Notification notification(String title) {
        NotificationManager nm = (NotificationManager) app.getSystemService(
                Context.NOTIFICATION_SERVICE);
        for (Notification n : Shadows.shadowOf(nm).getAllNotifications()) {
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return n;
            }
        }
        return null;
    }

    /** The ongoing notification of the download with this title, if it shows. */
    private Notification progress(String title) {
        Notification n = notification(title);
        // A finished download's notification lacks the ongoing flag, so this gives null once a
        // download completes, even though the notification still shows.
        return n != null && (n.flags & Notification.FLAG_ONGOING_EVENT) != 0 ? n : null;
    }
}
