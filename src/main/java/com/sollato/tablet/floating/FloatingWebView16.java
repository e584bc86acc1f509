/*
 * Plugs into FloatingWebView.adjustZoomAnchor by overriding only the size, coordinate and zoom
 * manager lookups and readers. The text wrap scale, zoom center, anchor and refresh members are
 * still found on android.webkit.ZoomManager by the base class. Readers invoke their cached Methods
 * on the WebViewClassic from classic() instead of on the WebView, and the zoom manager is read
 * from the object getWebViewProvider returns. The static slots are the base class's own, shared
 * with it, and the null check at the top of each init repeats a lookup until it first succeeds.
 */
package com.sollato.tablet.floating;

import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

/**
 * Covers SDK 16 to 18, where the hidden size, coordinate and zoom members are looked up on
 * WebViewClassic instead of WebView. On other versions every lookup stays null, the readers return
 * 0 and getFieldZoomManager returns null. WebViewClassic is not in the SDK, so it is reached by
 * name.
 */
public class FloatingWebView16 extends FloatingWebView {
    /**
     * Resolved with Class.forName at each use; the Class itself is not cached.
     */
    private static final String CLASSIC = "android.webkit.WebViewClassic";

    public FloatingWebView16(Context context) {
        super(context);
    }

    /**
     * The WebViewClassic behind this view, from the static WebViewClassic.fromWebView.
     */
    private Object classic() throws Exception {
        // fromWebView is static, so invoke gets null as its receiver; any reflective failure
        // propagates to the reader, which catches it and returns 0.
        return Class.forName(CLASSIC).getMethod("fromWebView", WebView.class).invoke(null, this);
    }

    @Override
    protected void initViewWidthMethod() {
        if (getViewWidthMethod != null) return;

        try {
            Class<?> viewClazz = null;
            switch (Build.VERSION.SDK_INT) {
            case 16:
            case 17:
            case 18:
                viewClazz = Class.forName(CLASSIC);
                break;
            default:
                break;
            }

            // getDeclaredMethod finds only a method declared on WebViewClassic itself, not an
            // inherited one.
            if (viewClazz != null) {
                getViewWidthMethod = viewClazz.getDeclaredMethod("getViewWidth");
                getViewWidthMethod.setAccessible(true);
            }
        } catch (Exception e) {
            // A failed lookup clears the slot, and the next adjustZoomAnchor call tries again.
            e.printStackTrace();
            getViewWidthMethod = null;
        }
    }

    @Override
    protected int readViewWidth() {
        if (getViewWidthMethod == null)
            return 0;

        int ret = 0;
        try {
            // The cached Method belongs to WebViewClassic, so it must be invoked on classic(), not
            // on this; classic() is looked up again on every read.
            Integer retVal = (Integer) getViewWidthMethod.invoke(classic());
            if (retVal != null)
                ret = retVal.intValue();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    protected void initViewHeightMethod() {
        if (getViewHeightMethod != null) return;

        try {
            Class<?> viewClazz = null;
            switch (Build.VERSION.SDK_INT) {
            case 16:
            case 17:
            case 18:
                viewClazz = Class.forName(CLASSIC);
                break;
            default:
                break;
            }

            if (viewClazz != null) {
                getViewHeightMethod = viewClazz.getDeclaredMethod("getViewHeight");
                getViewHeightMethod.setAccessible(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            getViewHeightMethod = null;
        }
    }

    @Override
    protected int readViewHeight() {
        if (getViewHeightMethod == null)
            return 0;

        int ret = 0;
        try {
            // Same receiver rule as readViewWidth: the Method is invoked on the WebViewClassic,
            // not on the WebView.
            Integer retVal = (Integer) getViewHeightMethod.invoke(classic());
            if (retVal != null)
                ret = retVal.intValue();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    protected void initViewToContentXMethod() {
        if (viewToContentXMethod != null) return;

        try {
            Class<?> viewClazz = null;
            switch (Build.VERSION.SDK_INT) {
            case 16:
            case 17:
            case 18:
                viewClazz = Class.forName(CLASSIC);
                break;
            default:
                break;
            }

            if (viewClazz != null) {
                // Looks up the one-int overload, matching the single boxed x that toContentX
                // passes.
                viewToContentXMethod = viewClazz.getDeclaredMethod("viewToContentX", int.class);
                viewToContentXMethod.setAccessible(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            viewToContentXMethod = null;
        }
    }

    @Override
    protected int toContentX(int x) {
        if (viewToContentXMethod == null)
            return 0;

        int ret = 0;
        try {
            // x already includes scroll, as computed in adjustZoomAnchor.
            Integer retVal = (Integer) viewToContentXMethod.invoke(classic(), x);
            if (retVal != null)
                ret = retVal.intValue();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    protected void initViewToContentYMethod() {
        if (viewToContentYMethod != null) return;

        try {
            Class<?> viewClazz = null;
            switch (Build.VERSION.SDK_INT) {
            case 16:
            case 17:
            case 18:
                viewClazz = Class.forName(CLASSIC);
                break;
            default:
                break;
            }

            if (viewClazz != null) {
                viewToContentYMethod = viewClazz.getDeclaredMethod("viewToContentY", int.class);
                viewToContentYMethod.setAccessible(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            viewToContentYMethod = null;
        }
    }

    @Override
    protected int toContentY(int y) {
        if (viewToContentYMethod == null)
            return 0;

        int ret = 0;
        try {
            Integer retVal = (Integer) viewToContentYMethod.invoke(classic(), y);
            if (retVal != null)
                ret = retVal.intValue();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    protected void initZoomManagerField() {
        if (zoomManagerField != null) return;

        try {
            Class<?> viewClazz = null;
            switch (Build.VERSION.SDK_INT) {
            case 16:
            case 17:
            case 18:
                viewClazz = Class.forName(CLASSIC);
                break;
            default:
                break;
            }

            if (viewClazz != null) {
                // mZoomManager is a WebViewClassic field here, unlike the WebView field read on
                // SDK 11 to 15.
                zoomManagerField = viewClazz.getDeclaredField("mZoomManager");
                zoomManagerField.setAccessible(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            zoomManagerField = null;
        }
    }

    @Override
    protected Object getFieldZoomManager() {
        if (zoomManagerField == null)
            return null;

        Object ret = null;

        try {
            switch (Build.VERSION.SDK_INT) {
            case 16:
            case 17:
            case 18:
                // The field is read from the object getWebViewProvider returns, not from
                // classic(); the ZoomManager returned here receives the base class's text wrap,
                // zoom center, anchor and refresh calls.
                ret = zoomManagerField.get(getWebViewProvider());
                break;
            default:
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = null;
        }

        return ret;
    }
}
