/*
 * Runs AdmobInterstitial's delayed work on the looper of the thread that created it. That work is
 * the ad reload retries posted by AdmobListener and the delayed ProcessManager.adsStopped call
 * posted by leaveAds(true).
 */
package com.sollato.tablet.ads;

import android.os.Handler;
import android.os.Message;

import com.sollato.tablet.browser.ProcessManager;
import com.sollato.tablet.util.Logger;

class AdmobHandler extends Handler {
    final AdmobInterstitial owner;

    public static final int MSG_REQUEST_ADMOB = 1020;
    public static final int MSG_KILL_MAIN_PROCESS = 1021;

    AdmobHandler(AdmobInterstitial o) {
        super();
        this.owner = o;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // request itself stops after 10 loads, which bounds these retries.
            case MSG_REQUEST_ADMOB:
                owner.request();
                break;

            case MSG_KILL_MAIN_PROCESS:
                Logger.debug("TAG", "response MSG_KILL_MAIN_PROCESS");
                ProcessManager.adsStopped(owner.activity);
                // falls through to the default handling

            default:
                super.handleMessage(msg);
                break;
        }
    }
}
