// Stand-in for com.solo.adsdk.AdsManager of the Solo ads SDK (not served by any registry). It
// loads no ads, opens no ad screen and makes no network call.
package com.solo.adsdk;

/**
 * Entry point of the ads SDK.
 */
public class AdsManager {

    private static final AdsManager INSTANCE = new AdsManager();

    private AdsManager() {
    }

    public static AdsManager getInstance() {
        return INSTANCE;
    }

    /**
     * The real SDK opens a screen of apps for the given slot; with no ads there is nothing to
     * show, so this returns at once.
     */
    public void shuffleAds(String slotId) {
    }
}
