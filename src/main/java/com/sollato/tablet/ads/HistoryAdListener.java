/*
 * Handles load results for the history native ad of NativeAdManager. An error nulls the ad and
 * posts message 1041, so loadHistoryAd runs again after 45 seconds. A load shows the ad through
 * showHistoryAd, then clears the reference and the counter.
 */
package com.sollato.tablet.ads;

import com.sollato.tablet.StatsReporter;
import com.sollato.tablet.util.Logger;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

class HistoryAdListener implements AdListener {
    final NativeAdManager manager;

    HistoryAdListener(NativeAdManager ownerClass) {
        this.manager = ownerClass;
    }

    @Override
    public void onError(Ad ad, AdError error) {
        Logger.info(NativeAdManager.LOG_TAG, "history onError, error: " + error.getErrorMessage());
        this.manager.historyAd = null;
        this.manager.handler.sendEmptyMessageDelayed(1041, 45000);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        Logger.info(NativeAdManager.LOG_TAG, "history onAdLoaded");
        this.manager.showHistoryAd(this.manager.historyAd);
        StatsReporter.onEvent(this.manager.context, "fb_history_loaded");
        this.manager.historyAd = null;
        // With the count back at 0, later loadHistoryAd calls get two load attempts again.
        this.manager.historyRequestCount = 0;
    }

    @Override
    public void onAdClicked(Ad ad) {
        Logger.info(NativeAdManager.LOG_TAG, "history onAdClicked");
        StatsReporter.onEvent(this.manager.context, "fb_history_click");
    }
}
