/*
 * Interstitial provider built on the com.google.ads InterstitialAd. request lazily creates the ad
 * with an AdmobListener and loads it; failed loads are retried through AdmobHandler. show displays
 * a loaded ad and tells WebViewTimersManager and ProcessManager that an ad is up, and leaveAds
 * undoes that when the ad closes. clear ends a request cycle so the next request starts afresh.
 */
package com.sollato.tablet.ads;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;

import com.sollato.tablet.StatsReporter;
import com.sollato.tablet.browser.ProcessManager;
import com.sollato.tablet.browser.WebViewTimersManager;
import com.sollato.tablet.util.Logger;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

public class AdmobInterstitial implements InterstitialAdProvider {

    Activity activity;

    /**
     * Created together with this object, so it uses the looper of the constructing thread.
     */
    Handler handler = new AdmobHandler(this);

    private InterstitialAd interstitial = null;

    private int requestCount = 0;

    public AdmobInterstitial(Activity a) {
        activity = a;
    }

    /**
     * With shortTime, only ProcessManager.adsStopped runs, 2 seconds later through the handler,
     * and exit ads stay enabled; otherwise both steps happen at once.
     */
    final void leaveAds(boolean shortTime) {
        Logger.debug("admob", "leaveAds, delay=" + shortTime);

        if (shortTime) {
            handler.sendEmptyMessageDelayed(AdmobHandler.MSG_KILL_MAIN_PROCESS, 2 * 1000);
        } else {
            WebViewTimersManager.disableExitAds();
            ProcessManager.adsStopped(activity);
        }
    }

    @Override
    public void request() {
        Logger.debug("admob", "request admob interstitial ads");
        if (activity.isFinishing()) {
            Logger.warn("admob", "activity is finishing, skip request admob interstitial ads");
            return;
        }

        if (Build.VERSION.SDK_INT < 9) {
            Logger.warn("admob", "play service does't support request insterstitial ads on android 2.1/2.2");
            return;
        }

        if (interstitial == null) {
            interstitial = new InterstitialAd(activity, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            interstitial.setAdListener(new AdmobListener(this));
        }

        // Checked before the increment, so the stat is sent once per cycle, on the first load
        // after construction or clear.
        if (requestCount == 0) {
            StatsReporter.onEvent(activity, "adv3_admob_request");
        }

        // Counts 0 to 9 allow a load, giving at most 10 loads (first try and retries together)
        // until clear resets the count.
        if (requestCount < 10) {
            Logger.debug("admob", "request admob interstitial ads, count=" + requestCount);
            requestCount++;

            AdRequest adr = new AdRequest();
            interstitial.loadAd(adr);
        } else {
            Logger.debug("admob", "retry 10 times for admob interstitial, skip load");
        }
    }

    @Override
    public void clear() {
        Logger.debug("admob", "clear admob interstitial ads");
        handler.removeMessages(AdmobHandler.MSG_REQUEST_ADMOB);
        requestCount = 0;
        // Dropping the ad makes isReady false and makes the next request build a new one; a
        // pending kill message is left in place.
        interstitial = null;
    }

    @Override
    public boolean show() {
        boolean isShown = false;
        Logger.debug("admob", "show admob interstitial ads");

        if (activity.isFinishing()) {
            Logger.warn("admob", "show admob interstitial ads, activity is finishing, skip");
            return false;
        }

        if (isReady()) {
            Logger.debug("admob", "admob interstitial ads is ready, show it");
            interstitial.show();
            StatsReporter.onEvent(activity, "adv3_admob_show");

            WebViewTimersManager.enableExitAds();
            ProcessManager.adsStarted();
            isShown = true;
        } else {
            Logger.debug("admob",
                    "admob interstitial ads NOT ready, or is clicked in this browser life cycle, skip to show");
        }

        return isShown;
    }

    @Override
    public boolean isReady() {
        return interstitial != null && interstitial.isReady();
    }
}
