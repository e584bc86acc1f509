/*
 * Robolectric tests drive the help screen by its visible texts and check what it starts or hands
 * back. Each test builds the activity through open, which keeps it in screen for the shadow
 * queries that follow. install is called before open when a test needs a mail app or store to be
 * present. Results are read from the shadow activity: activities started, in order, and the result
 * code and intent.
 */
package com.sollato.tablet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sollato.tablet.R;
import com.sollato.tablet.util.BrowserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * The help screen as MainController opens it (REQUEST_HELP, help_idx): its rows, the about page,
 * links handed back to the caller as URLs, the local help page and the store rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land", shadows = Ui.PlatformViewAnimator.class)
public class HelpActivityTest {
    /**
     * Set by open, so every test must call open before it reads this.
     */
    private Activity screen;

    private View open(Intent intent) {
        // setup takes the activity through its start-up calls with the given intent, so extras
        // such as help_idx are already there when the screen builds itself.
        screen = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        Ui.idle(100);
        // The decor view is returned so that text searches and taps cover the whole window and not
        // only the content area.
        return screen.getWindow().getDecorView();
    }

    /** Makes an app of packageName answer intent, as an installed mail app or store does. */
    private static void install(Intent intent, String packageName) {
        // Builds the entry the shadow package manager gives back when something resolves the
        // intent.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        // The activity name is only made from the package name so the entry has a class name.
        info.activityInfo.name = packageName + ".Main";
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(intent, info);
    }

    @Test
    public void aboutPageShowsTheVersionAndSendsFeedbackByMail() {
        install(new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:feedback@mail.example")),
                "org.example.mail");
        View root = open(new Intent());
        assertTrue(Ui.texts(root).contains("Privacy policy"));
        Ui.tapText(root, "About");

        // The expected line is built from the same BrowserUtils values, so it follows the build's
        // version and build number instead of fixed text.
        String version = "Version " + BrowserUtils.getVersionName(screen) + " Build "
                + BrowserUtils.getVersionCode(screen);
        assertTrue(Ui.texts(root).toString(), Ui.texts(root).contains(version));
        screen.findViewById(R.id.copyright).performClick();
        Intent chooser = Shadows.shadowOf(screen).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Only the prefix is checked, because a subject follows it.
        assertTrue(mail.getDataString().startsWith("mailto:feedback@mail.example?subject="));

        // Back on the about page returns to the list of rows and does not finish the screen.
        Ui.tapText(root, "Back");
        assertTrue(Ui.texts(root).contains("Terms of service"));
    }

    @Test
    public void termsRowHandsItsAddressBackToTheBrowser() {
        View root = open(new Intent());
        Ui.tapText(root, "Terms of service");

        // A link row does not open the page itself: the screen finishes with RESULT_OK and puts
        // the address in the url extra.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        assertEquals("http://www.vendor.example/policy/terms.html",
                Shadows.shadowOf(screen).getResultIntent().getStringExtra("url"));
    }

    @Test
    public void helpIndexThreeOpensTheLocalHelpPageAndBackLeaves() {
        // With help_idx 3 the screen opens straight on the translation help page.
        View root = open(new Intent().putExtra("help_idx", 3));
        // The WebView is the third child of the first child of contentFrame, so changing that
        // layout breaks this lookup.
        WebView page = (WebView) ((ViewGroup) ((HelpActivity) screen).contentFrame.getChildAt(0))
                .getChildAt(2);
        // The page must show exactly the text of the bundled asset.
        assertEquals(BrowserUtils.readAssetText(screen, "help_translate.html"),
                Shadows.shadowOf(page).getLastLoadData().data);
        assertTrue(Ui.texts(root).contains("Translating pages"));

        // Back from a page opened by index finishes the screen, and no url is handed back.
        Ui.tapText(root, "Back");
        assertTrue(screen.isFinishing());
        assertEquals(null, Shadows.shadowOf(screen).getResultIntent().getStringExtra("url"));
    }

    @Test
    public void withTheStoreInstalledTheUpdateRowAndTheRateRowOpenTheStorePage() {
        // setPackage ties the intent to the store app, and the same intent is registered as
        // resolvable below.
        Intent storePage = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.sollato.tablet")).setPackage("com.android.vending");
        install(storePage, "com.android.vending");
        View root = open(new Intent());

        Ui.tapText(root, "Get the newest version");
        // getNextStartedActivity removes the intent it returns, so the check after the rate tap
        // sees the second start.
        Intent started = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(storePage.getData(), started.getData());
        assertEquals("com.android.vending", started.getPackage());
        Ui.tapText(root, "Rate this app");
        assertEquals(storePage.getData(), Shadows.shadowOf(screen).getNextStartedActivity().getData());
    }
}
