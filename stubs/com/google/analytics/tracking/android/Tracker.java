// Stand-in for com.google.analytics.tracking.android.Tracker of Google Analytics for Android v2
// (retired, not served by any registry). Every hit is dropped; nothing leaves the app.
package com.google.analytics.tracking.android;

/**
 * Sends analytics hits. Obtained from EasyTracker.getTracker().
 */
public class Tracker {

    Tracker() {
    }

    public void sendEvent(String category, String action, String label, Long value) {
    }

    public void sendTransaction(Transaction transaction) {
    }
}
