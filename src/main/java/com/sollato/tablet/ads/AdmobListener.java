/*
 * Ad-event callbacks for one AdmobInterstitial: they report stats, schedule a reload after a
 * failed load and hand a dismissed ad back to leaveAds.
 */
package com.sollato.tablet.ads;

import com.sollato.tablet.StatsReporter;
import com.sollato.tablet.browser.WebViewTimersManager;
import com.sollato.tablet.util.Logger;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;

class AdmobListener implements AdListener {
    final AdmobInterstitial owner;

    AdmobListener(AdmobInterstitial o) {
        owner = o;
    }

    @Override
    public void onReceiveAd(Ad ad) {
        Logger.debug("admob", "onReceiveAd");
        StatsReporter.onEvent(owner.activity, "adv3_admob_request_success");
    }

    @Override
    public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
        Logger.debug("admob", "onFailedToReceiveAd, error code=" + errorCode);
        // A finishing activity gets no retry, so no reload is posted against it.
        if (owner.activity.isFinishing()) {
            Logger.warn("admob", "activity is finishing, skip load admob ads");
            return;
        }

        // Retries after 45 seconds through AdmobHandler, which calls request; request stops after
        // 10 loads, so failures cannot loop forever.
        owner.handler.sendEmptyMessageDelayed(AdmobHandler.MSG_REQUEST_ADMOB, 45 * 1000);
    }

    @Override
    public void onPresentScreen(Ad ad) {
        Logger.debug("admob", "onPresentScreen");
        StatsReporter.onEvent(owner.activity, "adv3_admob_show_success");
        WebViewTimersManager.checkTimersState();
    }

    @Override
    public void onDismissScreen(Ad ad) {
        Logger.debug("admob", "onDismissScreen");
        // Immediate leave: exit ads are disabled and ProcessManager.adsStopped runs now, undoing
        // what show set up.
        owner.leaveAds(false);
    }

    @Override
    public void onLeaveApplication(Ad ad) {
        Logger.debug("admob", "onLeaveApplication");
        StatsReporter.onEvent(owner.activity, "adv3_admob_click");
    }

}
