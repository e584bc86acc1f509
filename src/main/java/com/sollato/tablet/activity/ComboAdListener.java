/*
 * Receives banner ad events for the combo screen and logs each one. A received ad and a failed
 * request both refresh the shared timestamp in BrowserUtils, while dismiss, leave and present
 * events only log.
 */
package com.sollato.tablet.activity;

import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.util.Logger;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;

class ComboAdListener implements AdListener {
	final ComboActivity activity;

    ComboAdListener(ComboActivity activity) {
        this.activity = activity;
	}

	@Override
    public void onDismissScreen(Ad ad) {
        Logger.debug("combo", "onDismissScreen ===========");
    }

    @Override
    public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
        Logger.debug("combo", "onFailedToReceiveAd ===========");

        // A failed request updates the timestamp exactly as a received ad does in onReceiveAd.
        BrowserUtils.updateTimestamp();
    }

    @Override
    public void onLeaveApplication(Ad ad) {
        Logger.debug("combo", "onLeaveApplication ===========");
    }

    @Override
    public void onReceiveAd(Ad ad) {
        Logger.debug("combo", "onReceiveAd ===========");

        BrowserUtils.updateTimestamp();
    }

    @Override
    public void onPresentScreen(Ad ad) {
        Logger.debug("combo", "onPresentScreen ===========");
    }
}
