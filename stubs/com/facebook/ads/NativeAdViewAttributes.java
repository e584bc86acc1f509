// Stand-in for com.facebook.ads.NativeAdViewAttributes of the old Audience Network SDK API:
// colours for NativeAdView.render. The stand-in renders an empty view, so the colours are unused.
package com.facebook.ads;

/**
 * Colours of a rendered native ad template.
 */
public class NativeAdViewAttributes {

    public NativeAdViewAttributes setBackgroundColor(int color) {
        return this;
    }

    public NativeAdViewAttributes setTitleTextColor(int color) {
        return this;
    }

    public NativeAdViewAttributes setDescriptionTextColor(int color) {
        return this;
    }
}
