/*
 * Handles load results for the first download-slot native ad of NativeAdManager. An error drops
 * the ad and posts message 1042 to retry in 45 seconds. A load passes the ad to onDownload1Loaded,
 * then clears the reference and the attempt counter.
 */
package com.sollato.tablet.ads;

import com.sollato.tablet.StatsReporter;
import com.sollato.tablet.util.Logger;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

class Download1AdListener implements AdListener {
    final NativeAdManager manager;

    Download1AdListener(NativeAdManager ownerClass) {
        this.manager = ownerClass;
    }

    @Override
    public void onError(Ad ad, AdError error) {
        Logger.info(NativeAdManager.LOG_TAG, "download1 onError, error: " + error.getErrorMessage());
        this.manager.download1Ad = null;
        this.manager.handler.sendEmptyMessageDelayed(1042, 45000);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        Logger.info(NativeAdManager.LOG_TAG, "download1 onAdLoaded");
        this.manager.onDownload1Loaded(this.manager.download1Ad);
        StatsReporter.onEvent(this.manager.context, "fb_download_loaded1");
        this.manager.download1Ad = null;
        // Resetting to 0 restores the two-attempt budget that requestDownload1Ad checks.
        this.manager.download1RequestCount = 0;
    }

    @Override
    public void onAdClicked(Ad ad) {
        Logger.info(NativeAdManager.LOG_TAG, "download1 onAdClicked");
        StatsReporter.onEvent(this.manager.context, "fb_download_click1");
    }
}
