package com.sollato.tablet;

import android.content.Context;
import android.os.SystemClock;

import com.sollato.tablet.util.Logger;

import java.util.Map;

/**
 * The app's usage statistics: named events with optional string parameters, and the screens'
 * resume/pause session. Everything is written to the app's log under the "stats" tag; nothing
 * leaves the device.
 *
 * Callers from different parts of the app name the same calls differently; every event form
 * ends in {@link #onEvent(Context, String, Map)} and every session form in
 * {@link #onResume(Context)} / {@link #onPause(Context)}.
 */
public final class StatsReporter {
    private static final String TAG = "stats";

    /** Screen in the foreground, and since when (uptime ms); null while none is resumed. */
    private static String resumedScreen;
    private static long resumedAt;

    private StatsReporter() {
    }

    public static void onEvent(Context context, String event) {
        onEvent(context, event, null);
    }

    /**
     * Records one event. params may be null or empty.
     */
    public static void onEvent(Context context, String event, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            Logger.info(TAG, "event " + event);
        } else {
            Logger.info(TAG, "event " + event + " " + params);
        }
    }

    public static void onEventWithParams(Context context, String event, Map<String, String> params) {
        onEvent(context, event, params);
    }

    public static void trackEvent(Context context, String event, Map<String, String> params) {
        onEvent(context, event, params);
    }

    public static void report(Context context, String event, Map<String, String> params) {
        onEvent(context, event, params);
    }

    public static void reportEvent(Context context, String event) {
        onEvent(context, event, null);
    }

    public static void reportEvent(Context context, String event, Map<String, String> params) {
        onEvent(context, event, params);
    }

    public static void logEvent(Context context, String event) {
        onEvent(context, event, null);
    }

    /**
     * Starts the session of the screen that context is.
     */
    public static void onResume(Context context) {
        resumedScreen = context.getClass().getSimpleName();
        resumedAt = SystemClock.uptimeMillis();
        Logger.debug(TAG, "resume " + resumedScreen);
    }

    /**
     * Ends the session of the screen that context is, logging how long it was in the foreground.
     */
    public static void onPause(Context context) {
        String screen = context.getClass().getSimpleName();
        if (screen.equals(resumedScreen)) {
            Logger.debug(TAG, "pause " + screen + " after " + (SystemClock.uptimeMillis() - resumedAt) + " ms");
            resumedScreen = null;
        } else {
            Logger.debug(TAG, "pause " + screen);
        }
    }

    public static void onActivityResumed(Context context) {
        onResume(context);
    }

    public static void onActivityPaused(Context context) {
        onPause(context);
    }

    public static void reportStart(Context context) {
        onResume(context);
    }

    public static void reportStop(Context context) {
        onPause(context);
    }

    /**
     * Called by ProcessManager just before it ends the process; closes a session still open.
     */
    public static void onProcessExit(Context context) {
        if (resumedScreen != null) {
            Logger.debug(TAG, "process exit, " + resumedScreen + " open for "
                    + (SystemClock.uptimeMillis() - resumedAt) + " ms");
            resumedScreen = null;
        } else {
            Logger.debug(TAG, "process exit");
        }
    }
}
