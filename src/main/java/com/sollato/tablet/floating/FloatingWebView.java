/*
 * Extends WebView for floating windows with three additions: a second touch listener that sees
 * every event, a two-finger scale gesture that can trigger text reflow, and rewriting of local
 * file urls to a content provider. Most of the class reaches hidden WebView and ZoomManager
 * members by reflection, caching each Field or Method in a static slot shared by all instances.
 * adjustZoomAnchor uses that cache: it calls every init method, reads the view size and converts
 * its center to content coordinates, then writes text wrap scale, zoom center and anchor into
 * either the WebView (SDK 7 to 10) or its ZoomManager. A lookup that fails or does not apply
 * leaves its slot null, and the matching reader or writer then does nothing or returns 0 or null.
 */
package com.sollato.tablet.floating;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.webkit.WebView;

import com.sollato.tablet.browser.WebViewTimersManager;
import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.util.Logger;
import com.sollato.tablet.util.UrlUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

public class FloatingWebView extends WebView {
    /**
     * Static caches filled on first need; a null slot means not found or not applicable, and its
     * init method tries again on the next call.
     */
    protected static Field textWrapScaleField;
    protected static Field anchorXField;
    protected static Field anchorYField;
    protected static Field zoomCenterXField;
    protected static Field zoomCenterYField;
    protected static Method getViewWidthMethod;
    protected static Method getViewHeightMethod;
    protected static Method viewToContentXMethod;
    protected static Method viewToContentYMethod;

    protected static Field lastHeightSentField;
    protected static Method sendViewSizeZoomMethod;

    protected static Field zoomManagerField;
    protected static Method refreshZoomScaleMethod;

    protected float scaleFactor;
    protected float heightFactor;

    /**
     * Called with every touch before normal dispatch; its return value is ignored, so it cannot
     * consume events.
     */
    private OnTouchListener touchListener;
    /**
     * Non-null only while auto reflow is enabled.
     */
    private ScaleGestureDetector scaleDetector;
    private boolean autoReflowEnabled;

    public FloatingWebView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchListener != null)
            touchListener.onTouch(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Starts true, so if super.onTouchEvent throws, the event is still reported as consumed.
        boolean ret = true;

        try {
            ret = super.onTouchEvent(event);
            // The scale detector only sees events that the WebView itself consumed.
            if (ret && autoReflowEnabled && scaleDetector != null) {
                scaleDetector.onTouchEvent(event);
            }
        } catch (Exception e) {
            // a strange crash which happends sometimes
            Logger.error("floatingwebview", "strang crash, which happends sometimes", e);
        } catch (UnsatisfiedLinkError e) {
            // UnsatisfiedLinkError is an Error, not an Exception, so the catch above does not
            // handle it and it needs its own.
            Logger.error("floatingwebview", "strang crash, UnsatisfiedLinkError", e);
        }

        return ret;
    }

    public void setAutoReflowEnabled(boolean enable) {
        // Repeating the current value does nothing; on a device without multitouch the flag stays
        // false, so enabling there leaves reflow off.
        if (enable != autoReflowEnabled) {
            // Two finger auto reflow requires multitouch
            if (!BrowserUtils.hasMultitouch(getContext())) return;

            autoReflowEnabled = enable;

            if (enable)
                startScaleDetector();
            else
                stopScaleDetector();
        }
    }

    private void startScaleDetector() {
        // Created once per enable, with a listener that is given this view.
        if (scaleDetector == null)
            scaleDetector = new ScaleGestureDetector(getContext(), new AutoReflowScaleListener(this));;
    }

    private void stopScaleDetector() {
        // Dropping the detector is enough to stop it, because onTouchEvent checks for null.
        scaleDetector = null;
    }

    /**
     * On SDK 7 to 10 mTextWrapScale is a WebView field; on every other version it is looked up on
     * android.webkit.ZoomManager, so the later write must target a ZoomManager instance.
     */
    private void initTextWrapScaleField() {
        if (textWrapScaleField != null) return;

        try {
            switch (Build.VERSION.SDK_INT) {
            case 7:
            case 8:
            case 9:
            case 10:
                textWrapScaleField = WebView.class.getDeclaredField("mTextWrapScale");
                textWrapScaleField.setAccessible(true);
                break;
            default:
                Class<?> zmField = Class.forName("android.webkit.ZoomManager");
                textWrapScaleField = zmField.getDeclaredField("mTextWrapScale");
                textWrapScaleField.setAccessible(true);
                break;
            }
        } catch (Exception e) {
            // Any lookup failure clears the slot, so setTextWrapScale becomes a no-op.
            e.printStackTrace();
            textWrapScaleField = null;
        }
    }

    /**
     * target must be the WebView or the ZoomManager, matching where the field was found; errors
     * from set are printed and ignored.
     */
    private void setTextWrapScale(Object target, float textWrapScale) {
        if (textWrapScaleField != null) {
            try {
                textWrapScaleField.set(target, textWrapScale);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both anchor fields are found together; if either lookup fails, both are cleared, so
     * setAnchor never writes just one.
     */
    private void initAnchorFields() {
        if (anchorXField != null && anchorYField != null) return;

        try {
            switch (Build.VERSION.SDK_INT) {
            case 7:
            case 8:
            case 9:
            case 10:
                anchorXField = WebView.class.getDeclaredField("mAnchorX");
                anchorXField.setAccessible(true);
                anchorYField = WebView.class.getDeclaredField("mAnchorY");
                anchorYField.setAccessible(true);
                break;
            default:
                Class<?> zmField = Class.forName("android.webkit.ZoomManager");
                anchorXField = zmField.getDeclaredField("mAnchorX");
                anchorXField.setAccessible(true);
                anchorYField = zmField.getDeclaredField("mAnchorY");
                anchorYField.setAccessible(true);
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            anchorXField = null;
            anchorYField = null;
        }
    }

    private void setAnchor(Object target, int x, int y) {
        if (anchorXField == null || anchorYField == null)
            return;

        // The two writes are separate try blocks, so a failure on x still lets y be written.
        try {
            anchorXField.set(target, x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            anchorYField.set(target, y);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same split as the anchor fields: WebView fields on SDK 7 to 10, ZoomManager otherwise, and
     * both slots are cleared on any failure.
     */
    private void initZoomCenterFields() {
        if (zoomCenterXField != null && zoomCenterYField != null) return;

        try {
            switch (Build.VERSION.SDK_INT) {
            case 7:
            case 8:
            case 9:
            case 10:
                zoomCenterXField = WebView.class.getDeclaredField("mZoomCenterX");
                zoomCenterXField.setAccessible(true);
                zoomCenterYField = WebView.class.getDeclaredField("mZoomCenterY");
                zoomCenterYField.setAccessible(true);
                break;
            default:
                Class<?> zmField = Class.forName("android.webkit.ZoomManager");
                zoomCenterXField = zmField.getDeclaredField("mZoomCenterX");
                zoomCenterXField.setAccessible(true);
                zoomCenterYField = zmField.getDeclaredField("mZoomCenterY");
                zoomCenterYField.setAccessible(true);
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            zoomCenterXField = null;
            zoomCenterYField = null;
        }
    }

    private void setZoomCenter(Object target, float centerX, float centerY) {
        if (zoomCenterXField == null || zoomCenterYField == null)
            return;

        try {
            zoomCenterXField.set(target, centerX);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            zoomCenterYField.set(target, centerY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getViewWidth is only looked up here on SDK 7 to 15; on later versions the slot stays null
     * and readViewWidth returns 0 unless a subclass looks it up elsewhere.
     */
    protected void initViewWidthMethod() {
        if (getViewWidthMethod != null) return;

        try {
            switch (Build.VERSION.SDK_INT) {
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                getViewWidthMethod = WebView.class.getDeclaredMethod("getViewWidth");
                getViewWidthMethod.setAccessible(true);
                break;
            default:
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            getViewWidthMethod = null;
        }
    }

    /**
     * Returns 0 both when the method is absent and when the call fails, so a caller cannot tell a
     * zero width from a failure.
     */
    protected int readViewWidth() {
        if (getViewWidthMethod == null)
            return 0;

        int ret = 0;
        try {
            Integer retVal = (Integer) getViewWidthMethod.invoke(this);
            if (retVal != null)
                ret = retVal.intValue();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Same version range and fallback as initViewWidthMethod.
     */
    protected void initViewHeightMethod() {
        if (getViewHeightMethod != null) return;

        try {
            switch (Build.VERSION.SDK_INT) {
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                getViewHeightMethod = WebView.class.getDeclaredMethod("getViewHeight");
                getViewHeightMethod.setAccessible(true);
                break;
            default:
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            getViewHeightMethod = null;
        }
    }

    protected int readViewHeight() {
        if (getViewHeightMethod == null)
            return 0;

        int ret = 0;
        try {
            Integer retVal = (Integer) getViewHeightMethod.invoke(this);
            if (retVal != null)
                ret = retVal.intValue();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Looks up the one-int overload, on SDK 7 to 15 only.
     */
    protected void initViewToContentXMethod() {
        if (viewToContentXMethod != null) return;

        try {
            switch (Build.VERSION.SDK_INT) {
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                viewToContentXMethod = WebView.class.getDeclaredMethod("viewToContentX", int.class);
                viewToContentXMethod.setAccessible(true);
                break;
            default:
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            viewToContentXMethod = null;
        }
    }

    /**
     * Converts a view x that already includes scroll into a content x; returns 0 when unavailable.
     */
    protected int toContentX(int x) {
        if (viewToContentXMethod == null)
            return 0;

        int ret = 0;
        try {
            Integer retVal = (Integer) viewToContentXMethod.invoke(this, x);
            if (retVal != null)
                ret = retVal.intValue();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    protected void initViewToContentYMethod() {
        if (viewToContentYMethod != null) return;

        try {
            switch (Build.VERSION.SDK_INT) {
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                viewToContentYMethod = WebView.class.getDeclaredMethod("viewToContentY", int.class);
                viewToContentYMethod.setAccessible(true);
                break;
            default:
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            viewToContentYMethod = null;
        }
    }

    protected int toContentY(int y) {
        if (viewToContentYMethod == null)
            return 0;

        int ret = 0;
        try {
            Integer retVal = (Integer) viewToContentYMethod.invoke(this, y);
            if (retVal != null)
                ret = retVal.intValue();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * mLastHeightSent is looked up only as a WebView field on SDK 7 to 10; other versions leave
     * the slot null.
     */
    private void initLastHeightSentField() {
        if (lastHeightSentField != null) return;

        try {
            switch (Build.VERSION.SDK_INT) {
            case 7:
            case 8:
            case 9:
            case 10:
                lastHeightSentField = WebView.class.getDeclaredField("mLastHeightSent");
                lastHeightSentField.setAccessible(true);
                break;
            default:
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            lastHeightSentField = null;
        }
    }

    private void resetLastHeightSent(Object target, int lastHeightSent) {
        if (lastHeightSentField != null) {
            try {
                lastHeightSentField.set(target, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looked up only on SDK 7 to 10, where adjustZoomAnchor invokes it last, after the text wrap,
     * zoom center, anchor and last-height writes.
     */
    private void initSendViewSizeZoomMethod() {
        if (sendViewSizeZoomMethod != null) return;

        try {
            switch (Build.VERSION.SDK_INT) {
            case 7:
            case 8:
            case 9:
            case 10:
                sendViewSizeZoomMethod = WebView.class.getDeclaredMethod("sendViewSizeZoom");
                sendViewSizeZoomMethod.setAccessible(true);
                break;
            default:
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendViewSizeZoomMethod = null;
        }
    }

    private void sendViewSizeZoom(Object target) {
        if (sendViewSizeZoomMethod != null) {
            try {
                sendViewSizeZoomMethod.invoke(target);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The reverse of the SDK 7 to 10 path: refreshZoomScale(boolean) is looked up on ZoomManager
     * for every other version, and adjustZoomAnchor passes true.
     */
    private void initRefreshZoomScaleMethod() {
        if (refreshZoomScaleMethod != null) return;

        try {
            switch (Build.VERSION.SDK_INT) {
            case 7:
            case 8:
            case 9:
            case 10:
                break;
            default:
                Class<?> zmClazz = Class.forName("android.webkit.ZoomManager");
                refreshZoomScaleMethod = zmClazz.getDeclaredMethod("refreshZoomScale", boolean.class);
                refreshZoomScaleMethod.setAccessible(true);
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            refreshZoomScaleMethod = null;
        }
    }

    private void refreshZoomScale(Object target, boolean reflowText) {
        if (refreshZoomScaleMethod != null) {
            try {
                refreshZoomScaleMethod.invoke(target, reflowText);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the WebView field mZoomManager on SDK 11 to 15 only; earlier versions write zoom state
     * into WebView itself, and SDK 16 to 18 are covered by FloatingWebView16's override.
     */
    protected void initZoomManagerField() {
        if (zoomManagerField != null) return;

        try {
            switch (Build.VERSION.SDK_INT) {
            case 7:
            case 8:
            case 9:
            case 10:
                break;
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                zoomManagerField = WebView.class.getDeclaredField("mZoomManager");
                zoomManagerField.setAccessible(true);
                break;
            default:
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            zoomManagerField = null;
        }
    }

    /**
     * Returns null outside SDK 11 to 15 or when the read fails, and adjustZoomAnchor then hands
     * that null to the ZoomManager setters.
     */
    protected Object getFieldZoomManager() {
        if (zoomManagerField == null)
            return null;

        Object ret = null;

        try {
            switch (Build.VERSION.SDK_INT) {
            case 7:
            case 8:
            case 9:
            case 10:
                break;
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                ret = zoomManagerField.get(this);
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

    /**
     * Every init runs first because the readers and writers below only act on filled static slots;
     * after the first success each init returns at once.
     */
    final void adjustZoomAnchor() {
        initTextWrapScaleField();
        initAnchorFields();
        initZoomCenterFields();
        initViewWidthMethod();
        initViewHeightMethod();
        initViewToContentXMethod();
        initViewToContentYMethod();

        int viewWidth = readViewWidth();
        int viewHeight = readViewHeight();
        float zoomCenterX = viewWidth * 0.5f;
        float zoomCenterY = viewHeight * 0.5f;
        // Example: a 400 x 600 view scrolled to (100, 50) gives zoom center (200, 300) and anchor
        // (300, 350) in view pixels, which toContentX and toContentY then turn into document
        // coordinates.
        int anchorX = (int) zoomCenterX + getScrollX();
        int anchorY = (int) zoomCenterY + getScrollY();
        int anchorDocX = toContentX(anchorX);
        int anchorDocY = toContentY(anchorY);

        switch (Build.VERSION.SDK_INT) {
        case 7:
        case 8:
        case 9:
        case 10:
            initLastHeightSentField();
            initSendViewSizeZoomMethod();

            // On SDK 7 to 10 every value is written into the WebView itself, with the current
            // scale used as the text wrap scale.
            setTextWrapScale(this, getScale());
            setZoomCenter(this, zoomCenterX, zoomCenterY);
            setAnchor(this, anchorDocX, anchorDocY);
            resetLastHeightSent(this, 0);
            sendViewSizeZoom(this);
            break;
        default:
            // Other versions write into the ZoomManager; in this class SDK 16 and above find no
            // mZoomManager, so zm is null unless a subclass supplies it.
            initZoomManagerField();
            initRefreshZoomScaleMethod();

            Object zm = getFieldZoomManager();
            setTextWrapScale(zm, getScale());
            setZoomCenter(zm, zoomCenterX, zoomCenterY);
            setAnchor(zm, anchorDocX, anchorDocY);
            refreshZoomScale(zm, true);
            break;
        }
    }

    /**
     * postDelayed runs the runnable on the UI thread after 200 ms.
     */
    final void scheduleAnchorUpdate() {
        // run the anchor update after a short delay
        postDelayed(new AnchorUpdateRunnable(this), 200);
    }

    /**
     * Local file urls are rewritten before loading, and WebViewTimersManager checks its timer
     * state after every load.
     */
    @Override    public void loadUrl(String url) {
        super.loadUrl(toLocalUrl(url));
        WebViewTimersManager.checkTimersState();
    }

    @Override
    public void loadUrl(String url, Map<String, String> extraHeaders) {
        // When BrowserUtils.isSdkAtMost7 holds, the url is loaded as given, with no rewriting and
        // no extra headers.
        if (BrowserUtils.isSdkAtMost7()) {
            super.loadUrl(url);
        } else {
            super.loadUrl(toLocalUrl(url), extraHeaders);
        }
        WebViewTimersManager.checkTimersState();
    }
    
    private String toLocalUrl(String url) {
        if (UrlUtils.isLocalFile(url) &&
            !"file:///data/data/com.sollato.tablet/files/index.html".equals(url)) {
            return "content://com.sollato.tablet.localfileprovider" + Uri.parse(url).getEncodedPath();
        }
        
        return url;
    }

    /**
     * Replaces any earlier listener; null turns it off.
     */
    public void setCustomizedTouchListener(OnTouchListener l) {
        touchListener = l;
    }
}
