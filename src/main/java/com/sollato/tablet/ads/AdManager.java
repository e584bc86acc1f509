/*
 * Requests interstitial ads when the remote config fetch ends, whether it succeeded or failed,
 * unless the remove-ads product is owned. A type 0 provider is always requested. A type 3 exit
 * provider is requested only when canShowAds passes. showExitAds later shows the exit provider if
 * it has an ad loaded and records the outcome in exitResult, which getResult returns. cleanUp
 * clears whichever providers were created.
 */
package com.sollato.tablet.ads;

import android.app.Activity;
import android.content.Context;

import com.sollato.tablet.StatsReporter;
import com.sollato.tablet.browser.Browser;
import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.util.Logger;

public class AdManager implements BoatAdListener {
    private Activity activity;
    private InterstitialAdProvider defaultAds;
    /**
     * Null unless canShowAds held when the fetch ended; while it is null, showExitAds reports 0.
     */
    private InterstitialAdProvider exitAds;
    /**
     * 0 when the last showExitAds showed nothing, 2 when the exit provider showed an ad.
     */
    private int exitResult;

    public AdManager(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onFetchSuccess(TextBoatAd textAd,
            InterstitialBoatAd interstitialAd, OnlineConfigure oc) {
        Logger.debug("intermgr", "on boat ad received, iad=" + interstitialAd);
        Logger.debug("intermgr", "on boat ad received, oc=" + oc);
        StatsReporter.onEvent(activity, "adv3_boatconfig_request_success");
        showInterstitial(oc, interstitialAd);
    }

    @Override
    public void onFetchFailed() {
        StatsReporter.onEvent(activity, "adv3_boatconfig_request_fail");
        showInterstitial(null, null);
    }

    private void showInterstitial(OnlineConfigure oc, InterstitialBoatAd iad) {
        Logger.debug("intermgr", "request exit interstitial ads");
        // skip ads if user have bought remove ads
        if (Browser.isProductOwned(Browser.removeAdsProduct)) {
            Logger.warn("intermgr", "skip to request interstitial ads, user have paid");
        } else {
            // get available exit ads
            if (canShowAds(activity)) {
                exitAds = createAds(3);
                if (exitAds != null) {
                    exitAds.request();
                }
            }

            // The default provider is requested even when canShowAds fails, as long as remove ads
            // is not owned.
            defaultAds = createAds(0);
            if (defaultAds != null) {
                defaultAds.request();
            }
        }
    }

    /**
     * Maps 0 to AdmobInterstitial and 3 to InterstitialAdManager; any other type gives null, which
     * callers check before use.
     */
    private InterstitialAdProvider createAds(int adType) {
        switch (adType) {
            case 0:
                return new AdmobInterstitial(activity);

            case 3:
                return new InterstitialAdManager(activity);

            default:
                break;
        }

        return null;
    }
    
    public int showExitAds() {
        Logger.debug("intermgr", "show exit interstitial ads");
        // Reset on every call, so a call that shows nothing returns 0 even after an earlier call
        // returned 2.
        exitResult = 0;
        // skip ads if user have bought remove ads
        if (Browser.isProductOwned(Browser.removeAdsProduct)) {
            Logger.warn("intermgr", "skip to show interstitial ads, user have paid");
        } else {
            OnlineConfigure oc = BoatConfigFetcher.getInstance().getOnlineConfig();
            if (oc != null) {
                oc.getInt("ad_type", 0);
                oc.getInt("interstitial_exit", 0);
            }

            // A 2 needs both readiness and a true result from show; a provider that declines to
            // show leaves 0.
            if (exitAds != null && exitAds.isReady()) {
                if (exitAds.show()) {
                    exitResult = 2;
                }
            }
        }

        return exitResult;
    }
    
    public int getResult() {
        return exitResult;
    }

    public void cleanUp() {
        Logger.debug("intermgr", "ads manager clean up");

        if (defaultAds != null) {
            defaultAds.clear();
        }

        if (exitAds != null) {
            exitAds.clear();
        }
    }

    /**
     * All three checks must pass. Evaluation stops at the first false, so the installed-app lookup
     * runs only when remove ads is not owned and BrowserUtils.isSdkAbove8 returns true.
     */
    public static boolean canShowAds(Context context) {
        // skip ads if user have bought remove ads
        return !Browser.isProductOwned(Browser.removeAdsProduct)
                && BrowserUtils.isSdkAbove8()
                && BrowserUtils.isFacebookInstalled(context);
    }

}
