/*
 * Tracks, in static flags, whether JavaScript timers and cookie syncing should run for the
 * browser's WebViews. The browser, bookmark ads, exit ads and floating views each mark themselves
 * active. deactivateTimers pauses timers and stops cookie sync only when all four are inactive,
 * while activateTimers and resumeTimers restart both. sCookieSyncActive and sTimersActive make
 * each start and stop happen once per change of state.
 */
package com.sollato.tablet.browser;

import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.sollato.tablet.util.Logger;

public class WebViewTimersManager {

    // in this case, "timer" means js timer, not the normal timer. 
    private static boolean sBrowserActive = false;
    /**
     * The enable and disable calls only set these flags; they take effect at the next
     * deactivateTimers.
     */
    private static boolean sBookmarkAdsActive = false;
    private static boolean sExitAdsActive = false;
    private static boolean sFloatingActive = false;
    
    /**
     * These mirror what has actually been started, so repeated start or stop calls don't repeat
     * startSync, stopSync, resumeTimers or pauseTimers.
     */
    private static boolean sCookieSyncActive = false;
    private static boolean sTimersActive = false;
    
    private static void startTimers(WebView v) {
        if (!sCookieSyncActive) {
            sCookieSyncActive = true;
            Logger.info("webviewtimersmgr", "cookie start sync +++++");
            CookieSyncManager.getInstance().startSync();
        }
        
        // A null WebView still starts cookie sync but leaves the timers flag unchanged, so a later
        // call with a view resumes them.
        if ((null != v) && !sTimersActive) {
            sTimersActive = true;
            Logger.info("webviewtimersmgr", "webview resume timers +++++");
            // WebView.resumeTimers and pauseTimers act on all WebViews in the process, so any view
            // will do.
            v.resumeTimers();
        }
    }

    /*
     * returns true if we have calls the pauseTimers, false otherwise
     */
    private static boolean stopTimers(WebView v) {
        if (sCookieSyncActive) {
            sCookieSyncActive = false;
            Logger.info("webviewtimersmgr", "cookie stop sync -----");
            CookieSyncManager.getInstance().stopSync();
        }
        
        if ((null != v) && sTimersActive) {
            sTimersActive = false;
            v.pauseTimers();
            Logger.info("webviewtimersmgr", "webview pause timers -----");
            return true;
        }
        
        return false;
    }
    
    public static void activateTimers(WebView v) {
        sBrowserActive = true;
        
        startTimers(v);
    }
    
    public static boolean deactivateTimers(WebView v) {
        sBrowserActive = false;
        
        Logger.info("webviewtimersmgr", "pause webview timers if needed, sBrowserActive=" + sBrowserActive + ", sBookmarkAdsActive=" + sBookmarkAdsActive +
                ", sExitAdsActive=" + sExitAdsActive +", sFloatingActive=" + sFloatingActive);
        
        if (!sBrowserActive && !sBookmarkAdsActive && !sExitAdsActive && !sFloatingActive) {
            return stopTimers(v);
        }
        
        return false;
    }
    
    public static void enableBookmarkAds() {
        sBookmarkAdsActive = true;
    }
    
    public static void disableBookmarkAds() {
        sBookmarkAdsActive = false;
    }
    
    public static void enableExitAds() {
        sExitAdsActive = true;
    }
    
    public static void disableExitAds() {
        sExitAdsActive = false;
    }
    
    public static void enableFloating() {
        sFloatingActive = true;
    }

    public static void disableFloating() {
        sFloatingActive = false;
    }
    
    /**
     * Unlike activateTimers, this leaves sBrowserActive unchanged.
     */
    public static void resumeTimers(WebView v) {
        
        startTimers(v);
    }
    
    public static void checkTimersState() {
        if (sTimersActive) {
        }
    }
}
