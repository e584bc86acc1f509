/*
 * Drives the tablet browser's main activity under Robolectric through the things a user does on a
 * loaded page, with a local HTTP server handing out pages and generated QR images from the files
 * map. Each test first calls open(), which types an address and then replays the web view client
 * callbacks by hand. It then fakes a touch, a long press, an engine callback or a returned intent,
 * and checks the clipboard, started or broadcast intents, toasts, settings or the dialog shown.
 * serveAndStart() must run before any helper, because the helpers read activity and base. A path
 * must be in files before the app requests it, or the server answers 404.
 */
package com.sollato.tablet;

import static com.sollato.tablet.BrowserActivityTest.idle;
import static com.sollato.tablet.BrowserActivityTest.menu;
import static com.sollato.tablet.BrowserActivityTest.popupList;
import static com.sollato.tablet.BrowserActivityTest.tap;
import static com.sollato.tablet.BrowserActivityTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sollato.tablet.browser.BrowserSettings;
import com.sollato.tablet.browser.Tab;
import com.sollato.tablet.gesture.GestureManager;
import com.sollato.tablet.view.BoatWebView;
import com.sollato.tablet.view.UrlInputView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * What a user does on a page loaded in the main screen: long presses, find, web dialogs, sharing,
 * QR codes, voice results and gestures drawn on the page. Pages and images are served on
 * 127.0.0.1; PageWebView plays the web engine's part.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land", shadows = PageWebView.class)
public class PageActionsTest {
    /**
     * The Robolectric application; the tests use it to reach the clipboard, the app-wide queues of
     * started activities and broadcasts, and the settings that are reset before launch.
     */
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    /**
     * Maps a request path such as "/qr.png" to its response body. Tests may replace an entry
     * between loads, as the QR test does with three payloads under one path.
     */
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private HttpServer server;
    private String base;
    private BrowserActivity activity;
    /**
     * Kept so the voice test can deliver a second intent to the running activity with newIntent().
     */
    private ActivityController<BrowserActivity> controller;

    @Before
    public void serveAndStart() throws Exception {
        // Runs before the activity is built, so the activity starts from whatever settings this
        // leaves.
        BrowserActivityTest.freshSettings(app);
        // Port 0 lets the system pick a free port. The real port is read back only after start().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The lookup uses only the path, so any query string is ignored.
            byte[] body = files.get(exchange.getRequestURI().getPath());
            // For an unknown path, a length of -1 sends a 404 with no body. A known path gets 200
            // and its exact byte length.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The visible text holds "next" three times when case is ignored (Next, next, NEXT), which
        // is the "3 matches" the find test expects. The link, phone number, mail address, street
        // address and image give the long-press test one target of each kind.
        files.put("/page.html", ("<html><body><a href='/next.html'>Next page</a> Call 555-0100,"
                + " mail me@example.org, visit 1 Main Street, Springfield. <img src='/qr.png'>"
                + "<form method='post'><input name='q'></form> next, NEXT.</body></html>")
                .getBytes("UTF-8"));
        // Starts the activity the way the launcher does. setup() runs the usual lifecycle up to
        // resume and visible.
        controller = Robolectric.buildActivity(BrowserActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, BrowserActivity.class))
                .setup();
        activity = controller.get();
        // Reports the window to its view root as visible before the first idle, as on a real
        // launch.
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        idle();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void longPressOnALinkImageNumberMailOrAddressOffersItsCommands() throws Exception {
        open(base + "/page.html");
        Tab first = tab();
        // A text field keeps its own menu.
        longPress(WebView.HitTestResult.EDIT_TEXT_TYPE, null);
        // No dialog has been shown since launch, so a null here means the long press on a text
        // field raised no menu of the app's own.
        assertNull(ShadowDialog.getLatestDialog());
        longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, base + "/next.html");
        choose("Open in background tab");
        // The link opened as a second tab while the first tab stayed current.
        assertEquals(2, activity.getController().getBrowserController().getTabCount());
        assertSame(first, tab());
        longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, base + "/next.html");
        choose("Copy link address");
        assertEquals(base + "/next.html", clipboard());
        longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, base + "/next.html");
        choose("Open in new tab");
        // Unlike the background case, the new tab becomes current and loads the link.
        assertNotSame(first, tab());
        assertEquals(base + "/next.html", loaded());

        // The payload does not matter here; the server only needs a valid PNG at that path.
        files.put("/qr.png", qr("picture"));
        // Storage is reported mounted before the save, and the save is then expected to show the
        // pending-download toast.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(
                android.os.Environment.MEDIA_MOUNTED);
        longPress(WebView.HitTestResult.IMAGE_TYPE, base + "/qr.png");
        choose("Save image");
        assertEquals(activity.getString(R.string.download_pending),
                ShadowToast.getTextOfLatestToast());
        longPress(WebView.HitTestResult.IMAGE_TYPE, base + "/qr.png");
        choose("Share image");
        // Sharing goes through a chooser, so the send intent that carries the image address sits
        // inside its EXTRA_INTENT.
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(base + "/qr.png", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT))
                .getStringExtra(Intent.EXTRA_TEXT));
        longPress(WebView.HitTestResult.PHONE_TYPE, "555-0100");
        choose("Dial");
        assertEquals("tel:555-0100", shadowOf(app).getNextStartedActivity().getDataString());
        longPress(WebView.HitTestResult.EMAIL_TYPE, "me@example.org");
        choose("Send email");
        assertEquals("mailto:me@example.org", shadowOf(app).getNextStartedActivity().getDataString());
        longPress(WebView.HitTestResult.GEO_TYPE, "1 Main Street");
        choose("Show on map");
        // In the geo query the spaces of the address are encoded as '+'.
        assertEquals("geo:0,0?q=1+Main+Street",
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void aBackgroundTabRefusesACertificateErrorWithoutAsking() {
        open(base + "/page.html");
        longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, base + "/next.html");
        choose("Open in background tab");
        // Holds the last dialog so the check below can prove that the certificate error opened no
        // new one.
        Dialog menu = ShadowDialog.getLatestDialog();
        // Index 1 is the tab that was just opened in the background.
        BoatWebView behind = activity.getController().getBrowserController().getTab(1)
                .getMainView();
        List<String> answers = new ArrayList<String>();
        shadowOf(behind).getWebViewClient().onReceivedSslError(behind, new SslErrorHandler() {
            public void cancel() {
                answers.add("cancel");
            }
        }, new SslError(SslError.SSL_EXPIRED, new SslCertificate("me", "you", "", ""), base));
        // The handler was refused exactly once, with no prompt shown.
        assertEquals(java.util.Arrays.asList("cancel"), answers);
        assertSame(menu, ShadowDialog.getLatestDialog());
    }

    @Test
    public void longPressOnTheTabSetsHomePageAddsSpeedDialAndShortcut() {
        open(base + "/page.html");
        // withText finds the label. The loop climbs to the enclosing view whose class is named
        // TabView, because the long press is handled there and not on the label.
        View tabView = withText(((TabletUi) activity.getUi()).getTabBar(), base + "/page.html");
        while (!tabView.getClass().getSimpleName().equals("TabView")) {
            tabView = (View) tabView.getParent();
        }
        assertTrue(tabView.performLongClick());
        idle();
        choose("Set as home page");
        assertEquals(base + "/page.html", BrowserSettings.getInstance().getHomepage());
        tabView.performLongClick();
        idle();
        choose("Add to speed dial");
        // One speed-dial entry after a single add, which relies on the settings reset in setup.
        assertEquals(1, com.sollato.tablet.browser.BrowserDb.getSpeedialCount(
                app.getContentResolver()));
        tabView.performLongClick();
        idle();
        choose("Add shortcut to home screen");
        // The shortcut request is read as the most recent broadcast of the application.
        Intent shortcut = shadowOf(app).getBroadcastIntents().get(
                shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(base + "/page.html", ((Intent) shortcut.getParcelableExtra(
                Intent.EXTRA_SHORTCUT_INTENT)).getDataString());
    }

    @Test
    public void longPressOnTheAddressSharesThePageWithAScreenshotOrPastesAndGoes() {
        open(base + "/page.html");
        View bar = activity.findViewById(R.id.url_container);
        assertTrue(bar.performLongClick());
        idle();
        choose("Share page");
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(
                Intent.EXTRA_INTENT);
        assertEquals(base + "/page.html", send.getStringExtra(Intent.EXTRA_TEXT));
        // The share intent carries a screenshot of the page as an extra.
        assertNotNull(send.getParcelableExtra("share_screenshot"));

        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setText(base + "/next.html");
        bar.performLongClick();
        idle();
        choose("Paste and go");
        // The address that was put on the clipboard is loaded as it stands.
        assertEquals(base + "/next.html", loaded());
    }

    @Test
    public void findOnPageCountsTheMatches() {
        open(base + "/page.html");
        menu(activity, R.id.menu_item_find_on_page);
        Dialog find = ShadowDialog.getLatestDialog();
        assertTrue(find.isShowing());
        ((android.widget.EditText) find.findViewById(R.id.input)).getText().append("next");
        idle();
        assertEquals("3 matches", ((TextView) find.findViewById(R.id.count)).getText().toString());
        assertTrue(find.findViewById(R.id.next).isEnabled());
    }

    @Test
    public void qrCodeOnThePageIsReadItsNumberDialledAndItsAddressBookmarked() throws Exception {
        open(base + "/page.html");
        menu(activity, R.id.menu_item_scan);
        // page.html only embeds the image, so scanning that page finds no code and shows the hint
        // toast.
        assertEquals(activity.getString(R.string.scan_error_hint),
                ShadowToast.getTextOfLatestToast());
        // Opens the image itself so that the scan sees the QR code filling the page.
        files.put("/qr.png", qr("tel:5550100"));
        open(base + "/qr.png");
        menu(activity, R.id.menu_item_scan);
        AlertDialog result = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(result.isShowing());
        // The dialog shows the number without its "tel:" scheme, and its action button dials it.
        assertEquals("5550100", shadowOf(result).getMessage().toString());
        withText(result.getWindow().getDecorView(), activity.getString(R.string.action))
                .performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550100", dial.getDataString());
        // Pressing the action dismisses the result dialog.
        assertFalse(result.isShowing());

        // A web address in the code offers Add bookmark, and the dialog that follows is expected
        // to show that address.
        files.put("/qr.png", qr("http://scanned.example/"));
        open(base + "/qr.png");
        menu(activity, R.id.menu_item_scan);
        result = (AlertDialog) ShadowDialog.getLatestDialog();
        withText(result.getWindow().getDecorView(), activity.getString(R.string.add_bookmark))
                .performClick();
        idle();
        assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "http://scanned.example/"));
    }

    @Test
    public void pageDialogsAskAndAnswerTheWebView() {
        open(base + "/page.html");
        BoatWebView web = tab().getMainView();
        List<String> answers = new ArrayList<String>();
        // The handler records which answer it got. The positive button of the certificate prompt
        // must call proceed.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
            public void proceed() {
                answers.add("proceed");
            }

            public void cancel() {
                answers.add("cancel");
            }
        }, new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("me", "you", "", ""), base));
        button(AlertDialog.BUTTON_POSITIVE);

        // Returning false from useHttpAuthUsernamePassword means no stored login is used, so the
        // user is asked.
        shadowOf(web).getWebViewClient().onReceivedHttpAuthRequest(web, new HttpAuthHandler() {
            public boolean useHttpAuthUsernamePassword() {
                return false;
            }

            public void proceed(String user, String password) {
                answers.add(user + ":" + password);
            }
        }, "127.0.0.1", "shelf");
        View form = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<android.widget.EditText> fields = new ArrayList<android.widget.EditText>();
        // edits() collects the fields in layout order, so the first field takes the user name and
        // the second the password.
        edits(form, fields);
        fields.get(0).setText("ann");
        fields.get(1).setText("secret");
        button(AlertDialog.BUTTON_POSITIVE);

        // The handler records the what of each message sent to it. Confirming resubmission must
        // send the second message (2), not the first (1).
        android.os.Handler engine = new android.os.Handler(msg -> answers.add("msg" + msg.what));
        shadowOf(web).getWebViewClient().onFormResubmission(web, engine.obtainMessage(1),
                engine.obtainMessage(2));
        button(AlertDialog.BUTTON_POSITIVE);

        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt(base,
                (origin, allow, retain) -> answers.add(origin + " " + allow + " " + retain));
        // The geolocation prompt is a view inside the activity, not a dialog. Allow answers with
        // allow and retain both true.
        activity.findViewById(R.id.geolocation_prompt_allow).performClick();

        // Accept.createIntent() returns null, so the chooser intent checked below comes from the
        // app.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web,
                uris -> answers.add("file " + java.util.Arrays.toString(uris)), new Accept("image/*"));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Hands back one picked URI, which reaches the callback as a one-element array.
        shadowOf(activity).receiveResult(chooser, android.app.Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://pictures/1")));
        idle();

        // The answers list the callbacks in the order they were triggered. A missing or wrong
        // answer changes the list.
        assertEquals(java.util.Arrays.asList("proceed", "ann:secret", "msg2",
                base + " true true", "file [content://pictures/1]"), answers);
    }

    @Test
    public void voiceResultsLoadAndSpokenCommandsRun() {
        open(base + "/page.html");
        // The button starts speech recognition for a result; the returned intent is answered
        // below.
        activity.findViewById(R.id.btn_back_search).performClick();
        Intent listen = shadowOf(activity).getNextStartedActivityForResult().intent;
        Tab first = tab();
        // The phrase "home page" is expected to be treated as a spoken command: it opens a new
        // current tab, giving two tabs.
        Intent heard = new Intent().putStringArrayListExtra(
                android.speech.RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<String>(java.util.Arrays.asList("home page")));
        shadowOf(activity).receiveResult(listen, android.app.Activity.RESULT_OK, heard);
        idle();
        assertNotSame(first, tab());
        assertEquals(2, activity.getController().getBrowserController().getTabCount());

        // A voice search result pairs each spoken string with an address. Delivering it as a new
        // intent makes the current tab load the paired address.
        Intent results = new Intent("android.speech.action.VOICE_SEARCH_RESULTS")
                .putStringArrayListExtra("android.speech.extras.VOICE_SEARCH_RESULT_STRINGS",
                        new ArrayList<String>(java.util.Arrays.asList("next page")))
                .putStringArrayListExtra("android.speech.extras.VOICE_SEARCH_RESULT_URLS",
                        new ArrayList<String>(java.util.Arrays.asList(base + "/next.html")));
        controller.newIntent(results);
        idle();
        assertEquals(base + "/next.html", loaded());
    }

    /**
     * Flat x,y pairs: from (300,200) down to (300,600), then right to (700,600).
     */
    private static final float[] L_SHAPE = {300, 200, 300, 600, 700, 600};
    /**
     * Three strokes: right along the top, diagonally back to the lower left, then right along the
     * bottom.
     */
    private static final float[] Z_SHAPE = {300, 200, 700, 200, 300, 600, 700, 600};

    @Test
    public void aGestureDrawnOnThePageRunsItsAction() {
        open(base + "/page.html");
        // Drawing the L is expected to start ComboActivity for a result.
        draw(tab().getMainView(), L_SHAPE);
        assertEquals("com.sollato.tablet.activity.ComboActivity",
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent()
                        .getClassName());
    }

    @Test
    public void aGestureThatMatchesSeveralOffersAChoice() {
        open(base + "/page.html");
        // Two recordings of the same shape under different actions make the drawn shape match more
        // than one gesture. Nothing is started; a choice popup is shown instead.
        record(Z_SHAPE, 100009);
        record(Z_SHAPE, 100017);
        draw(tab().getMainView(), Z_SHAPE);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        choose(popupList("GestureChoiceAdapter"), "Downloads");
        // The next popup lists a gesture recorded since, and runs what its row names.
        record(Z_SHAPE, 100008);
        draw(tab().getMainView(), Z_SHAPE);
        ListView choices = popupList("GestureChoiceAdapter");
        // After a third recording of the same shape, the popup lists three rows.
        assertEquals(3, choices.getCount());
        choose(choices, "Home page");
        assertTrue(tab().isInHome());
    }

    // ------------------------------------------------------------------ the user's hands

    /** What an upload field of the page asks the chooser for. */
    private static final class Accept extends android.webkit.WebChromeClient.FileChooserParams {
        /**
         * The only accept type reported by getAcceptTypes().
         */
        private final String type;

        Accept(String type) {
            this.type = type;
        }

        public int getMode() {
            return MODE_OPEN;
        }

        public String[] getAcceptTypes() {
            return new String[] {type};
        }

        public boolean isCaptureEnabled() {
            return false;
        }

        public CharSequence getTitle() {
            return null;
        }

        public String getFilenameHint() {
            return null;
        }

        public Intent createIntent() {
            return null;
        }
    }

    /** Records a gesture for the action, as the gesture screen saves one. */
    private void record(float[] points, int actionId) {
        // The same id names the gesture in the library and identifies it to GestureManager, which
        // keeps the two records linked.
        int id = GestureManager.getNextGestureId();
        GestureManager.getLibrary(activity).addGesture(String.valueOf(id), stroke(points));
        GestureManager.addGesture(activity, stroke(points), id, actionId, null,
                GestureManager.getActionType(actionId), 2f);
    }

    private static android.gesture.Gesture stroke(float[] points) {
        ArrayList<android.gesture.GesturePoint> line = new ArrayList<android.gesture.GesturePoint>();
        // Each pass covers one segment. The loop stops once fewer than two points remain, so an
        // array of n pairs gives n-1 segments.
        for (int i = 0; i + 3 < points.length; i += 2) {
            for (int step = 0; step < 20; step++) {
                // Adds 20 evenly spaced points per segment, from the segment's start up to but not
                // including its end. For the first L segment at step 10, y = 200 + 400*10/20 =
                // 400.
                float x = points[i] + (points[i + 2] - points[i]) * step / 20f;
                float y = points[i + 1] + (points[i + 3] - points[i + 1]) * step / 20f;
                // The running point count serves as the timestamp, so times rise by one per point.
                line.add(new android.gesture.GesturePoint(x, y, line.size()));
            }
        }
        android.gesture.Gesture gesture = new android.gesture.Gesture();
        gesture.addStroke(new android.gesture.GestureStroke(line));
        return gesture;
    }

    /** A finger drags along the points over the view. */
    private static void draw(View view, float[] points) {
        // Every event shares this down time; only the event time moves on.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                points[0], points[1], 0));
        long t = now;
        for (int i = 0; i + 3 < points.length; i += 2) {
            // Steps run from 1 to 20, so each segment ends exactly on its end point. This differs
            // from stroke(), which stops one step short.
            for (int step = 1; step <= 20; step++) {
                // Each move is 10 ms after the last. The L shape gives 40 moves, so its ACTION_UP
                // comes 410 ms after the down.
                t += 10;
                view.dispatchTouchEvent(MotionEvent.obtain(now, t, MotionEvent.ACTION_MOVE,
                        points[i] + (points[i + 2] - points[i]) * step / 20f,
                        points[i + 1] + (points[i + 3] - points[i + 1]) * step / 20f, 0));
            }
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, t + 10, MotionEvent.ACTION_UP,
                points[points.length - 2], points[points.length - 1], 0));
        idle();
        // Moves the main looper clock on by two seconds, so work that is delayed after the finger
        // lifts runs before the assertions.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    private static void button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    /**
     * Depth-first and in child order, so fields are collected in layout order.
     */
    private static void edits(View view, List<android.widget.EditText> out) {
        if (view instanceof android.widget.EditText) {
            out.add((android.widget.EditText) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            edits(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static byte[] qr(String text) throws Exception {
        // Encodes the text as a 300 by 300 QR module matrix.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                // Set modules become black pixels and the rest white. The matrix is then written
                // as PNG bytes for the server to hand out.
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xffffff);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private Tab tab() {
        return activity.getController().getCurrentTab();
    }

    private String loaded() {
        // The last address the shadow web view was asked to load.
        return shadowOf(tab().getMainView()).getLastLoadedUrl();
    }

    private String clipboard() {
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText()
                .toString();
    }

    /** Types the address and lets the web view load it: started, visited, finished. */
    private void open(String url) {
        UrlInputView input = activity.findViewById(R.id.address_bar);
        // Tapping focuses the address bar. IME_ACTION_GO then submits the typed address as the
        // keyboard would.
        tap(input);
        input.setText(url);
        input.onEditorAction(EditorInfo.IME_ACTION_GO);
        idle();
        // Read after the idle, because submitting may change which tab is current.
        BoatWebView web = tab().getMainView();
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        // Pushed before the visited-history callback, so the shadow's history already holds the
        // address when that callback runs.
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web, url, false);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        idle();
    }

    /** The web view found this under the finger and asks for its context menu. */
    private void longPress(int type, String extra) {
        BoatWebView web = tab().getMainView();
        // The shadow web view reports this result as what lies under the finger, and
        // showContextMenu() makes the app build its menu from it.
        shadowOf(web).setHitTestResult(PageWebView.createHitTestResult(type, extra));
        web.showContextMenu();
        idle();
    }

    /** Taps the row of the shown menu or list dialog that reads text. */
    private static void choose(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails at once if no menu or dialog is showing.
        assertTrue(dialog.isShowing());
        choose(dialog.getWindow().getDecorView(), text);
    }

    private static void choose(View window, String text) {
        View row = withText(window, text);
        assertNotNull(text + " not shown", row);
        // The matched view may be a child inside a row. Climbing until the parent is a list makes
        // row the list's own item view.
        while (!(row.getParent() instanceof AbsListView)) {
            row = (View) row.getParent();
        }
        AbsListView list = (AbsListView) row.getParent();
        int position = list.getPositionForView(row);
        // Clicks the row with its adapter position and id, as a tap on the row would.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

}
