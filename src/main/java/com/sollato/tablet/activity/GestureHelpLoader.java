/*
 * Runnable that loads the bundled gesture help page from the app assets into the activity's help
 * WebView.
 */
package com.sollato.tablet.activity;

class GestureHelpLoader implements Runnable {
    final GestureHelpActivity activity;

    GestureHelpLoader(GestureHelpActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        activity.helpView.loadUrl("file:///android_asset/gesture_help/index.html");
    }
}
