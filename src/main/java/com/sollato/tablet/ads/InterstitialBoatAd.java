/*
 * Interstitial ad from the config's creative, creative_land and url fields.
 */
package com.sollato.tablet.ads;

public class InterstitialBoatAd extends BoatAd {
    public String creative;
    public String creativeLand;
}
