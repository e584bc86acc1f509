/*
 * Receives callbacks from JavaScript running in the WebView and writes them into the PageClipper
 * state it shares. One call sequence collects stylesheet URLs and hands them to a background
 * PendingCssLoader. A second sequence collects content fragments, joins them and reports the
 * result to the listener as code 0 before resetting the clipper. Every callback except
 * isClippingCanceled does nothing while clippingCanceled is true, and that flag is also true
 * before startClip and after reset.
 */
package com.sollato.tablet.enclipper;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.sollato.tablet.util.Logger;

import java.util.ArrayList;

public class ClipperJsInterface {
    final PageClipper clipper;

    public ClipperJsInterface(PageClipper clipper) {
        this.clipper = clipper;
    }

    // the checkPendingStyleXxx functions are expected to be called from
    // javascript in the order: Started, addPendingStyle [n times], Finished.
    @JavascriptInterface
    public void checkPendingStyleStarted() {
        Logger.info("clipper", "checkPendingStyleStarted");
        if (clipper.clippingCanceled)
            return;
        if (clipper.pendingStyles != null) {
            clipper.pendingStyles.clear();
        }
        // A fresh list replaces any earlier one, so URLs from a previous run are not carried over;
        // addPendingStyle drops URLs until this has run, because it needs a non-null list.
        clipper.pendingStyles = new ArrayList<ClipInfo>();
    }

    @JavascriptInterface
    public void addPendingStyle(String styleUrl) {
        Logger.info("clipper", "addPendingStyle, styleUrl=" + styleUrl);
        if (clipper.clippingCanceled)
            return;
        if (clipper.pendingStyles != null && !TextUtils.isEmpty(styleUrl)) {
            ClipInfo styleInfo = new ClipInfo();
            // use element clipTitle to store css urls
            styleInfo.clipTitle = styleUrl;
            clipper.pendingStyles.add(styleInfo);
        }
    }

    @JavascriptInterface
    public void checkPendingStyleFinished() {
        Logger.info("clipper", "checkPendingStyleFinished");
        if (clipper.clippingCanceled)
            return;

        // The loader copies the list in its constructor, so a later Started call that clears
        // clipper.pendingStyles does not touch URLs already being fetched.
        PendingCssLoader loader = new PendingCssLoader(clipper, clipper.pendingStyles);
        loader.start();
    }

    @JavascriptInterface
    public boolean isClippingCanceled() {
        // Lets the script poll for cancellation; the answer is also true when no clip is running.
        return clipper.clippingCanceled;
    }

    @JavascriptInterface
    public void setENMLFragmentStarted() {
        Logger.info("clipper", "setENMLFragmentStarted");
        if (clipper.clippingCanceled)
            return;
        if (clipper.enmlFragments != null) {
            clipper.enmlFragments.clear();
        }
        // As with the style list, fragment collection restarts from empty, and setENMLFragment
        // ignores fragments until this has run.
        clipper.enmlFragments = new ArrayList<String>();
    }

    @JavascriptInterface
    public void setENMLFragment(String frag) {
        Logger.info("clipper", "setENMLFragment");
        if (clipper.clippingCanceled)
            return;

        if (clipper.enmlFragments != null && !TextUtils.isEmpty(frag)) {
            clipper.enmlFragments.add(frag);
        }
    }

    @JavascriptInterface
    public void setENMLFragmentFinished() {
        Logger.info("clipper", "setENMLFragmentFinished");
        if (clipper.clippingCanceled)
            return;

        // Fragments are joined in arrival order with no separator, so "<div>a" followed by
        // "</div>" gives "<div>a</div>".
        StringBuilder composeContent = new StringBuilder();
        for (String frag : clipper.enmlFragments) {
            composeContent.append(frag);
        }

        if (clipper.listener != null) {
            // Code 0 marks success under ClipListener's contract, so the second argument carries
            // the clipped content rather than an error text.
            clipper.listener.onFailure(0, composeContent.toString());
        }

        // Reset sets clippingCanceled back to true, so any callback the script sends later is
        // ignored.
        clipper.reset();
    }

    @JavascriptInterface
    public void notifyClipFailed(int errorCode) {
        if (clipper.clippingCanceled)
            return;

        if (clipper.listener != null) {
            // The script's own error code is passed on unchanged, with a fixed description.
            clipper.listener.onFailure(errorCode, "Clip error in JS.");
        }

        clipper.reset();
    }
}
