/*
 * Runs FirefoxSyncService end to end against a SyncServer, with its legacy and account record
 * stores, under Robolectric. setUp starts the server, makes the user own the sync product, and
 * stores version-1 credentials, which some tests then override. sync() follows the app's own path:
 * requestSync starts the service with an intent, the test takes that intent from the shadow
 * application, builds the service once, optionally binds a recording callback, delivers
 * onStartCommand and pumps the main looper until no sync is running. The tests then compare the
 * local bookmark provider with the server stores. They also check callbacks and the auth-error
 * notification, and the gates on requestSync and requestSyncIfStale.
 */
package com.sollato.tablet.firefoxsync;

import static com.sollato.tablet.firefoxsync.SyncTestSupport.app;
import static com.sollato.tablet.firefoxsync.SyncTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sollato.tablet.R;
import com.sollato.tablet.activity.ComboActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import stubserver.SyncServer;

@RunWith(RobolectricTestRunner.class)
public class FirefoxSyncServiceTest {
    private SyncServer server;
    /**
     * Built on the first sync() of a test and reused afterwards, so later syncs reach the same
     * instance and its registered callback. Setting it to null makes the next sync() build a fresh
     * instance.
     */
    private ServiceController<FirefoxSyncService> service;
    /** What bound clients heard: "started", "finished", "error <code>". */
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        server = SyncTestSupport.startServer();
        // requestSync starts nothing for a user without the product (see onlyPaidUsersSync), so
        // ownership must be loaded before any sync.
        SyncTestSupport.loadPurchases("firefox_sync");
        // What signing in with the sync key stores.
        SyncPreferences prefs = SyncPreferences.getInstance();
        prefs.setVersion(1);
        prefs.setAccountName(server.email);
        prefs.setAccountPassword(server.password);
        // The sync key is stored with its dashes removed.
        prefs.setAccountKey(server.syncKey.replace("-", ""));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Requests a sync as the app does and runs the service with the intent it was started by. */
    private void sync(boolean bound) throws Exception {
        FirefoxSyncService.requestSync(app());
        // getNextStartedService removes the intent from the shadow's queue, so each sync()
        // consumes exactly the start its own requestSync caused.
        Intent intent = shadowOf((Application) app()).getNextStartedService();
        if (service == null) {
            service = Robolectric.buildService(FirefoxSyncService.class, intent).create();
            if (bound) {
                // The callback is registered before startCommand, so onSyncStarted is already
                // recorded for the first sync.
                SyncServiceBinder.asInterface(service.get().onBind(intent)).registerCallback(
                        new FirefoxSyncCallbackStub() {
                            public void onSyncStarted() {
                                events.add("started");
                            }

                            public void onSyncError(int code, String error) {
                                events.add("error " + code);
                            }

                            public void onSyncFinished() {
                                events.add("finished");
                            }
                        });
            }
        }
        service.withIntent(intent).startCommand(0, 1);
        // waitFor pumps the main looper, so callbacks posted there reach events, and returns once
        // isSyncRunning is false.
        waitFor("sync", () -> !service.get().isSyncRunning());
    }

    /**
     * Builds a bookmark record in the form the server stores accept. parentName is always the
     * toolbar's title, whatever parent is given.
     */
    private static JSONObject bookmark(String id, String title, String url, String parent)
            throws Exception {
        return new JSONObject().put("id", id).put("type", "bookmark").put("title", title)
                .put("bmkUri", url).put("parentid", parent).put("parentName", "Bookmarks Toolbar");
    }

    /**
     * Server record ids become local guid values, so a server folder is found by its id. Assumes
     * the row exists.
     */
    private static long idOf(String guid) {
        Cursor c = app().getContentResolver().query(BookmarkContract.BOOKMARKS_URI,
                new String[] {"_id"}, "guid = ?", new String[] {guid}, null);
        c.moveToFirst();
        long id = c.getLong(0);
        c.close();
        return id;
    }

    @Test
    public void syncsBookmarksBothWays() throws Exception {
        // The toolbar folder record lists srvbookmark1 as a child, so the first sync files that
        // bookmark under it.
        server.legacy.put("bookmarks", new JSONObject().put("id", "toolbar").put("type", "folder")
                .put("title", "Bookmarks Toolbar").put("parentid", "places")
                .put("children", new JSONArray().put("srvbookmark1")));
        server.legacy.put("bookmarks",
                bookmark("srvbookmark1", "Server one", "http://server-one/", "toolbar"));
        sync(true);
        long toolbar = idOf("toolbar");
        long[] one = BookmarkUtils.findIdAndParentByUrl(app().getContentResolver(),
                "http://server-one/");
        assertEquals(toolbar, one[1]);

        Uri mine = BookmarkUtils.insertBookmark(app(), "Mine", "http://mine.example/",
                idOf("mobile"));
        sync(true);
        // The uploaded record is keyed by the local row's guid, and its parentid is the mobile
        // root's guid.
        JSONObject uploaded = server.legacy.read("bookmarks").get(guidOf(mine));
        assertEquals("http://mine.example/", uploaded.getString("bmkUri"));
        assertEquals("mobile", uploaded.getString("parentid"));

        server.legacy.put("bookmarks",
                bookmark("srvbookmark2", "Server two", "http://server-two/", "toolbar"));
        sync(true);
        long[] two = BookmarkUtils.findIdAndParentByUrl(app().getContentResolver(),
                "http://server-two/");
        assertEquals(toolbar, two[1]);
        // Three syncs, each reporting started then finished, with no error in between.
        assertEquals(List.of("started", "finished", "started", "finished", "started", "finished"),
                events);

        // The bookmark page: its second root entry is the synced tree.
        Intent page = new Intent(app(), ComboActivity.class).putExtra("page", 0);
        // setup() takes the activity through create, start and resume.
        ActivityController<ComboActivity> screen =
                Robolectric.buildActivity(ComboActivity.class, page).setup();
        ComboActivity combo = screen.get();
        // The list is filled asynchronously, so this waits until a ListView exists anywhere under
        // bookmarks_body.
        SyncTestSupport.waitFor("bookmark list", () -> listIn(combo.findViewById(
                R.id.bookmarks_body)) != null);
        ListView list = listIn(combo.findViewById(R.id.bookmarks_body));
        // The first tap opens the synced root at row 1. The second opens the toolbar folder by its
        // displayed title, whose row index is only known once the root is listed.
        tapRow(list, 1);
        tapRow(list, rows(list).indexOf("Bookmarks toolbar"));
        // The failure message carries the listed titles.
        assertTrue(rows(list).toString(), rows(list).contains("Server two"));
        screen.pause().stop().destroy();
    }

    /**
     * Depth-first search that returns the first ListView found, or null when the subtree has none.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /**
     * Each row is inflated fresh with a null convertView, so titles are read for every adapter
     * item, including rows not laid out on screen.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.bookmark_title)).getText().toString());
        }
        return rows;
    }

    /**
     * Waits until the row exists before clicking. The final waitFor, whose condition is true at
     * once, runs one 200 ms looper round so the folder's load can post its rows.
     */
    private static void tapRow(ListView list, int position) throws Exception {
        SyncTestSupport.waitFor("rows", () -> list.getAdapter().getCount() > position);
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position));
        SyncTestSupport.waitFor("folder", () -> true);
    }

    private static String guidOf(Uri row) {
        Cursor c = app().getContentResolver().query(row, new String[] {"guid"}, null, null, null);
        c.moveToFirst();
        String guid = c.getString(0);
        c.close();
        return guid;
    }

    @Test
    public void deletionsTravelBothWays() throws Exception {
        // No toolbar folder record is put in this test; only this bookmark.
        server.legacy.put("bookmarks",
                bookmark("srvbookmark1", "Server one", "http://server-one/", "toolbar"));
        sync(true);
        Uri mine = BookmarkUtils.insertBookmark(app(), "Mine", "http://mine.example/",
                idOf("mobile"));
        sync(true);
        String mineGuid = guidOf(mine);

        // Deletes the local bookmark before the server-side deletion is added, so one sync carries
        // deletions both ways.
        BookmarkUtils.deleteBookmarks(app(), new ArrayList<Long>(List.of(ContentUris.parseId(mine))),
                idOf("mobile"));
        // A server-side deletion is a record with only the id and deleted set to true.
        server.legacy.put("bookmarks", new JSONObject().put("id", "srvbookmark1")
                .put("deleted", true));
        sync(true);
        // The local deletion reaches the server as a deleted record under the same guid.
        assertTrue(server.legacy.read("bookmarks").get(mineGuid).getBoolean("deleted"));
        // This query has no deleted filter, so a count of zero means both rows are gone from the
        // table after the sync, not just marked deleted.
        Cursor rows = app().getContentResolver().query(BookmarkContract.BOOKMARKS_URI, null,
                "url IN ('http://mine.example/', 'http://server-one/')", null, null);
        assertEquals(0, rows.getCount());
        rows.close();
    }

    @Test
    public void syncsAnAccountServiceAccount() throws Exception {
        // Signs in through the account-password route, which stores a version-2 account.
        ActivityController<UILoginActivity> screen = Robolectric.buildActivity(
                UILoginActivity.class, new Intent(app(), UILoginActivity.class)).setup();
        UILoginActivity login = screen.get();
        ((EditText) login.findViewById(R.id.account_email)).setText(server.email);
        ((EditText) login.findViewById(R.id.account_password)).setText(server.password);
        login.findViewById(R.id.account_sign_in_button).performClick();
        waitFor("sign-in", () -> login.isFinishing());
        // Discards the service start that sign-in triggered, so the sync() below takes its own
        // intent.
        shadowOf((Application) app()).getNextStartedService();
        screen.pause().stop().destroy();

        // Version-2 accounts read and write the server's account store, not the legacy one.
        server.account.put("bookmarks",
                bookmark("srvbookmark1", "Server one", "http://server-one/", "mobile"));
        sync(true);
        // Sign-in leaves the state at "engaged" (see UILoginActivityTest), and it reads "married"
        // after this first sync.
        assertEquals("married", SyncPreferences.getInstance().getAccountStateLabel());
        assertNotNull(BookmarkUtils.findUriByUrl(app().getContentResolver(), "http://server-one/"));

        Uri mine = BookmarkUtils.insertBookmark(app(), "Mine", "http://mine.example/",
                idOf("mobile"));
        sync(true);
        assertEquals("http://mine.example/",
                server.account.read("bookmarks").get(guidOf(mine)).getString("bmkUri"));
        assertEquals(List.of("started", "finished", "started", "finished"), events);
    }

    @Test
    public void wrongPasswordIsReportedToClientsAndNotifiedWhenNoneIsBound() throws Exception {
        // The server rejects this password with 401.
        SyncPreferences.getInstance().setAccountPassword("old password");
        sync(true);
        // The error reaches the bound client through onSyncError, and no finished event follows.
        assertEquals(List.of("started", "error 401"), events);
        NotificationManager nm = (NotificationManager) app().getSystemService(
                Context.NOTIFICATION_SERVICE);
        // With a client bound, the failure posts no notification.
        assertEquals(0, shadowOf(nm).size());

        // Drops the instance, so sync(false) builds a new service with no callback registered.
        service = null;
        sync(false);
        assertEquals(1, shadowOf(nm).size());
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        // The notification's channel must have been created with the manager.
        assertNotNull(nm.getNotificationChannel(notification.getChannelId()));
        // Tapping the notification opens the password-update screen.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(UIUpdatePasswordActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void onlyPaidUsersSync() throws Exception {
        // With no owned items, requestSync starts no service.
        SyncTestSupport.loadPurchases();
        FirefoxSyncService.requestSync(app());
        assertNull(shadowOf((Application) app()).getNextStartedService());

        // Owning "pro" instead of "firefox_sync" also lets requestSync start the service.
        SyncTestSupport.loadPurchases("pro");
        FirefoxSyncService.requestSync(app());
        assertNotNull(shadowOf((Application) app()).getNextStartedService());
    }

    @Test
    public void staleRequestsSyncOnlyWithAutoSyncAfterTenMinutes() throws Exception {
        SyncPreferences prefs = SyncPreferences.getInstance();
        // A request 5 minutes old is not stale, so nothing starts.
        prefs.setLastSyncRequest(app(), System.currentTimeMillis() - 5 * 60 * 1000L);
        FirefoxSyncService.requestSyncIfStale(app());
        assertNull(shadowOf((Application) app()).getNextStartedService());

        // At 11 minutes the request is stale, but auto-sync is off, so nothing starts.
        prefs.setLastSyncRequest(app(), System.currentTimeMillis() - 11 * 60 * 1000L);
        prefs.setAutoSync(false);
        FirefoxSyncService.requestSyncIfStale(app());
        assertNull(shadowOf((Application) app()).getNextStartedService());

        // Stale and auto-sync on is the one case here that starts a sync.
        prefs.setAutoSync(true);
        FirefoxSyncService.requestSyncIfStale(app());
        assertNotNull(shadowOf((Application) app()).getNextStartedService());
    }
}
