/*
 * Opens UIUpdatePasswordActivity the way the auth-error notification does, for a version-1 account
 * whose stored password no longer matches the server. A correct new password must be accepted,
 * stored and followed by a sync start. A wrong one must keep the old password and show the retry
 * dialog. setUp posts the auth-error notification before opening the activity, and the first test
 * expects none to remain once the activity is open.
 */
package com.sollato.tablet.firefoxsync;

import static com.sollato.tablet.firefoxsync.SyncTestSupport.app;
import static com.sollato.tablet.firefoxsync.SyncTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.sollato.tablet.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.SyncServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class UIUpdatePasswordActivityTest {
    private SyncServer server;
    private UIUpdatePasswordActivity activity;

    @Before
    public void setUp() throws Exception {
        server = SyncTestSupport.startServer();
        // A sync-key account whose password has since been changed on the server.
        SyncPreferences prefs = SyncPreferences.getInstance();
        prefs.setVersion(1);
        prefs.setAccountName(server.email);
        prefs.setAccountPassword("old password");
        prefs.setAccountKey(server.syncKey.replace("-", ""));
        // Posts the notification the screen is reached from. newPasswordIsCheckedStoredAndSynced
        // then expects zero notifications with the activity open.
        new SyncNotifier(app()).showAuthErrorNotification();
        // As the notification opens it.
        Intent intent = new Intent(app(), UIUpdatePasswordActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity = Robolectric.buildActivity(UIUpdatePasswordActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Types the new password and presses the update button, which checks it with the server.
     */
    private void submit(String password) {
        ((EditText) activity.findViewById(R.id.upgrade_new_password)).setText(password);
        activity.findViewById(R.id.upgrade_button).performClick();
    }

    @Test
    public void newPasswordIsCheckedStoredAndSynced() throws Exception {
        NotificationManager nm = (NotificationManager) app().getSystemService(
                Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());

        submit(server.password);
        // The check completes asynchronously, so the looper is pumped until the activity finishes.
        waitFor("update", () -> activity.isFinishing());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("updatepass_result", false));
        // Only a password the server accepted replaces the stored one.
        assertEquals(server.password, SyncPreferences.getInstance().getAccountPassword());
        // After a successful update the activity starts a service with the SYNC action.
        assertEquals("com.sollato.tablet.firefoxsync.action.SYNC",
                shadowOf(activity).getNextStartedService().getAction());
    }

    @Test
    public void wrongPasswordKeepsTheOldOneAndOffersToRetry() throws Exception {
        submit("still wrong");
        // A rejected password shows the retry dialog instead of finishing.
        waitFor("retry dialog", () -> activity.progressDialog.isDialogShowing());
        assertFalse(activity.isFinishing());
        // The stored password stays as it was when the server rejects the new one.
        assertEquals("old password", SyncPreferences.getInstance().getAccountPassword());
    }
}
