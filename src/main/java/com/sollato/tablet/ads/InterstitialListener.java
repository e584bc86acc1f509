/*
 * Forwards interstitial ad SDK callbacks to InterstitialAdManager. Each callback logs and reports
 * a stats event, and load results also schedule follow-up messages on the manager's handler.
 * Dismissal ends the ads state at once through leaveAds(false).
 */
package com.sollato.tablet.ads;

import android.text.format.DateUtils;

import com.sollato.tablet.StatsReporter;
import com.sollato.tablet.util.Logger;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

import java.util.HashMap;

class InterstitialListener implements InterstitialAdListener {
    final InterstitialAdManager manager;

    InterstitialListener(InterstitialAdManager ownerClass) {
        this.manager = ownerClass;
    }

    @Override
    public void onError(Ad ad, AdError error) {
        Logger.info("fbinter", "fb inter onError code:" + error.getErrorCode() + " msg:" + error.getErrorMessage());
        HashMap<String, String> attrMap = new HashMap<>();
        attrMap.put("errcode", String.valueOf(error.getErrorCode()));
        StatsReporter.onEventWithParams(this.manager.activity, "fb_inter_err", attrMap);
        // Message 10200 makes the handler call request again after 45 seconds; the manager's limit
        // of 10 attempts bounds how often this repeats.
        this.manager.handler.sendEmptyMessageDelayed(10200, 45000);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        Logger.info("fbinter", "fb inter onAdLoaded");
        // HOUR_IN_MILLIS / 2 is 1,800,000 ms. When message 10201 arrives, the handler clears this
        // ad and requests a new one.
        this.manager.handler.sendEmptyMessageDelayed(10201, DateUtils.HOUR_IN_MILLIS / 2);
        StatsReporter.onEvent(this.manager.activity, "fb_inter_loaded");
    }

    @Override
    public void onAdClicked(Ad ad) {
        Logger.info("fbinter", "fb inter onAdClicked");
        StatsReporter.onEvent(this.manager.activity, "fb_inter_click");
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        Logger.info("fbinter", "fb inter onInterstitialDisplayed");
        StatsReporter.onEvent(this.manager.activity, "fb_inter_displayed");
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        Logger.info("fbinter", "fb inter onInterstitialDismissed");
        StatsReporter.onEvent(this.manager.activity, "fb_inter_dismissed");
        // Passing false skips the 2000 ms delay, so disableExitAds and adsStopped run as soon as
        // the ad closes.
        this.manager.leaveAds(false);
    }
}
