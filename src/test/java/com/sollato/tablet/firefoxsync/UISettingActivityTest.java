/*
 * Checks UISettingActivity. It shows the account email for a version-1 account stored by name and
 * for a version-2 account stored as state JSON. It also flips auto-sync with its toggle and logs
 * out only after a confirmation dialog. Each test resets the settings singleton first, so values
 * set here start from clean settings.
 */
package com.sollato.tablet.firefoxsync;

import static com.sollato.tablet.firefoxsync.SyncTestSupport.app;
import static com.sollato.tablet.firefoxsync.SyncTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.sollato.tablet.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class UISettingActivityTest {

    /**
     * Opens the settings screen with a plain explicit intent and runs it to resumed.
     */
    private UISettingActivity open() {
        // As the cloud center opens it (request 11).
        return Robolectric.buildActivity(UISettingActivity.class,
                new Intent(app(), UISettingActivity.class)).setup().get();
    }

    @Test
    public void showsAccountTogglesAutoSyncAndLogsOut() throws Exception {
        SyncTestSupport.initSettings();
        SyncPreferences prefs = SyncPreferences.getInstance();
        prefs.setAccountName("someone@example.com");
        UISettingActivity activity = open();
        assertEquals("someone@example.com",
                ((TextView) activity.findViewById(R.id.setting_account_email)).getText().toString());

        // Each click flips isAutoSync. waitFor pumps the looper until the preference reflects the
        // change.
        activity.findViewById(R.id.sync_auto_toggle).performClick();
        waitFor("auto-sync off", () -> !prefs.isAutoSync());
        activity.findViewById(R.id.sync_auto_toggle).performClick();
        waitFor("auto-sync on", () -> prefs.isAutoSync());

        // Logout first shows a confirmation dialog, whose positive button carries out the logout.
        activity.findViewById(R.id.logout_button).performClick();
        waitFor("logout confirmation", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.positive_btn).performClick();
        // Confirming finishes the activity with logout_result true in its result intent.
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("logout_result", false));
    }

    @Test
    public void showsTheEmailOfAnAccountServiceAccount() throws Exception {
        SyncTestSupport.initSettings();
        // For a version-2 account the email shown is read from the stored account state JSON; no
        // account name is set here.
        SyncPreferences.getInstance().setVersion(2);
        SyncPreferences.getInstance().setAccountState(
                new JSONObject().put("email", "fx@example.com").toString());
        assertEquals("fx@example.com", ((TextView) open().findViewById(
                R.id.setting_account_email)).getText().toString());
    }
}
