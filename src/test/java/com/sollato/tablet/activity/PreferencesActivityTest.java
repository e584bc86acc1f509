/*
 * Tests the settings screen by tapping rows found by their string resources and checking two
 * things: what BrowserSettings reads back, and the result the screen finishes with. The setup
 * clears the BrowserSettings singleton, makes AsyncTask work run at once on the calling thread,
 * and marks external storage as mounted. open keeps the activity in screen, and finishedWith
 * checks that it is finishing with a given code and returns its result intent for the extras.
 */
package com.sollato.tablet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sollato.tablet.R;
import com.sollato.tablet.browser.BrowserDb;
import com.sollato.tablet.browser.BrowserSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * The settings screen as MainController opens it (REQUEST_PREFERENCES) and as the bookmark and
 * history pages open it for one setting: what is changed is stored, read back by BrowserSettings
 * and reported in the result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land", shadows = Ui.PlatformViewAnimator.class)
public class PreferencesActivityTest {
    /**
     * Set by open. A test may call open again, and this then points to the newest screen.
     */
    private Activity screen;

    @Before
    public void freshSettingsMountedCardAndDirectTasks() {
        // BrowserSettings keeps the preferences of the first test's application otherwise.
        ReflectionHelpers.setStaticField(BrowserSettings.class, "instance", null);
        // With Runnable::run, AsyncTask work ends before the next line, so the stored values can
        // be checked straight after a tap.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The screen is shown external storage as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private View open(Intent intent) {
        screen = Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get();
        Ui.idle(100);
        return screen.getWindow().getDecorView();
    }

    /**
     * Texts come from resources, so the taps match whatever strings the screen shows.
     */
    private String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Asserts the screen is finishing with the given code, and returns the result intent for its
     * extras.
     */
    private Intent finishedWith(int resultCode) {
        assertTrue(screen.isFinishing());
        assertEquals(resultCode, Shadows.shadowOf(screen).getResultCode());
        return Shadows.shadowOf(screen).getResultIntent();
    }

    @Test
    public void switchRowTappedIsStoredAndReadBack() {
        View root = open(new Intent());
        Ui.tapText(root, text(R.string.browser_settings));
        // One tap on a switch row flips it and stores it at once.
        Ui.tapText(root, text(R.string.settings_label_keep_screen_on));

        assertTrue(BrowserSettings.getInstance().isKeepScreenOn());
        // From a sub list it takes two Done taps to finish the screen.
        Ui.tapText(root, text(R.string.done));
        Ui.tapText(root, text(R.string.done));
        // need_refresh is read with a default of true, so false here means it was set to false;
        // this switch asks for no reload.
        assertFalse(finishedWith(Activity.RESULT_OK).getBooleanExtra("need_refresh", true));
    }

    @Test
    public void autofitSwitchInItsSubListAlsoLocksTheReflowSwitch() {
        View root = open(new Intent());
        Ui.tapText(root, text(R.string.pref_lab_title));
        Ui.tapText(root, text(R.string.advanced_header));
        Ui.tapText(root, text(R.string.autofit_pages_title));
        // With autofit switched off, the reflow tap turns reflow on.
        Ui.tapText(root, text(R.string.auto_reflow_title));

        assertFalse(BrowserSettings.getInstance().isAutofitPages());
        assertTrue(BrowserSettings.getInstance().isAutoReflow());
    }

    @Test
    public void listChoiceIsStoredShownAndAsksForARefresh() {
        View root = open(new Intent());
        Ui.tapText(root, text(R.string.pref_content_title));
        Ui.tapText(root, text(R.string.user_agent_title));
        Ui.tapText(root, "Desktop");

        // Desktop is stored as the value 1.
        assertEquals(1, BrowserSettings.getInstance().getUserAgent());
        assertTrue(Ui.texts(root).contains("Desktop"));
        Ui.tapText(root, text(R.string.done));
        Ui.tapText(root, text(R.string.done));
        // A new user agent asks the caller to refresh.
        assertTrue(finishedWith(Activity.RESULT_OK).getBooleanExtra("need_refresh", false));
    }

    @Test
    public void keyExtraShowsOnlyThatSettingAndBackCancels() {
        // With a key extra only that setting is shown, and a choice finishes the screen at once.
        // Portrait is stored as 2.
        View root = open(new Intent().putExtra("key", "orientation"));
        Ui.tapText(root, "Portrait");
        finishedWith(Activity.RESULT_OK);
        assertEquals(2, BrowserSettings.getInstance().getOrientation());

        root = open(new Intent().putExtra("key", "user_agent"));
        assertTrue(Ui.texts(root).contains("Desktop"));
        // Back with a key extra finishes with RESULT_CANCELED and leaves the stored value at its
        // default of 0.
        screen.onBackPressed();
        finishedWith(Activity.RESULT_CANCELED);
        assertEquals(0, BrowserSettings.getInstance().getUserAgent());

        // The bookmark and history pages' "set as home page": the page in the custom field.
        root = open(new Intent().putExtra("key", "homepage").putExtra("url", "http://page.example/"));
        // The url extra fills the custom field, and OK stores it as the home page.
        assertEquals("http://page.example/",
                ((EditText) screen.findViewById(R.id.search_text)).getText().toString());
        Ui.tapText(root, text(R.string.label_ok));
        finishedWith(Activity.RESULT_OK);
        assertEquals("http://page.example/", BrowserSettings.getInstance().getHomepage());
    }

    @Test
    public void clearingHistoryEmptiesItAndReportsIt() {
        // Adds one history row so the clear has something to remove.
        BrowserDb.updateVisitedHistory(null, RuntimeEnvironment.getApplication().getContentResolver(),
                "http://example.org/", true);
        assertEquals(1, historyCount());
        View root = open(new Intent());
        Ui.tapText(root, text(R.string.pref_privacy_title));
        Ui.tapText(root, text(R.string.settings_clear_data));
        Ui.tapText(root, text(R.string.label_ok));

        assertEquals(0, historyCount());
        Ui.tapText(root, text(R.string.done));
        Ui.tapText(root, text(R.string.done));
        // The result tells the caller that history was cleared.
        assertTrue(finishedWith(Activity.RESULT_OK).getBooleanExtra("history_cleared", false));
    }

    private static int historyCount() {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                BrowserDb.bookmarksUri, null, "bookmark = 0", null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    @Test
    public void resetToDefaultsAfterConfirmingRestoresSettingsAndReportsIt() {
        // A value other than the default is stored first, so the reset has something to undo.
        BrowserSettings.getInstance().setUserAgent(RuntimeEnvironment.getApplication(), 1);
        View root = open(new Intent());
        Ui.tapText(root, text(R.string.pref_extras_reset_default));
        assertEquals(text(R.string.reset_default_preferences_dialog_title),
                ((TextView) Ui.dialog().findViewById(R.id.dialog_title)).getText().toString());
        // The dialog's background must be a BitmapDrawable.
        assertTrue(Ui.dialog().getBackground() instanceof BitmapDrawable);
        Ui.tapText(Ui.dialog(), text(R.string.clear_confirm));

        // Confirming finishes the screen at once with reset_to_default and puts the user agent
        // back to 0.
        assertTrue(finishedWith(Activity.RESULT_OK).getBooleanExtra("reset_to_default", false));
        assertEquals(0, BrowserSettings.getInstance().getUserAgent());
    }

    @Test
    public void downloadFolderPickedIsStoredOnDone() {
        View root = open(new Intent());
        // The folder is made inside the current download folder before the picker opens, so the
        // picker can list it.
        File picked = new File(BrowserSettings.getInstance().getDownloadDir(), "Saved");
        assertTrue(picked.mkdirs());
        Ui.tapText(root, text(R.string.browser_settings));
        Ui.tapText(root, text(R.string.download_dir_title));
        ((View) screen.findViewById(R.id.download_folder).getParent()).performClick();
        // A longer idle than for the other taps, before the picker dialog is used.
        Ui.idle(500);
        Ui.tapText(Ui.dialog(), "Saved");
        // The dialog button with this text takes the folder chosen.
        Ui.tapText(Ui.dialog(), text(R.string.file_picker_calculating_dir_size));
        Ui.tapText(root, text(R.string.done));

        // The folder is stored only once Done is tapped.
        assertEquals(picked.getPath(), BrowserSettings.getInstance().getDownloadDir());
    }

    @Test
    public void customHomepageTypedIsStoredAndReadBack() {
        View root = open(new Intent());
        Ui.tapText(root, text(R.string.browser_settings));
        Ui.tapText(root, text(R.string.homepage_title));
        // This button switches to a custom home page and shows the text field.
        screen.findViewById(R.id.custom_search_btn).performClick();
        ((EditText) screen.findViewById(R.id.search_text)).setText("example.org");
        Ui.tapText(root, text(R.string.label_ok));

        assertFalse(BrowserSettings.getInstance().isUseDefaultHomepage());
        assertEquals("http://example.org/", BrowserSettings.getInstance().getHomepage());
    }
}
