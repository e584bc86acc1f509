// Stand-in for com.facebook.ads.NativeAdView of the old Audience Network SDK API (the SDK's
// template renderer for native ads).
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Renders a NativeAd into a template view. The stand-in ads never load, so the view is empty.
 */
public class NativeAdView {

    /**
     * Template height in dp.
     */
    public enum Type {
        HEIGHT_100
    }

    private NativeAdView() {
    }

    public static View render(Context context, NativeAd nativeAd, Type type,
            NativeAdViewAttributes attributes) {
        return new FrameLayout(context);
    }
}
