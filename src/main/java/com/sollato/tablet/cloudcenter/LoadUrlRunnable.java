package com.sollato.tablet.cloudcenter;

/**
 * When run, loads the stored URL into the help activity's WebView, which lets a caller post the
 * load as a Runnable.
 */
class LoadUrlRunnable implements Runnable {
    final CloudCenterHelpActivity activity;
    final String url;

    LoadUrlRunnable(CloudCenterHelpActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        activity.webView.loadUrl(url);
    }
}
