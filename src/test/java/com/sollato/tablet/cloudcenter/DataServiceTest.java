/*
 * Runs DataService against the local drive server and the signed-in device from DriveTestBase:
 * quiet automatic restore and its limits, a backup asked for while a restore runs, a restore with
 * no account, and the notification shown when the token needs consent. Services are created for
 * real, but Robolectric only records the starts the app makes, so the tests hand the recorded
 * intent to onStartCommand themselves. Progress shows up only through toasts, bookmark titles,
 * revision counts and notifications, and waitFor polls for these while it runs the main looper.
 */
package com.sollato.tablet.cloudcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.sollato.tablet.R;
import com.sollato.tablet.bookmark.BookmarkManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class DataServiceTest extends DriveTestBase {
    /**
     * Set by startSignedIn or directly in a test; each test builds its own instance.
     */
    DataService service;

    /** Signed in, with auto backup and restore on, as the Drive screen's toggle leaves it. */
    private void startSignedIn() {
        DataService.saveAccount(app, USER);
        DataService.saveAutoMode(app, 0);
        service = Robolectric.buildService(DataService.class).create().get();
    }

    /** Hands the service the app's start with that action, as the system does. */
    private void deliverStartedIntent(String action) {
        // startedService empties the record, so later checks for the same action see only starts
        // made after this one.
        service.onStartCommand(startedService(action), 0, 1);
    }

    /** A backup with no screen bound reports in a toast. */
    private void backUp() throws Exception {
        service.scheduleBackup();
        String done = app.getString(R.string.bookmark_manager_backup_success);
        waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void autoRestoreRestoresQuietlyAtMostOnceInTenMinutes() throws Exception {
        addBookmark("https://one.example/", "One");
        startSignedIn();
        backUp();
        // Removing the bookmark after the backup gives the restore something to bring back, which
        // the title check below confirms.
        BookmarkManager.removeFromBookmarks(app, app.getContentResolver(), "https://one.example/");
        // Cleared so the null check below proves that the automatic restore showed no toast of its
        // own.
        ShadowToast.reset();

        DataService.autoRestoreIfNeeded(app);
        deliverStartedIntent("auto_restore");
        waitFor(() -> bookmarkTitles().equals(List.of("One")));
        // A try time above zero is what lets the next call inside ten minutes start nothing.
        waitFor(() -> DataService.getAutoRestoreTryTime(app) > 0);
        assertNull(ShadowToast.getTextOfLatestToast());

        DataService.autoRestoreIfNeeded(app);
        // Null means no auto_restore start since the last one was taken, because startedService
        // cleared the record.
        assertNull(startedService("auto_restore"));
        // With the try time zeroed, the time limit no longer applies, so the refusal that follows
        // comes from auto mode 2 alone.
        DataService.saveAutoRestoreTryTime(app, 0);
        DataService.saveAutoMode(app, 2);
        DataService.autoRestoreIfNeeded(app);
        assertNull(startedService("auto_restore"));
    }

    @Test
    public void backupAskedForDuringARestoreRunsAfterIt() throws Exception {
        addBookmark("https://one.example/", "One");
        startSignedIn();
        backUp();

        // Both are asked for back to back, so the backup is queued while the restore is still
        // running.
        service.scheduleRestore(null, null);
        service.scheduleBackup();
        // The first backUp made one manual revision; a second one appears only if the queued
        // backup ran after the restore.
        waitFor(() -> drive.revisionCount(MANUAL) == 2);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.cloudcenter_restore_success)));
    }

    @Test
    public void restoreWithoutAnAccountIsRefused() throws Exception {
        // No account was saved here, unlike startSignedIn, so the restore has no account to use.
        service = Robolectric.buildService(DataService.class).create().get();
        service.scheduleRestore(null, null);
        String refused = app.getString(R.string.cloud_error_restore,
                app.getString(R.string.cloud_msg_not_available));
        waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void autoRestoreThatNeedsConsentPostsANotificationThatAsksForIt() throws Exception {
        startSignedIn();
        // With the token invalidated and an authenticator added, getting a token needs the user,
        // so the service posts a notification instead of restoring.
        tokenNeedsConsent();
        DataService.autoRestoreIfNeeded(app);
        deliverStartedIntent("auto_restore");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification note = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.cloud_msg_need_login), shadowOf(note).getContentText());

        // The tap reaches the service, which opens the cloud center; it shows the consent screen.
        service.onStartCommand(shadowOf(note.contentIntent).getSavedIntent(), 0, 2);
        // The service answers the tap by starting the cloud center activity; Robolectric only
        // records the start, so the test builds that activity from the recorded intent.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(CloudCenterActivity.class.getName(), opened.getComponent().getClassName());
        CloudCenterActivity cloud = Robolectric.buildActivity(CloudCenterActivity.class, opened)
                .setup().get();
        // waitingForAuth turns true once the activity asks for consent, and only then is its
        // started-for-result intent checked.
        waitFor(() -> cloud.waitingForAuth);
        assertEquals(3, shadowOf(cloud).getNextStartedActivityForResult().requestCode);
    }
}
