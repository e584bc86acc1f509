/*
 * Common contract of interstitial sources: request loads, show displays when ready, clear resets.
 */
package com.sollato.tablet.ads;

public interface InterstitialAdProvider {

    public void request();
    public void clear();
    public boolean show();
    public boolean isReady();

}
