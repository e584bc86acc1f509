// Stand-in for com.google.ads.AdRequest of the legacy AdMob SDK 6.x (not served by any
// registry). A request carries nothing and is never sent anywhere.
package com.google.ads;

/**
 * Parameters of one ad load.
 */
public class AdRequest {

    /**
     * Why a load failed. The stand-in ads always fail with NO_FILL.
     */
    public enum ErrorCode {
        NO_FILL
    }

    /**
     * Test mode changes nothing here, since no ad is ever fetched.
     */
    public AdRequest setTesting(boolean testing) {
        return this;
    }
}
