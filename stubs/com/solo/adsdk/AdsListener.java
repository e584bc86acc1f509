// Stand-in for com.solo.adsdk.AdsListener of the Solo ads SDK (not served by any registry).
package com.solo.adsdk;

import java.util.ArrayList;

/**
 * Told when a list of ads has loaded. The stand-in SDK loads none, so it is never called.
 */
public interface AdsListener {

    void onLoadSucceeded(ArrayList list);
}
