/*
 * Stores the Boolean delivered to this WebView value callback in result and wakes every thread
 * waiting on this object's monitor.
 */
package com.sollato.tablet.view;

import android.webkit.ValueCallback;

//==============================================================================
class BooleanResultCallback implements ValueCallback {
    boolean result;


    //==============================================================================
    @Override
    public void onReceiveValue(Object value) {
        this.setResult((Boolean)value);
    }

    public void setResult(Boolean result) {
        this.result = result;

        // notifyAll needs this object's monitor held, so threads blocked in wait() on this
        // instance can resume and read result.
        synchronized (this) {
            notifyAll();
        }
    }
}
