/*
 * BoatWebView backed by WebViewClassic: each hook the base class asks for is answered through
 * WebViewClassic.fromWebView or by reflection on its private members. Private fields and a method
 * are looked up by name, and failed lookups are caught and printed or ignored, leaving a null or
 * false result. persistViewState writes the gzip-compressed view state to a new private file and
 * records its name and size in the given ContentValues. restoreViewState reads such a stream back
 * through GZIPInputStream.
 */
package com.sollato.tablet.view;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettingsClassic;
import android.webkit.WebViewClassic;
import android.widget.OverScroller;

import com.sollato.tablet.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class BoatWebView16 extends BoatWebView implements WebViewClassic.TitleBarDelegate {

    public BoatWebView16(Context context, AttributeSet attrs, int defStyle,
            boolean isPrivateBrowsing) {
        super(context, attrs, defStyle, isPrivateBrowsing);
    }

    public BoatWebView16(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BoatWebView16(Context context) {
        super(context);
    }

    public BoatWebView16(Context context, boolean privateBrowsing) {
        super(context, privateBrowsing);
    }

    @Override
    protected void initScroller() {
        // On any failure overScroller keeps its previous value; super.initScroller runs afterwards
        // in every case, so it sees whatever scroller was read.
        try {
            Field field = WebViewClassic.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            overScroller = (OverScroller) field.get(WebViewClassic.fromWebView(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.initScroller();
    }

    /**
     * Both TitleBarDelegate callbacks are inert: no embedded title bar is kept and the height is
     * reported as 0.
     */
    public void onSetEmbeddedTitleBar(View title) {
    }

    public int getTitleHeight() {
        return 0;
    }

    @Override
    public void setJsFlags2(String flags) {
        WebViewClassic.fromWebView(this).setJsFlags(flags);
    }

    @Override
    public WebChromeClient getWebChromeClient2() {
        return WebViewClassic.fromWebView(this).getWebChromeClient();
    }

    @Override
    public int getContentWidth2() {
        return WebViewClassic.fromWebView(this).getContentWidth();
    }

    @Override
    protected boolean trySelectText() {
        return WebViewClassic.fromWebView(this).selectText();
    }

    private Field selectingTextField2;
    
    @Override
    public boolean getSelectingText() {
        // The Field is looked up once and cached; if the lookup fails it stays null and is retried
        // on the next call.
        if (selectingTextField2 == null) {
            try {
                selectingTextField2 = WebViewClassic.class.getDeclaredField("mSelectingText");
                selectingTextField2.setAccessible(true);
            } catch (NoSuchFieldException e) {
            }
        }
        
        boolean ret = false;
        // Returns false when the field cannot be found or read; the value comes from the provider
        // object, not from this view.
        if (selectingTextField2 != null) {
            try {
                ret = (Boolean)selectingTextField2.get(getWebViewProvider());
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            }
        }
        return ret;
    }

    @Override
    public void selectAllText() {
        WebViewClassic.fromWebView(this).selectAll();
    }

    @Override
    public void setPageCacheCapacity2(WebSettings settings, int size) {
        // These three setters act only on WebSettingsClassic instances and do nothing for any
        // other settings object.
        if (settings instanceof WebSettingsClassic)
            ((WebSettingsClassic)settings).setPageCacheCapacity(size);
    }

    @Override
    public void setWorkersEnabled2(WebSettings settings, boolean enable) {
        if (settings instanceof WebSettingsClassic)
            ((WebSettingsClassic)settings).setWorkersEnabled(enable);
    }

    @Override
    public void setForceUserScalable2(WebSettings settings, boolean enable) {
        if (settings instanceof WebSettingsClassic)
            ((WebSettingsClassic)settings).setForceUserScalable(enable);
    }

    @Override
    protected void initZoomFields() {
        // Both lookups share one try block, so when mZoomManager is missing,
        // sendViewSizeZoomMethod is never looked up and stays unset.
        try {
            zoomManagerField = WebViewClassic.class.getDeclaredField("mZoomManager");
            zoomManagerField.setAccessible(true);
            sendViewSizeZoomMethod = WebViewClassic.class.getDeclaredMethod("sendViewSizeZoom", boolean.class);
            sendViewSizeZoomMethod.setAccessible(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
        	e.printStackTrace();
        }
    }

    @Override
    protected Object getZoomManager() {
        Object zm = null;
    	try {
            // Null when the field was not found or cannot be read.
            if (zoomManagerField != null)
                zm = zoomManagerField.get(getWebViewProvider());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return zm;
    }

    @Override
    protected Object getWebViewObj() {
        return getWebViewProvider();
    }

    @Override
    public void resetViewState() {
        WebViewClassic wvc = getWebViewClassic();
        if (wvc != null) {
            wvc.clearViewState();
        }
    }

    @Override
    public void restoreViewState(InputStream inputStream) {
        try {
            WebViewClassic wvc = getWebViewClassic();
            if (wvc != null) {
                // Constructing GZIPInputStream already reads the gzip header, so a bad stream can
                // fail before loadViewState starts. The stream is not closed here, and with no
                // WebViewClassic it is left untouched.
                wvc.loadViewState(new GZIPInputStream(inputStream));
            }
        } catch (Throwable t) {
            // pass any failure on to the caller unchanged
            throw sneakyThrow(t);
        }
    }

    @Override
    public int getPageBackgroundColor() {
        WebViewClassic wvc = getWebViewClassic();
        // Reports 0 when there is no WebViewClassic.
        return wvc == null ? 0 : wvc.getPageBackgroundColor();
    }

    @Override
    public boolean persistViewState(ContentValues values, Activity activity) {
        WebViewClassic wvc = getWebViewClassic();
        if (wvc != null) {
            // A random name gives each call its own file; the caller receives the name through
            // values and owns the file afterwards.
            String fileName = UUID.randomUUID().toString();
            long size = 0;
            final BooleanResultCallback boolCb = new BooleanResultCallback();
            final boolean[] done = new boolean[1];
            OutputStream stream = null;
            try {
                // Mode 0 is Context.MODE_PRIVATE.
                stream = activity.openFileOutput(fileName, 0);
                GZIPOutputStream gzo = new GZIPOutputStream(stream);
                // This thread holds boolCb's lock and blocks in wait until boolCb has received its value.
                // Only after that is the gzip stream finished.
                synchronized(boolCb) {
                    // Because this thread already holds the lock, a callback on another thread
                    // blocks until wait releases it, so its notifyAll cannot be lost.
                    wvc.saveViewState(gzo, new ValueCallback<Boolean>() {
                        @Override
                        public void onReceiveValue(Boolean value) {
                            synchronized (boolCb) {
                                boolCb.onReceiveValue(value);
                                done[0] = true;
                                boolCb.notifyAll();
                            }
                        }
                    });
                    // The loop re-checks done[0], which covers spurious wakeups and a callback
                    // that already ran synchronously inside saveViewState under the same reentrant
                    // lock.
                    while (!done[0]) {
                        boolCb.wait();
                    }
                }
                gzo.flush();
                gzo.close();
            } catch (Exception e) {
            	Logger.error("WV16", "Failed to save view state", e);
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e1) {
                        // Ignore
                    }
                }
                File stale = activity.getFileStreamPath(fileName);
                if (stale.exists() && !stale.delete()) {
                    stale.deleteOnExit();
                }
                return false;
            }
            File f = activity.getFileStreamPath(fileName);
            // A false result from saveViewState also discards the file; on success viewstate_size
            // holds the compressed length in bytes.
            if (!boolCb.result) {
                if (!f.delete()) {
                    f.deleteOnExit();
                }
                return false;
            } else {
                size = f.length();
                values.put("viewstate_path", fileName);
                values.put("viewstate_size", size);
                return true;
            }
        }
        return false;
    }

    WebViewClassic getWebViewClassic() {
        return WebViewClassic.fromWebView(this);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
