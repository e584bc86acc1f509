/*
 * Tests the bookmarks page of the combo screen through ComboScreen helpers, reading list rows back
 * to check each result. Before each test, ComboScreen.firstRun() is called, the screen opens at
 * page 0 and the Bookmarks folder is entered, so every test starts inside it with the six seeded
 * entries. After each test, the activity is taken through pause, stop and destroy, and the sync
 * account and owned products are reset. That reset matters because this state lives outside the
 * activity and the synced test changes it.
 */
package com.sollato.tablet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.android.vending.billing.TestStore;
import com.sollato.tablet.R;
import com.sollato.tablet.browser.Browser;
import com.sollato.tablet.firefoxsync.BookmarkContract;
import com.sollato.tablet.firefoxsync.SyncPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The bookmarks page: folders, the new-folder dialog, edit, select and sort modes, the edit form
 * with its folder picker, and the long-press menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class BookmarksFragmentTest {
    private ComboScreen s;
    /**
     * Looked up once per opened screen and reused while navigating within it. The synced test
     * opens a new screen and so looks the list up again.
     */
    private ListView list;

    @Before
    public void openLocalBookmarks() {
        ComboScreen.firstRun();
        s = ComboScreen.open(0);
        list = s.list(R.id.bookmarks_body);
        s.tap(list, "Bookmarks");
    }

    @After
    public void closeAndForgetTheAccountAndPurchase() {
        s.controller.pause().stop().destroy();
        SyncPreferences.getInstance().clearAll();
        TestStore.setOwnedSkus();
    }

    @Test
    public void defaultBookmarksAreSeededAndTheHeaderLeadsUpToTheRootList() {
        // The seeded order is Google, Wikipedia, YouTube, Facebook, Twitter, Ask.com. The back
        // button then leads up to a root with just the local and Firefox entries.
        assertEquals(Arrays.asList("Google", "Wikipedia", "YouTube", "Facebook", "Twitter", "Ask.com"),
                ComboScreen.rows(list));
        assertEquals(View.VISIBLE, s.activity.findViewById(R.id.back_button).getVisibility());
        s.click(R.id.back_button);
        assertEquals(Arrays.asList("Bookmarks", "Firefox bookmarks"), ComboScreen.rows(list));

        s.tap(list, "Bookmarks");
        s.back();
        // Without a sync account back leaves the page rather than showing the root list.
        assertTrue(s.activity.isFinishing());
    }

    @Test
    public void syncedBookmarksNeedTheProductThenBrowseLikeLocalOnes() {
        s.click(R.id.back_button);
        s.tap(list, "Firefox bookmarks");
        // Without the firefox_sync product, tapping the Firefox root shows a dialog naming Firefox
        // Sync instead of opening the folder.
        assertTrue(ComboScreen.texts(ComboScreen.inDialog(View.class)).contains("Firefox Sync"));
        // This screen is closed before the product, account and synced rows are set up. The next
        // screen is opened only after all three are in place.
        s.controller.pause().stop().destroy();

        TestStore.setOwnedSkus("firefox_sync");
        SyncPreferences account = SyncPreferences.getInstance();
        account.setAccountName("reader@example.org");
        account.setAccountPassword("secret");
        account.setAccountKey("key");
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        // The row with guid mobile is inserted first because its generated id, parsed from the
        // returned URI, becomes the parent of the page row.
        long mobile = ContentUris.parseId(cr.insert(BookmarkContract.BOOKMARKS_URI,
                syncRow("mobile", 0, null, null, 0)));
        cr.insert(BookmarkContract.BOOKMARKS_URI, syncRow("b1", mobile, "Synced page", "http://synced.example/", 1));
        s = ComboScreen.open(0);
        // Calls settle up to 20 times until Browser.isProductOwned reports the product. The loop
        // itself never fails; if ownership never arrives, the tap below does.
        for (int i = 0; i < 20 && !Browser.isProductOwned(Browser.firefoxProduct); i++) {
            s.settle();
        }
        list = s.list(R.id.bookmarks_body);
        s.tap(list, "Firefox bookmarks");
        // The row with guid mobile and a null title is listed under the name Mobile bookmarks, and
        // it is the only entry at the Firefox root.
        assertEquals(Arrays.asList("Mobile bookmarks"), ComboScreen.rows(list));
        s.tap(list, "Mobile bookmarks");
        s.tap(list, "Synced page");
        // Choosing a synced page returns its URL as the result intent's action, the same way as a
        // local bookmark.
        assertEquals("http://synced.example/", shadowOf(s.activity).getResultIntent().getAction());
    }

    /**
     * Builds a row for BookmarkContract.BOOKMARKS_URI with position always 0. Title and url may be
     * null, as they are for the folder row.
     */
    private static ContentValues syncRow(String guid, long parent, String title, String url, int type) {
        ContentValues v = new ContentValues();
        v.put("guid", guid);
        v.put("parent", parent);
        v.put("title", title);
        v.put("url", url);
        v.put("type", type);
        v.put("position", 0);
        return v;
    }

    @Test
    public void newFolderNeedsAnUnusedNameAndOpensEmpty() {
        s.click(R.id.bookmark_bottom_bottombar_btn_w1);
        Dialog dialog = ComboScreen.dialog();
        EditText name = ComboScreen.inDialog(EditText.class);
        // Confirming with an empty name sets an error on the field and leaves the dialog open.
        s.clickInDialog(R.id.positive_btn);
        assertNotNull(name.getError());
        assertTrue(dialog.isShowing());

        name.setText("News");
        s.clickInDialog(R.id.positive_btn);
        assertFalse(dialog.isShowing());
        // The new folder is listed at index 0, ahead of the six seeded bookmarks.
        assertEquals("News", ComboScreen.rows(list).get(0));

        // A second folder with a name already in use is refused in the same way.
        s.click(R.id.bookmark_bottom_bottombar_btn_w1);
        name = ComboScreen.inDialog(EditText.class);
        name.setText("News");
        s.clickInDialog(R.id.positive_btn);
        assertNotNull(name.getError());

        s.tap(list, "News");
        // An empty folder shows one placeholder row, not an empty list.
        assertEquals(Arrays.asList("No bookmarks in this folder"), ComboScreen.rows(list));
    }

    @Test
    public void editModeDragsRowsIntoANewOrderAndTapEditsARow() {
        s.click(R.id.bookmark_bottom_bottombar_btn_w2);
        // Dragging row 0 to position 2 turns Google, Wikipedia, YouTube into Wikipedia, YouTube,
        // Google; the later rows keep their places.
        s.drag(list, 0, 2);
        assertEquals(Arrays.asList("Wikipedia", "YouTube", "Google", "Facebook", "Twitter", "Ask.com"),
                ComboScreen.rows(list));

        // In edit mode, tapping a row opens the edit form filled from that bookmark instead of
        // returning its URL.
        s.tap(list, "Twitter");
        EditText name = (EditText) s.activity.findViewById(R.id.bookmark_edit_name_input);
        EditText url = (EditText) s.activity.findViewById(R.id.bookmark_edit_url_input);
        assertEquals("https://mobile.twitter.com/", url.getText().toString());
        name.setText("");
        // Saving with an empty name sets an error. After a valid name is entered, the same button
        // saves it and the list shows the new title.
        s.click(R.id.bookmark_top_bottombar_btn_r);
        assertNotNull(name.getError());
        name.setText("Birds");
        s.click(R.id.bookmark_top_bottombar_btn_r);
        assertTrue(ComboScreen.rows(list).contains("Birds"));
    }

    @Test
    public void folderPickerOfTheEditFormMovesABookmarkIntoAFolder() {
        // A News folder is created first so the picker has a target.
        s.click(R.id.bookmark_bottom_bottombar_btn_w1);
        ComboScreen.inDialog(EditText.class).setText("News");
        s.clickInDialog(R.id.positive_btn);
        s.click(R.id.bookmark_bottom_bottombar_btn_w2);
        s.tap(list, "YouTube");
        // The parent row opens a picker that shows folders in a list with the same bookmarks_body
        // id.
        s.click(R.id.bookmark_edit_parent_row);
        ListView picker = s.list(R.id.bookmarks_body);
        s.tap(picker, "News");
        // The first press of the right top-bar button confirms the picker choice, and the parent
        // row then reads News. The second press saves the bookmark.
        s.click(R.id.bookmark_top_bottombar_btn_r);
        assertTrue(ComboScreen.texts(s.activity.findViewById(R.id.bookmark_edit_parent_row)).contains("News"));
        s.click(R.id.bookmark_top_bottombar_btn_r);

        // The moved bookmark leaves the current folder, and News then holds it alone.
        assertFalse(ComboScreen.rows(list).contains("YouTube"));
        s.click(R.id.bookmark_top_bottombar_btn_l);
        s.tap(list, "News");
        assertEquals(Arrays.asList("YouTube"), ComboScreen.rows(list));
    }

    @Test
    public void selectModeDeletesTheChosenRowsAfterConfirming() {
        // In select mode each tap marks a row. The right top-bar button asks for confirmation, and
        // only the positive answer deletes the two marked rows.
        s.click(R.id.bookmark_bottom_bottombar_btn_w4);
        s.tap(list, "Google");
        s.tap(list, "Twitter");
        s.click(R.id.bookmark_top_bottombar_btn_r);
        s.clickInDialog(R.id.positive_btn);
        assertEquals(Arrays.asList("Wikipedia", "YouTube", "Facebook", "Ask.com"), ComboScreen.rows(list));
    }

    @Test
    public void sortOrdersTheFolderByName() {
        s.click(R.id.bookmark_bottom_bottombar_btn_w3);
        // The sort dialog offers 4 orders. Index 1 sorts by name, as the expected list shows.
        ListView orders = ComboScreen.inDialog(ListView.class);
        assertEquals(4, orders.getCount());
        // performItemClick needs a row view, so one is built from the dialog's adapter. Position
        // and id are both 1.
        orders.performItemClick(orders.getAdapter().getView(1, null, orders), 1, 1);
        s.settle();
        assertEquals(Arrays.asList("Ask.com", "Facebook", "Google", "Twitter", "Wikipedia", "YouTube"),
                ComboScreen.rows(list));
    }

    @Test
    public void longPressMenuCopiesSharesAndRemovesABookmark() {
        // Each long press picks one menu item. Copy puts the URL on the clipboard; speed dial
        // starts AddSpeedDial with sd_url; set home starts an activity with key homepage and the
        // url; remove drops the row; open returns the URL as the result action with new_window set
        // to true.
        s.longPress(list, "Google", R.id.copy_link_menu_id);
        ClipboardManager clip = (ClipboardManager) s.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://www.google.com/", clip.getText().toString());

        s.longPress(list, "YouTube", R.id.add_speeddial_menu_id);
        Intent sd = shadowOf(s.activity).getNextStartedActivity();
        assertEquals(AddSpeedDial.class.getName(), sd.getComponent().getClassName());
        assertEquals("https://m.youtube.com/", sd.getStringExtra("sd_url"));

        s.longPress(list, "YouTube", R.id.set_home_menu_id);
        Intent home = shadowOf(s.activity).getNextStartedActivity();
        assertEquals("homepage", home.getStringExtra("key"));
        assertEquals("https://m.youtube.com/", home.getStringExtra("url"));

        s.longPress(list, "Facebook", R.id.remove_menu_id);
        assertFalse(ComboScreen.rows(list).contains("Facebook"));

        s.longPress(list, "Wikipedia", R.id.open_menu_id);
        assertEquals("https://www.wikipedia.org/", shadowOf(s.activity).getResultIntent().getAction());
        assertTrue(shadowOf(s.activity).getResultIntent().getBooleanExtra("new_window", false));
    }
}
