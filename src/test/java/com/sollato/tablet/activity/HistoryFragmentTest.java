/*
 * Tests the history page with four visits, one for each date range, written before every test.
 * Each visit is added through BrowserDb, and its date column is then overwritten so it falls in
 * the chosen DateSorter range. The tests then tap, long-press and confirm dialogs through
 * ComboScreen. They check the list rows, the result intent and the history rows left in the
 * provider.
 */
package com.sollato.tablet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.ClipboardManager;
import android.webkit.DateSorter;
import android.widget.CheckBox;
import android.widget.ListView;

import com.sollato.tablet.R;
import com.sollato.tablet.browser.BrowserDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The history page over visits made today, yesterday, this week and long ago.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class HistoryFragmentTest {
    /**
     * Built from the same application as the page, so its labels and boundaries should match the
     * ones the page groups by.
     */
    private DateSorter sorter;
    private ComboScreen s;
    private ListView list;

    @Before
    public void visitPagesAndOpenHistory() {
        ComboScreen.firstRun();
        sorter = new DateSorter(RuntimeEnvironment.getApplication());
        visit("http://today.example/", "Today page", System.currentTimeMillis());
        // getBoundary(1) is the lower edge of yesterday's range; one minute (60000 ms) past it
        // puts the visit in that range.
        visit("http://yesterday.example/", "Yesterday page", sorter.getBoundary(1) + 60000);
        // One minute past boundary 2 puts this visit in range 2.
        visit("http://week.example/", "Week page", sorter.getBoundary(2) + 60000);
        // One day (86400000 ms) before boundary 3 is older than range 3, so this visit lands in
        // range 4. Range 3 stays empty and gets no folder.
        visit("http://old.example/", "Old page", sorter.getBoundary(3) - 86400000L);
        s = ComboScreen.open(1);
        list = s.list(R.id.history_animator);
    }

    private static void visit(String url, String title, long date) {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        // The row is added first; its date is then set by URL, so the URL must be unique among the
        // visits.
        BrowserDb.addHistoryEntryWithTitle(null, cr, new ContentValues(), true, url, title);
        ContentValues when = new ContentValues();
        when.put("date", date);
        // Overwrites the date of every row with this URL.
        cr.update(BrowserDb.bookmarksUri, when, "url = ?", new String[] {url});
    }

    /**
     * Counts history rows only (bookmark = 0). where is joined into the SQL as it is, so callers
     * pass literal conditions with quoted values.
     */
    private int historyRows(String where) {
        Cursor c = s.activity.getContentResolver().query(BrowserDb.bookmarksUri, null,
                "bookmark = 0 AND " + where, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void todaysVisitsComeFirstThenOneFolderPerOlderRangeAndAVisitOpens() {
        // The visit from today is listed on its own, and each older range with a visit becomes a
        // folder named by its DateSorter label: 1, 2 and 4, with no 3.
        assertEquals(Arrays.asList("Today page", sorter.getLabel(1), sorter.getLabel(2),
                sorter.getLabel(4)), ComboScreen.rows(list));
        s.tap(list, sorter.getLabel(2));
        // Opening range 2's folder lists only the visit dated inside it.
        assertEquals(Arrays.asList("Week page"), ComboScreen.rows(list));
        // back leaves the folder before the visit row is tapped.
        s.back();
        s.tap(list, "Today page");

        // A tapped visit becomes the result: the URL as action and new_window false.
        // history_cleared is read with a default of true, so false here means the extra was set.
        Intent result = shadowOf(s.activity).getResultIntent();
        assertEquals("http://today.example/", result.getAction());
        assertFalse(result.getBooleanExtra("new_window", false));
        assertFalse(result.getBooleanExtra("history_cleared", true));
    }

    @Test
    public void longPressMenuOpensInANewWindowCopiesAndHandsTheUrlOn() {
        // Each long press chooses one context menu item by its id on the row with this title.
        s.longPress(list, "Today page", R.id.context_menu_copy_link_id);
        ClipboardManager clip = (ClipboardManager) s.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://today.example/", clip.getText().toString());

        s.longPress(list, "Today page", R.id.context_menu_add_speeddial_id);
        // Adding to speed dial starts an activity that carries the URL as sd_url.
        assertEquals("http://today.example/", shadowOf(s.activity).getNextStartedActivity().getStringExtra("sd_url"));
        s.longPress(list, "Today page", R.id.context_menu_set_homepage_id);
        assertEquals("http://today.example/", shadowOf(s.activity).getNextStartedActivity().getStringExtra("url"));
        s.longPress(list, "Today page", R.id.context_menu_share);
        Intent share = shadowOf(s.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());

        // This comes last because it sets the result intent, now with new_window true.
        s.longPress(list, "Today page", R.id.context_menu_open_new_window_id);
        Intent result = shadowOf(s.activity).getResultIntent();
        assertEquals("http://today.example/", result.getAction());
        assertTrue(result.getBooleanExtra("new_window", false));
    }

    @Test
    public void aVisitIsSavedAsABookmarkAndRemovedAgain() {
        // The first confirm of this item adds a bookmark row (bookmark = 1) for the visited URL.
        s.longPress(list, "Today page", R.id.context_menu_edit_history_item_id);
        s.clickInDialog(R.id.positive_btn);
        Cursor c = s.activity.getContentResolver().query(BrowserDb.bookmarksUri, null,
                "bookmark = 1 AND url = ?", new String[] {"http://today.example/"}, null);
        assertEquals(1, c.getCount());
        c.close();
        // getView builds row 0, the visit from today, anew, so the star shows the stored state.
        CheckBox star = (CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.star_btn);
        assertTrue(star.isChecked());

        // Confirming the same item a second time removes the bookmark again, and the star clears.
        s.longPress(list, "Today page", R.id.context_menu_edit_history_item_id);
        s.clickInDialog(R.id.positive_btn);
        star = (CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.star_btn);
        assertFalse(star.isChecked());
    }

    @Test
    public void oneUrlADateRangeAndAllHistoryAreDeleted() {
        // On a visit, this item removes that URL's history rows at once, with no dialog.
        s.longPress(list, "Today page", R.id.context_menu_open_in_browser_id);
        assertEquals(0, historyRows("url = 'http://today.example/'"));
        assertFalse(ComboScreen.rows(list).contains("Today page"));

        // On a range folder the same item asks first, with a dialog whose button reads Clear, and
        // then deletes the visits in that range.
        s.longPress(list, sorter.getLabel(2), R.id.context_menu_open_in_browser_id);
        assertEquals("Clear", ((android.widget.TextView) ComboScreen.dialog().findViewById(R.id.positive_btn)).getText().toString());
        s.clickInDialog(R.id.positive_btn);
        assertEquals(0, historyRows("url = 'http://week.example/'"));
        // Only the folders for ranges 1 and 4 are left.
        assertEquals(Arrays.asList(sorter.getLabel(1), sorter.getLabel(4)), ComboScreen.rows(list));

        // This button, once confirmed, deletes every history row. date > 0 counts them all.
        s.click(R.id.history_new_folder_v);
        s.clickInDialog(R.id.positive_btn);
        assertEquals(0, historyRows("date > 0"));
        assertEquals(0, list.getCount());

        s.back();
        // Leaving after the page was emptied reports history_cleared true to the caller.
        assertTrue(shadowOf(s.activity).getResultIntent().getBooleanExtra("history_cleared", false));
    }
}
