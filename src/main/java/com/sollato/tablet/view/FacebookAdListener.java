/*
 * Audience Network ad callbacks for HomeView. Each one is logged under the "hv" tag and reported
 * to StatsReporter as an event. Clicks and loads send only an event name. Errors also send a map
 * that holds the numeric error code, converted with String.valueOf, under the key errCode.
 */
package com.sollato.tablet.view;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

import com.sollato.tablet.StatsReporter;
import com.sollato.tablet.util.Logger;

import java.util.HashMap;

class FacebookAdListener implements AdListener {
    final HomeView homeView;

    FacebookAdListener(HomeView homeview) {
        homeView = homeview;
    }

    @Override
    public void onAdClicked(Ad ad) {
        Logger.info("hv", "fb ads onAdClicked===");
        StatsReporter.onEvent(homeView.activity, "fb_hv_ads_clicked");
    }

    @Override
    public void onAdLoaded(Ad ad) {
        Logger.info("hv", "fb ads onAdLoaded===");
        StatsReporter.onEvent(homeView.activity, "fb_hv_ads_loaded");
    }

    @Override
    public void onError(Ad ad, AdError aderror) {
        Logger.info("hv", "fb ads onError===");
        HashMap<String, String> hashmap = new HashMap<String, String>();
        hashmap.put("errCode", String.valueOf(aderror.getErrorCode()));
        StatsReporter.onEvent(homeView.activity, "fb_hv_ads_err", hashmap);
    }
}
