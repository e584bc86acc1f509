// Stand-in for com.facebook.ads.NativeAd of the old Audience Network SDK API. loadAd makes no
// network call; it reports "no fill" to the listener, asynchronously on the main looper, unless
// the ad is destroyed first.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * A native ad that never loads.
 */
public class NativeAd implements Ad {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Runnable reportNoFill = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onError(NativeAd.this, AdError.NO_FILL);
            }
        }
    };

    private AdListener listener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        mainHandler.post(reportNoFill);
    }

    public boolean isAdLoaded() {
        return false;
    }

    /**
     * Drops a pending result and the listener, so a destroyed ad calls back nothing.
     */
    public void destroy() {
        mainHandler.removeCallbacks(reportNoFill);
        listener = null;
    }

    /**
     * Clicks on the view would open the ad; with no ad there is nothing to register.
     */
    public void registerViewForInteraction(View view) {
    }
}
