/*
 * Receives load results for the bookmark native ad started by NativeAdManager and writes back into
 * that manager's fields. A failure drops the ad and schedules a retry on the manager's handler. A
 * success hands the ad to the bookmark slot, then clears the reference and the attempt counter.
 */
package com.sollato.tablet.ads;

import com.sollato.tablet.StatsReporter;
import com.sollato.tablet.util.Logger;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

class BookmarkAdListener implements AdListener {
    final NativeAdManager manager;

    BookmarkAdListener(NativeAdManager ownerClass) {
        this.manager = ownerClass;
    }

    @Override
    public void onError(Ad ad, AdError error) {
        Logger.info(NativeAdManager.LOG_TAG, "bookmark onError, error: " + error.getErrorMessage());
        // Clearing the reference lifts the in-flight guard in loadBookmarkAd, so the retry posted
        // as message 1040 can start a new load 45 seconds later.
        this.manager.bookmarkAd = null;
        this.manager.handler.sendEmptyMessageDelayed(1040, 45000);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        Logger.info(NativeAdManager.LOG_TAG, "bookmark onAdLoaded");
        this.manager.showBookmarkAd(this.manager.bookmarkAd);
        StatsReporter.onEvent(this.manager.context, "fb_bookmark_loaded");
        this.manager.bookmarkAd = null;
        // With the count back at 0, the next cycle gets two load attempts again.
        this.manager.bookmarkRequestCount = 0;
    }

    @Override
    public void onAdClicked(Ad ad) {
        Logger.info(NativeAdManager.LOG_TAG, "bookmark onAdClicked");
        StatsReporter.onEvent(this.manager.context, "fb_bookmark_click");
    }
}
