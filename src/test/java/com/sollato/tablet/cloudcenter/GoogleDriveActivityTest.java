/*
 * Opens the Google Drive page with an account already saved and checks two of its actions. Tapping
 * the header row switches auto mode to 0; after that, adding a speed dial records an auto_backup
 * start, and handing that intent to the service the page bound uploads one automatic backup.
 * Picking log out in the menu dialog clears the saved account, records a cancel_all start and
 * finishes the page.
 */
package com.sollato.tablet.cloudcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sollato.tablet.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class GoogleDriveActivityTest extends DriveTestBase {
    GoogleDriveActivity page;

    @Before
    public void openSignedIn() {
        DataService.saveAccount(app, USER);
        page = Robolectric.buildActivity(GoogleDriveActivity.class,
                new Intent(app, GoogleDriveActivity.class)).setup().get();
        // Runs whatever the page posted while it was set up, so the clicks below act on a ready
        // screen.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void autoBackupToggleBacksUpWhenASpeedDialIsAdded() throws Exception {
        addSpeedDial("https://one.example/", "One");
        // Before the toggle, adding a speed dial records no auto_backup start; reading the record
        // also empties it for the check after the toggle.
        assertNull(startedService("auto_backup"));

        page.findViewById(R.id.google_drive_header_row).performClick();
        // Idles 300 ms so any delayed work from the click is done before the saved mode is read.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(0, DataService.getAutoMode(app));

        addSpeedDial("https://two.example/", "Two");
        Intent auto = startedService("auto_backup");
        ((DataServiceBinder) page.service).service.onStartCommand(auto, 0, 1);
        // Only a file with the automatic backup MIME type is counted, so a manual backup would not
        // satisfy this wait.
        waitFor(() -> drive.revisionCount(AUTO) == 1);
    }

    @Test
    public void logOutForgetsTheAccountAndCancelsTheServicesTasks() {
        page.findViewById(R.id.menu_btn).performClick();
        click(ShadowDialog.getLatestDialog(), page.getString(R.string.google_drive_menu_dialog_logout));

        assertNull(DataService.getAccount(app));
        // startedService returns the latest cancel_all start, which the logout must have made.
        assertNotNull(startedService("cancel_all"));
        assertTrue(page.isFinishing());
    }
}
