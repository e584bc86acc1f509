// Stand-in for com.facebook.ads.InterstitialAdListener of the old Audience Network SDK API.
package com.facebook.ads;

/**
 * AdListener of an InterstitialAd, with its display callbacks.
 */
public interface InterstitialAdListener extends AdListener {

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
