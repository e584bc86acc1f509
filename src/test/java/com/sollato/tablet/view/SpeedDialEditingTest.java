/*
 * Drives the tablet browser's home page under Robolectric the way a finger would, checking the
 * speed dial grid's order, editing, folders and thumbnails. Each test calls start() to build
 * BrowserActivity, then uses tap, longPress, drag and tapInPopup, which either send MotionEvents
 * to the decor view or click views found in popup windows, and reads the grid back through
 * tiles(). The speed dial editor runs as a separate AddSpeedDial activity: openEditor builds it
 * from the intent the browser started, and answer hands its result back, so answer must come after
 * openEditor and after the editor finishes. The controller, activity and editor fields are
 * replaced on each start or openEditor, and the @After method tears down whichever controller is
 * current. The idle and eventually helpers advance the main looper so posted and delayed work runs
 * before each assertion.
 */
package com.sollato.tablet.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sollato.tablet.BrowserActivity;
import com.sollato.tablet.R;
import com.sollato.tablet.TabletUi;
import com.android.vending.billing.TestStore;
import com.sollato.tablet.activity.AddSpeedDial;
import com.sollato.tablet.browser.Browser;
import com.sollato.tablet.browser.BrowserDb;
import com.sollato.tablet.draggable.SpeedialItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The speed dial tiles of the home page edited as a user does: the add tile's menu, the speed
 * dial editor, long presses and drags with the finger, and the order kept over a restart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class SpeedDialEditingTest {
    /**
     * The application context used by the content resolver inserts and the BrowserDb calls that
     * run before any activity starts.
     */
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    private ActivityController<BrowserActivity> controller;
    private BrowserActivity activity;
    /**
     * Set by openEditor and read by answer, which takes the result code and intent from it; the
     * local editor variables in the tests hide this field but refer to the same activity.
     */
    private ActivityController<AddSpeedDial> editor;

    @Before
    public void freshSettings() throws Exception {
        // Reuses BrowserActivityTest's settings reset for this application before each test.
        com.sollato.tablet.BrowserActivityTest.freshSettings(app);
    }

    @After
    public void closeAndUnpay() {
        // Destroys whichever activity start() built last; a test that restarted has already
        // destroyed the earlier one itself.
        controller.pause().stop().destroy();
        // Passes no SKUs, replacing the owned set that the paid-folder test gives before the next
        // test runs.
        TestStore.setOwnedSkus();
    }

    @Test
    public void addedTilesMovedAndDeletedKeepTheirOrderAfterARestart() {
        start();
        addTile("One", "one.example");
        addTile("Two", "two.example");
        addTile("Three", "three.example");
        assertEquals(list("One", "Two", "Three", "Add"), tiles());

        // Dropping Three on One puts Three in One's place and shifts One and Two one step along.
        drag(tile("Three"), tile("One"));
        assertEquals(list("Three", "One", "Two", "Add"), tiles());

        // A plain tile's menu deletes it at once with no confirmation, unlike a folder below.
        longPress(tile("One"));
        tapInPopup(activity.getString(R.string.delete));
        assertEquals(list("Three", "Two", "Add"), tiles());

        // Destroying and rebuilding the activity shows the order comes back from storage, not from
        // views kept in memory.
        controller.pause().stop().destroy();
        start();
        assertEquals(list("Three", "Two", "Add"), tiles());
    }

    @Test
    public void theAddEditorSuggestsSourcesAndMatchingBookmarksAndFillsInTheOneTapped() {
        // Each bookmark row gets a title, an http address built from the lowercased name, and the
        // bookmark flag set to 1.
        for (String name : new String[] {"Kittens", "Puppies"}) {
            ContentValues bookmark = new ContentValues();
            bookmark.put("title", name);
            bookmark.put("url", "http://" + name.toLowerCase() + ".example/");
            bookmark.put("bookmark", 1);
            app.getContentResolver().insert(BrowserDb.bookmarksUri, bookmark);
        }
        start();
        tap(tile("Add"));
        tapInPopup(activity.getString(R.string.speedial_add_title));
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        AddSpeedDial editor = openEditor(started.intent);
        ListView suggestions = editor.findViewById(R.id.suggestList);
        // The sources not yet on the home page come first, then the bookmarks.
        assertEquals(list("Bookmarks", "boat://bookmarks", "History", "boat://history"), rows(suggestions).subList(0, 4));
        // rows() gives two texts per row, title then address, so 8 texts are four rows: the two
        // sources and the two bookmarks.
        assertEquals(8, rows(suggestions).size());

        EditText url = editor.findViewById(R.id.urlEdit);
        url.setText("kit");
        // Advancing the looper 400 ms gives the editor's filtering of the typed text time to run
        // before the list is read.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(list("Kittens", "http://kittens.example/"), rows(suggestions));
        // Clicking row 0, the only match, copies its address and title into the two fields.
        suggestions.performItemClick(null, 0, 0);
        assertEquals("http://kittens.example/", url.getText().toString());
        assertEquals("Kittens", ((EditText) editor.findViewById(R.id.titleEdit)).getText().toString());
    }

    @Test
    public void editFromATilesMenuChangesItsAddressButRefusesAnEmptyOne() {
        start();
        addTile("One", "one.example");
        longPress(tile("One"));
        tapInPopup(activity.getString(R.string.title_edit_speed_dial));
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The edit intent carries the tile's stored address and title in the sd_url and sd_title
        // extras.
        assertEquals("http://one.example/", started.intent.getStringExtra("sd_url"));
        assertEquals("One", started.intent.getStringExtra("sd_title"));
        AddSpeedDial editor = openEditor(started.intent);
        EditText url = editor.findViewById(R.id.urlEdit);
        // An address of only spaces is refused: the editor stays open and puts an error on the
        // field.
        url.setText("  ");
        clickText(editor.getWindow().getDecorView(), editor.getString(R.string.done));
        assertFalse(editor.isFinishing());
        assertEquals(editor.getString(R.string.filter_your_bookmarks_error_url), url.getError().toString());

        url.setText("uno.example");
        ((EditText) editor.findViewById(R.id.titleEdit)).setText("Uno");
        clickText(editor.getWindow().getDecorView(), editor.getString(R.string.done));
        assertTrue(editor.isFinishing());
        answer(started);
        // The result arrives through the browser's activity result path, so the grid is polled
        // until the renamed tile shows.
        eventually(() -> tiles().contains("Uno"));
        assertEquals(list("Uno", "Add"), tiles());
        tap(tile("Uno"));
        assertEquals("http://uno.example/", shadowOf(activity.getController().getCurrentWebView()).getLastLoadedUrl());
    }

    @Test
    public void unpaidTheAddFolderItemOffersTheFolderProductInTheStore() {
        start();
        tap(tile("Add"));
        tapInPopup(activity.getString(R.string.add_folder));
        // Without the folder SKU the add folder item shows the buy text in a window instead of a
        // name dialog, and no tile is added.
        assertTrue(windowTexts().contains(activity.getString(R.string.buy_folder)));
        assertEquals(list("Add"), tiles());
    }

    @Test
    public void paidFoldersTakeTilesInAndOutAndAreRenamedAndDeleted() {
        TestStore.setOwnedSkus("sd_folder");
        start();
        addTile("One", "one.example");
        // Ownership is polled because it need not be known yet when start() returns.
        eventually(() -> Browser.isProductOwned(Browser.folderProduct));
        tap(tile("Add"));
        tapInPopup(activity.getString(R.string.add_folder));
        // The first visible EditText in the newest window is the folder name field; this reference
        // is written to again for the later dialogs.
        EditText name = (EditText) inWindows(EditText.class, null);
        name.setText("");
        // An empty name keeps the dialog open with an error on the field.
        tapInPopup(activity.getString(R.string.default_dialog_yes));
        assertEquals(activity.getString(R.string.drag_speeddial_needurl), name.getError().toString());
        name.setText("Work");
        tapInPopup(activity.getString(R.string.default_dialog_yes));
        eventually(() -> tiles().contains("Work"));
        // The new folder goes after the existing tile and before the add tile.
        assertEquals(list("One", "Work", "Add"), tiles());

        // Dropping a tile on a folder moves it inside, so the grid loses one tile.
        drag(tile("One"), tile("Work"));
        eventually(() -> tiles().size() == 2);
        assertEquals(list("Work", "Add"), tiles());
        tap(tile("Work"));
        // An open folder lists its tiles in the home view's folderView, apart from the grid.
        assertTrue(home().isShowing());
        assertEquals(list("One"), names(home().folderView));

        // The folder's title opens the name editor.
        tap(home().findViewById(R.id.speedial_folder_root).findViewById(R.id.title));
        // Writing to the field found for the create dialog works only if the rename dialog shows
        // that same EditText.
        name.setText("Jobs");
        tapInPopup(activity.getString(R.string.default_dialog_yes));
        eventually(() -> tiles().contains("Jobs"));
        // A second folder may not take a name that a folder has.
        tap(tile("Add"));
        tapInPopup(activity.getString(R.string.add_folder));
        name.setText("Jobs");
        tapInPopup(activity.getString(R.string.default_dialog_yes));
        assertEquals(activity.getString(R.string.fav_folder_title_exist), name.getError().toString());
        tapInPopup(activity.getString(R.string.default_dialog_close));

        tap(tile("Jobs"));
        // Out of the folder the finger waits, and the tile goes back to the home grid.
        float[] inFolder = center(home().folderView.getChildAt(0));
        // The finger goes 500 px right and 300 px down from the folder's first tile and waits 600
        // ms there, twice a normal drag's hold, before lifting.
        drag(inFolder, new float[] {inFolder[0] + 500, inFolder[1] + 300}, 600);
        assertFalse(home().isShowing());
        eventually(() -> tiles().size() == 3);
        assertEquals(list("Jobs", "One", "Add"), tiles());

        longPress(tile("Jobs"));
        tapInPopup(activity.getString(R.string.delete));
        // Deleting a folder needs a second confirmation that a plain tile doesn't.
        tapInPopup(activity.getString(R.string.bouncer_delete));
        eventually(() -> tiles().size() == 2);
        assertEquals(list("One", "Add"), tiles());
        controller.pause().stop().destroy();
        start();
        assertEquals(list("One", "Add"), tiles());
    }

    @Test
    public void aTileDroppedOnAFullFolderStaysOnTheHomePage() {
        // The limit read here is passed when storing the folder so that it counts as full.
        int limit = BrowserDb.getSpeedialLimit(app);
        BrowserDb.addSpeedial(app, "Full", "Full", 0, BrowserDb.noId, true, null, 0, limit, 0, true);
        BrowserDb.addSpeedial(app, "http://one.example/", "One", 1, BrowserDb.noId, false, null, 0, 0, 0, true);
        start();
        drag(tile("One"), tile("Full"));
        // The refused drop shows a toast naming the folder and leaves both tiles where they were.
        assertEquals(activity.getString(R.string.speedial_full, "Full"), ShadowToast.getTextOfLatestToast());
        assertEquals(list("Full", "One", "Add"), tiles());
        assertEquals(0, BrowserDb.getNextSpeedialOrder(app, 1));
    }

    @Test
    public void aMoveAfterDeletionsKeepsTheOrderShownAfterARestart() {
        // Deleted tiles left gaps in the stored order.
        String[] names = {"One", "Four", "Five", "Six"};
        // Orders 1 and 2 are missing, as after two deletions.
        int[] orders = {0, 3, 4, 5};
        for (int i = 0; i < names.length; i++) {
            BrowserDb.addSpeedial(app, "http://" + names[i] + ".example/", names[i], orders[i],
                    BrowserDb.noId, false, null, 0, 0, 0, true);
        }
        start();
        // Dropping Six on Five swaps them on screen; the restart checks that the stored orders,
        // gaps and all, give back the same sequence.
        drag(tile("Six"), tile("Five"));
        assertEquals(list("One", "Four", "Six", "Five", "Add"), tiles());
        controller.pause().stop().destroy();
        start();
        assertEquals(list("One", "Four", "Six", "Five", "Add"), tiles());
    }

    /** A WebView whose page has loaded has a size (Robolectric's keeps none). */
    @Implements(WebView.class)
    public static class LoadedWebView extends ShadowWebView {
        @Implementation
        protected int getContentHeight() {
            // 800 high by 1280 wide at scale 1 matches the w1280dp-h800dp qualifiers this class
            // runs with, so the page looks screen sized.
            return 800;
        }

        @Implementation
        protected int getContentWidth() {
            return 1280;
        }

        @Implementation
        protected float getScale() {
            return 1f;
        }

        @Implementation
        protected int getProgress() {
            // Progress 100 makes the page look fully loaded to any code that asks.
            return 100;
        }
    }

    @Test
    @Config(shadows = LoadedWebView.class)
    public void aSpeedDialsShownPageBecomesItsThumbnailWhenLoadedOrAddedWithABookmark() {
        start();
        UrlInputView input = activity.findViewById(R.id.address_bar);
        input.setText("http://page.example/");
        input.onEditorAction(EditorInfo.IME_ACTION_GO);
        BoatWebView web = activity.getController().getCurrentWebView();
        // The WebViewClient callbacks are called by hand because Robolectric's WebView loads
        // nothing.
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://page.example/", null);
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://page.example/");
        idle();
        // The link menu's "bookmark link" opens the add form so, once the page tells the link.
        BrowserDb.startAddBookmark(activity, "Page", "http://page.example/");
        IntentForResult form = shadowOf(activity).getNextStartedActivityForResult();
        // The form was saved with its speed dial option, as ComboActivityTest shows.
        long id = BrowserDb.addSpeedialInFolder(app, "http://page.example/", "Page", BrowserDb.noId, false, false);
        shadowOf(activity).receiveResult(form.intent, Activity.RESULT_OK,
                new Intent().putExtra("update_speedial_thumbnail", id));
        idle();
        // The thumbnail is read from the stored row, so non-null means an image was written for
        // that id.
        assertNotNull(thumbnail(id));

        // A speed dial's page that finishes loading in day mode, a new user's, gets one too.
        long two = BrowserDb.addSpeedialInFolder(app, "http://two.example/", "Two", BrowserDb.noId,
                false, false);
        input.setText("http://two.example/");
        input.onEditorAction(EditorInfo.IME_ACTION_GO);
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://two.example/", null);
        // This page never gets onPageFinished; reaching 100 percent in the chrome client is the
        // path checked here.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        idle();
        // Polled, giving work posted from the progress callback time to store the thumbnail.
        eventually(() -> thumbnail(two) != null);
        assertNotNull(thumbnail(two));
    }

    private byte[] thumbnail(long id) {
        // moveToFirst fails the test if no row has that id.
        Cursor row = BrowserDb.querySpeedial(app.getContentResolver(), id);
        assertTrue(row.moveToFirst());
        // The blob is read from column index 7, and the cursor is closed before returning so
        // repeated polling leaves no cursors open.
        byte[] thumbnail = row.getBlob(7);
        row.close();
        return thumbnail;
    }

    // ------------------------------------------------------------------ the user's hands

    private void start() {
        // A MAIN LAUNCHER intent starts the browser as a launcher would, and setup() runs create,
        // start and resume and makes it visible.
        controller = Robolectric.buildActivity(BrowserActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, BrowserActivity.class)).setup();
        activity = controller.get();
        // Reports the app as visible and the window as focused before any touch is sent.
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        controller.windowFocusChanged(true);
        idle();
        // Waits until the grid has at least the add tile, since names() gives an empty list while
        // the grid is absent.
        eventually(() -> !tiles().isEmpty());
    }

    /** The add tile's menu opens the speed dial editor; its answer comes back to the browser. */
    private void addTile(String title, String url) {
        // The count before adding is the target: the grid must grow by exactly one.
        int before = tiles().size();
        tap(tile("Add"));
        tapInPopup(activity.getString(R.string.speedial_add_title));
        // Non-null proves the menu item started the editor for a result.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        AddSpeedDial editor = openEditor(started.intent);
        ((EditText) editor.findViewById(R.id.titleEdit)).setText(title);
        ((EditText) editor.findViewById(R.id.urlEdit)).setText(url);
        // Lets the editor react to the new text before done is pressed.
        idle();
        clickText(editor.getWindow().getDecorView(), editor.getString(R.string.done));
        // isFinishing shows the editor accepted both fields; a refused entry keeps it open.
        assertTrue(editor.isFinishing());
        answer(started);
        eventually(() -> tiles().size() == before + 1);
    }

    private AddSpeedDial openEditor(Intent intent) {
        // The editor is built from the intent the browser sent, so its extras are exactly what the
        // browser passed.
        editor = Robolectric.buildActivity(AddSpeedDial.class, intent).setup();
        return editor.get();
    }

    /** The finished editor's result reaches the browser, and the editor goes. */
    private void answer(IntentForResult started) {
        // The result code and intent the editor set before finishing are delivered to the browser
        // against the intent it started.
        shadowOf(activity).receiveResult(started.intent, shadowOf(editor.get()).getResultCode(),
                shadowOf(editor.get()).getResultIntent());
        // Runs after receiveResult, because the result is read from this controller's activity.
        editor.pause().stop().destroy();
    }

    private HomeView home() {
        return ((TabletUi) activity.getUi()).getHomeView();
    }

    private List<String> tiles() {
        // Read from the views on screen in child order, so it gives what the user sees.
        return names(home().speedialGrid);
    }

    private static List<String> names(ViewGroup grid) {
        List<String> names = new ArrayList<String>();
        // A null grid gives an empty list, which start() polls past.
        for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return names;
    }

    private SpeedialItemView tile(String name) {
        ViewGroup grid = home().speedialGrid;
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView title = grid.getChildAt(i).findViewById(R.id.title);
            // contentEquals compares against the shown CharSequence, so styled text matches by its
            // characters.
            if (name.contentEquals(title.getText())) {
                return (SpeedialItemView) grid.getChildAt(i);
            }
        }
        // The failure lists the current tile names to show what the grid held instead.
        throw new AssertionError("no tile " + name + " in " + tiles());
    }

    private static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is built with no view to reuse, and every non-empty visible TextView
            // in it is gathered in tree order, so one row adds several strings.
            collect(list.getAdapter().getView(i, null, list), TextView.class, null, texts);
        }
        return texts;
    }

    private static List<String> list(String... names) {
        return java.util.Arrays.asList(names);
    }

    /** Where the middle of view is in the window. */
    private static float[] center(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Example: a view at (100, 40) that is 200 by 60 gives (200, 70).
        return new float[] {at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }

    private void touch(int action, float[] at, long downTime) {
        // All events of one gesture share its down time; the event time is the looper clock's
        // uptime, which each idle moves forward. The event is recycled once dispatch returns.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, at[0], at[1], 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
    }

    private void tap(View view) {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, center(view), down);
        // Down and up at the same point with no looper advance between stay under the long press
        // timeout, so this is a tap.
        touch(MotionEvent.ACTION_UP, center(view), down);
        idle();
    }

    /** Holds the finger on view past the long press time and lifts it. */
    private void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, center(view), down);
        // The extra 100 ms puts the press past the platform's long press timeout.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        touch(MotionEvent.ACTION_UP, center(view), down);
        idle();
    }

    private void drag(View from, View to) {
        // A 300 ms hold at the target; leaving a folder uses a longer one.
        drag(center(from), center(to), 300);
    }

    /** Long-presses at start, moves the finger to end in steps, holds it there and lifts it. */
    private void drag(float[] start, float[] end, long hold) {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, start, down);
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        for (int step = 1; step <= 10; step++) {
            // Step s puts the finger s tenths of the way: from (100, 200) to (600, 500), step 3 is
            // (250, 290), and step 10 lands exactly on end.
            float[] at = {start[0] + (end[0] - start[0]) * step / 10, start[1] + (end[1] - start[1]) * step / 10};
            touch(MotionEvent.ACTION_MOVE, at, down);
            // 30 ms of looper time between moves lets delayed work scheduled during the drag run.
            ShadowLooper.idleMainLooper(30, TimeUnit.MILLISECONDS);
        }
        ShadowLooper.idleMainLooper(hold, TimeUnit.MILLISECONDS);
        // A final move at end after the hold, then the lift there, makes end the drop point.
        touch(MotionEvent.ACTION_MOVE, end, down);
        touch(MotionEvent.ACTION_UP, end, down);
        idle();
    }

    /** Taps the text in the window shown last that shows it (a popup menu or a dialog). */
    private void tapInPopup(String text) {
        View view = inWindows(TextView.class, text);
        if (view == null) {
            // The failure lists every window text to show which menu or dialog was open instead.
            throw new AssertionError("no window shows " + text + " in " + windowTexts());
        }
        // performClick skips touch dispatch, so popup items are clicked wherever they sit.
        view.performClick();
        idle();
    }

    /** The texts of every window shown over the activity's own. */
    private static List<String> windowTexts() {
        List<String> texts = new ArrayList<String>();
        List<View> roots = windows();
        // Starting at 1 skips root 0, taken as the activity's own window, since roots are kept in
        // the order windows were added.
        for (int i = 1; i < roots.size(); i++) {
            collect(roots.get(i), TextView.class, null, texts);
        }
        return texts;
    }

    /** The first shown view of the type (with the text, if given) in the window shown last. */
    private static View inWindows(Class<?> type, String text) {
        List<View> roots = windows();
        // Walks from the newest root down to 1, so the top popup or dialog wins over older
        // windows.
        for (int i = roots.size() - 1; i > 0; i--) {
            View found = collect(roots.get(i), type, text, new ArrayList<String>());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View collect(View view, Class<?> type, String text, List<String> texts) {
        // A view that isn't VISIBLE is skipped with its whole subtree, for texts and matches
        // alike.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // With text given the match is cast to TextView, so type must then be TextView or a
        // subclass.
        if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return view;
        }
        View found = null;
        // The loop goes on after a match so texts gets every child's text, while found keeps the
        // first match.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = collect(((ViewGroup) view).getChildAt(i), type, text, texts);
            found = found != null ? found : child;
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    private static List<View> windows() {
        try {
            // WindowManagerGlobal holds the root view of every window the process added, including
            // popups and dialogs that the activity doesn't expose.
            Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            Field views = global.getClass().getDeclaredField("mViews");
            views.setAccessible(true);
            // Copied, so windows added or removed during a walk don't change the list being read.
            return new ArrayList<View>((List<View>) views.get(global));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean clickText(View view, String text) {
        // isShown needs the view and all its parents visible, so hidden branches are never
        // clicked.
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            // A matching view whose performClick returns false doesn't end the search; later views
            // are tried.
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static void eventually(java.util.function.BooleanSupplier condition) {
        // Up to 100 tries, each a 50 ms sleep and an idle; it returns without failing if the
        // condition never holds, leaving the next assertion to report it.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling.
                Thread.currentThread().interrupt();
            }
            idle();
        }
    }

    private static void idle() {
        // First runs everything due now, then moves the clock 500 ms so delayed posts also run.
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }
}
