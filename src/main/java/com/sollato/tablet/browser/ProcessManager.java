/*
 * Tracks which parts of the app keep the process alive and ends the process once none do. Six
 * services are boolean flags set by their start and stop methods, while ads are counted with an
 * AtomicInteger so overlapping ads each need their own stop. Only the stop methods check for
 * idleness, so the process never exits on a start call. When every flag is false and the ad count
 * is zero, a stop call reports process exit to StatsReporter and kills the process.
 */
package com.sollato.tablet.browser;

import android.content.Context;
import android.os.Process;

import com.sollato.tablet.StatsReporter;
import com.sollato.tablet.util.Logger;

import java.util.concurrent.atomic.AtomicInteger;

public class ProcessManager {
    /**
     * Flags are plain booleans: two starts followed by one stop leave the service marked stopped.
     */
    private static boolean browserRunning = false;
    private static boolean fxSyncRunning = false;
    private static boolean cloudServiceRunning = false;
    /**
     * Two adsStarted calls need two adsStopped calls before the count reaches zero; a stop without
     * a start makes it negative, and the idle check then fails until a later start brings it back
     * to zero.
     */
    private static AtomicInteger adsCount = new AtomicInteger(0);
    private static boolean floatingServiceRunning = false;
    private static boolean downloadServiceRunning = false;
    private static boolean enUploadServiceRunning = false;

    public static void startBrowser() {
        Logger.info("mainprocessmgr", "start browser");
        browserRunning = true;
    }

    public static void stopBrowser(Context context) {
        Logger.info("mainprocessmgr", "stop browser");
        browserRunning = false;
        killProcessIfIdle(context);
    }

    public static void startFxSync() {
        Logger.info("mainprocessmgr", "start fx sync");
        fxSyncRunning = true;
    }

    public static void stopFxSync(Context context) {
        Logger.info("mainprocessmgr", "stop fx sync");
        fxSyncRunning = false;
        killProcessIfIdle(context);
    }

    public static void startCloudService() {
        Logger.info("mainprocessmgr", "start clound center service");
        cloudServiceRunning = true;
    }

    public static void stopCloudService(Context context) {
        Logger.info("mainprocessmgr", "stop clound center service");
        cloudServiceRunning = false;
        killProcessIfIdle(context);
    }

    public static void adsStarted() {
        Logger.info("mainprocessmgr", "ads started, adsCount=" + adsCount.incrementAndGet());
    }

    public static void adsStopped(Context context) {
        Logger.info("mainprocessmgr", "ads stopped, adsCount=" + adsCount.decrementAndGet());
        killProcessIfIdle(context);
    }

    public static void startFloatingService() {
        Logger.info("mainprocessmgr", "start floating service");
        floatingServiceRunning = true;
    }

    public static void stopFloatingService(Context context) {
        Logger.info("mainprocessmgr", "stop floating servie");
        floatingServiceRunning = false;
        killProcessIfIdle(context);
    }

    public static void startDownloadService() {
        Logger.info("mainprocessmgr", "start download service");
        downloadServiceRunning = true;
    }

    public static void stopDownloadService(Context context) {
        Logger.info("mainprocessmgr", "stop download service");
        downloadServiceRunning = false;
        killProcessIfIdle(context);
    }

    public static void startEvernoteUploadService() {
        Logger.info("mainprocessmgr", "start envernote upload service");
        enUploadServiceRunning = true;
    }

    public static void stopEvernoteUploadService(Context context) {
        Logger.info("mainprocessmgr", "stop envernote upload service");
        enUploadServiceRunning = false;
        killProcessIfIdle(context);
    }

    private static void killProcessIfIdle(Context context) {
        Logger.info("mainprocessmgr", "kill process if needed, browser=" + browserRunning + ", sFXSyncRunning=" + fxSyncRunning + ", sCloudServiceRunning = " + cloudServiceRunning
                + ", sFloatingServiceRunning=" + floatingServiceRunning + ", sDownloadServiceRunning=" + downloadServiceRunning
                + ", sENUploadServiceRunning=" + enUploadServiceRunning);
        // Exit requires every condition at once, e.g. browser stopped and ads back at 0 but
        // downloads still running keeps the process alive.
        if (!browserRunning && !fxSyncRunning && !cloudServiceRunning && !floatingServiceRunning && !downloadServiceRunning && !enUploadServiceRunning && (adsCount.intValue() == 0)) {
            // Stats are reported before the kill because nothing after killProcess can be counted
            // on to run.
            StatsReporter.onProcessExit(context);
            Logger.info("mainprocessmgr", "kill process: " + Process.myPid());
            Process.killProcess(Process.myPid());
            System.exit(0);
        }
    }
}
