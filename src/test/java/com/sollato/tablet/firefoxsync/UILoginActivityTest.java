/*
 * Drives UILoginActivity's sign-in routes against a SyncServer whose address startServer has
 * written into the sync settings. The routes are email, password and sync key (stored as version
 * 1), account email and password (version 2), and pairing with a code the screen shows and the
 * server's desktop side confirms. A wrong-password retry is also covered. Each test gets a fresh
 * server and a freshly set-up activity, and tearDown stops both. Every successful route ends in
 * assertSignedIn, which requires the activity to finish with login_result true and to start a
 * service with the SYNC action.
 */
package com.sollato.tablet.firefoxsync;

import static com.sollato.tablet.firefoxsync.SyncTestSupport.app;
import static com.sollato.tablet.firefoxsync.SyncTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.sollato.tablet.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.SyncServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class UILoginActivityTest {
    private SyncServer server;
    /**
     * Kept so tearDown can take the activity through pause and destroy.
     */
    private ActivityController<UILoginActivity> controller;
    private UILoginActivity activity;

    @Before
    public void setUp() throws Exception {
        server = SyncTestSupport.startServer();
        // As the cloud center opens it (request 10).
        controller = Robolectric.buildActivity(UILoginActivity.class,
                new Intent(app(), UILoginActivity.class)).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().destroy();
        server.stop();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The chooser link, then the recover button, leads to the page with the three recover_code
     * fields.
     */
    private void openSyncKeyPage() {
        activity.findViewById(R.id.switch_to_chooser_link).performClick();
        activity.findViewById(R.id.recover_button).performClick();
    }

    /**
     * Sign-in finishes asynchronously, so this pumps the looper until the activity is finishing
     * before reading its result.
     */
    private void assertSignedIn() throws Exception {
        waitFor("sign-in", () -> activity.isFinishing());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("login_result", false));
        Intent sync = shadowOf(activity).getNextStartedService();
        assertEquals("com.sollato.tablet.firefoxsync.action.SYNC", sync.getAction());
    }

    @Test
    public void signsInWithEmailPasswordAndSyncKey() throws Exception {
        openSyncKeyPage();
        type(R.id.recover_code_part1, server.email);
        type(R.id.recover_code_part2, server.password);
        // The key is typed with its dashes, and the assertion below expects it stored without
        // them.
        type(R.id.recover_code_part3, server.syncKey);
        activity.findViewById(R.id.sign_in_button).performClick();

        assertSignedIn();
        SyncPreferences prefs = SyncPreferences.getInstance();
        assertEquals(1, prefs.getVersion());
        assertEquals(server.email, prefs.getAccountName());
        assertEquals(server.syncKey.replace("-", ""), prefs.getAccountKey());
        // isAccountMissing is false once credentials are stored; the wrong-password test expects
        // it true.
        assertFalse(prefs.isAccountMissing());
    }

    @Test
    public void signsInWithAccountPassword() throws Exception {
        type(R.id.account_email, server.email);
        type(R.id.account_password, server.password);
        activity.findViewById(R.id.account_sign_in_button).performClick();

        assertSignedIn();
        // The account-password route stores version 2, and its state is "engaged" before any sync
        // has run.
        assertEquals(2, SyncPreferences.getInstance().getVersion());
        assertEquals("engaged", SyncPreferences.getInstance().getAccountStateLabel());
    }

    @Test
    public void pairsWithTheCodeTypedIntoTheDesktop() throws Exception {
        // The chooser page shows the pairing code split across three fields. The wait requires
        // four characters in part1 that are not the "..." placeholder shown before the code is
        // ready.
        activity.findViewById(R.id.switch_to_chooser_link).performClick();
        TextView part1 = (TextView) activity.findViewById(R.id.recover_key_part1);
        waitFor("pairing code", () -> part1.getText().length() == 4
                && !"...".contentEquals(part1.getText()));
        String code = part1.getText().toString()
                + ((TextView) activity.findViewById(R.id.recover_key_part2)).getText()
                + ((TextView) activity.findViewById(R.id.recover_key_part3)).getText();
        // The three parts are joined without separators. Once the server pairs that code, the
        // activity completes sign-in on its own.
        server.pairDesktop(code);

        assertSignedIn();
        assertEquals(server.email, SyncPreferences.getInstance().getAccountName());
        assertEquals(1, SyncPreferences.getInstance().getVersion());
    }

    @Test
    public void wrongPasswordStoresNothingAndTryAgainSignsIn() throws Exception {
        type(R.id.account_email, server.email);
        type(R.id.account_password, "wrong");
        activity.findViewById(R.id.account_sign_in_button).performClick();

        // A rejected password shows a retry dialog instead of finishing the activity.
        waitFor("retry dialog", () -> activity.getProgressDialog().isDialogShowing());
        assertFalse(activity.isFinishing());
        // Nothing was stored, so the account still counts as missing.
        assertTrue(SyncPreferences.getInstance().isAccountMissing());

        // The corrected password goes into the same field before the dialog's positive button
        // retries.
        type(R.id.account_password, server.password);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        assertSignedIn();
    }
}
