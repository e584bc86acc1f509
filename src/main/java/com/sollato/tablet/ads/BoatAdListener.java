/*
 * Receives the outcome of a config fetch: parsed ads and settings, or final failure.
 */
package com.sollato.tablet.ads;

public interface BoatAdListener {
    public void onFetchSuccess(TextBoatAd tba, InterstitialBoatAd iba, OnlineConfigure oc);
    public void onFetchFailed();
}
