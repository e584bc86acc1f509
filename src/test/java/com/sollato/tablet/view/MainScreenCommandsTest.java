/*
 * Tests BrowserActivity's commands as a user gives them. start() builds the activity from a
 * launcher intent and marks its window visible. Helpers then tap, swipe, type and press keys
 * through real touch and key events, and they reach the main menu's pages, the quick settings, the
 * floating widget and the dialogs. The tests check preferences, tabs, toasts, started intents, the
 * stored widget rows and the web view's last loaded URL. Before each test the shared settings are
 * reset and ThemeManager's static instance is cleared so no theme state carries over. windows()
 * reads WindowManagerGlobal by reflection so that popup roots can be searched.
 */
package com.sollato.tablet.view;

import static com.sollato.tablet.BrowserActivityTest.eventually;
import static com.sollato.tablet.BrowserActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollato.tablet.BrowserActivity;
import com.sollato.tablet.R;
import com.sollato.tablet.browser.BrowserSettings;
import com.sollato.tablet.browser.Tab;
import com.sollato.tablet.util.BrowserUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's commands as a user gives them: the main menu's pages, the quick settings,
 * the floating widget, the theme picker and the dialogs they open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class MainScreenCommandsTest {
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    private BrowserActivity activity;

    @Before
    public void freshSettings() throws Exception {
        com.sollato.tablet.BrowserActivityTest.freshSettings(app);
        // Clears the static field named instance so no theme object survives from an earlier test.
        Field instance = com.sollato.tablet.theme.ThemeManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    // ------------------------------------------------------------------ jobs

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void mainMenuCommandsReachTheirScreensAndActions() throws Exception {
        start();
        tap(activity.findViewById(R.id.key_btn_menu));
        // Writes the open menu as a PNG under target, which needs the native graphics mode set on
        // this test.
        saveScreen("target/main-menu.png");

        // Robolectric's web view takes no size, so the home page is what is captured.
        menu(R.id.menu_item_screenshot);
        assertEquals(app.getString(R.string.screenshot_success), ShadowToast.getTextOfLatestToast());
        menu(R.id.menu_item_scan);
        assertEquals(app.getString(R.string.scan_error_hint), ShadowToast.getTextOfLatestToast());
        menu(R.id.menu_item_new_tab);
        // The new-tab item adds a second tab to the one the activity starts with.
        assertEquals(2, activity.getController().getBrowserController().getTabCount());
        type("http://page.example/");
        menu(R.id.menu_item_home);
        assertTrue(tab().isInHome());
        type("http://page.example/");

        menu(R.id.menu_item_share);
        // Share goes through a chooser intent rather than straight to one app.
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
        menu(R.id.menu_item_translate);
        assertEquals(3, nextStarted().getIntExtra("help_idx", -1));
        menu(R.id.menu_item_offline);
        assertEquals(app.getString(R.string.offline_read_not_supported),
                ShadowToast.getTextOfLatestToast());
        menu(R.id.menu_item_find_on_page);
        assertTrue(ShadowDialog.getLatestDialog() instanceof FindDialog);
        dismissDialog();

        // A saved page opened from the offline list shows the third page: go live loads it.
        android.content.ContentValues saved = new android.content.ContentValues();
        saved.put("title", "Saved");
        saved.put("url", "http://saved.example/");
        saved.put("date_created", 1000L);
        com.sollato.tablet.bookmark.OfflineBookmark offline =
                new com.sollato.tablet.bookmark.OfflineBookmark();
        offline.rowId = com.sollato.tablet.browser.BrowserDb.addOfflineRead(
                app.getContentResolver(), saved);
        tap(activity.findViewById(R.id.fav_bookmarks));
        // Tapping the bookmarks button starts a picker for result; the test answers it with
        // RESULT_OK and the offline entry.
        Intent combo = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(combo, android.app.Activity.RESULT_OK,
                new Intent().putExtra("snapshot_id", offline));
        idle();
        assertTrue(tab().isSnapshot());
        menu(R.id.menu_item_go_live);
        // Go live loads the saved page's live URL; page() then finishes the load, and the tab
        // leaves snapshot mode.
        assertEquals("http://saved.example/", shadowOf(tab().getMainView()).getLastLoadedUrl());
        page();
        assertFalse(tab().isSnapshot());

        menu(R.id.menu_item_theme);
        // dialogShows also asserts that the expected title is among the dialog's texts.
        assertTrue(dialogShows(R.string.menu_select_theme));
        dismissDialog();
        menu(R.id.menu_item_buy_pro);
        assertTrue(dialogShows(R.string.shop));
        dismissDialog();
        menu(R.id.menu_item_clipper);
        assertTrue(dialogShows(R.string.dlg_enclipper_title));
    }

    @Test
    public void theMenuTakesNoTapsUntilItsPagesWereSwipedOnceAndASwipeKeepsItsPage() {
        start();
        tap(activity.findViewById(R.id.key_btn_menu));
        ViewPager pager = activity.findViewById(R.id.pager);
        // Before the pages have been swiped, a tap on an item does nothing: the tab count stays 1
        // and the menu stays open.
        tap(pager.getChildAt(0).findViewById(R.id.menu_item_new_tab));
        assertEquals(1, activity.getController().getBrowserController().getTabCount());
        assertTrue(activity.getUi().isMainMenuShowing());

        // A left swipe moves to page 1, with scrollX at one full page width, hides the toolbar
        // icon and stores that the menu has been shown.
        swipe(pager, -1);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(pager.getWidth(), pager.getScrollX());
        assertFalse(activity.findViewById(R.id.toolbar_icon).isShown());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean("first_show_main_menu", true));
        swipe(pager, 1);
        assertEquals(0, pager.getCurrentItem());
        // After the swipe back, the same item now works and opens a second tab.
        tap(pager.getChildAt(0).findViewById(R.id.menu_item_new_tab));
        assertEquals(2, activity.getController().getBrowserController().getTabCount());
    }

    @Test
    public void aMenuClosedUnusedTakesTapsWhenOpenedAgain() {
        start();
        tap(activity.findViewById(R.id.key_btn_menu));
        // The menu is opened and closed without a swipe; reopened, its items take taps at once.
        tap(activity.findViewById(R.id.key_btn_menu));
        assertFalse(activity.getUi().isMainMenuShowing());
        tap(activity.findViewById(R.id.key_btn_menu));
        ViewPager pager = activity.findViewById(R.id.pager);
        tap(pager.getChildAt(0).findViewById(R.id.menu_item_new_tab));
        assertEquals(2, activity.getController().getBrowserController().getTabCount());
    }

    @Test
    public void quickSettingsChangeWhatTheyNameAndKeepIt() {
        start();
        type("http://page.example/");
        page();
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

        // A tap at three quarters of the bar stores a text zoom; the tab's web view and the label
        // both show progressToZoom of that stored value.
        quick(R.id.textzoomseekbar);
        int zoom = prefs.getInt("text_zoom", -1);
        assertTrue(zoom > 20);
        assertEquals(BrowserSettings.getInstance().progressToZoom(zoom),
                tab().getMainView().getSettings().getTextZoom());
        assertEquals(BrowserSettings.getInstance().progressToZoom(zoom) + "%",
                ((TextView) activity.findViewById(R.id.textzoomLabel)).getText().toString());

        // Turning automatic brightness off enables the brightness bar; its value is stored and
        // copied to the window's screenBrightness.
        quick(R.id.brightness_auto);
        assertFalse(prefs.getBoolean("auto_brightness", true));
        assertTrue(activity.findViewById(R.id.brightnessseekbar).isEnabled());
        quick(R.id.brightnessseekbar);
        float brightness = prefs.getFloat("brightness", -1);
        assertTrue(brightness > 0.6f);
        assertEquals(brightness, activity.getWindow().getAttributes().screenBrightness, 0.001f);

        View widget = activity.findViewById(R.id.floating_widget);
        assertTrue(widget.isShown());
        // The floating widget switch stores false and hides the widget.
        quick(R.id.open_floating);
        assertFalse(prefs.getBoolean("floating_widget", true));
        assertFalse(widget.isShown());

        // A new user's pages are in day mode; the night switch darkens them, and back.
        BoatWebView web = tab().getMainView();
        // A received title makes the tab run the day-mode script; the night script is built for
        // the current URL before switching.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Page");
        assertEquals(BrowserUtils.getDayModeScript(app), shadowOf(web).getLastLoadedUrl());
        String night = BrowserUtils.getNightModeScript(app, web.getUrl());
        // The switch into night stores dnmode false, runs the night script and swaps the progress
        // bar to its night drawable; switching again stores true and runs the day script.
        quick(R.id.day_night);
        assertFalse(prefs.getBoolean("dnmode", true));
        assertEquals(night, shadowOf(web).getLastLoadedUrl());
        assertEquals(R.drawable.page_progress_fg_night, shadowOf(((android.widget.ImageView)
                activity.findViewById(R.id.url_progressbar)).getDrawable()).getCreatedFromResId());
        quick(R.id.day_night);
        assertTrue(prefs.getBoolean("dnmode", false));
        assertEquals(BrowserUtils.getDayModeScript(app), shadowOf(web).getLastLoadedUrl());

        // The user-agent and plugin switches each reload the page once, hence two more reloads.
        int reloads = shadowOf(tab().getMainView()).getReloadInvocations();
        quick(R.id.ua_switch);
        assertEquals(1, prefs.getInt("user_agent", 0));
        quick(R.id.flash_switch);
        assertEquals("OFF", prefs.getString("enable_plugins", null));
        assertEquals(reloads + 2, shadowOf(tab().getMainView()).getReloadInvocations());

        // Full screen hides the tab bar, and a second tap shows it again.
        quick(R.id.open_fullscreen);
        assertTrue(prefs.getBoolean("fullscreen", false));
        assertFalse(activity.getUi().getTabBar().isShown());
        quick(R.id.open_fullscreen);
        assertFalse(prefs.getBoolean("fullscreen", true));
        assertTrue(activity.getUi().getTabBar().isShown());
    }

    @Test
    public void floatingWidgetButtonsRunTheirActionsAndLongPressEditsTheSet() {
        start();
        type("http://one.example/");
        page();
        type("http://two.example/");
        page();
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

        // Action 0 is the handle: tapping it spreads the stack and stores fw_spread.
        widget(0);
        assertTrue(prefs.getBoolean("fw_spread", false));
        // settle() completes the navigation so the tab reports the URL of the history entry; 7
        // goes back to the first page and 8 forward again.
        widget(7);
        settle();
        assertEquals("http://one.example/", tab().getUrl());
        widget(8);
        settle();
        assertEquals("http://two.example/", tab().getUrl());
        int reloads = shadowOf(tab().getMainView()).getReloadInvocations();
        widget(13);
        assertEquals(reloads + 1, shadowOf(tab().getMainView()).getReloadInvocations());
        widget(1);
        assertTrue(tab().isInHome());

        // A long press on the handle lists every action; a tap adds or removes one, kept in the
        // database.
        for (int action : new int[] {7, 8, 13, 1, 11, 9, 10, 12, 14, 15, 2}) {
            editWidget(action);
        }
        assertEquals(8, widgetRows().size());
        assertTrue(widgetRows().contains(11) && !widgetRows().contains(7));
        // Eight buttons at most.
        editWidget(3);
        assertEquals(app.getString(R.string.floating_max_text), ShadowToast.getTextOfLatestToast());
        assertFalse(widgetRows().contains(3));
        // 11 opens a tab, 9 leaves the second tab and 10 returns to it, 12 closes a tab, 14 turns
        // full screen on and 15 switches to night.
        widget(11);
        assertEquals(2, activity.getController().getBrowserController().getTabCount());
        Tab second = tab();
        widget(9);
        assertNotSame(second, tab());
        widget(10);
        assertTrue(second == tab());
        widget(12);
        assertEquals(1, activity.getController().getBrowserController().getTabCount());
        widget(14);
        assertTrue(prefs.getBoolean("fullscreen", false));
        widget(15);
        assertFalse(prefs.getBoolean("dnmode", true));
        widget(2);
        Intent service;
        // Other services may have been started first, so started services are drained until one
        // whose class ends in FloatingService.
        while ((service = shadowOf(app).getNextStartedService()) != null
                && !service.getComponent().getClassName().endsWith("FloatingService")) {
        }
        assertNotNull(service);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theThemePickerAppliesTheChosenThemeToTheScreen() {
        start();
        menu(R.id.menu_item_theme);
        android.widget.ListView themes = list(dialog());
        // The theme row is picked as a list item, then the done button applies it; Dark is stored
        // as theme id 1.
        tapText(themes, "Dark");
        tapText(dialog(), app.getString(R.string.menu_select_theme_done));
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals(1, prefs.getInt("theme_id", 0));
        // The home page's background is the dark theme's.
        android.graphics.drawable.Drawable background =
                activity.findViewById(R.id.home_content).getBackground();
        // Drawing the background into a 1 by 1 bitmap yields one pixel of its colour; the native
        // graphics mode is needed for real pixels.
        Bitmap pixel = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        background.setBounds(0, 0, 1, 1);
        background.draw(new Canvas(pixel));
        assertEquals(0xff3a4450, pixel.getPixel(0, 0));
    }

    @Test
    public void anInstalledPluginThemeWaitingToApplyIsAppliedAtStartAndListed() {
        // An installed package whose metadata names a free theme, Ocean, registered with the
        // package manager.
        android.content.pm.PackageInfo plugin = new android.content.pm.PackageInfo();
        plugin.packageName = "com.example.theme.ocean";
        plugin.applicationInfo = new android.content.pm.ApplicationInfo();
        plugin.applicationInfo.packageName = plugin.packageName;
        plugin.applicationInfo.metaData = new android.os.Bundle();
        plugin.applicationInfo.metaData.putString("BOAT_FREE_THEME", "Ocean");
        shadowOf(app.getPackageManager()).installPackage(plugin);
        // Marked as waiting to apply before start, so the activity applies it while starting and
        // removes the pending key.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pending_apply_theme", plugin.packageName).commit();
        start();
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals(plugin.packageName, prefs.getString("theme_pkg", null));
        assertFalse(prefs.contains("pending_apply_theme"));
        menu(R.id.menu_item_theme);
        List<String> rows = new ArrayList<String>();
        texts(list(dialog()), rows);
        // The installed theme is listed ahead of the two built-in ones.
        assertEquals("[Ocean, Default, Dark]", rows.toString());
    }

    @Test
    public void theGuideShowsOnFirstStartUntilClosedWithDoNotShowAgain() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("new_user_guide").commit();
        start();
        ViewPager pager = activity.findViewById(R.id.pager);
        // The guide has four pages; the last one holds the do-not-show-again label and the done
        // button.
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        idle();
        View last = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(R.id.guide_first).getVisibility() == View.VISIBLE) {
                last = pager.getChildAt(i);
            }
        }
        // "Do not show again" unchecked: done closes it, and it comes again on the next start.
        tap(last.findViewById(R.id.guide_first));
        tap(last.findViewById(R.id.next));
        assertEquals(null, activity.findViewById(R.id.pager));
        // A new activity instance, so the guide shows again as on a first start.
        start();
        assertNotNull(activity.findViewById(R.id.pager));
        // Back closes it as done does, the label checked as it starts.
        for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
            // Back, sent as down then up, closes the guide with the label left checked, so the
            // next start shows no guide.
            activity.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        }
        assertEquals(null, activity.findViewById(R.id.pager));
        start();
        assertEquals(null, activity.findViewById(R.id.pager));
    }

    @Test
    public void voiceSearchAndExitDialogsOpenFromTheScreen() {
        start();
        // No recognizer installed: the dialog offers one; its web page loads when no store app
        // takes it.
        shadowOf(app).checkActivities(true);
        tap(activity.findViewById(R.id.btn_back_search));
        assertTrue(ShadowDialog.getLatestDialog() instanceof VoiceSearchDialog);
        tapText(dialog(), app.getString(R.string.voice_search_dlg_dlg_install));
        assertEquals("https://play.google.com/store/apps/details?id=com.google.android.voicesearch",
                shadowOf(tab().getMainView()).getLastLoadedUrl());

        // Several readings of the speech: the user picks one and it is searched.
        shadowOf(app).checkActivities(false);
        tap(activity.findViewById(R.id.btn_back_search));
        Intent recognize = shadowOf(activity).getNextStartedActivityForResult().intent;
        ArrayList<String> heard = new ArrayList<String>(java.util.Arrays.asList("cats", "hats"));
        // Two readings come back, so a list dialog asks which one to search; picking one starts a
        // web search with it and closes the popup.
        shadowOf(activity).receiveResult(recognize, android.app.Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(
                        android.speech.RecognizerIntent.EXTRA_RESULTS, heard));
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof UrlListDialog);
        tapText(list(dialog()), "hats");
        Intent search = nextStarted();
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        assertEquals("hats", search.getStringExtra(android.app.SearchManager.QUERY));
        assertFalse(activity.getUi().isPopupShowing());

        menu(R.id.menu_item_exit);
        assertTrue(dialogShows(R.string.exit_ask));
        tapText(dialog(), app.getString(R.string.ok));
        // The exit's last step runs on a pool thread, then finishes the activity.
        eventually(() -> activity.isFinishing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aStoreLinkOnAPageOffersItsAppThenOpensIt() {
        // A store activity registered for https links to play.google.com, so the store link below
        // resolves to an app.
        android.content.ComponentName store = new android.content.ComponentName(
                "com.android.vending", "com.android.vending.AssetBrowserActivity");
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("https");
        filter.addDataAuthority("play.google.com", null);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, filter);
        start();
        type("http://page.example/");
        page();
        String link = "https://play.google.com/store/apps/details?id=org.example.app";
        com.sollato.tablet.view.BoatWebView web = tab().getMainView();
        // Returning true means the web view does not load the link; the app recommend dialog is
        // offered instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AppRecommendDialog);
        // The primary button opens the link in the store package.
        tap(dialog().findViewById(R.id.primary_button));
        Intent opened = nextStarted();
        assertEquals("com.android.vending", opened.getPackage());
        assertEquals(link, opened.getDataString());
    }

    // ------------------------------------------------------------------ the user's hands

    private static View dialog() {
        // The decor view of the latest dialog, so helpers can search all its views.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * Depth-first search for the first ListView; null if there is none.
     */
    private static android.widget.ListView list(View root) {
        if (root instanceof android.widget.ListView) {
            return (android.widget.ListView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            android.widget.ListView found = list(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the view showing text under root; a list row is tapped as a row. */
    private static void tapText(View root, String text) {
        // List rows come from getView and are not attached, so a match is clicked as an item at
        // its position rather than through the view.
        if (root instanceof android.widget.ListView) {
            android.widget.ListView list = (android.widget.ListView) root;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                List<String> texts = new ArrayList<String>();
                texts(row, texts);
                if (texts.contains(text)) {
                    list.performItemClick(row, i, 0);
                    idle();
                    return;
                }
            }
        }
        View found = withText(root, text);
        assertNotNull("nothing shows " + text, found);
        found.performClick();
        idle();
    }

    private static View withText(View root, String text) {
        // contentEquals compares with the TextView's CharSequence, so styled text still matches.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private com.sollato.tablet.floatingwidget.BoatFloatingWidget floatingWidget() {
        return activity.findViewById(R.id.floating_widget);
    }

    /** Taps the widget's button for the action type, spreading the stack first when needed. */
    private void widget(int action) {
        // Buttons in a collapsed stack are hidden; tapping the handle first spreads them.
        View button = button(action);
        if (!button.isShown()) {
            assertTrue(floatingWidget().isShown());
            tap(button(0));
        }
        assertTrue("action " + action + " not shown", button.isShown());
        tap(button);
    }

    /**
     * Looks only at direct WidgetButton children and matches on the action type; an absent action
     * fails the test.
     */
    private View button(int action) {
        ViewGroup widget = floatingWidget();
        for (int i = 0; i < widget.getChildCount(); i++) {
            View child = widget.getChildAt(i);
            if (child instanceof com.sollato.tablet.floatingwidget.WidgetButton
                    && ((com.sollato.tablet.floatingwidget.WidgetButton) child).getActionInfo()
                            .getActionType() == action) {
                return child;
            }
        }
        throw new AssertionError("no button for action " + action);
    }

    /** Long-presses the handle and taps the action's row in the list that opens. */
    private void editWidget(int action) {
        // Down and up on the handle, with idling after each, are meant to open the action list.
        View handle = button(0);
        touch(handle, MotionEvent.ACTION_DOWN, 5, 5);
        touch(handle, MotionEvent.ACTION_UP, 5, 5);
        android.widget.ListView list = null;
        // The list lives in a popup window, so every window root is searched; the last shown match
        // is kept.
        for (View root : windows()) {
            View found = root.findViewById(R.id.fw_popup_list);
            list = found != null && found.isShown() ? (android.widget.ListView) found : list;
        }
        assertNotNull("no action list", list);
        // Row n holds action type n + 1.
        list.performItemClick(list.getAdapter().getView(action - 1, null, list), action - 1, 0);
        idle();
    }

    private List<Integer> widgetRows() {
        List<Integer> rows = new ArrayList<Integer>();
        android.database.Cursor c = com.sollato.tablet.browser.BrowserDb.queryFloatingWidgets(
                app.getContentResolver());
        while (c.moveToNext()) {
            // Column 1 of each stored widget row holds the action type.
            rows.add(c.getInt(1));
        }
        c.close();
        return rows;
    }

    /** The web view shows the history entry it went to. */
    private void settle() {
        // Back and forward only move the web view; these callbacks report the load so the tab
        // takes on the URL the web view shows.
        com.sollato.tablet.view.BoatWebView web = tab().getMainView();
        shadowOf(web).getWebViewClient().onPageStarted(web, web.getUrl(), null);
        shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web, web.getUrl(), false);
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        idle();
    }

    /**
     * Opens the quick settings and taps the control; a bar is tapped at three quarters of its
     * length.
     */
    private void quick(int id) {
        // The quick settings key is tapped only when the panel is closed.
        if (!activity.getUi().isQuickSettingsShowing()) {
            tap(activity.findViewById(R.id.key_btn_quick));
        }
        View control = activity.findViewById(id);
        assertTrue(control.isShown());
        if (control instanceof android.widget.SeekBar) {
            // For a bar 400 wide, the touch lands at x 300.
            touch(control, MotionEvent.ACTION_DOWN, control.getWidth() * 3 / 4f, 5);
            touch(control, MotionEvent.ACTION_UP, control.getWidth() * 3 / 4f, 5);
        } else {
            tap(control);
        }
    }

    /** Drags a finger across the view, to the left for -1, to the right for 1. */
    private static void swipe(View view, int direction) {
        // Starts 10 px inside the edge it leaves and moves in ten equal steps, 10 ms apart, across
        // width minus 20; for a width of 1000 it goes from 990 to 10 in steps of 98, lifting at
        // 110 ms.
        long down = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        float from = direction < 0 ? view.getWidth() - 10 : 10;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        float x = from;
        for (int step = 1; step <= 10; step++) {
            x = from + direction * step * (view.getWidth() - 20) / 10f;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10,
                    MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        idle();
    }

    private void start() {
        activity = Robolectric.buildActivity(BrowserActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, BrowserActivity.class))
                .setup().get();
        // Marks the window visible to the app, so views report isShown and respond to taps.
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        idle();
    }

    private Tab tab() {
        return activity.getController().getCurrentTab();
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    private void type(String url) {
        UrlInputView input = activity.findViewById(R.id.address_bar);
        // A tap focuses the address bar before the text is set; the go action then loads it.
        tap(input);
        input.setText(url);
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_GO);
        idle();
    }

    private void page() {
        com.sollato.tablet.BrowserActivityTest.page(tab().getMainView());
    }

    /** Opens the main menu, swipes through its pages and taps the item on the page holding it. */
    private void menu(int item) {
        if (!activity.getUi().isMainMenuShowing()) {
            tap(activity.findViewById(R.id.key_btn_menu));
        }
        ViewPager pager = activity.findViewById(R.id.pager);
        // The first-use hint takes no taps until the pages were swiped once.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page, false);
            idle();
            for (int i = 0; i < pager.getChildCount(); i++) {
                View found = pager.getChildAt(i).findViewById(item);
                // The pager keeps neighbouring pages as children, so the item must sit on the
                // child scrolled into view, whose left equals scrollX.
                if (found != null && pager.getCurrentItem() == page && found.isShown()
                        && pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                    tap(found);
                    return;
                }
            }
        }
        throw new AssertionError("no menu item " + app.getResources().getResourceEntryName(item));
    }

    private Intent nextStarted() {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        return started;
    }

    private boolean dialogShows(int text) {
        // Returns false only when no dialog is showing; a showing dialog without the text fails
        // the assertion instead.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return false;
        }
        List<String> texts = new ArrayList<String>();
        texts(dialog.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains(app.getString(text)));
        return true;
    }

    private static void dismissDialog() {
        ShadowDialog.getLatestDialog().dismiss();
        idle();
    }

    private static void texts(View view, List<String> out) {
        // Subtrees that are not VISIBLE are skipped, and empty texts are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The roots of every window shown, popups included. */
    @SuppressWarnings("unchecked")
    private static List<View> windows() {
        try {
            // Reads WindowManagerGlobal's mViews list by reflection and copies it, so later
            // changes to the list do not affect the caller.
            Object global = Class.forName("android.view.WindowManagerGlobal")
                    .getMethod("getInstance").invoke(null);
            Field views = global.getClass().getDeclaredField("mViews");
            views.setAccessible(true);
            return new ArrayList<View>((List<View>) views.get(global));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private void saveScreen(String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Uses the decor view's laid-out size, so the activity must be set up first.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        FileOutputStream out = new FileOutputStream(new File(path));
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
