/*
 * Receives AdMob banner callbacks for HomeView and logs each one under the "hv" tag. Both a
 * received ad and a failed request call BrowserUtils.updateTimestamp, so the recorded time moves
 * on every finished request whatever its outcome. Dismiss, leave and present events only log.
 */
package com.sollato.tablet.view;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest.ErrorCode;

import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.util.Logger;

class AdMobListener implements AdListener {
    final HomeView homeView;

    AdMobListener(HomeView homeview) {
        homeView = homeview;
    }

    @Override
    public void onDismissScreen(Ad ad) {
        Logger.debug("hv", "onDismissScreen ===========");
    }

    @Override
    public void onFailedToReceiveAd(Ad ad, ErrorCode errorcode) {
        Logger.debug("hv", "onFailedToReceiveAd ===========");
        // The timestamp is updated on failure as well as on success.
        BrowserUtils.updateTimestamp();
    }

    @Override
    public void onLeaveApplication(Ad ad) {
        Logger.debug("hv", "onLeaveApplication ===========");
    }

    @Override
    public void onPresentScreen(Ad ad) {
        Logger.debug("hv", "onPresentScreen ===========");
    }

    @Override
    public void onReceiveAd(Ad ad) {
        Logger.debug("hv", "onReceiveAd ===========");
        BrowserUtils.updateTimestamp();
    }
}
