/*
 * Tests the offline pages page over two saved pages, created at 1000 and 2000. The setup keeps the
 * older page's row id to compare with what a tap hands back. It then covers ordering, choosing a
 * page, and deleting one page or all of them.
 */
package com.sollato.tablet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.view.View;
import android.widget.ListView;

import com.sollato.tablet.R;
import com.sollato.tablet.bookmark.OfflineBookmark;
import com.sollato.tablet.browser.BrowserDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The offline pages page over two saved pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class OfflinePageFragmentTest {
    private long older;
    private ComboScreen s;
    private ListView list;

    @Before
    public void savePagesAndOpenThem() {
        ComboScreen.firstRun();
        // The row id given back by addOfflineRead is kept to match the tapped page's
        // OfflineBookmark.
        older = save("Older page", "http://older.example/", 1000L);
        save("Newer page", "http://newer.example/", 2000L);
        s = ComboScreen.open(2);
        list = s.list(R.id.offline_pages);
    }

    private static long save(String title, String url, long created) {
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("url", url);
        v.put("date_created", created);
        return BrowserDb.addOfflineRead(RuntimeEnvironment.getApplication().getContentResolver(), v);
    }

    @Test
    public void pagesAreListedNewestFirstAndOneOpens() {
        assertEquals(2, list.getCount());
        // Newest first, ordered by date_created: 2000 before 1000. startsWith allows more text
        // after the title in the row.
        assertTrue(ComboScreen.rows(list).get(0).startsWith("Newer page"));
        s.tap(list, "Older page");
        // The chosen page comes back as a serialized OfflineBookmark under snapshot_id.
        OfflineBookmark chosen = (OfflineBookmark) shadowOf(s.activity).getResultIntent()
                .getSerializableExtra("snapshot_id");
        assertEquals(older, chosen.rowId);
        assertEquals("http://older.example/", chosen.url);
    }

    @Test
    public void onePageIsDeletedFromItsMenuAndTheRestFromTheBar() {
        // This menu item deletes only the page it was opened on.
        s.longPress(list, "Older page", R.id.ctx_height_delete_menu_id);
        assertEquals(1, list.getCount());
        assertTrue(ComboScreen.rows(list).get(0).startsWith("Newer page"));

        // The bar button deletes every saved page once the dialog is confirmed. With none left,
        // the empty view shows and the button is disabled.
        s.click(R.id.ct_menu);
        s.clickInDialog(R.id.positive_btn);
        assertEquals(0, BrowserDb.getOfflineReadCount(s.activity.getContentResolver()));
        assertEquals(View.VISIBLE, s.activity.findViewById(R.id.empty).getVisibility());
        assertFalse(s.activity.findViewById(R.id.ct_menu).isEnabled());
    }
}
