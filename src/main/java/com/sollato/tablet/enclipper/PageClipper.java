/*
 * Drives a web page clip in two stages over a WebView. startClip injects a stylesheet preloading
 * script, and the page then reports stylesheet URLs through the bridge. A background loader
 * fetches those URLs, and clipWithPendingCss injects their text together with a converter script,
 * while the bridge collects the resulting content fragments. The context, WebView, listener, both
 * collected lists and the cancel flag are shared with the bridge and the loader. reset clears all
 * of them after success, failure or cancel.
 */
package com.sollato.tablet.enclipper;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.sollato.tablet.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageClipper {
    private Context context;
    WebView webView;
    ClipListener listener;

    ArrayList<ClipInfo> pendingStyles;
    ArrayList<String> enmlFragments;

    /**
     * Starting as true means bridge callbacks are ignored until startClip clears the flag.
     */
    boolean clippingCanceled = true;

    private ClipperJsInterface jsBridge;
    /**
     * Creates the bridge lazily and returns the same instance on later calls, so each clipper has
     * exactly one bridge.
     */
    public ClipperJsInterface getBridge() {
        if (jsBridge == null) {
            jsBridge = new ClipperJsInterface(this);
        }
        return jsBridge;
    }

    public void startClip(Context context, WebView webview, ClipListener listener) {
        Logger.info("clipper", "start clip page");
        this.context = context;
        this.webView = webview;
        this.listener = listener;
        // Must be cleared before the script is loaded, otherwise the bridge would drop the
        // callbacks that the script triggers.
        clippingCanceled = false;
        if (this.listener != null) {
            this.listener.onStart();
        }

        String script = ClipUtils.readAsset(context, "CSSPreLoader.js");
        // Stage one loads on the calling thread; only stage two switches threads.
        webView.loadUrl("javascript: " + script);
    }

    /**
     * Stage two, called on the PendingCssLoader thread with each stylesheet's URL in clipTitle and
     * its fetched text in clipUrl.
     */
    final void clipWithPendingCss(ArrayList<ClipInfo> pendings) {
        Logger.info("clipper", "entering stage 2, clip web page with pending css");
        if (clippingCanceled) {
            Logger.warn("clipper", "entering stage 2, clipping is canceled");
            return;
        }

        // Builds a single javascript: URL that first declares a global variable holding the
        // fetched CSS as a JSON array of href/responseText objects, then appends the converter
        // script that follows it.
        StringBuilder script = new StringBuilder();
        if (pendings != null && pendings.size() > 0) {
            script.append("javascript: var com_sollato_free_addon_en_boatclipperpendingcssresult = ");
            try {
                JSONArray results = new JSONArray();
                for (ClipInfo info : pendings) {
                    JSONObject result = new JSONObject();
                    // use element clipTitle to store css urls
                    result.put("href", info.clipTitle);
                    // use element clipUrl to store css content
                    result.put("responseText", info.clipUrl);
                    results.put(result);
                }
                // json array, pretty printed
                script.append(results.toString(4));
            } catch (JSONException e) {
                // A JSON failure is reported as code 2 and ends the clip, so no converter script
                // is loaded.
                e.printStackTrace();
                if (listener != null)
                    listener.onFailure(2, "failed to compose pending css as json");
                reset();
                return;
            }
            script.append(";\n");
        } else {
            // With nothing fetched, the variable is still declared as an empty array, so in both
            // branches the converter script follows a defined variable.
            script.append("javascript: var com_sollato_free_addon_en_boatclipperpendingcssresult = [];\n");
        }

        script.append(ClipUtils.readAsset(context, "WebpageConverter.js"));

        // WebView calls must run on the UI thread and this method runs on the loader thread, so an
        // Activity context posts the load through runOnUiThread; any other context loads directly.
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new LoadUrlRunnable(this, script.toString()));
        } else {
            webView.loadUrl(script.toString());
        }
    }

    /**
     * Drops every reference held for the current clip and raises the cancel flag, which makes the
     * bridge and the loader stop at their next check.
     */
    public void reset() {
        context = null;
        webView = null;
        listener = null;
        if (pendingStyles != null) {
            pendingStyles.clear();
            pendingStyles = null;
        }
        if (enmlFragments != null) {
            enmlFragments.clear();
            enmlFragments = null;
        }
        clippingCanceled = true;
    }

    public void cancel() {
        Logger.info("clipper", "user cancel clipping page");
        // The flag is raised first so the loader and the bridge stop at their next check; the
        // listener gets code 10 before reset drops it.
        clippingCanceled = true;
        if (listener != null)
            listener.onFailure(10, "user cancelled");
        reset();
    }
}
