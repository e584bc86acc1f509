package com.sollato.tablet.cloudcenter;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.drive.DriveServer;
import com.sollato.tablet.bookmark.BookmarkFolder;
import com.sollato.tablet.bookmark.BookmarkManager;
import com.sollato.tablet.bookmark.BookmarkManager2;
import com.sollato.tablet.browser.BrowserDb;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * A device with one Google account whose token the Drive scope accepts, and a local drive server
 * that the app's drive_root_url setting points at. Services the app binds are created for real.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public abstract class DriveTestBase {
    static final String USER = "reader@example.org";
    /** The token type GoogleAccountCredential asks for with the app's drive.appdata scope. */
    static final String SCOPE = "oauth2: https://www.googleapis.com/auth/drive.appdata";
    /** The MIME types the app gives its manual and its automatic backup file. */
    static final String MANUAL = "application/b-bs-m";
    static final String AUTO = "application/b-bs-a";

    final Account account = new Account(USER, "com.google");
    Application app;
    AccountManager accounts;
    DriveServer drive;

    @Before
    public void startDevice() throws Exception {
        System.setProperty("robolectric.bindRealServices", "true");
        app = RuntimeEnvironment.getApplication();
        drive = new DriveServer();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(DataService.PREF_DRIVE_ROOT_URL, drive.rootUrl()).commit();
        accounts = AccountManager.get(app);
        shadowOf(accounts).addAccount(account);
        accounts.setAuthToken(account, SCOPE, "token-1");
    }

    @After
    public void stopDrive() {
        drive.stop();
    }

    /** The token is no longer good and the account's authenticator asks the user for consent. */
    void tokenNeedsConsent() {
        accounts.invalidateAuthToken("com.google", "token-1");
        shadowOf(accounts).addAuthenticator("com.google");
    }

    void addBookmark(String url, String title) {
        assertNotNull(BookmarkManager.addBookmark(app, app.getContentResolver(), url, title, null,
                false, 0, false));
    }

    List<String> bookmarkTitles() {
        return titles(BookmarkManager2.loadBookmarks(app.getContentResolver()));
    }

    List<String> speedDialTitles() {
        return titles(BookmarkManager2.loadSpeedDials(app.getContentResolver()));
    }

    private static List<String> titles(BookmarkFolder folder) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < folder.getChildCount(); i++) {
            titles.add(folder.getChild(i).getTitle());
        }
        Collections.sort(titles);
        return titles;
    }

    long addSpeedDial(String url, String title) {
        return BrowserDb.addSpeedialInFolder(app, url, title, -1, false, false);
    }

    /** The latest service start of the app with that action, or null; the record is emptied. */
    Intent startedService(String action) {
        Intent found = null;
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            found = action.equals(intent.getAction()) ? intent : found;
        }
        shadowOf(app).clearStartedServices();
        return found;
    }

    static void click(Dialog dialog, String text) {
        View v = find(dialog.getWindow().getDecorView(), text);
        assertNotNull("no \"" + text + "\" in the dialog", v);
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper, its clock too, until the condition holds; tasks run on threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
