/*
 * Tests floating browser windows end to end, as the user meets them. share() hands each intent to
 * FloatingShareActivity and takes the service request it starts. run() delivers that request to
 * one FloatingService, built on the first request and kept for the whole test, and gives each
 * delivery a new start id. After a share, the tests tap, press keys and click on the window's
 * views. They then read the web view's last loaded URL, the latest dialog and the activities and
 * services started. readStore() sets which products billing reports as owned and waits until
 * billing agrees, and teardown closes every registered window and makes the product unowned again.
 */
package com.sollato.tablet.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.vending.billing.TestStore;
import com.sollato.tablet.BrowserActivity;
import com.sollato.tablet.R;
import com.sollato.tablet.activity.ShopActivity;
import com.sollato.tablet.bookmark.BookmarkAdapter;
import com.sollato.tablet.download.DownloadContract;
import com.sollato.tablet.browser.Browser;
import com.sollato.tablet.browser.BrowserDb;
import com.sollato.tablet.browser.BrowserSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Floating browser windows as the user gets them: a link shared to FloatingShareActivity, the
 * window's title bar, menu, panels and keys, and the purchase check on more windows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class FloatingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built lazily by run() from the first request, then reused so every later request reaches the
     * same service instance; startId is raised by one on each delivery so every start command
     * carries a distinct id.
     */
    private ServiceController<FloatingService> service;
    private int startId;

    @Before
    public void noFirstLaunchGuide() {
        // BrowserSettings is reached through getInstance, so this flag is set again before every
        // test instead of relying on whatever an earlier test left.
        BrowserSettings.getInstance().setFloatingFirstLaunchGuide(app, false);
    }

    @After
    public void closeWindowsAndUnpay() throws Exception {
        // closing the last window stops the service; destroying it here would end the process
        for (FloatingHost window : FloatingWindowRegistry.list(null)) {
            // Close requests go through run() like any other command, so the service handles them
            // with its own close logic.
            run(StandOutWindow.getCloseIntent(app, FloatingService.class, window.id));
        }
        // readStore builds an activity and polls, so it only runs when a test actually left the
        // floating product owned.
        if (Browser.isProductOwned(Browser.floatingTabProduct)) readStore(false);
    }

    @Test
    public void sharedLinkOpensAWindowThatLoadsIt() {
        // With ACTION_SEND the link travels as the plain-text extra rather than as the intent's
        // data.
        FloatingHost window = share(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "https://example.org/page"));

        assertNotNull(window);
        assertTrue(window.shown);
        assertEquals("https://example.org/page", shadowOf(webView(window)).getLastLoadedUrl());
        assertEquals(1, FloatingWindowRegistry.getWindowCount(FloatingService.class));
    }

    @Test
    public void secondWindowUnpaidGetsTheUpgradePromptAndNotNowOpensTheLinkInTheBrowser() {
        // The first window opens unpaid; the second request below starts no service, so share()
        // returns null and only the upgrade prompt appears.
        share(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/")));

        assertNull(share(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/b"))));
        AlertDialog prompt = latestDialog();
        assertEquals(app.getString(R.string.upgrade_for_uc), text(prompt, android.R.id.message));
        assertEquals(1, FloatingWindowRegistry.getTotalWindowCount());

        // The negative button sends the refused link to the full browser instead of a second
        // window.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The click's work is posted, so the looper must run before the started activity can be
        // read.
        ShadowLooper.idleMainLooper();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://example.com/b", browser.getDataString());
    }

    @Test
    public void upgradeInThePromptOpensTheShopAndHidesTheWindows() {
        FloatingHost first = share(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/")));
        share(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/")));

        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent shop = shadowOf(app).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        // The positive click also queues a request to the service; only after it runs is the first
        // window hidden.
        run(shadowOf(app).getNextStartedService());
        assertFalse(first.shown);
    }

    @Test
    public void paidUserOpensUpToEightWindowsThenGetsTheLimit() throws Exception {
        readStore(true);
        // An ACTION_VIEW with no data still opens a window, on its home page; all eight must
        // succeed while paid.
        for (int i = 0; i < 8; i++) {
            assertNotNull(share(new Intent(Intent.ACTION_VIEW)));
        }
        assertEquals(8, FloatingWindowRegistry.getWindowCount(FloatingService.class));
        // the home page of a paid window shows no upgrade note
        assertEquals(View.GONE, service.get().getWindow(0).findViewById(R.id.fake_bd_title).getVisibility());

        // The ninth request starts no service and shows the limit dialog instead of the upgrade
        // prompt.
        assertNull(share(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/9"))));
        assertEquals(app.getString(R.string.floating_limit_summary), text(latestDialog(), android.R.id.message));
    }

    @Test
    public void newWindowTakesTheDefaultPlaceThenTheLastClosedOnesShiftedFromAnOpenOne() throws Exception {
        readStore(true);
        FloatingHost first = share(new Intent(Intent.ACTION_VIEW));
        // 500 wide, 581 high, centred across and 38.2% of the spare height above
        assertEquals(new Rect(390, 74, 890, 655), first.getBounds());

        // Moving and resizing the first window before closing it sets the bounds the next window
        // is expected to reuse.
        first.edit(false).setPosition(100, 50).setSize(600, 400).commit();
        run(StandOutWindow.getCloseIntent(app, FloatingService.class, first.id));
        FloatingHost second = share(new Intent(Intent.ACTION_VIEW));
        // The second window reopens exactly where the closed one last was: left 100, top 50, 600
        // by 400.
        assertEquals(new Rect(100, 50, 700, 450), second.getBounds());

        FloatingHost third = share(new Intent(Intent.ACTION_VIEW));
        // The third opens while the second is still open, shifted 60 across and 100 down from it
        // with the same size: 100+60=160, 50+100=150, so right 760 and bottom 550.
        assertEquals(new Rect(160, 150, 760, 550), third.getBounds());
    }

    @Test
    public void homeLinksOpenTheirPanelsUnderTheirTitles() {
        FloatingHost window = share(new Intent(Intent.ACTION_VIEW));
        // The home page content line is the two strings joined by one space.
        assertEquals(app.getString(R.string.tab_new_content) + " " + app.getString(R.string.tab_new_title),
                text(window, R.id.fake_bd_content));

        // Link ids and panel titles are paired by index; the fourth link is the one that opens the
        // Settings panel.
        int[] links = { R.id.fake_add_bookmark, R.id.fake_add_web_cut, R.id.fake_full_screen, R.id.fake_share_page };
        String[] titles = { "Bookmarks", "History", "Speed dial", "Settings" };
        for (int i = 0; i < links.length; i++) {
            TextView link = (TextView) window.findViewById(links[i]);
            assertEquals(titles[i], link.getText().toString());
            link.performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(titles[i], text(window, R.id.title));
            // While a panel is open the home links are gone from the window's tree.
            assertNull(window.findViewById(R.id.fake_add_bookmark));

            // Back closes the panel rather than the window, because a panel is open.
            key(window, KeyEvent.KEYCODE_BACK);
            assertNotNull("back returns to the home page", window.findViewById(R.id.fake_add_bookmark));
        }

        // On an unpaid window this view is shown, and tapping it opens the shop.
        window.findViewById(R.id.fake_bd_title).performClick();
        Intent shop = shadowOf(app).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
    }

    @Test
    public void titleTapEditsTheAddressAndEnterLoadsAUrlOrSearches() {
        FloatingHost window = share(new Intent(Intent.ACTION_VIEW));

        tap(window.findViewById(R.id.title));
        TextView url = (TextView) window.findViewById(R.id.url);
        assertEquals(View.VISIBLE, url.getVisibility());
        url.setText("example.net/a");
        url.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("http://example.net/a", shadowOf(webView(window)).getLastLoadedUrl());
        assertEquals(View.GONE, url.getVisibility());

        tap(window.findViewById(R.id.title));
        // Text with spaces is not taken as an address; it becomes a search whose q parameter joins
        // the words with plus signs.
        url.setText("kittens on a boat");
        url.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(shadowOf(webView(window)).getLastLoadedUrl(),
                shadowOf(webView(window)).getLastLoadedUrl().contains("q=kittens+on+a+boat"));
    }

    @Test
    public void menuOpensListsAndANewWindowStaysBehindThePurchaseCheck() {
        FloatingHost window = share(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/")));

        View menu = openMenu(window);
        // The window has loaded only one page, so back is disabled in the menu.
        assertFalse("no page to go back to", menu.findViewById(R.id.back_btn).isEnabled());
        menu.findViewById(R.id.history_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("History", text(window, R.id.title));
        assertNotNull(find(window, ListView.class));

        key(window, KeyEvent.KEYCODE_BACK);
        // Unpaid, a new window from the menu starts no service and gets the same upgrade prompt as
        // a second share.
        openMenu(window).findViewById(R.id.new_btn).performClick();
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(app.getString(R.string.upgrade_for_uc), text(latestDialog(), android.R.id.message));

        // The full-screen item hands the window's current URL to BrowserActivity.
        openMenu(window).findViewById(R.id.fullscreen_btn).performClick();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://example.org/", browser.getDataString());
    }

    @Test
    public void storedBookmarkOpensFromTheBookmarkButton() throws Exception {
        // One bookmark row that is not a folder, placed in folder 0.
        ContentValues values = new ContentValues();
        values.put("url", "https://example.org/saved");
        values.put("title", "Saved page");
        values.put("bookmark", 1);
        values.put("folder", 0);
        values.put("is_folder", 0);
        app.getContentResolver().insert(BrowserDb.bookmarksUri, values);
        // The current folder setting points at folder 0, where the row above was inserted.
        BrowserSettings.getInstance().setCurrentFolder(app, 0, 0);
        FloatingHost window = share(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/")));

        tap(window.findViewById(R.id.title_bookmark));
        assertEquals("Bookmarks", text(window, R.id.title));
        // waitForRows idles and polls, because the rows are only seen after several looper rounds.
        ListView list = waitForRows(window);
        // the root lists the local bookmarks folder first
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(texts(waitForRows(window)).contains("Saved page"));
        // with no sync account, back leaves the list; the list comes back in the same folder
        key(window, KeyEvent.KEYCODE_BACK);
        assertNull(find(window, ListView.class));
        tap(window.findViewById(R.id.title_bookmark));
        list = waitForRows(window);
        assertTrue(texts(list), texts(list).contains("Saved page"));
        // Reopened in the same folder, the first row is the saved page; picking it loads its URL
        // and closes the list.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        assertEquals("https://example.org/saved", shadowOf(webView(window)).getLastLoadedUrl());
        assertNull(find(window, ListView.class));
    }

    @Test
    public void maximizeFillsTheScreenOverABackdropAndMinimizeHidesUntilTheNotification() throws Exception {
        FloatingHost window = share(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/")));
        // The normal width is kept so the restore after leaving full screen can be compared with
        // it.
        int width = window.getLayoutParams().width;

        tap(window.findViewById(R.id.title_toggle));
        // 1280 is the screen width set by the test's configuration qualifiers.
        assertEquals(1280, window.getLayoutParams().width);
        Intent backdrop = shadowOf(app).getNextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), backdrop.getComponent().getClassName());
        // leaving the backdrop puts the window back to its size
        ActivityController<FullScreenActivity> full = Robolectric.buildActivity(FullScreenActivity.class, backdrop).setup();
        // Pausing the backdrop activity starts the restore; 300 ms of looper time lets its delayed
        // work post the service request run below.
        full.pause();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        run(shadowOf(app).getNextStartedService());
        assertEquals(width, window.getLayoutParams().width);
        assertTrue(full.get().isFinishing());

        // Minimizing hides the window and posts one notification, and that notification's content
        // intent leads to a request that shows the window again.
        tap(window.findViewById(R.id.minbtn));
        run(shadowOf(app).getNextStartedService());
        assertFalse(window.shown);
        NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        shadowOf(nm).getAllNotifications().get(0).contentIntent.send(app, 0, null);
        ShadowLooper.idleMainLooper();
        run(shadowOf(app).getNextStartedService());
        assertTrue(window.shown);
    }

    @Test
    public void backWithNoPageBehindAsksThenClosesTheWindow() throws Exception {
        FloatingHost window = share(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/")));

        // With no page behind, back asks the quit question instead of going back.
        key(window, KeyEvent.KEYCODE_BACK);
        AlertDialog ask = latestDialog();
        assertEquals(app.getString(R.string.quit_action_warning), text(ask, android.R.id.message));
        // Confirming posts a close request; once run() delivers it, no window of any service is
        // registered.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        run(shadowOf(app).getNextStartedService());

        assertEquals(0, FloatingWindowRegistry.getTotalWindowCount());
    }

    @Test
    public void settingsPinTheShortcutAndTurnOnTitleBarAutoHide() {
        // With this guide flag on, the first swipe below is expected to show the auto-hide hint.
        BrowserSettings.getInstance().setFloatingAutoHideTitlebarGuide(app, true);
        FloatingHost window = share(new Intent(Intent.ACTION_VIEW));
        // The fourth home link opens the Settings panel, where the shortcut and title-bar options
        // live.
        window.findViewById(R.id.fake_share_page).performClick();

        // Pinning shows the checkmark, and the pinned shortcut's intent targets
        // FloatingShareActivity.
        window.findViewById(R.id.add_shortcut).performClick();
        assertEquals(View.VISIBLE, window.findViewById(R.id.add_shortcut_checkmark).getVisibility());
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        assertEquals(FloatingShareActivity.class.getName(),
                shortcuts.getPinnedShortcuts().get(0).getIntent().getComponent().getClassName());

        // Clicking the title bar row turns auto-hide on; the looper time and the service request
        // must run before the setting reads true.
        window.findViewById(R.id.titlebar).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        run(shadowOf(app).getNextStartedService());
        assertTrue(BrowserSettings.getInstance().isFloatingAutoHideTitlebar());

        // on a page, a swipe up hides the title bar and the first time explains it
        key(window, KeyEvent.KEYCODE_BACK);
        tap(window.findViewById(R.id.title));
        TextView url = (TextView) window.findViewById(R.id.url);
        url.setText("example.net");
        url.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        WebView page = webView(window);
        // A drag from y 400 to y 250 over 60 ms, 150 pixels up, counts as the swipe that hides the
        // title bar.
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 250, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 250, 0));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertNotNull(window.findViewById(R.id.autohide_hint));
        View titleBar = window.findViewById(R.id.titlebar2_container);
        // A negative top margin means the title bar has been pushed above the window's top edge.
        assertTrue(((ViewGroup.MarginLayoutParams) titleBar.getLayoutParams()).topMargin < 0);
        // Turned back off at the end, because BrowserSettings is reached through getInstance and
        // the value would carry into later tests.
        BrowserSettings.getInstance().setFloatingAutoHideTitlebar(app, false);
    }

    @Test
    public void pageDialogsShowOverOtherAppsAndPassTheAnswerBack() {
        FloatingHost window = share(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/")));
        WebView page = webView(window);
        // Shadow.newInstanceOf makes a JsResult without calling its constructor, so its cancel can
        // be checked afterwards.
        JsResult confirm = Shadow.newInstanceOf(JsResult.class);
        // Returning true tells the web view that the client shows the confirm itself.
        assertTrue(shadowOf(page).getWebChromeClient().onJsConfirm(page, "https://example.org/", "Leave?", confirm));
        AlertDialog dialog = latestDialog();
        assertEquals("Leave?", text(dialog, android.R.id.message));
        // The dialog must use the overlay window type, because it is shown from a service over
        // other apps rather than from an activity.
        assertEquals(StandOutWindow.OVERLAY_TYPE, dialog.getWindow().getAttributes().type);
        // Cancelling the dialog must cancel the page's JsResult.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(confirm).wasCancelled());

        SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
        shadowOf(page).getWebViewClient().onReceivedSslError(page, handler,
                new SslError(SslError.SSL_EXPIRED, (SslCertificate) null, "https://example.org/"));
        dialog = latestDialog();
        assertEquals(app.getString(R.string.ssl_certificate_expire), text(dialog, R.id.error));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(handler).wasCancelCalled());
    }

    @Test
    public void downloadFromAPageIsQueued() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FloatingHost window = share(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/")));

        // Arguments are the URL, user agent, content disposition, MIME type and length; the
        // download is expected in the download table under its URL.
        shadowOf(webView(window)).getDownloadListener().onDownloadStart("https://example.org/a.zip",
                "agent", "attachment; filename=a.zip", "application/zip", 1234);

        Cursor queued = app.getContentResolver().query(DownloadContract.CONTENT_URI, null,
                "uri = ?", new String[] { "https://example.org/a.zip" }, null);
        assertEquals(1, queued.getCount());
        queued.close();
    }

    // ---------------------------------------------------------------- driving

    /** Sends the intent to FloatingShareActivity and runs the window request it makes. */
    private FloatingHost share(Intent intent) {
        // setup() takes the activity through create, start and resume, so it handles the intent
        // and either starts a service request or shows a dialog.
        Robolectric.buildActivity(FloatingShareActivity.class, intent.setClass(app, FloatingShareActivity.class)).setup();
        Intent request = shadowOf(app).getNextStartedService();
        // A null request means the activity started no service, for example because it showed the
        // upgrade prompt or the limit dialog.
        if (request == null) return null;
        run(request);
        FloatingHost top = null;
        // The last window the registry lists for the service class is returned as the one just
        // opened.
        for (FloatingHost window : FloatingWindowRegistry.list(FloatingService.class)) top = window;
        return top;
    }

    /** Delivers a request to the service as the system would. */
    private void run(Intent request) {
        assertNotNull("no request reached the service", request);
        // create() only runs for the first request; each later one is sent to the same controller.
        if (service == null) service = Robolectric.buildService(FloatingService.class, request).create();
        service.withIntent(request).startCommand(0, ++startId);
        // Posted window work runs before the test looks at views.
        ShadowLooper.idleMainLooper();
    }

    /** Sets what the store stand-in owns and lets billing read it, as an activity start does. */
    private static void readStore(boolean paid) throws Exception {
        // An empty array makes billing report nothing owned.
        TestStore.setOwnedSkus(paid ? new String[] { "floating_tab" } : new String[0]);
        // A plain activity is enough to hand to initIab.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        Browser.initIab(activity.get());
        // Billing answers after a delay, so this polls up to 100 times with 20 ms sleeps until
        // ownership matches paid.
        for (int i = 0; i < 100 && Browser.isProductOwned(Browser.floatingTabProduct) != paid; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        Browser.releaseIab(activity.get());
        // Fails if ownership never reached the wanted value within the polling rounds.
        assertEquals(paid, Browser.isProductOwned(Browser.floatingTabProduct));
    }

    /** A tap on a title bar view, with the time the bar waits to tell a tap from a drag. */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, 5, 0));
        // Running the main looper 400 ms ahead lets the title bar's delayed tap handling fire.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    private static void key(FloatingHost window, int code) {
        // Both down and up are sent, since a handler may act on either.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        ShadowLooper.idleMainLooper();
    }

    private View openMenu(FloatingHost window) {
        tap(window.findViewById(R.id.title_menu));
        // The menu is the latest popup window the application showed, and it must be on screen.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    /** Waits for the bookmark list to load a folder with something in it. */
    private static ListView waitForRows(FloatingHost window) throws InterruptedException {
        // Up to 100 rounds of idle, check and a 20 ms sleep; a folder that never fills fails the
        // test.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            ListView list = find(window, ListView.class);
            if (!((BookmarkAdapter) list.getAdapter()).isFolderEmpty()) return list;
            Thread.sleep(20);
        }
        throw new AssertionError("the list stays empty");
    }

    private static WebView webView(FloatingHost window) {
        return find(window, WebView.class);
    }

    private static AlertDialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that was already dismissed fails here instead of being read.
        assertTrue(dialog.isShowing());
        return (AlertDialog) dialog;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Depth first, each TextView's text is followed by a newline; a ListView also adds fresh views
     * of every adapter position, so rows not attached as children are covered too.
     */
    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) all.append(texts(group.getChildAt(i)));
            if (view instanceof ListView) {
                ListView list = (ListView) view;
                for (int i = 0; i < list.getAdapter().getCount(); i++) all.append(texts(list.getAdapter().getView(i, null, list)));
            }
        }
        return all.toString();
    }

    /**
     * Depth-first search in child order; the root itself counts, and null means no view of that
     * type.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
