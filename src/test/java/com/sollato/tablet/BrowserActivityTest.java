/*
 * Robolectric tests drive BrowserActivity as a user would, through launcher and view intents, the
 * address field, taps, the back key and the main menu. They then check the current tab, the URL
 * its WebView was last asked to load, and which activities or services were started. start builds
 * and shows the activity, and every acting helper ends by running the main looper through idle.
 * WebView callbacks do not fire on their own here, so page and settle call the client's start,
 * history and finish hooks so that tabs see a load complete.
 */
package com.sollato.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sollato.tablet.browser.BrowserDb;
import com.sollato.tablet.browser.BrowserSettings;
import com.sollato.tablet.browser.Tab;
import com.sollato.tablet.view.BoatWebView;
import com.sollato.tablet.view.UrlInputView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The main screen as a user drives it: started as the launcher starts it, then typed into,
 * tapped and keyed. Pages "load" as the WebView reports them: the client hears the start, the
 * visit and the finish of the URL the WebView was given.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class BrowserActivityTest {
    /**
     * Source of the content resolver, the preferences and the shadow that records started
     * services.
     */
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    private ActivityController<BrowserActivity> controller;
    /**
     * Reassigned after controller.recreate, because recreating builds a new activity instance.
     */
    private BrowserActivity activity;

    /** Each test has its own app data; the settings singleton must read this test's. */
    @Before
    public void freshSettings() throws Exception {
        freshSettings(app);
    }

    /**
     * Drops the settings singleton, turns off requests to the search engine's suggestions and
     * the first-start guide.
     */
    public static void freshSettings(android.content.Context app) throws Exception {
        Field instance = BrowserSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so set takes null as its target object.
        instance.set(null, null);
        // commit writes synchronously, so the values are in place before the activity is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("show_web_suggestion", false).putBoolean("new_user_guide", false)
                .commit();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void startShowsSpeedDialsThenAViewIntentOpensItsUrlInATab() {
        BrowserDb.addSpeedial(app, "http://one.example/", "One", 0, -1, false, null, 0, 0, 0, true);
        BrowserDb.addSpeedial(app, "http://two.example/", "Two", 1, -1, false, null, 0, 0, 0, true);
        start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

        assertTrue(tab().isInHome());
        // The home grid loads its tiles off the main thread. eventually only waits and never
        // fails, so the next line is the real check.
        eventually(() -> screen().containsAll(java.util.Arrays.asList("One", "Two")));
        assertTrue(screen().containsAll(java.util.Arrays.asList("One", "Two")));
        // AdInitRunnable ran: it learnt the user agent and started the download service.
        assertNotNull(Tab.defaultUserAgent);
        // getNextStartedService takes the first service in the queue, which here must be the
        // download service.
        assertEquals("com.sollato.tablet.download.DownloadService",
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // newIntent delivers the VIEW intent to the running activity. The address opens in a
        // second tab, next to the home tab.
        controller.newIntent(view("https://example.org/page"));
        idle();
        assertEquals(2, tabs().getTabCount());
        // Checks only that loading was requested, so no page() call is needed.
        assertEquals("https://example.org/page", loaded());
        assertFalse(tab().isInHome());
    }

    @Test
    public void typedAddressLoadsTypedWordsSearchAndBoatAddressesOpenTheirScreens() {
        start(launcher());
        type("example.org");
        assertEquals("http://example.org/", loaded());
        assertFalse(tab().isInHome());
        type("funny cats");
        // Two words with a space are no web address, so they go to the default engine with the
        // space as "+".
        assertEquals("https://www.google.com/search?q=funny+cats", loaded());
        type("boat://bookmarks");
        // nextForResult also checks that ComboActivity was started for a result. Its "page" extra
        // is 0 for bookmarks and 1 for history.
        assertEquals(0, nextForResult("activity.ComboActivity").intent.getIntExtra("page", -1));
        type("boat://history");
        assertEquals(1, nextForResult("activity.ComboActivity").intent.getIntExtra("page", -1));
        type("boat://home");
        assertTrue(tab().isInHome());
    }

    @Test
    public void bookmarksAndTypedHistoryAreSuggestedWhileTyping() {
        ContentValues bookmark = new ContentValues();
        bookmark.put("title", "Kittens");
        bookmark.put("url", "http://kittens.example/");
        bookmark.put("bookmark", 1);
        // A bookmark row written straight through the content resolver; bookmark = 1 marks it as a
        // bookmark rather than a plain history entry.
        app.getContentResolver().insert(BrowserDb.bookmarksUri, bookmark);
        start(launcher());
        type("http://kitchen.example/");
        // The typed and loaded address becomes history that suggestions can offer.
        page();

        UrlInputView input = activity.findViewById(R.id.address_bar);
        // The tap focuses the field, so it is in edit mode when the text arrives.
        tap(input);
        input.setText("kit");
        // Both "Kittens" and "kitchen" start with "kit", so two rows are expected once the
        // background filter has posted its results.
        eventually(() -> input.isPopupShowing() && input.getAdapter().getCount() == 2);
        assertTrue(input.isPopupShowing());
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < input.getAdapter().getCount(); i++) {
            // Each row is inflated into a throwaway parent, and its visible texts are collected.
            texts(input.getAdapter().getView(i, null, new FrameLayout(activity)), shown);
        }
        // The collected texts serve as the failure message, so a failing run shows what was
        // offered.
        assertTrue(shown.toString(), shown.contains("Kittens"));
        assertTrue(shown.toString(), shown.contains("http://kitchen.example/"));
    }

    @Test
    public void tabsOpenSwitchCloseReopenAndGoPrivateFromTheStrip() {
        start(launcher());
        type("http://first.example/");
        page();
        Tab first = tab();
        tap(activity.findViewById(R.id.newTabButton));
        assertNotSame(first, tab());
        assertTrue(tab().isInHome());
        type("http://second.example/");
        page();
        Tab second = tab();

        // tabView finds a tab in the strip by its text, here the page's URL.
        View firstView = tabView("http://first.example/");
        tap(firstView);
        assertSame(first, tab());
        // The selected tab closes from the right end of its tab.
        tap(firstView, firstView.getWidth() - 2, 5);
        assertEquals(1, tabs().getTabCount());
        assertSame(second, tab());

        tap(activity.findViewById(R.id.reopenButton));
        ListView closed = popupList("ReopenListAdapter");
        assertEquals(1, closed.getCount());
        // Row 0 is the only closed tab; clicking it reopens it as the current tab.
        closed.performItemClick(closed.getChildAt(0), 0, 0);
        idle();
        assertEquals(2, tabs().getTabCount());
        assertEquals("http://first.example/", tab().getUrl());

        menu(R.id.menu_item_new_incognito);
        Tab incognito = tab();
        assertTrue(incognito.isPrivateBrowsing());
        View mode = activity.findViewById(R.id.modeButton);
        // The mode button switches between the private and normal tabs. Switching back returns to
        // the same private tab rather than a new one.
        tap(mode);
        assertFalse(tab().isPrivateBrowsing());
        tap(mode);
        assertSame(incognito, tab());
    }

    @Test
    public void backForwardReloadStopAndTheHistoryPopups() {
        start(launcher());
        type("http://first.example/");
        page();
        type("http://second.example/");
        page();
        BoatWebView web = tab().getMainView();

        tap(activity.findViewById(R.id.fav_back));
        // The WebView moved within its history; settle reports that page as loaded so the tab
        // takes its URL.
        settle();
        assertEquals("http://first.example/", tab().getUrl());
        tap(activity.findViewById(R.id.fav_forward));
        settle();
        assertEquals("http://second.example/", tab().getUrl());
        tap(activity.findViewById(R.id.btn_reload));
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // While a page loads the same button stops it.
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://third.example/", null);
        idle();
        assertTrue(tab().isLoading());
        tap(activity.findViewById(R.id.btn_reload));
        assertFalse(tab().isLoading());
        settle();

        // A long press on back lists the pages behind (the stand-in WebView cannot step to one).
        assertTrue(activity.findViewById(R.id.fav_back).performLongClick());
        idle();
        // Found by the adapter's simple class name among the popup windows.
        ListView behind = popupList("WebHistoryAdapter");
        assertEquals(1, behind.getAdapter().getCount());
        List<String> row = new ArrayList<String>();
        texts(behind.getAdapter().getView(0, null, behind), row);
        assertTrue(row.toString(), row.contains("http://first.example/"));
    }

    @Test
    public void backKeyGoesBackThenHomeThenAsksBeforeExit() {
        start(launcher());
        page();
        type("http://first.example/");
        page();
        // From the only page loaded in the tab, back returns to the home screen rather than
        // leaving.
        back();
        assertTrue(tab().isInHome());
        assertFalse(activity.isFinishing());
        back();
        // On the home screen the first back only shows the quit prompt; the next one finishes.
        assertEquals(activity.getString(R.string.msg_quit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sessionTabsComeBackAfterTheActivityIsRecreated() {
        start(launcher());
        type("http://first.example/");
        page();
        tap(activity.findViewById(R.id.newTabButton));
        type("http://second.example/");
        page();
        // The session file is written in the background a moment after each page.
        realTime(500);
        controller.recreate();
        activity = controller.get();
        idle();
        assertEquals(2, tabs().getTabCount());
        // The restored current tab is the second one, and it is asked to load its URL again.
        assertEquals("http://second.example/", loaded());
        tap(tabView("http://first.example/"));
        assertEquals("http://first.example/", tab().getUrl());
    }

    @Test
    public void tappingASpeedDialLoadsItsUrl() {
        BrowserDb.addSpeedial(app, "http://one.example/", "One", 0, -1, false, null, 0, 0, 0, true);
        start(launcher());
        tapTile("One");
        assertEquals("http://one.example/", loaded());
        assertFalse(tab().isInHome());
    }

    @Test
    public void screensOpenFromTheirPlacesAndTheirResultsComeBack() {
        BrowserDb.addSpeedial(app, "boat://history", "History", 0, -1, false, null, 0, 0, 0, true);
        start(launcher());
        // tapTile waits for the grid's background load before tapping.
        tapTile("History");
        assertEquals(1, nextForResult("activity.ComboActivity").intent.getIntExtra("page", -1));

        tap(activity.findViewById(R.id.fav_bookmarks));
        IntentForResult bookmarks = nextForResult("activity.ComboActivity");
        // A bookmark is chosen: its URL comes back as the result's action.
        shadowOf(activity).receiveResult(bookmarks.intent, Activity.RESULT_OK,
                new Intent("http://chosen.example/"));
        idle();
        assertEquals("http://chosen.example/", loaded());

        menu(R.id.menu_item_settings);
        nextForResult("activity.PreferencesActivity");
        menu(R.id.menu_item_download);
        nextForResult("download.DownloadPage");
        menu(R.id.menu_item_help);
        IntentForResult help = nextForResult("activity.HelpActivity");
        // Help, by contrast, returns its URL in the "url" extra.
        shadowOf(activity).receiveResult(help.intent, Activity.RESULT_OK,
                new Intent().putExtra("url", "http://help.example/"));
        idle();
        assertEquals("http://help.example/", loaded());
        menu(R.id.menu_item_cloud);
        // Cloud and gesture screens start with a plain startActivity, so nextStarted reads them.
        assertEquals("com.sollato.tablet.cloudcenter.CloudCenterActivity", nextStarted());
        menu(R.id.menu_item_gesture);
        assertEquals("com.sollato.tablet.activity.GestureActivity", nextStarted());

        int count = tabs().getTabCount();
        menu(R.id.menu_item_floating_tab);
        Intent floating;
        // Skips other started services, such as the download service from start, up to the
        // FloatingService start.
        while ((floating = shadowOf(app).getNextStartedService()) != null
                && !floating.getComponent().getClassName().endsWith("FloatingService")) {
        }
        assertEquals("http://help.example/", floating.getData().toString());
        // The floating tab leaves the strip, one tab fewer than before.
        assertEquals(count - 1, tabs().getTabCount());
    }

    // ------------------------------------------------------------------ rules the jobs rest on

    @Test
    public void backOnAWindowThePageOpenedReturnsToItsParentTab() {
        start(launcher());
        type("http://parent.example/");
        page();
        Tab parent = tab();
        WebView web = parent.getMainView();
        // A message with a WebViewTransport as obj, the shape WebView passes to onCreateWindow for
        // a new window. The handler only lets obtain build it.
        Message opened = Message.obtain(new android.os.Handler(), 1);
        opened.obj = web.new WebViewTransport();
        // Arguments: not a dialog, started by a user gesture. true means the browser took the
        // window, here as a new tab.
        assertTrue(shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, opened));
        idle();
        assertNotSame(parent, tab());
        back();
        assertSame(parent, tab());
        // Back closes the child tab instead of keeping it.
        assertEquals(1, tabs().getTabCount());
    }

    @Test
    public void backOnATabAnotherAppOpenedClosesItAndReturnsToThatApp() {
        start(launcher());
        controller.newIntent(view("https://other-app.example/"));
        idle();
        assertEquals(2, tabs().getTabCount());
        back();
        assertEquals(1, tabs().getTabCount());
        // The tab opened by the VIEW intent closes and the task goes to the background, back to
        // the app that sent it.
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void privateAndLastTabsAreNotKeptForReopening() {
        start(launcher());
        type("http://only.example/");
        page();
        menu(R.id.menu_item_new_incognito);
        type("http://secret.example/");
        page();
        // The last private tab closes; the strip goes back to the normal tabs.
        tap(tabView("http://secret.example/"), tabView("http://secret.example/").getWidth() - 2, 5);
        assertFalse(tab().isPrivateBrowsing());
        // A closed private tab is not listed for reopening.
        assertTrue(tabs().getClosedTabs().isEmpty());
        // The last normal tab stays open and goes home.
        View only = tabView("http://only.example/");
        // Closing the only normal tab keeps one tab, on the home screen.
        tap(only, only.getWidth() - 2, 5);
        assertEquals(1, tabs().getTabCount());
        assertTrue(tab().isInHome());
    }

    @Test
    public void withoutRecoveryTheTabsComeBackFromTheSavedInstanceState() {
        // With recovery off, no session file is read, so only the saved instance state carries the
        // tab across recreate.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("enable_recovery", false).commit();
        start(launcher());
        type("http://kept.example/");
        page();
        controller.recreate();
        activity = controller.get();
        idle();
        assertEquals(1, tabs().getTabCount());
        assertEquals("http://kept.example/", tab().getUrl());
    }

    // ------------------------------------------------------------------ the user's hands

    private void start(Intent intent) {
        // setup takes the activity through create, start, resume and showing its window.
        controller = Robolectric.buildActivity(BrowserActivity.class,
                intent.setClass(app, BrowserActivity.class)).setup();
        activity = controller.get();
        // The window manager shows the window and gives it the focus (Robolectric does neither).
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        controller.windowFocusChanged(true);
        idle();
    }

    /**
     * Gives background threads (the speed-dial load, the suggestion filter, the session writer)
     * real time to post their results, until the condition holds or five seconds have passed.
     */
    public static void eventually(java.util.function.BooleanSupplier condition) {
        // At most 100 rounds of 50 ms, so five seconds. It returns quietly on timeout, so callers
        // assert afterwards.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            realTime(50);
        }
    }

    private static void realTime(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so it is not lost; the sleep just ends early.
            Thread.currentThread().interrupt();
        }
        // Runs what the background threads posted to the main looper meanwhile.
        idle();
    }

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    private static Intent view(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
        // The first call runs tasks already due. The second moves the clock 1500 ms on and runs
        // delayed tasks up to then, such as the title bar's 200 ms slide end.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
    }

    private com.sollato.tablet.browser.BrowserController tabs() {
        return activity.getController().getBrowserController();
    }

    private Tab tab() {
        return activity.getController().getCurrentTab();
    }

    private String loaded() {
        // The last URL passed to loadUrl, whether or not that page was reported loaded.
        return shadowOf(tab().getMainView()).getLastLoadedUrl();
    }

    private void page() {
        page(tab().getMainView());
    }

    /** The WebView loads the URL it was given last: started, visited, finished. */
    public static void page(BoatWebView web) {
        String url = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        // The history entry and visited-history call make back, forward and the history list see
        // the page.
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web, url, false);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        idle();
    }

    /** The WebView shows the history entry it went to. */
    private void settle() {
        BoatWebView web = tab().getMainView();
        // After goBack or goForward the WebView's getUrl already names the entry it moved to.
        shadowOf(web).getWebViewClient().onPageStarted(web, web.getUrl(), null);
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        idle();
    }

    static void tap(View view) {
        tap(view, 5, 5);
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same point 50 ms apart make a click, well short of a long press.
        // Coordinates are relative to the view itself.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private void type(String text) {
        UrlInputView input = activity.findViewById(R.id.address_bar);
        tap(input);
        input.setText(text);
        // TextView.onEditorAction calls the field's editor listener, so submit runs as if the
        // keyboard's Go key were pressed.
        input.onEditorAction(EditorInfo.IME_ACTION_GO);
        idle();
    }

    private void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Both halves of the key press are sent.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        // Settle only when a page shows; the home screen has no WebView load to report.
        if (tab() != null && !tab().isInHome()) {
            settle();
        }
    }

    private void tapTile(String title) {
        eventually(() -> withText(activity.getWindow().getDecorView(), title) != null);
        View tile = withText(activity.getWindow().getDecorView(), title);
        // Climbs from the title text to the tile that holds it.
        while (!(tile instanceof com.sollato.tablet.draggable.SpeedialItemView)) {
            tile = (View) tile.getParent();
        }
        // Taps the tile's parent at the tile's centre, using the tile's left and top in the
        // parent's coordinates, so the grid's own touch handling picks the tile.
        tap((View) tile.getParent(), tile.getLeft() + tile.getWidth() / 2f,
                tile.getTop() + tile.getHeight() / 2f);
    }

    private void menu(int item) {
        menu(activity, item);
    }

    /** Opens the main menu, swipes its pages once and taps the item on the page holding it. */
    static void menu(Activity activity, int item) {
        tap(activity.findViewById(R.id.key_btn_menu));
        ViewPager pager = activity.findViewById(R.id.pager);
        for (int page = 0; page < 2; page++) {
            // Moving to the other page first makes the target page a real change, for example 1
            // then 0 for page 0, and 0 then 1 for page 1.
            pager.setCurrentItem(1 - page);
            pager.setCurrentItem(page);
            idle();
            for (int i = 0; i < pager.getChildCount(); i++) {
                View found = pager.getChildAt(i).findViewById(item);
                // isShown leaves out items on off-screen pages the pager keeps laid out.
                if (found != null && found.isShown()) {
                    tap(found);
                    return;
                }
            }
        }
        fail("no menu item " + item);
    }

    private View tabView(String title) {
        View view = withText(((TabletUi) activity.getUi()).getTabBar(), title);
        while (!view.getClass().getSimpleName().equals("TabView")) {
            view = (View) view.getParent();
        }
        return view;
    }

    private IntentForResult nextForResult(String screen) {
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(screen + " not started", started);
        assertEquals("com.sollato.tablet." + screen, started.intent.getComponent().getClassName());
        // startActivityForResult is also recorded as a plain start, so the same intent is taken
        // off that queue too, and nextStarted sees only later starts.
        shadowOf(activity).getNextStartedActivity();
        return started;
    }

    private String nextStarted() {
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    /** The list a popup window shows with the adapter named; a popup has a window of its own. */
    static ListView popupList(String adapter) {
        try {
            // WindowManagerGlobal is not public API; its mViews list holds every window's root
            // view in the order the windows were added.
            Object global = Class.forName("android.view.WindowManagerGlobal")
                    .getMethod("getInstance").invoke(null);
            Field views = global.getClass().getDeclaredField("mViews");
            views.setAccessible(true);
            // Copied, so the search reads a fixed snapshot of the list.
            List<?> roots = new ArrayList<Object>((List<?>) views.get(global));
            // Newest window first, stopping before index 0, so the first window added is never
            // searched.
            for (int i = roots.size() - 1; i > 0; i--) {
                ListView found = listIn((View) roots.get(i), adapter);
                if (found != null) {
                    return found;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        fail("no popup list shows");
        return null;
    }

    private static ListView listIn(View view, String adapter) {
        // Only a list that is shown and whose adapter's simple class name matches exactly counts.
        if (view instanceof ListView && view.isShown() && ((ListView) view).getAdapter()
                .getClass().getSimpleName().equals(adapter)) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i), adapter);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private List<String> screen() {
        List<String> shown = new ArrayList<String>();
        texts(activity.getWindow().getDecorView(), shown);
        return shown;
    }

    private static void texts(View view, List<String> out) {
        // A view that is not VISIBLE is skipped together with everything inside it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    static View withText(View root, String text) {
        // Needs the whole text to match exactly; the search is depth first and returns the first
        // match.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
