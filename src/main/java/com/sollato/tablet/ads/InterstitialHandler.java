/*
 * Runs the interstitial manager's delayed work on the handler's thread. Message 10200 retries a
 * load, 10201 replaces an expired ad, and 10210 marks ads as stopped for the activity.
 */
package com.sollato.tablet.ads;

import android.os.Handler;
import android.os.Message;

import com.sollato.tablet.StatsReporter;
import com.sollato.tablet.browser.ProcessManager;
import com.sollato.tablet.util.Logger;

class InterstitialHandler extends Handler {
    final InterstitialAdManager manager;

    InterstitialHandler(InterstitialAdManager ownerClass) {
        this.manager = ownerClass;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 10200:
                this.manager.request();
                break;
            case 10201:
                // the loaded ad has expired, drop it and load a fresh one
                StatsReporter.onEvent(this.manager.activity, "fb_inter_expired");
                // clear resets the attempt count and drops the ad, so request builds a new ad with
                // the full ten-attempt budget.
                this.manager.clear();
                this.manager.request();
                break;
            case 10210:
                Logger.info("TAG", "response MSG_KILL_MAIN_PROCESS");
                ProcessManager.adsStopped(this.manager.activity);
            default:
                super.handleMessage(msg);
                break;
        }
    }
}
