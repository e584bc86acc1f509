// Stand-in for com.google.analytics.tracking.android.EasyTracker of Google Analytics for Android
// v2 (retired, not served by any registry). Nothing is recorded or sent.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

/**
 * Process-wide access to the default Tracker, plus activity start/stop hooks for screen views.
 */
public class EasyTracker {

    private static final EasyTracker INSTANCE = new EasyTracker();

    private static final Tracker TRACKER = new Tracker();

    private EasyTracker() {
    }

    public static EasyTracker getInstance() {
        return INSTANCE;
    }

    /**
     * The tracker events go to. It works before setContext too, since it sends nothing.
     */
    public static Tracker getTracker() {
        return TRACKER;
    }

    public void setContext(Context context) {
    }

    public void activityStart(Activity activity) {
    }

    public void activityStop(Activity activity) {
    }
}
