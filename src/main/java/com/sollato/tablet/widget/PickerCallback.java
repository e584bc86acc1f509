package com.sollato.tablet.widget;

/**
 * Called from click and cancel listeners, so on the UI thread.
 */
public interface PickerCallback {
    // result is 1 when confirmed and 0 when cancelled; path may be null
    public void onResult(int result, String path);
}
