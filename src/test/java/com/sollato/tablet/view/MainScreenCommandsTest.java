package com.sollato.tablet.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollato.tablet.BrowserActivity;
import com.sollato.tablet.R;
import com.sollato.tablet.browser.BrowserSettings;
import com.sollato.tablet.browser.Tab;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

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
        Field instance = BrowserSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("show_web_suggestion", false).commit();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void mainMenuCommandsReachTheirScreensAndActions() throws Exception {
        start();
        tap(activity.findViewById(R.id.key_btn_menu));
        saveScreen("target/main-menu.png");

        // Robolectric's web view takes no size, so the home page is what is captured.
        menu(R.id.menu_item_screenshot);
        assertEquals(app.getString(R.string.screenshot_success), ShadowToast.getTextOfLatestToast());
        menu(R.id.menu_item_scan);
        assertEquals(app.getString(R.string.scan_error_hint), ShadowToast.getTextOfLatestToast());
        menu(R.id.menu_item_new_tab);
        assertEquals(2, activity.getController().getBrowserController().getTabCount());
        type("http://page.example/");
        menu(R.id.menu_item_home);
        assertTrue(tab().isInHome());
        type("http://page.example/");

        menu(R.id.menu_item_share);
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
        Intent combo = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(combo, android.app.Activity.RESULT_OK,
                new Intent().putExtra("snapshot_id", offline));
        idle();
        assertTrue(tab().isSnapshot());
        menu(R.id.menu_item_go_live);
        assertEquals("http://saved.example/", shadowOf(tab().getMainView()).getLastLoadedUrl());
        page();
        assertFalse(tab().isSnapshot());

        menu(R.id.menu_item_theme);
        assertTrue(dialogShows(R.string.menu_select_theme));
        dismissDialog();
        menu(R.id.menu_item_buy_pro);
        assertNotNull(ShadowDialog.getLatestDialog());
        dismissDialog();
        menu(R.id.menu_item_clipper);
        assertTrue(dialogShows(R.string.dlg_enclipper_title));
        dismissDialog();
        menu(R.id.menu_item_exit);
        assertTrue(dialogShows(R.string.exit_ask));
    }

    // ------------------------------------------------------------------ the user's hands

    private void start() {
        activity = Robolectric.buildActivity(BrowserActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, BrowserActivity.class))
                .setup().get();
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        idle();
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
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
        tap(input);
        input.setText(url);
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_GO);
        idle();
    }

    /** The web view loads the URL it was given: started, visited, finished. */
    private void page() {
        com.sollato.tablet.view.BoatWebView web = tab().getMainView();
        String url = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web, url, false);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        idle();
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
                if (found != null && pager.getCurrentItem() == page && found.isShown()
                        && pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                    tap(found);
                    return;
                }
            }
        }
        fail("no menu item " + app.getResources().getResourceEntryName(item));
    }

    private Intent nextStarted() {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        return started;
    }

    private boolean shown(int id) {
        for (View root : windows()) {
            View found = root.findViewById(id);
            if (found != null && found.isShown()) {
                return true;
            }
        }
        return false;
    }

    private boolean dialogShows(int text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return false;
        }
        List<String> texts = new ArrayList<String>();
        texts(dialog.getWindow().getDecorView(), texts);
        return texts.contains(app.getString(text)) || fail(texts.toString());
    }

    private static boolean fail(String message) {
        throw new AssertionError(message);
    }

    private static void dismissDialog() {
        ShadowDialog.getLatestDialog().dismiss();
        idle();
    }

    private static void texts(View view, List<String> out) {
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
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        FileOutputStream out = new FileOutputStream(new File(path));
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
