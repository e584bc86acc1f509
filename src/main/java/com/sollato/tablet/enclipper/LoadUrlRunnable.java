/*
 * Loads a script URL into the clipper's current WebView when run, so PageClipper can post that
 * load to the UI thread.
 */
package com.sollato.tablet.enclipper;

class LoadUrlRunnable implements Runnable {
    final PageClipper clipper;
    final String script;

    LoadUrlRunnable(PageClipper clipper, String script) {
        this.clipper = clipper;
        this.script = script;
    }

    @Override
    public void run() {
        clipper.webView.loadUrl(script);
    }
}
