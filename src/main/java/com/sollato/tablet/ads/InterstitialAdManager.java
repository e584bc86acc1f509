/*
 * Loads and shows one full-screen interstitial ad for an activity, and retries through an
 * InterstitialHandler bound to this object. request creates the ad on first use and starts a
 * counted load. InterstitialListener then posts either a retry after 45 seconds or, on success, an
 * expiry message that clears the ad and reloads it after half an hour. show displays a loaded ad
 * and marks ads as started. The handler is built with no Looper argument, so the manager must be
 * created on a thread that has a Looper.
 */
package com.sollato.tablet.ads;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;

import com.sollato.tablet.StatsReporter;
import com.sollato.tablet.browser.ProcessManager;
import com.sollato.tablet.browser.WebViewTimersManager;
import com.sollato.tablet.util.Logger;
import com.facebook.ads.InterstitialAd;

public class InterstitialAdManager implements InterstitialAdProvider {
    Activity activity;
    Handler handler;
    private InterstitialAd interstitialAd;
    /**
     * Load attempts since the last clear. Once it reaches 10, request stops loading until clear
     * resets it.
     */
    private int requestCount;

    public InterstitialAdManager(Activity activity) {
        this.interstitialAd = null;
        this.requestCount = 0;
        this.handler = new InterstitialHandler(this);
        this.activity = activity;
    }

    /**
     * With delay true, only ProcessManager.adsStopped runs, 2000 ms later, through the handler's
     * 10210 case. Otherwise both steps run at once.
     */
    final void leaveAds(boolean delay) {
        Logger.info("fbinter", "leaveAds, delay=" + delay);
        if (delay) {
            this.handler.sendEmptyMessageDelayed(10210, 2000);
        } else {
            WebViewTimersManager.disableExitAds();
            ProcessManager.adsStopped(this.activity);
        }
    }

    @Override
    public void request() {
        Logger.info("fbinter", "request fb interstitial ads");
        if (this.activity.isFinishing()) {
            Logger.warn("fbinter", "activity is finishing, skip request fb interstitial ads");
        } else if (Build.VERSION.SDK_INT < 9) {
            Logger.warn("fbinter", "play service does't support request insterstitial ads on android 2.1/2.2");
        } else {
            if (this.interstitialAd == null) {
                this.interstitialAd = new InterstitialAd(this.activity, "YOUR_FB_INTERSTITIAL_PLACEMENT_ID");
                this.interstitialAd.setAdListener(new InterstitialListener(this));
            }
            // The request event is reported once per cycle, on the first attempt; later attempts
            // report a retry instead.
            if (this.requestCount == 0) {
                StatsReporter.onEvent(this.activity, "fb_inter_request");
            }
            if (this.requestCount < 10) {
                Logger.info("fbinter", "request fb interstitial ads, count=" + this.requestCount);
                // Counting before loadAd makes the retry check fire from the second attempt: count
                // 0 becomes 1 with no retry event, and count 1 becomes 2 with one.
                this.requestCount++;
                this.interstitialAd.loadAd();
                if (this.requestCount > 1) {
                    StatsReporter.onEvent(this.activity, "fb_inter_request_retry");
                }
            } else {
                Logger.info("fbinter", "retry 10 times for fb interstitial, skip load");
            }
        }
    }

    @Override
    public void clear() {
        Logger.info("fbinter", "clear fb interstitial ads");
        this.handler.removeMessages(10200);
        // Dropping the ad makes the next request build a new InterstitialAd with a fresh listener.
        this.interstitialAd = null;
        this.requestCount = 0;
    }

    @Override
    public boolean show() {
        boolean result = false;
        Logger.info("fbinter", "show fb interstitial ads");
        if (this.activity.isFinishing()) {
            Logger.warn("fbinter", "show fb interstitial ads, activity is finishing, skip");
        } else if (isReady()) {
            Logger.info("fbinter", "fb interstitial ads is ready, show it");
            StatsReporter.onEvent(this.activity, "fb_inter_show_try");
            try {
                result = this.interstitialAd.show();
            } catch (Exception e) {
                e.printStackTrace();
                return result;
            }
            // Runs only when show() did not throw and returned true. leaveAds, called from
            // onInterstitialDismissed, reverses these two steps.
            if (result) {
                WebViewTimersManager.enableExitAds();
                ProcessManager.adsStarted();
            }
        } else {
            Logger.info("fbinter", "fb interstitial ads NOT ready, or is clicked in this browser life cycle, skip to show");
        }
        return result;
    }

    @Override
    public boolean isReady() {
        return this.interstitialAd != null && this.interstitialAd.isAdLoaded();
    }
}
