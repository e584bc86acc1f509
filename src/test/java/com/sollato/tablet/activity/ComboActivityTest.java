/*
 * Drives the combo screen through ComboScreen helpers after ComboScreen.firstRun() is called
 * before each test. One test switches the three tabs and checks the title and a view from each
 * page. Another takes the intent that a real BrowserActivity starts for a result, opens the screen
 * with it, and hands the result back so the browser loads the chosen URL. The last opens the add
 * form through openInsert and checks trimming, the empty-name refusal, and the stored bookmark and
 * speed-dial rows.
 */
package com.sollato.tablet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sollato.tablet.BrowserActivity;
import com.sollato.tablet.R;
import com.sollato.tablet.browser.BrowserDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * The combo screen as the browser opens it: bookmarks, history and offline pages as three pages,
 * the add-bookmark form for ACTION_INSERT, and the chosen entry handed back to the browser.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ComboActivityTest {

    @Before
    public void firstRun() {
        ComboScreen.firstRun();
    }

    @Test
    public void tabsSwitchBetweenBookmarksHistoryAndOfflinePages() {
        ComboScreen s = ComboScreen.open(0);
        TextView title = (TextView) s.activity.findViewById(R.id.title_view);
        assertEquals("Bookmarks", title.getText().toString());
        assertTrue(ComboScreen.texts(s.activity.findViewById(R.id.content_container)).contains("Cloud Center"));
        // A height above 0 shows that the bottom bar was laid out, not just inflated.
        assertTrue(s.activity.findViewById(R.id.bookmark_bottom_bottombar).getHeight() > 0);

        s.click(R.id.menu_bar_tab_two);
        // The second tab moves the pager to index 1 and the title follows.
        assertEquals(1, s.activity.pager.getCurrentItem());
        assertEquals("History", title.getText().toString());
        assertNotNull(s.activity.findViewById(R.id.history_new_folder_v));

        s.click(R.id.menu_bar_tab_three);
        assertEquals("Offline pages", title.getText().toString());
        assertNotNull(s.activity.findViewById(R.id.ct_menu));
    }

    @Test
    public void bookmarkChosenInTheComboScreenOpensInTheBrowsersTab() {
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        browser.getController().showBookmarks(false);
        // showBookmarks(false) must start ComboActivity for a result. That exact intent opens the
        // screen, so the test covers what the browser actually sends.
        ShadowActivity.IntentForResult started = shadowOf(browser).getNextStartedActivityForResult();
        assertEquals(ComboActivity.class.getName(), started.intent.getComponent().getClassName());

        ComboScreen s = ComboScreen.open(started.intent);
        ListView list = s.list(R.id.bookmarks_body);
        s.tap(list, "Bookmarks");
        s.tap(list, "Wikipedia");

        assertTrue(s.activity.isFinishing());
        Intent result = shadowOf(s.activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(s.activity).getResultCode());
        assertEquals("https://www.wikipedia.org/", result.getAction());
        // The result is delivered with the original request intent, and the looper is idled so the
        // browser acts on it before its WebView is checked.
        shadowOf(browser).receiveResult(started.intent, Activity.RESULT_OK, result);
        ShadowLooper.idleMainLooper();
        assertEquals("https://www.wikipedia.org/", shadowOf(
                browser.getController().getCurrentWebView()).getLastLoadedUrl());
    }

    @Test
    public void insertActionOpensTheAddFormWhichRefusesAnEmptyNameAndSavesAlsoAsSpeedDial() {
        // The padded name shows the form trims it: "  Example  " appears as "Example".
        ComboScreen s = ComboScreen.openInsert("  Example  ", "http://example.org/");
        EditText name = (EditText) s.activity.findViewById(R.id.bookmark_edit_name_input);
        EditText url = (EditText) s.activity.findViewById(R.id.bookmark_edit_url_input);
        assertEquals("Example", name.getText().toString());
        assertEquals("http://example.org/", url.getText().toString());

        // A name of only a space counts as empty, so saving sets an error and the activity stays
        // open.
        name.setText(" ");
        s.click(R.id.bookmark_top_bottombar_btn_r);
        assertNotNull(name.getError());
        assertFalse(s.activity.isFinishing());

        name.setText("Example page");
        // The action row turns on saving as a speed dial too. The result then carries the new
        // speed-dial id under update_speedial_thumbnail, read with -1 as the default.
        s.click(R.id.bookmark_edit_action_row);
        s.click(R.id.bookmark_top_bottombar_btn_r);
        assertTrue(s.activity.isFinishing());
        long speedial = shadowOf(s.activity).getResultIntent().getLongExtra("update_speedial_thumbnail", -1);
        Cursor sd = BrowserDb.querySpeedial(s.activity.getContentResolver(), speedial);
        assertTrue(sd.moveToFirst());
        sd.close();
        // The bookmark is found by its url among rows with bookmark = 1. Its stored title and a
        // folder value of 0 are then checked.
        Cursor c = s.activity.getContentResolver().query(BrowserDb.bookmarksUri,
                new String[] {"title", "folder"}, "bookmark = 1 AND url = ?",
                new String[] {"http://example.org/"}, null);
        assertTrue(c.moveToFirst());
        assertEquals("Example page", c.getString(0));
        assertEquals(0, c.getLong(1));
        c.close();
    }
}
