/*
 * Ad listener whose success callback writes one log line; it also keeps the activity it was built
 * with.
 */
package com.sollato.tablet;

import com.sollato.tablet.util.Logger;
import com.solo.adsdk.AdsListener;

import java.util.ArrayList;

class SoloAdsListener implements AdsListener {
    final BrowserActivity activity;

    SoloAdsListener(BrowserActivity owner) {
        activity = owner;
    }

    @Override
    public void onLoadSucceeded(ArrayList list) {
        Logger.e("free", "on solo ads loaded...");
    }
}
