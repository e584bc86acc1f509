/*
 * Background thread that downloads each stylesheet URL gathered by the bridge, stores the response
 * text, reports progress up to 80 percent, and then hands the results to
 * PageClipper.clipWithPendingCss for stage two. It works on its own copy of the URL list. It
 * checks the clipper's cancel flag before and after each download and returns without starting
 * stage two once that flag is set.
 */
package com.sollato.tablet.enclipper;

import com.sollato.tablet.util.Logger;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

class PendingCssLoader extends Thread {
    final PageClipper clipper;

    private ArrayList<ClipInfo> pendingStyles = null;

    public PendingCssLoader(PageClipper clipper, ArrayList<ClipInfo> styles) {
        this.clipper = clipper;
        Logger.info("clipper", "LoadPendingCssStyleThread ctor");
        // work on a copy of the pending style urls
        pendingStyles = copyStyles(styles);
    }

    /**
     * Copies only clipTitle, the URL, into new ClipInfo objects, so the shared list can be cleared
     * or replaced while this thread runs; a null or empty input gives an empty list.
     */
    private ArrayList<ClipInfo> copyStyles(ArrayList<ClipInfo> in) {
        ArrayList<ClipInfo> out = new ArrayList<ClipInfo>();
        if (in != null && in.size() > 0) {
            for (ClipInfo s : in) {
                ClipInfo newinfo = new ClipInfo();
                newinfo.clipTitle = s.clipTitle;
                out.add(newinfo);
            }
        }
        return out;
    }

    @Override
    public void run() {
        super.run();

        Logger.info("clipper", "LoadPendingCssStyleThread start running");
        if (pendingStyles != null && pendingStyles.size() > 0) {
            final int TOTAL = pendingStyles.size();
            int idx = 0;
            for (ClipInfo clipInfo : pendingStyles) {
                if (clipper.clippingCanceled)
                    return;

                String urlStr = clipInfo.clipTitle;
                String result = null;
                try {
                    // A failed or malformed request leaves the result null, and it then becomes an
                    // empty string, so the stylesheet is still passed on with empty text instead
                    // of being dropped.
                    result = HttpHelper.request(urlStr, "GET", null);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (result == null) {
                    result = "";
                }
                // clipUrl holds the stylesheet text here, which is where clipWithPendingCss reads
                // it as responseText.
                clipInfo.clipUrl = result;

                if (clipper.clippingCanceled)
                    return;

                idx++;
                // Spreads the downloads over 10 to 80 percent: with 4 stylesheets, the first gives
                // 1/4*70 = 17.5, truncated to 17, plus 10 = 27, and the last gives 70 + 10 = 80.
                int percent = (int) (idx * 1.f / TOTAL * 70);
                percent += 10;

                Logger.info("clipper", "LoadPendingCssStyleThread, idx=" + idx + ", total=" + TOTAL
                        + ", mClippingCanceled=" + clipper.clippingCanceled);

                if (clipper.listener != null) {
                    clipper.listener.onProgress(percent);
                }
            }
        } else if (clipper.listener != null) {
            // With no stylesheets, progress jumps straight to the 80 that the loop reaches after
            // its last download.
            clipper.listener.onProgress(80);
        }

        clipper.clipWithPendingCss(pendingStyles);
    }
}
