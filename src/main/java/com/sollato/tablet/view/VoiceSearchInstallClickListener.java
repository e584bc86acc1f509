/*
 * Closes the voice search dialog and sends the user to the voice search app's store listing.
 */
package com.sollato.tablet.view;

import android.view.View;

import com.sollato.tablet.util.BrowserUtils;

class VoiceSearchInstallClickListener implements View.OnClickListener {
    final VoiceSearchDialog dialog;

    VoiceSearchInstallClickListener(VoiceSearchDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        String packageName = "com.google.android.voicesearch";
        final String uri = "market://details?id=" + packageName;
        // If the store app cannot open the market link, the same listing is loaded as a web page
        // in the browser's current tab.
        if (!BrowserUtils.openUrlPreferringPlayStore(dialog.activity, uri)) {
            final String url = "https://play.google.com/store/apps/details?id=" + packageName;
            dialog.activity.getController().loadUrl(dialog.activity.getController().getCurrentTab(), url);
        }
    }
}
