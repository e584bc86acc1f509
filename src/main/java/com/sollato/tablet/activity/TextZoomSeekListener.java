/*
 * Seek bar listener that previews text zoom while the user drags. Each user change becomes a
 * percent that is applied to a preview WebView and its label.
 */
package com.sollato.tablet.activity;

import android.widget.SeekBar;

import com.sollato.tablet.browser.BrowserSettings;

class TextZoomSeekListener implements SeekBar.OnSeekBarChangeListener {
    final PreferencesActivity activity;

    TextZoomSeekListener(PreferencesActivity a) {
        activity = a;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic progress changes are ignored, so setting the initial position does not mark
        // the text zoom item as changed.
        if (!fromUser) {
            return;
        }
        BrowserSettings b = BrowserSettings.getInstance();
        // BrowserSettings maps the bar position to a zoom percent. The same value drives both the
        // WebView and the label, so 120 shows as 120%.
        int percent = b.progressToZoom(progress);
        activity.zoomWebView.getSettings().setTextZoom(percent);
        activity.zoomLabel.setText(percent + "%");
        activity.textZoomItem.changed = true;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
