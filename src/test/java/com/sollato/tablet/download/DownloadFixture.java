package com.sollato.tablet.download;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.sollato.tablet.browser.ProcessManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * What the download tests run against: a web server on 127.0.0.1 that pages download from, and
 * DownloadService run the way Android runs it for each startService of the app.
 * <p>
 * The server serves byte files by path, answers "Range: bytes=N-" with 206, and can hold the
 * first transfer of one file halfway until the test releases it, then drop the connection or
 * send the rest.
 */
class DownloadFixture {
    private final HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    private volatile String heldPath;
    private volatile boolean dropHeld;
    /** The Range headers of the requests, in order ("" for none). */
    final List<String> ranges = new CopyOnWriteArrayList<String>();
    /** The test counts it down to end the held transfer. */
    final CountDownLatch release = new CountDownLatch(1);

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<DownloadService> service;
    private int startId;

    DownloadFixture() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    String put(String path, byte[] body) {
        files.put(path, body);
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * The first GET of path sends half of the body, waits for release, then drops the connection
     * (drop) or sends the rest.
     */
    String hold(String path, byte[] body, boolean drop) {
        heldPath = path;
        dropHeld = drop;
        return put(path, body);
    }

    /**
     * Ends the server, lets the downloads settle and destroys the service, whose threads would
     * otherwise reach the next test's provider (Robolectric keeps providers in one static table).
     */
    void close() throws InterruptedException {
        release.countDown();
        server.stop(0);
        try {
            waitForDownloads();
        } finally {
            if (service != null) {
                // the test's JVM plays the app's process, which the service's end must not kill
                ProcessManager.startBrowser();
                service.destroy();
            }
        }
    }

    static byte[] bytes(int n, int seed) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) (i * 31 + seed);
        }
        return b;
    }

    /** Hands each startService the app made to DownloadService, created on the first. */
    void runService() {
        Intent start;
        while ((start = Shadows.shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(DownloadService.class, start).create();
            }
            service.withIntent(start).startCommand(0, ++startId);
        }
    }

    /** Runs the service, the main looper and its timers until done holds (at most 60 s). */
    void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                Cursor c = app.getContentResolver().query(DownloadContract.CONTENT_URI, null,
                        null, null, null);
                String rows = DatabaseUtils.dumpCursorToString(c);
                c.close();
                throw new AssertionError("timed out; downloads: " + rows);
            }
            runService();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** Waits until no download is pending or running (paused ones count as settled). */
    void waitForDownloads() throws InterruptedException {
        waitUntil(() -> count("status<200 AND control=0") == 0);
    }

    int count(String where) {
        Cursor c = app.getContentResolver().query(DownloadContract.CONTENT_URI, null, where,
                null, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    /** The provider row of the download with this title, or null. */
    ContentValues row(String title) {
        Cursor c = app.getContentResolver().query(DownloadContract.CONTENT_URI, null, "title=?",
                new String[] { title }, null);
        try {
            ContentValues values = null;
            if (c.moveToFirst()) {
                values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(c, values);
            }
            return values;
        } finally {
            c.close();
        }
    }

    int status(String title) {
        ContentValues row = row(title);
        return row == null ? -1 : row.getAsInteger("status");
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String range = ex.getRequestHeaders().getFirst("Range");
        ranges.add(range == null ? "" : range);
        byte[] body = files.get(path);
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
        if (from > 0) {
            ex.getResponseHeaders().set("Content-Range",
                    "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
        }
        ex.sendResponseHeaders(from > 0 ? 206 : 200, body.length - from);
        OutputStream out = ex.getResponseBody();
        if (path.equals(heldPath)) {
            heldPath = null;
            // two quarters a while apart, so the downloader reports progress in between
            int quarter = body.length / 4;
            try {
                out.write(body, 0, quarter);
                out.flush();
                Thread.sleep(700);
                out.write(body, quarter, quarter);
                out.flush();
                release.await(60, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (dropHeld) {
                // fewer bytes than announced: closing drops the connection
                ex.close();
                return;
            }
            from = 2 * quarter;
        }
        out.write(body, from, body.length - from);
        out.close();
    }
}
