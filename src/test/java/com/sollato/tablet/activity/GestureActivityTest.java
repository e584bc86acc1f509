/*
 * Drives four screens by finding views through their shown text and sending them clicks and touch
 * strokes: GestureActivity, GetGestureForUrlActivity, CreateGestureActivity and
 * GestureHelpActivity. It then checks the gestures table through the content resolver and the
 * library file "gesture" in the app's files directory. Before each test, the static state held by
 * GestureManager is cleared by reflection and gestures are turned on. After each test, the three
 * gesture settings are put back. Robolectric only records activities that a screen starts, so each
 * step takes the next started intent and builds the next screen from it by hand, in the order a
 * user would reach them.
 */
package com.sollato.tablet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sollato.tablet.browser.BrowserDb;
import com.sollato.tablet.browser.BrowserSettings;
import com.sollato.tablet.gesture.GestureManager;
import com.sollato.tablet.view.AddSdEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The gesture screens as a user runs them: the list from the main menu, the URL picker and the
 * drawing screen behind its "Add gesture" button, and the stored result in the gestures table and
 * the library file. The raw preset gives gestures 1 to 4 (back, forward, bookmark, history), so
 * new gestures start at id 5.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class GestureActivityTest {
    /** Shapes that the preset gestures and each other do not take for their own. */
    static final float[] ZIGZAG = {200, 200, 500, 200, 200, 500, 500, 500};
    /**
     * Three points: a stroke down to the bottom middle and back up to the right.
     */
    static final float[] VEE = {200, 200, 350, 500, 500, 200};
    /**
     * Left along the top, then straight down the left side.
     */
    static final float[] HOOK = {500, 200, 200, 200, 200, 500};
    /** Close to the preset "Add bookmark" gesture. */
    static final float[] BOX = {200, 200, 200, 500, 500, 500, 500, 200};

    Application app;

    @Before
    public void newProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Cleared before anything loads, so the first screen of the test reads the table and file
        // afresh.
        forgetLoadedGestures();
        // Gestures must be on, or "Add gesture" asks to turn them on instead of offering the kinds
        // of gesture.
        BrowserSettings.getInstance().setGestureEnabled(app, true);
    }

    /** The settings outlive the test; the next one finds them as they were. */
    @After
    public void gestureSettingsAsTheyWere() {
        BrowserSettings.getInstance().setGestureEnabled(app, true);
        BrowserSettings.getInstance().setGestureTrail(app, false);
        BrowserSettings.getInstance().setGestureTips(app, true);
    }

    @Test
    public void twoUrlGesturesAreListedAndStoredThenOneRedrawnAndTheOtherDeleted() throws Exception {
        // The controller is kept so comeBack() can cycle the list through its lifecycle after each
        // started screen finishes.
        ActivityController<GestureActivity> screen =
                Robolectric.buildActivity(GestureActivity.class).setup();
        GestureActivity list = screen.get();
        assertTrue(texts(list).contains("Bookmarks and history"));

        addUrlGesture(list, "example.org/one", ZIGZAG);
        addUrlGesture(list, "example.org/two", VEE);
        // The picker and drawing screens have finished; the lifecycle cycle lets the list show
        // what they stored.
        comeBack(screen);
        assertTrue(texts(list).contains("http://example.org/one"));
        assertTrue(texts(list).contains("http://example.org/two"));
        // The four presets plus the two new gestures make six rows; the preset rows arrive on
        // their own thread.
        waitForRows(6);
        assertEquals("300005 http://example.org/one", storedRows().get(5));
        assertEquals("300006 http://example.org/two", storedRows().get(6));
        // The library file now holds six entries: the four presets and the two new gestures.
        assertEquals(6, savedLibrary().getGestureEntries().size());

        // A tap on the first one opens it for redrawing.
        clickRow(list, "http://example.org/one");
        CreateGestureActivity redraw = Robolectric.buildActivity(CreateGestureActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(texts(redraw).contains("Redraw gesture"));
        // The redraw screen opens holding the stored shape of gesture 5.
        assertNotNull(redraw.gestureOverlay.getGesture());
        // Passing false clears the overlay without the fade-out animation, so the new stroke
        // starts on an empty overlay.
        redraw.gestureOverlay.clear(false);
        draw(redraw.gestureOverlay, HOOK);
        click(redraw, "Save");
        assertTrue(redraw.isFinishing());
        // The library's best match for the new shape is entry "5", so redrawing replaced the shape
        // and kept the id.
        assertEquals("5", savedLibrary().recognize(redraw.gesture).get(0).name);

        // A long press on the second one offers to delete it.
        comeBack(screen);
        contextMenu(list, "http://example.org/two", "Delete gesture");
        assertFalse(texts(list).contains("http://example.org/two"));
        assertTrue(texts(list).contains("http://example.org/one"));
        // Deleting the gesture removes both its table row and its library entry.
        assertNull(storedRows().get(6));
        assertFalse(savedLibrary().getGestureEntries().contains("6"));

        // Started again, the app finds the same gestures in its file and table.
        forgetLoadedGestures();
        GestureActivity again = Robolectric.buildActivity(GestureActivity.class).setup().get();
        List<String> shown = texts(again);
        assertTrue(shown.contains("http://example.org/one"));
        assertFalse(shown.contains("http://example.org/two"));
        assertTrue(shown.contains("Bookmarks and history"));
    }

    @Test
    public void aGestureTooSmallIsRefusedWithTheCodesMessageAndNothingIsStored() throws Exception {
        CreateGestureActivity create = createScreen(5, 300005, "http://example.org/");
        // A stroke 60 px wide and 20 px tall. draw() turns it into 4 moves of 15 px and 2 moves of
        // 10 px, which the save refuses.
        draw(create.gestureOverlay, new float[] {200, 200, 260, 200, 260, 220});
        click(create, "Save");
        assertEquals("The gesture is too short or too small. Draw it again.",
                ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
        // The refusal leaves gesture 5 out of both the table and the manager.
        assertNull(storedRows().get(5));
        assertNull(GestureManager.getEntryByGestureId(5));
    }

    @Test
    public void aBrowserActionIsPickedFromTheLabelsOfTheActionsStillFree() throws Exception {
        GestureActivity list = Robolectric.buildActivity(GestureActivity.class).setup().get();
        click(list, "Add gesture");
        clickItem(ShadowDialog.getLatestDialog(), "For a browser action");
        // The texts of the dialog that appears after choosing a browser action.
        List<String> offered = texts(ShadowDialog.getLatestDialog());
        // The preset gestures' actions are taken; the others are offered by name.
        assertFalse(offered.contains("Back"));
        assertTrue(offered.contains("Close tab"));
        assertTrue(offered.contains("Home page"));
        clickItem(ShadowDialog.getLatestDialog(), "Close tab");

        Intent intent = shadowOf(list).getNextStartedActivity();
        // "Close tab" is passed on as action id 1 in the intent that starts the drawing screen.
        assertEquals(1, intent.getIntExtra("action_id", 0));
        CreateGestureActivity create = Robolectric.buildActivity(CreateGestureActivity.class,
                intent).setup().get();
        assertTrue(texts(create).contains("Close tab"));
        draw(create.gestureOverlay, ZIGZAG);
        click(create, "Save");
        // A browser action gesture is stored as its action id with no URL, which storedRows()
        // prints as "1 null".
        assertEquals("1 null", storedRows().get(5));
    }

    @Test
    public void aShapeLikeAnotherGestureAsksBeforeReplacingIt() throws Exception {
        CreateGestureActivity create = createScreen(5, 300005, "http://example.org/");
        // BOX matches preset 3 closely enough that saving asks first, and the dialog names the
        // matched gesture.
        draw(create.gestureOverlay, BOX);
        click(create, "Save");
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(texts(ask).contains("Add bookmark"));
        assertFalse(create.isFinishing());

        click(ask, "Replace");
        assertTrue(create.isFinishing());
        // Replace removes preset 3 from the manager and the table, and stores gesture 5 with the
        // new shape.
        assertNull(GestureManager.getEntryByGestureId(3));
        assertEquals("http://example.org/", GestureManager.getEntryByGestureId(5).getLabel());
        assertNull(storedRows().get(3));
        assertEquals("300005 http://example.org/", storedRows().get(5));
    }

    @Test
    public void theSwitchRowsTurnGesturesTrailAndTipsOnAndOff() throws Exception {
        GestureActivity list = Robolectric.buildActivity(GestureActivity.class).setup().get();
        BrowserSettings settings = BrowserSettings.getInstance();
        // Known starting values, since each switch row only flips the current setting.
        settings.setGestureTrail(app, false);
        settings.setGestureTips(app, true);

        // Each of the three rows toggles its own setting on a single tap.
        clickRow(list, "Show the gesture trail");
        assertTrue(settings.isGestureTrail());
        clickRow(list, "Gesture tips");
        assertFalse(settings.isGestureTips());
        clickRow(list, "Enable gestures");
        assertFalse(settings.isGestureEnabled());

        // Off, adding asks to turn gestures on first.
        click(list, "Add gesture");
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(texts(ask).contains("Gestures are turned off. Turn them on to add or edit a gesture?"));
        // Turning gestures on goes straight on to the dialog that offers the kinds of gesture.
        click(ask, "Turn on");
        assertTrue(settings.isGestureEnabled());
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("For a web address"));
    }

    @Test
    public void theUrlPickerOffersBookmarksNeedsAnAddressAndCancelLeavesWithoutOne() throws Exception {
        ContentValues bookmark = new ContentValues();
        bookmark.put("title", "Example page");
        bookmark.put("url", "http://example.org/page");
        bookmark.put("bookmark", 1);
        // A bookmark row, so the picker has an entry to offer as a suggestion.
        app.getContentResolver().insert(BrowserDb.bookmarksUri, bookmark);
        Intent intent = new Intent(app, GetGestureForUrlActivity.class).putExtra("gesture_id", 5);
        GetGestureForUrlActivity picker = Robolectric.buildActivity(GetGestureForUrlActivity.class,
                intent).setup().get();
        AddSdEditText field = find(picker.getWindow().getDecorView(), AddSdEditText.class);

        // An address made only of spaces counts as empty; it gets the field error and the picker
        // stays open.
        field.setText("   ");
        click(picker, "Done");
        assertEquals("Enter a web address", field.getError().toString());
        assertFalse(picker.isFinishing());

        // Tapping a suggestion fills in its URL and clears the earlier error.
        clickRow(picker, "Example page");
        assertEquals("http://example.org/page", field.getText().toString());
        assertNull(field.getError());
        field.setText("nothing.like.it");
        // The test idles 300 ms after typing before it looks again, and by then the non-matching
        // row is gone.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertFalse(texts(picker).contains("Example page"));

        click(picker, "Cancel");
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        // Cancel returns RESULT_CANCELED and does not start the drawing screen.
        assertNull(shadowOf(picker).getNextStartedActivity());
    }

    @Test
    public void atTheLimitAddingAGestureSaysSoInstead() throws Exception {
        GestureActivity list = Robolectric.buildActivity(GestureActivity.class).setup().get();
        Gesture shape = GestureManager.getEntryByGestureId(1).getGesture();
        // Ids 5 up to maxGestureCount inclusive, all using preset 1's shape, bring the table to
        // its limit.
        for (int id = 5; id <= GestureManager.maxGestureCount; id++) {
            GestureManager.addGesture(app, shape, id, 300000 + id, "http://example.org/" + id,
                    300000, 2f);
        }
        click(list, "Add gesture");
        assertEquals("You already have the most gestures allowed. Delete one to add another.",
                ShadowToast.getTextOfLatestToast());
        // At the limit, the screen shows only the toast and no dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theDrawingScreensHelpShowsThePageFromAssetsAndItsBackLinkCloses() throws Exception {
        CreateGestureActivity create = createScreen(5, 300005, "http://example.org/");
        ViewGroup bar = (ViewGroup) create.titleView.getParent();
        // The help button is taken to be the last child of the bar that holds the title view.
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        Intent intent = shadowOf(create).getNextStartedActivity();
        GestureHelpActivity help = Robolectric.buildActivity(GestureHelpActivity.class, intent)
                .setup().get();
        // Idles 200 ms so the help page load has time to be issued before the URL is checked.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals("file:///android_asset/gesture_help/index.html",
                shadowOf(help.helpView).getLastLoadedUrl());
        // The asset the help page loads exists and is not empty.
        assertTrue(readAsset("gesture_help/index.html").length > 0);

        // Calls the WebViewClient directly with the page's back link, as a click inside the page
        // would, and the screen finishes.
        shadowOf(help.helpView).getWebViewClient().shouldOverrideUrlLoading(help.helpView,
                "boat://gesture.help/back");
        assertTrue(help.isFinishing());
    }

    // ----------------------------------------------------------------------------- the user's steps

    /** Add gesture > For a web address > type it > Done > draw > Save. */
    void addUrlGesture(GestureActivity list, String address, float[] shape) {
        click(list, "Add gesture");
        clickItem(ShadowDialog.getLatestDialog(), "For a web address");
        GetGestureForUrlActivity picker = Robolectric.buildActivity(GetGestureForUrlActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        find(picker.getWindow().getDecorView(), AddSdEditText.class).setText(address);
        click(picker, "Done");
        assertTrue(picker.isFinishing());
        CreateGestureActivity create = Robolectric.buildActivity(CreateGestureActivity.class,
                shadowOf(picker).getNextStartedActivity()).setup().get();
        draw(create.gestureOverlay, shape);
        click(create, "Save");
        assertTrue(create.isFinishing());
    }

    CreateGestureActivity createScreen(int gestureId, int actionId, String url) throws Exception {
        // Loads the library and waits for the four preset rows, so gesture 5 is free and the
        // presets exist to compare against.
        GestureManager.getLibrary(app);
        waitForRows(4);
        Intent intent = new Intent(app, CreateGestureActivity.class).putExtra("gesture_id", gestureId)
                .putExtra("action_id", actionId).putExtra("gesture_url", url)
                .putExtra("gesture_label", url);
        return Robolectric.buildActivity(CreateGestureActivity.class, intent).setup().get();
    }

    /** The list comes back to the front when the screen it started is done. */
    static void comeBack(ActivityController<GestureActivity> screen) {
        // Goes through the calls a real return to the front makes, in order. The idle afterwards
        // runs whatever resume posted.
        screen.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
    }

    /** One stroke through the given x,y points, moving 20 px at a time. */
    static void draw(View overlay, float[] xy) {
        // Each event is stamped 10 ms after the one before it; xy must hold whole x,y pairs, at
        // least one of them.
        long t = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            float x0 = xy[i - 2];
            float y0 = xy[i - 1];
            // ZIGZAG's first segment is 300 px long, so 300/20 = 15, plus 1 gives 16 moves. The
            // added 1 still gives one move on a segment of zero length.
            int steps = (int) (Math.hypot(xy[i] - x0, xy[i + 1] - y0) / 20) + 1;
            for (int s = 1; s <= steps; s++) {
                t += 10;
                overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE,
                        x0 + (xy[i] - x0) * s / steps, y0 + (xy[i + 1] - y0) * s / steps, 0));
            }
        }
        t += 10;
        // The up event lands on the last point of the stroke, which the last move has already
        // reached.
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP,
                xy[xy.length - 2], xy[xy.length - 1], 0));
    }

    static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    static void click(Dialog dialog, String text) {
        click(dialog.getWindow().getDecorView(), text);
    }

    static void click(View root, String text) {
        // Matches only a visible TextView whose whole text equals text, searching depth first.
        View v = findText(root, text);
        assertNotNull("nothing shows " + text, v);
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    static void clickItem(Dialog dialog, String text) {
        ListView items = find(dialog.getWindow().getDecorView(), ListView.class);
        int position = rowOf(items, text);
        // rowOf() returns a child index, which is also used as the adapter position; the two agree
        // only while the first visible position is 0. The item id is always passed as 0.
        items.performItemClick(items.getChildAt(position), position, 0);
        ShadowLooper.idleMainLooper();
    }

    static void clickRow(Activity activity, String text) {
        ListView list = find(activity.getWindow().getDecorView(), ListView.class);
        int position = rowOf(list, text);
        list.performItemClick(list.getChildAt(position), position, 0);
        // Idles 300 ms rather than just the pending tasks, so delayed work after the tap also
        // runs.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    static void contextMenu(Activity activity, String row, String item) {
        ListView list = find(activity.getWindow().getDecorView(), ListView.class);
        // Long-press menus come up as a dialog, which clickItem() then searches for the entry.
        list.showContextMenuForChild(list.getChildAt(rowOf(list, row)));
        ShadowLooper.idleMainLooper();
        clickItem(ShadowDialog.getLatestDialog(), item);
    }

    static int rowOf(ListView list, String text) {
        // Rows have views only once they are laid out, so the list is made tall before its
        // children are searched.
        showAllRows(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findText(list.getChildAt(i), text) != null) {
                return i;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    // ------------------------------------------------------------------------------ what is shown

    static List<String> texts(Activity activity) {
        // Runs pending main-looper tasks first, so list reloads show up in the collected texts.
        ShadowLooper.idleMainLooper();
        return texts(activity.getWindow().getDecorView());
    }

    static List<String> texts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        if (root.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (root instanceof TextView) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ListView) {
            // Lays the list out first, so rows that were not yet shown are also collected.
            showAllRows((ListView) root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts.addAll(texts(g.getChildAt(i)));
            }
        }
        return texts;
    }

    /** Lays the list out tall enough for every row to have a view. */
    static void showAllRows(ListView list) {
        // An exact 1280 by 8000 px layout; rows below 8000 px would still have no view.
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1280, 8000);
    }

    static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A whole-text match; texts(root).contains(...) elsewhere also compares each text whole.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Unlike findText(), this ignores visibility and returns the first match in depth-first
        // order.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = find(g.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------------------------- what is stored

    /** gesture_id to "action_id url" of each row of the gestures table. */
    Map<Integer, String> storedRows() {
        // A TreeMap keyed by gesture id. Columns 1, 2 and 6 of BrowserDb.gestureColumns are read
        // as gesture id, action id and URL.
        Map<Integer, String> rows = new TreeMap<Integer, String>();
        Cursor c = app.getContentResolver().query(BrowserDb.gesturesUri, BrowserDb.gestureColumns,
                null, null, null);
        while (c.moveToNext()) {
            rows.put(c.getInt(1), c.getInt(2) + " " + c.getString(6));
        }
        c.close();
        return rows;
    }

    /** The preset rows are written by a thread of their own. */
    void waitForRows(int count) throws InterruptedException {
        // Up to 100 tries, 50 ms apart, so about 5 s. It returns quietly if the count is not
        // reached, and the assertions after it fail instead.
        for (int i = 0; i < 100 && storedRows().size() < count; i++) {
            Thread.sleep(50);
        }
    }

    GestureLibrary savedLibrary() {
        GestureLibrary library = GestureLibraries.fromFile(new File(app.getFilesDir(), "gesture"));
        // The file has to exist and parse; every check on the saved library starts from this load.
        assertTrue(library.load());
        return library;
    }

    byte[] readAsset(String name) throws Exception {
        java.io.InputStream in = app.getAssets().open(name);
        byte[] data = in.readAllBytes();
        in.close();
        return data;
    }

    /**
     * GestureManager keeps what it loaded in static fields for the life of the process; a test
     * starts like a new process, with nothing loaded.
     */
    static void forgetLoadedGestures() throws Exception {
        // Each field holds either a Map or a Collection, and each is cleared in place rather than
        // replaced.
        for (String name : new String[] {"entries", "entriesByGestureId", "entriesByActionId"}) {
            Field f = GestureManager.class.getDeclaredField(name);
            f.setAccessible(true);
            Object value = f.get(null);
            if (value instanceof Map) {
                ((Map<?, ?>) value).clear();
            } else {
                ((Collection<?>) value).clear();
            }
        }
        // The loaded library reference is dropped along with the lists.
        Field library = GestureManager.class.getDeclaredField("library");
        library.setAccessible(true);
        library.set(null, null);
        // Set back to 100f with the rest of the static state.
        GestureManager.gestureBaseScore = 100f;
    }
}
