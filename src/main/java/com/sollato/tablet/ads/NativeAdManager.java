/*
 * Requests Facebook native ads for four slots (bookmark, history and two download slots) and hands
 * loaded ones to the activity. Each request passes a chain of guards, then either defers by
 * posting the slot's message (1040 to 1043) to a NativeAdHandler or starts a load. The slot's
 * listener then shows the ad or posts a retry 45 seconds later. Each slot's NativeAd field and
 * counter are shared with its listener, which clears them, and at most two load attempts run per
 * cycle.
 */
package com.sollato.tablet.ads;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;

import com.sollato.tablet.StatsReporter;
import com.sollato.tablet.activity.ComboActivity;
import com.sollato.tablet.browser.Browser;
import com.sollato.tablet.browser.WebViewTimersManager;
import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.util.Logger;
import com.facebook.ads.NativeAd;

public class NativeAdManager {
    /**
     * Simple class name, also used as the log tag by the four native ad listeners.
     */
    static final String LOG_TAG;
    /**
     * Non-null while a bookmark load is in flight. The listener nulls it on both load and error,
     * and loadBookmarkAd skips while it is set.
     */
    NativeAd bookmarkAd;
    /**
     * Load attempts in the current bookmark cycle, capped at 2 and reset on a successful load or a
     * clear; the other slot counters follow the same rule.
     */
    int bookmarkRequestCount;
    Activity context;
    NativeAd historyAd;
    int historyRequestCount;
    /**
     * Created without a Looper argument, so the manager must be built on a thread with a Looper.
     * The listeners post their retries here.
     */
    Handler handler;
    /**
     * Read once at construction, so Facebook being installed or removed later is not seen by this
     * instance.
     */
    private boolean mFacebookInstalled;
    private boolean mForceHideAd;
    NativeAd download1Ad;
    int download1RequestCount;
    NativeAd download2Ad;
    int download2RequestCount;

    static {
        LOG_TAG = NativeAdManager.class.getSimpleName();
    }

    /**
     * When forceHideAd is true, canShowNativeAds stays false for the life of this manager: every
     * request is skipped and shown slots are set to null.
     */
    public NativeAdManager(Activity context, boolean forceHideAd) {
        this.handler = new NativeAdHandler(this);
        this.context = context;
        this.mFacebookInstalled = BrowserUtils.isFacebookInstalled(this.context);
        Logger.info(LOG_TAG, "NativeAdBHManager ctro, mFacebookInstalled=" + this.mFacebookInstalled);
        this.mForceHideAd = forceHideAd;
        Logger.info(LOG_TAG, "NativeAdBHManager ctro, mForceHideAd=" + this.mForceHideAd);
    }

    /**
     * The delay is in milliseconds. A delay of 0 or less asks for an immediate load, subject to
     * the guards in loadBookmarkAd.
     */
    public void requestBookmarkAd(int delay) {
        loadBookmarkAd(delay);
    }

    public void requestHistoryAd(int delay) {
        loadHistoryAd(delay);
    }

    private boolean canShowNativeAds() {
        // Checked before each load and again in showBookmarkAd and showHistoryAd, so a change in
        // between keeps those ads off screen.
        if (BrowserUtils.isSdkAbove8() && !this.mForceHideAd && !Browser.isProductOwned(Browser.removeAdsProduct)) {
            return this.mFacebookInstalled;
        }
        return false;
    }

    /**
     * Resets all four slots, after which each gets a full two-attempt budget again.
     */
    public void clearAll() {
        clearBookmarkAd();
        clearHistoryAd();
        clearDownload1Ad();
        clearDownload2Ad();
    }

    /**
     * The guards run in order, and the first that fails ends the call. A positive delay defers by
     * posting 1040. Example: the first call at count 0 loads and sets the count to 1. An error
     * retries at 1 and sets it to 2. A second error's retry finds 2 and stops at "reach max
     * count".
     */
    void loadBookmarkAd(int delay) {
        Logger.info(LOG_TAG, "requestNativeAdBookmark");
        if (Build.VERSION.SDK_INT < 9) {
            Logger.warn(LOG_TAG, "requestNativeAdBookmark, native ads only for api 9+, skip");
        } else if (!canShowNativeAds()) {
            Logger.warn(LOG_TAG, "requestNativeAdBookmark, no need to show native ad, skip");
        } else if (this.context.isFinishing()) {
            Logger.warn(LOG_TAG, "requestNativeAdBookmark, activity is finishing, skip");
        } else if (this.handler.hasMessages(1040)) {
            Logger.warn(LOG_TAG, "requestNativeAdBookmark, msg is in queue, skip");
        } else if (this.bookmarkAd != null) {
            Logger.warn(LOG_TAG, "requestNativeAdBookmark, native ad loading, skip");
        } else if (delay > 0) {
            Logger.warn(LOG_TAG, "requestNativeAdBookmark, delay=" + delay);
            this.handler.sendEmptyMessageDelayed(1040, (long) delay);
        } else if (this.bookmarkRequestCount < 2) {
            Logger.info(LOG_TAG, "requestNativeAdBookmark, load ad, count: " + this.bookmarkRequestCount);
            this.bookmarkRequestCount++;
            this.bookmarkAd = new NativeAd(this.context, "YOUR_FB_BOOKMARK_PLACEMENT_ID");
            this.bookmarkAd.setAdListener(new BookmarkAdListener(this));
            this.bookmarkAd.loadAd();
            StatsReporter.onEvent(this.context, "fb_bookmark_request");
        } else {
            Logger.info(LOG_TAG, "requestNativeAdBookmark, reach max count");
        }
    }

    /**
     * Called by BookmarkAdListener after a load. Outside a ComboActivity nothing is shown. Inside
     * one, the bookmark slot gets the ad only if ads are still allowed, and is set to null
     * otherwise.
     */
    void showBookmarkAd(NativeAd nativeAd) {
        WebViewTimersManager.checkTimersState();
        Activity activity = this.context;
        if (activity instanceof ComboActivity) {
            ComboActivity mainTabActivity = (ComboActivity) activity;
            if (canShowNativeAds() && nativeAd != null) {
                mainTabActivity.setBookmarkAd(nativeAd);
            } else {
                mainTabActivity.setBookmarkAd(null);
            }
        }
    }

    /**
     * Resetting the count and removing pending 1040 messages means the next request starts a fresh
     * cycle, and no queued retry revives the old one.
     */
    private void clearBookmarkAd() {
        Logger.info(LOG_TAG, "clearNativeAdBookmark");
        this.bookmarkRequestCount = 0;
        if (this.bookmarkAd != null) {
            this.bookmarkAd.destroy();
            this.bookmarkAd = null;
        }
        this.handler.removeMessages(1040);
    }

    void loadHistoryAd(int delay) {
        Logger.info(LOG_TAG, "requestNativeAdHistory");
        if (Build.VERSION.SDK_INT < 9) {
            Logger.warn(LOG_TAG, "requestNativeAdHistory, native ads only for api 9+, skip");
        } else if (!canShowNativeAds()) {
            Logger.warn(LOG_TAG, "requestNativeAdHistory, no need to show native ad, skip");
        } else if (this.context.isFinishing()) {
            Logger.warn(LOG_TAG, "requestNativeAdHistory, activity is finishing, skip");
        } else if (this.handler.hasMessages(1041)) {
            Logger.warn(LOG_TAG, "requestNativeAdHistory, msg is in queue, skip");
        } else if (this.historyAd == null || !this.historyAd.isAdLoaded()) {
            if (delay > 0) {
                Logger.warn(LOG_TAG, "requestNativeAdHistory, delay=" + delay);
                this.handler.sendEmptyMessageDelayed(1041, (long) delay);
            } else if (this.historyRequestCount < 2) {
                Logger.info(LOG_TAG, "requestNativeAdHistory, load ad, count: " + this.historyRequestCount);
                this.historyRequestCount++;
                this.historyAd = new NativeAd(this.context, "YOUR_FB_HISTORY_PLACEMENT_ID");
                this.historyAd.setAdListener(new HistoryAdListener(this));
                this.historyAd.loadAd();
                StatsReporter.onEvent(this.context, "fb_history_request");
            } else {
                Logger.info(LOG_TAG, "requestNativeAdHistory, reach max count");
            }
        } else {
            Logger.warn(LOG_TAG, "requestNativeAdHistory, native ad loaded, skip");
        }
    }

    /**
     * Works like showBookmarkAd but fills the activity's ad page slot through setAdPageAd.
     */
    void showHistoryAd(NativeAd nativeAd) {
        WebViewTimersManager.checkTimersState();
        Activity activity = this.context;
        if (activity instanceof ComboActivity) {
            ComboActivity mainTabActivity = (ComboActivity) activity;
            if (canShowNativeAds() && nativeAd != null) {
                mainTabActivity.setAdPageAd(nativeAd);
            } else {
                mainTabActivity.setAdPageAd(null);
            }
        }
    }

    /**
     * Mirrors clearBookmarkAd for the history slot and message 1041.
     */
    private void clearHistoryAd() {
        Logger.info(LOG_TAG, "clearNativeAdHistory");
        this.historyRequestCount = 0;
        if (this.historyAd != null) {
            this.historyAd.destroy();
            this.historyAd = null;
        }
        this.handler.removeMessages(1041);
    }

    /**
     * Uses the same guard chain and two-attempt limit as loadHistoryAd, with message 1042 and the
     * download1 fields.
     */
    final void requestDownload1Ad(int delay) {
        Logger.info(LOG_TAG, "requestNativeAddDownload1");
        if (Build.VERSION.SDK_INT < 9) {
            Logger.warn(LOG_TAG, "requestNativeAddDownload1, native ads only for api 9+, skip");
        } else if (!canShowNativeAds()) {
            Logger.warn(LOG_TAG, "requestNativeAddDownload1, no need to show native ad, skip");
        } else if (this.context.isFinishing()) {
            Logger.warn(LOG_TAG, "requestNativeAddDownload1, activity is finishing, skip");
        } else if (this.handler.hasMessages(1042)) {
            Logger.warn(LOG_TAG, "requestNativeAddDownload1, msg is in queue, skip");
        } else if (this.download1Ad == null || !this.download1Ad.isAdLoaded()) {
            if (delay > 0) {
                Logger.warn(LOG_TAG, "requestNativeAddDownload1, delay=" + delay);
                this.handler.sendEmptyMessageDelayed(1042, (long) delay);
            } else if (this.download1RequestCount < 2) {
                Logger.info(LOG_TAG, "requestNativeAddDownload1, load ad, count: " + this.download1RequestCount);
                this.download1RequestCount++;
                this.download1Ad = new NativeAd(this.context, "INVALID_PLACEMENT_ID");
                this.download1Ad.setAdListener(new Download1AdListener(this));
                this.download1Ad.loadAd();
                StatsReporter.onEvent(this.context, "fb_download_request1");
            } else {
                Logger.info(LOG_TAG, "requestNativeAddDownload1, reach max count");
            }
        } else {
            Logger.warn(LOG_TAG, "requestNativeAddDownload1, native ad loaded, skip");
        }
    }

    /**
     * Called by Download1AdListener before it drops its reference to the ad.
     */
    void onDownload1Loaded(NativeAd nativeAd) {
        WebViewTimersManager.checkTimersState();
    }

    /**
     * Resets the download1 cycle: the count, the ad (destroyed first) and any queued 1042 retries.
     */
    private void clearDownload1Ad() {
        Logger.info(LOG_TAG, "clearNativeAdDownload1");
        this.download1RequestCount = 0;
        if (this.download1Ad != null) {
            this.download1Ad.destroy();
            this.download1Ad = null;
        }
        this.handler.removeMessages(1042);
    }

    /**
     * Works like requestDownload1Ad for the second download slot, with message 1043 and
     * Download2AdListener.
     */
    final void requestDownload2Ad(int delay) {
        Logger.info(LOG_TAG, "requestNativeAddDownload2");
        if (Build.VERSION.SDK_INT < 9) {
            Logger.warn(LOG_TAG, "requestNativeAddDownload2, native ads only for api 9+, skip");
        } else if (!canShowNativeAds()) {
            Logger.warn(LOG_TAG, "requestNativeAddDownload2, no need to show native ad, skip");
        } else if (this.context.isFinishing()) {
            Logger.warn(LOG_TAG, "requestNativeAddDownload2, activity is finishing, skip");
        } else if (this.handler.hasMessages(1043)) {
            Logger.warn(LOG_TAG, "requestNativeAddDownload2, msg is in queue, skip");
        } else if (this.download2Ad == null || !this.download2Ad.isAdLoaded()) {
            if (delay > 0) {
                Logger.warn(LOG_TAG, "requestNativeAddDownload2, delay=" + delay);
                this.handler.sendEmptyMessageDelayed(1043, (long) delay);
            } else if (this.download2RequestCount < 2) {
                Logger.info(LOG_TAG, "requestNativeAddDownload2, load ad, count: " + this.download2RequestCount);
                this.download2RequestCount++;
                this.download2Ad = new NativeAd(this.context, "INVALID_PLACEMENT_ID");
                this.download2Ad.setAdListener(new Download2AdListener(this));
                this.download2Ad.loadAd();
                StatsReporter.onEvent(this.context, "fb_download_request2");
            } else {
                Logger.info(LOG_TAG, "requestNativeAddDownload2, reach max count");
            }
        } else {
            Logger.warn(LOG_TAG, "requestNativeAddDownload2, native ad loaded, skip");
        }
    }

    /**
     * Called by Download2AdListener before it nulls download2Ad.
     */
    void onDownload2Loaded(NativeAd nativeAd) {
        WebViewTimersManager.checkTimersState();
    }

    /**
     * Resets the download2 cycle, including any queued 1043 retries.
     */
    private void clearDownload2Ad() {
        Logger.info(LOG_TAG, "clearNativeAdDownload2");
        this.download2RequestCount = 0;
        if (this.download2Ad != null) {
            this.download2Ad.destroy();
            this.download2Ad = null;
        }
        this.handler.removeMessages(1043);
    }
}
