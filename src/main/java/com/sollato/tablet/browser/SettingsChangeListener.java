package com.sollato.tablet.browser;

import android.content.SharedPreferences;

/**
 * Told by BrowserSettings about every preference written under a key, on the main thread, after
 * the WebSettings fields have been updated.
 */
public interface SettingsChangeListener {
    void onSettingChanged(SharedPreferences sharedPreferences, String key);
}
