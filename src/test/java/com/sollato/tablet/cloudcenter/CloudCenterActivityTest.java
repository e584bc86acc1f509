/*
 * Drives CloudCenterActivity against a drive server and an account manager set up in
 * DriveTestBase. It covers sign-in through an account chooser result, backup and restore, the
 * backup list in GoogleDriveActivity, cancel and retry in the progress dialog, the consent round
 * trip, and the section links. Started activities are not launched. Each test takes the intent the
 * screen started, checks its request code, and then either builds the next screen itself or hands
 * a result back with receiveResult. Completion is judged by the latest toast text or a view's
 * visibility, waited for with waitFor.
 */
package com.sollato.tablet.cloudcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.drive.DriveServer;
import com.sollato.tablet.R;
import com.sollato.tablet.activity.DataActivity;
import com.sollato.tablet.bookmark.BookmarkManager;
import com.sollato.tablet.browser.BrowserDb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class CloudCenterActivityTest extends DriveTestBase {
    /**
     * Set by openCloudCenter, which every helper here expects to have run first.
     */
    CloudCenterActivity cloud;

    /** As the bookmark page's toolbar starts it. */
    private void openCloudCenter() {
        cloud = Robolectric.buildActivity(CloudCenterActivity.class,
                new Intent(app, CloudCenterActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
    }

    private void signIn() throws Exception {
        // The backup header shows a dialog. Tapping its sign-in text is expected to start the
        // account chooser with request code 1.
        cloud.findViewById(R.id.backup_header).performClick();
        click(ShadowDialog.getLatestDialog(), cloud.getString(R.string.sync_sign_in_message));
        IntentForResult chooser = shadowOf(cloud).getNextStartedActivityForResult();
        assertEquals(1, chooser.requestCode);
        // The chooser's answer carries the account name. The backup button becoming visible marks
        // sign-in as done.
        shadowOf(cloud).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, USER));
        waitFor(() -> cloud.findViewById(R.id.sync_backup_button).getVisibility() == View.VISIBLE);
    }

    private void backUp() throws Exception {
        // Resetting first means a success toast left by an earlier backup cannot satisfy the wait.
        ShadowToast.reset();
        cloud.findViewById(R.id.sync_backup_button).performClick();
        waitFor(() -> cloud.getString(R.string.backup_succeed).equals(ShadowToast.getTextOfLatestToast()));
    }

    private void waitForRestore() throws Exception {
        // The toast is not reset first, so a recovery_succeed toast already showing would end the
        // wait at once.
        waitFor(() -> cloud.getString(R.string.recovery_succeed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void backUpTwiceListTwoRevisionsAndRestoreTheFirst() throws Exception {
        addBookmark("https://one.example/", "One");
        addBookmark("https://two.example/", "Two");
        long dial = addSpeedDial("https://dial.example/", "Dial");
        openCloudCenter();
        signIn();
        assertEquals(USER, DataService.getAccount(app));

        backUp();
        // Between the two backups one bookmark and the speed dial are removed and a third bookmark
        // is added, so the two revisions differ.
        BookmarkManager.removeFromBookmarks(app, app.getContentResolver(), "https://two.example/");
        BrowserDb.deleteSpeedial(app, dial, -1);
        addBookmark("https://three.example/", "Three");
        backUp();
        assertEquals(2, drive.revisionCount(MANUAL));

        // The list of backups: two revisions, the newest first; the user picks the older one.
        cloud.findViewById(R.id.google_drive_icon).performClick();
        IntentForResult list = shadowOf(cloud).getNextStartedActivityForResult();
        // The drive icon starts the backup list for a result with request code 4, and the page is
        // built from that intent.
        assertEquals(4, list.requestCode);
        GoogleDriveActivity page = Robolectric.buildActivity(GoogleDriveActivity.class, list.intent)
                .setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(USER, ((TextView) page.findViewById(R.id.google_drive_name)).getText().toString());
        page.findViewById(R.id.backup_now).performClick();
        ListView rows = page.findViewById(R.id.file_list);
        // The list is filled only after the backup_now tap, so the test waits until the list has
        // an adapter.
        waitFor(() -> rows.getAdapter() != null);
        assertEquals(2, rows.getAdapter().getCount());
        GoogleDriveFile newest = (GoogleDriveFile) rows.getAdapter().getItem(0);
        GoogleDriveFile first = (GoogleDriveFile) rows.getAdapter().getItem(1);
        // Item 0 is newer than item 1. The older revision counts the two bookmarks and the one
        // speed dial present at the first backup.
        assertTrue(newest.modifiedDate > first.modifiedDate);
        assertEquals(2, first.bookmarkCount);
        assertEquals(1, first.defaultCount);
        // Lays the list out so it creates row views. Without a layout, getChildAt(1) returns null.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 700);
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        assertTrue(page.isFinishing());

        // The page's result code and intent are handed back to the cloud screen, which starts the
        // restore.
        shadowOf(cloud).receiveResult(list.intent, shadowOf(page).getResultCode(),
                shadowOf(page).getResultIntent());
        waitForRestore();
        // Restoring the first revision brings Two and the speed dial back. Three, added after that
        // backup, stays, giving One, Three and Two.
        assertEquals(List.of("One", "Three", "Two"), bookmarkTitles());
        assertEquals(List.of("Dial"), speedDialTitles());
    }

    @Test
    public void restoreWithNoAccountOnTheDeviceIsRefusedWithTheSignInPrompt() throws Exception {
        // Saves an account name other than USER before the screen opens.
        DataService.saveAccount(app, "gone@example.org");
        openCloudCenter();
        cloud.findViewById(R.id.backup_header).performClick();

        cloud.findViewById(R.id.sync_restore_button).performClick();
        ShadowLooper.idleMainLooper();

        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertNotNull(find(prompt.getWindow().getDecorView(),
                cloud.getString(R.string.clound_center_device_name)));
        // Asking to restore is expected to clear the saved account and show the sign-in prompt.
        assertNull(DataService.getAccount(app));
        // The service, told to cancel all, tells the screen, which closes the Drive section.
        ((DataServiceBinder) cloud.dataService).service.onStartCommand(
                startedService("cancel_all"), 0, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, cloud.findViewById(R.id.sync_restore_button).getVisibility());
    }

    @Test
    public void progressDialogCancelsAQueuedBackupAndRetriesAFailedOne() throws Exception {
        addBookmark("https://one.example/", "One");
        openCloudCenter();
        signIn();

        cloud.findViewById(R.id.sync_backup_button).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertNotNull(find(progress.getWindow().getDecorView(),
                cloud.getString(R.string.clound_center_status_backup_tohint)));
        click(progress, cloud.getString(R.string.cancel));
        // One second of looper time lets the cancel close the dialog, and no revision is written.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(progress.isShowing());
        assertEquals(0, drive.revisionCount(MANUAL));

        // The drive can't be reached: the dialog says so and offers Retry.
        int port = drive.port();
        drive.stop();
        cloud.findViewById(R.id.sync_backup_button).performClick();
        // The expected error is the override warning formatted with the tips title.
        String error = cloud.getString(R.string.warning_backup_override,
                cloud.getString(R.string.dlg_tips_title));
        // The second attempt is expected to show its error in the same dialog object as the first.
        waitFor(() -> find(progress.getWindow().getDecorView(), error) != null);
        drive = new DriveServer(port);
        ShadowToast.reset();
        // Retrying after the new server is up writes exactly one revision.
        click(progress, cloud.getString(R.string.btn_one_off_retry));
        waitFor(() -> cloud.getString(R.string.backup_succeed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, drive.revisionCount(MANUAL));
    }

    /** The consent screen is asked for on the cloud center; once granted the task goes on. */
    private void grantConsent(int token) throws Exception {
        // The test waits until waitingForAuth is true. The consent screen is expected with request
        // code 2.
        waitFor(() -> cloud.waitingForAuth);
        IntentForResult consent = shadowOf(cloud).getNextStartedActivityForResult();
        assertEquals(2, consent.requestCode);
        // Sets the token the account manager hands out next. The number differs for each call, so
        // backup and restore get different tokens.
        accounts.setAuthToken(account, SCOPE, "token-" + token);
        shadowOf(cloud).receiveResult(consent.intent, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void backupAndRestoreThatNeedConsentAskForItThenGoOn() throws Exception {
        addBookmark("https://one.example/", "One");
        openCloudCenter();
        signIn();
        tokenNeedsConsent();

        cloud.findViewById(R.id.sync_backup_button).performClick();
        grantConsent(2);
        waitFor(() -> cloud.getString(R.string.backup_succeed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, drive.revisionCount(MANUAL));

        BookmarkManager.removeFromBookmarks(app, app.getContentResolver(), "https://one.example/");
        // Invalidating token-2 makes the restore ask again, so a second consent with token-3 is
        // needed.
        accounts.invalidateAuthToken("com.google", "token-2");
        cloud.findViewById(R.id.sync_restore_button).performClick();
        grantConsent(3);
        waitForRestore();
        // The bookmark removed after the backup comes back.
        assertEquals(List.of("One"), bookmarkTitles());
    }

    @Test
    public void syncSectionLocalBackupAndHelpLinks() {
        openCloudCenter();

        // Firefox sync is a paid feature; the billing stand-in answers unpaid.
        cloud.findViewById(R.id.firefox_sync_section).performClick();
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                cloud.getString(R.string.buy)));

        // The local backup row starts DataActivity for a result with page 0.
        cloud.findViewById(R.id.click_accessbility).performClick();
        IntentForResult local = shadowOf(cloud).getNextStartedActivityForResult();
        assertEquals(DataActivity.class.getName(), local.intent.getComponent().getClassName());
        assertEquals(0, local.intent.getIntExtra("page", -1));

        // The help text starts CloudCenterHelpActivity without asking for a result.
        cloud.findViewById(R.id.cloud_center_help_text).performClick();
        assertEquals(CloudCenterHelpActivity.class.getName(),
                shadowOf(cloud).getNextStartedActivity().getComponent().getClassName());
    }
}
