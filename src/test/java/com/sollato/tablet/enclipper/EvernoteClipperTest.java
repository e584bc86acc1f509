/*
 * Runs the clipper end to end against two local servers: a site that serves a stylesheet for
 * ".css" paths and image bytes for everything else, and a note store started with a fixed token.
 * Setup writes that token and the store's URL into the session preferences, so every test starts
 * signed in unless it clears them. Each test opens the page through open, then opens the form
 * through clipForm. The page scripts' part is played through direct calls on the registered script
 * interface, and the notifications the web view client would get are raised by hand. The upload
 * service the clip starts is run by startUpload. Each test then reads the note that the store
 * received.
 */
package com.sollato.tablet.enclipper;

import static com.sollato.tablet.BrowserActivityTest.eventually;
import static com.sollato.tablet.BrowserActivityTest.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.webkit.WebView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.TestStore;
import com.evernote.client.oauth.android.EvernoteOAuthActivity;
import com.evernote.edam.type.Note;
import com.evernote.server.NoteStoreServer;
import com.sollato.tablet.BrowserActivity;
import com.sollato.tablet.R;
import com.sollato.tablet.activity.Ui;
import com.sollato.tablet.view.BoatWebView;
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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

/**
 * The clipper as the main screen runs it: a page served here is open, the note service is the
 * local one and the user is signed in through the session stand-in; the page script's calls are
 * made by the test, since Robolectric's WebView runs no script.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land",
        shadows = {EvernoteClipperTest.LoadedWebView.class, Ui.PlatformViewAnimator.class})
public class EvernoteClipperTest {
    // The store is built with this token and signIn saves the same one, so the store and the
    // session agree.
    private static final String TOKEN = "S=s1:U=1:E=test";
    private final Application app = RuntimeEnvironment.getApplication();
    private NoteStoreServer service;
    private HttpServer site;
    private String base;
    private BrowserActivity activity;
    private BoatWebView web;

    @Before
    public void serveSiteAndService() throws IOException {
        service = new NoteStoreServer(TOKEN);
        // Port 0 lets the system choose a free port; base is then built from the port actually
        // bound.
        site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Paths ending in ".css" get a stylesheet; every other path gets the same small byte
            // body, labelled image/png.
            byte[] body = path.endsWith(".css") ? "p { color: red }".getBytes(StandardCharsets.UTF_8)
                    : new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10};
            exchange.getResponseHeaders().set("Content-Type", path.endsWith(".css") ? "text/css" : "image/png");
            // The exact body length is sent, so the response is not chunked.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        site.start();
        base = "http://127.0.0.1:" + site.getAddress().getPort() + "/";
        signIn();
        // Static cached notebook and tag lists are cleared, so lists from an earlier test's store
        // cannot carry over.
        EvernoteSelection.notebooks = null;
        EvernoteSelection.tags = null;
        // Commit writes synchronously, so the activity built later in the test already reads
        // false.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("show_web_suggestion", false).commit();
        // Marks the clipper item as owned; the teardown's empty call clears the owned list again.
        TestStore.setOwnedSkus("en_clipper");
    }

    @After
    public void stop() {
        service.stop();
        site.stop(0);
        TestStore.setOwnedSkus();
    }

    @Test
    public void wholePageWithTitleAndTwoTagsReachesTheNoteService() {
        // The field with id clip_in_title carries the comma list that becomes the note's tags, as
        // the assertions show. The note's title comes from the shadow's fixed getTitle.
        open(base + "page.html");
        Dialog form = clipForm();
        ((EditText) form.findViewById(R.id.clip_in_title)).setText("red, green");
        // The returned script is captured before the markup is given, so "color: red" in it can
        // only come from the served stylesheet's text.
        assertTrue(clipPage(form, "<div style=\"color: red\"><p>Hello</p><script>x()</script><img src=\""
                + base + "pic.png\" width=\"300\" height=\"200\"/></div>", base + "style.css")
                .contains("color: red"));

        Note note = upload();
        assertEquals("Served page", note.getTitle());
        assertEquals(Arrays.asList("red", "green"), note.getTagNames());
        assertEquals(base + "page.html", note.getAttributes().getSourceURL());
        assertTrue(note.getContent(), note.getContent().contains("<p>Hello</p>"));
        // The script element in the markup does not survive into the note's content.
        assertFalse(note.getContent().contains("script"));
        // The page's image is the note's thumbnail, shown in the note.
        assertEquals(1, note.getResourcesSize());
        assertEquals("image/png", note.getResources().get(0).getMime());
        assertTrue(note.getContent().contains("<en-media type=\"image/png\""));
    }

    @Test
    public void theThumbnailIsTheLargestFittingImageAnInlineOneToo() {
        // The image areas are 50×400 = 20000, 100×800 = 80000 and 200×300 = 60000. The expected
        // thumbnail is the inline data image, not the one with most area, so area alone does not
        // decide. The data image's bytes are compared after the base64 round trip.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        open(base + "page.html");
        clipPage(clipForm(), "<img src=\"" + base + "small.png\" width=\"50\" height=\"400\"/>"
                + "<img src=\"" + base + "tall.png\" width=\"100\" height=\"800\"/>"
                + "<img src=\"data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP)
                + "\" width=\"200px\" height=\"300px\"/>");
        Note note = upload();
        assertEquals(1, note.getResourcesSize());
        assertArrayEquals(png, note.getResources().get(0).getData().getBody());
    }

    @Test
    public void signInComesFirstThenThePageIsChecked() {
        // Clearing the session preferences removes the token, so the clipper command must ask for
        // sign-in first.
        app.getSharedPreferences("evernote.session", 0).edit().clear().commit();
        open(base + "page.html");
        activity.getController().startEnClipper();
        IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        // The sign-in screen is started for a result with request code 15.
        assertEquals(15, signIn.requestCode);
        assertEquals("com.evernote.client.oauth.android.EvernoteOAuthActivity",
                signIn.intent.getComponent().getClassName());

        // The user gives the sign-in screen the local service's address and token.
        Activity screen = Robolectric.buildActivity(EvernoteOAuthActivity.class, signIn.intent).setup().get();
        // The sign-in fields are taken by position inside the content view: the store URL at index
        // 0, the token at 1 and the confirm button at 2.
        ViewGroup fields = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) fields.getChildAt(0)).setText(service.noteStoreUrl());
        ((EditText) fields.getChildAt(1)).setText(TOKEN);
        fields.getChildAt(2).performClick();
        assertTrue(screen.isFinishing());
        // Robolectric does not deliver the result back, so the test hands the screen's result code
        // to the main activity itself.
        shadowOf(activity).receiveResult(signIn.intent, shadowOf(screen).getResultCode(), null);
        idle();
        // Once sign-in is accepted, the clipper goes on to load the detector script.
        assertTrue(loaded().contains("inject.interface"));
    }

    @Test
    public void aPageWithoutTheInterfaceIsOfferedAReload() {
        open(base + "page.html");
        activity.getController().startEnClipper();
        // Plays the detector script reporting, through the enclipper URL scheme, that the page
        // lacks the interface.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "enclipper://inject.interface/false");
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        idle();
        // Confirming the offered dialog reloads the page exactly once.
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void pickedNotebookAndTagsGoWithTheLinkAndTheNotebookIsRemembered() {
        String work = service.addNotebook("Work").getGuid();
        service.addTag("red");
        service.addTag("blue");
        open(base + "page.html");
        Dialog form = clipForm();
        // Tapping the notebook name opens the notebook list, filled from the store.
        form.findViewById(R.id.clip_in_notebook_name).performClick();
        pick((ListView) form.findViewById(R.id.notebook_list), "Work");
        assertEquals("Work", ((TextView) form.findViewById(R.id.clip_in_notebook_name)).getText().toString());

        // The picked tags are joined with a comma and no space, giving "red,blue".
        form.findViewById(R.id.clip_notebook_icon).performClick();
        ListView tags = form.findViewById(R.id.tag_list);
        pick(tags, "red");
        pick(tags, "blue");
        ((View) tags.getParent().getParent()).findViewById(R.id.ok).performClick();
        assertEquals("red,blue", ((EditText) form.findViewById(R.id.clip_in_title)).getText().toString());

        ((EditText) form.findViewById(R.id.clip_in_tags)).setText("A <good> read");
        // After this toggle, saving needs no page-script round trip: the toast shows right after
        // save and the note still keeps the page address.
        form.findViewById(R.id.clip_in_private_public).performClick();
        form.findViewById(R.id.clip_save).performClick();
        idle();
        assertEquals(app.getString(R.string.clip_is_saved), ShadowToast.getTextOfLatestToast());

        Note note = upload();
        assertEquals(Arrays.asList("red", "blue"), note.getTagNames());
        assertEquals(work, note.getNotebookGuid());
        assertTrue(note.getContent().contains("A &lt;good&gt; read"));
        assertEquals(base + "page.html", note.getAttributes().getSourceURL());

        // The next form starts in the notebook picked last.
        form = clipForm();
        assertEquals("Work", ((TextView) form.findViewById(R.id.clip_in_notebook_name)).getText().toString());
    }

    @Test
    public void logOutFromTheFormEndsTheSession() {
        open(base + "page.html");
        clipForm().findViewById(R.id.clip_logout).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        idle();
        activity.getController().startEnClipper();
        // After logging out, the next clipper command starts sign-in again with request code 15.
        assertEquals(15, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void aNotebookGoneFromTheServiceIsForgottenAndReported() {
        // The saved notebook guid does not exist on the store, so the upload must fail on it.
        NotebookPrefs.getInstance().saveSelectedNotebook(app, "deleted-guid", "Old");
        open(base + "page.html");
        Dialog form = clipForm();
        form.findViewById(R.id.clip_in_private_public).performClick();
        form.findViewById(R.id.clip_save).performClick();
        idle();
        startUpload();
        // The upload runs off the main thread, so the test polls until it starts the activity that
        // offers a re-upload.
        eventually(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent reupload = shadowOf(app).getNextStartedActivity();
        assertEquals(ReUploadActivity.class.getName(), reupload.getComponent().getClassName());
        assertEquals("NOTEBOOK_NOT_FOUND", reupload.getStringExtra("reupload_error_code"));
        // The failure also removes the remembered notebook guid from the preferences.
        assertNull(app.getSharedPreferences("evernote.preferences", 0)
                .getString("selected_notebook_guid", null));
        ReUploadActivity dialog = Robolectric.buildActivity(ReUploadActivity.class, reupload).setup().get();
        assertEquals(app.getString(R.string.upload_err_desc_notebook_not_found),
                ((TextView) dialog.findViewById(R.id.reupload_content)).getText().toString());
        // For this error, the re-upload screen hides its cancel button.
        assertEquals(View.GONE, dialog.findViewById(R.id.cancel).getVisibility());
    }

    @Test
    public void anUploadThatFailsOffersRetryWhichUploadsTheKeptClip() throws IOException {
        // With the store stopped, the upload fails with the generic "UNKNOWN" code.
        service.stop();
        open(base + "page.html");
        Dialog form = clipForm();
        ((EditText) form.findViewById(R.id.clip_in_url)).setText("Kept");
        form.findViewById(R.id.clip_in_private_public).performClick();
        form.findViewById(R.id.clip_save).performClick();
        idle();
        startUpload();
        eventually(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent reupload = shadowOf(app).getNextStartedActivity();
        assertEquals("UNKNOWN", reupload.getStringExtra("reupload_error_code"));

        // The service is back; the user retries.
        service = new NoteStoreServer(TOKEN);
        signIn();
        ReUploadActivity dialog = Robolectric.buildActivity(ReUploadActivity.class, reupload).setup().get();
        ((TextView) dialog.findViewById(R.id.ok)).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals("Kept", upload().getTitle());
    }

    /** Opens the save form: the clipper command, then the detector script finds the interface. */
    private Dialog clipForm() {
        activity.getController().startEnClipper();
        assertTrue(loaded().contains("inject.interface"));
        // Plays the detector script reporting that the interface is present, which makes the save
        // form show.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "enclipper://inject.interface/true");
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Saves the form for a whole-page clip and plays the page scripts' part: the style sheets the
     * page could not read, then the page's markup. Gives the script run with the sheets' text.
     */
    private String clipPage(Dialog form, String markup, String... styles) {
        form.findViewById(R.id.clip_save).performClick();
        idle();
        // Saving loads the script that collects stylesheets the page could not read, before any
        // markup is asked for.
        assertTrue(loaded().contains("addPendingStyle"));
        ClipperJsInterface page = (ClipperJsInterface) shadowOf(web)
                .getJavascriptInterface("com_sollato_free_addon_en_boatwebclipper");
        // Started, each sheet, then finished: this order mirrors the page script's protocol, and
        // the converter script is loaded only after finished.
        page.checkPendingStyleStarted();
        for (String style : styles) {
            page.addPendingStyle(style);
        }
        page.checkPendingStyleFinished();
        // The converter script is loaded after the sheets are handed over, so the test polls for
        // it instead of checking once.
        eventually(() -> loaded().contains("setENMLFragment"));
        String converter = loaded();
        page.setENMLFragmentStarted();
        page.setENMLFragment(markup);
        page.setENMLFragmentFinished();
        idle();
        return converter;
    }

    /** Taps the row of a picker's list once the list has come from the service. */
    private static void pick(ListView list, String row) {
        // Polls until the adapter exists and shows more than one row; each row's view is then
        // built and matched by its text.
        eventually(() -> list.getAdapter() != null && list.getCount() > 1);
        for (int i = 0; i < list.getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            if (((TextView) item).getText().toString().equals(row)) {
                // The row's position is passed as its id as well.
                list.performItemClick(item, i, i);
                idle();
                return;
            }
        }
        // Fails the test when no row's text matches.
        throw new AssertionError("no row " + row);
    }

    private void signIn() {
        app.getSharedPreferences("evernote.session", 0).edit().putString("auth_token", TOKEN)
                .putString("notestore_url", service.noteStoreUrl()).commit();
    }

    /** Runs the upload the clip started and gives the note the service got. */
    private Note upload() {
        // Counting first means the note returned is the one this upload added; the exact +1 check
        // also catches a second upload.
        int before = service.notes().size();
        startUpload();
        eventually(() -> service.notes().size() > before);
        assertEquals(before + 1, service.notes().size());
        return service.notes().get(before);
    }

    /** The main screen shows the page, loaded whole. */
    private void open(String url) {
        // A view intent carrying the page URL, aimed at the main activity, opens the page as a
        // link from outside would.
        ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setClass(app, BrowserActivity.class)).setup();
        activity = controller.get();
        // The window is made visible and focused before idling, as on a device.
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        controller.windowFocusChanged(true);
        idle();
        web = activity.getController().getCurrentTab().getMainView();
        // The shadow fires no page events, so started, a history entry and finished are raised by
        // hand, in that order.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        idle();
    }

    /** The upload service the clip started, run as the system runs it. */
    private Intent startUpload() {
        // Takes started services in order, discarding any that are not the upload service.
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(UploadService.class.getName()));
        // The service is created and then given one start command, with flags 0 and start id 1.
        Robolectric.buildService(UploadService.class, started).create().startCommand(0, 1);
        return started;
    }

    /**
     * Robolectric's WebView reports no progress and takes a script run for a page; here a page
     * loads whole, has a title and a script leaves the page where it is, as on a device.
     */
    @Implements(WebView.class)
    public static class LoadedWebView extends ShadowWebView {
        /**
         * Holds the last URL that was not a script, which getUrl reports.
         */
        private String page;

        @Implementation
        protected int getProgress() {
            return 100;
        }

        @Implementation
        protected void loadUrl(String url, Map<String, String> headers) {
            // A "javascript:" load keeps the previous page, yet super still records it, so
            // getLastLoadedUrl shows the script while getUrl shows the page.
            page = url.startsWith("javascript:") ? page : url;
            super.loadUrl(url, headers);
        }

        @Implementation
        protected void loadUrl(String url) {
            // The one-argument form goes through the two-argument one, so both forms update the
            // page the same way.
            loadUrl(url, null);
        }

        @Implementation
        protected String getUrl() {
            return page;
        }

        @Implementation
        protected String getTitle() {
            // A fixed title, which is the title the whole-page test expects on the note.
            return "Served page";
        }
    }

    // Gives the last URL the web view was asked to load, which is the last script run while a clip
    // is in progress.
    private String loaded() {
        return shadowOf(web).getLastLoadedUrl();
    }
}
