// Stand-in for com.google.ads.AdListener of the legacy AdMob SDK 6.x (not served by any
// registry). The stand-in ads only ever call onFailedToReceiveAd.
package com.google.ads;

/**
 * Callbacks of an Ad, delivered on the main thread.
 */
public interface AdListener {

    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);

    void onPresentScreen(Ad ad);

    void onDismissScreen(Ad ad);

    void onLeaveApplication(Ad ad);
}
