/*
 * Extends the platform WebView for the tablet browser, adding touch-driven text selection, fling
 * tracking, pinch-driven text reflow, local-file URL rewriting and saving and restoring of view
 * state. Many non-public WebView and WebSettings members are reached by reflection; each Field or
 * Method is looked up on first use, cached (mostly in static fields), and the call quietly does
 * nothing when the member is absent. Touches pass through onTouchEvent, which either moves
 * selection endpoints through moveSelection or hands the event to the WebView. computeScroll and
 * the fling helpers turn the recorded vertical velocity into delayed messages on scrollHandler.
 * Selection works in three modes chosen by SDK level, and isSelecting, cancelSelection and the
 * finish methods must agree on which flag is live.
 */
package com.sollato.tablet.view;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.OverScroller;
import android.widget.Scroller;
import android.widget.ZoomButtonsController;

import com.sollato.tablet.BrowserActivity;
import com.sollato.tablet.BrowserUi;
import com.sollato.tablet.R;
import com.sollato.tablet.browser.HomeManager;
import com.sollato.tablet.browser.WebViewTimersManager;
import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.util.Logger;
import com.sollato.tablet.util.UrlUtils;
import com.sollato.tablet.widget.TextSelectionHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class BoatWebView extends WebView {
    private static final String LOGTAG = "BoatWebView";

    /**
     * Host activity cast from the constructor's context; used for resources, the overlay view, and
     * the private-browsing and interaction-blocked checks.
     */
    private BrowserActivity browserActivity;
    private boolean selectionActive = false;
    private boolean findSelectionActive = false;
    private boolean autoReflowEnabled;
    /**
     * 0 while the start endpoint is being dragged, 1 for the end endpoint; set on ACTION_DOWN and
     * read by ACTION_MOVE and ACTION_UP.
     */
    private int selectionMode;
    private int lastTouchX;
    private int lastTouchY;
    /**
     * Selection endpoints in view coordinates. When both are all-zero, as beginSelection leaves
     * them, no selection has been placed yet, and the next ACTION_DOWN puts both at the touch
     * point. getSelectStart and getSelectEnd hand out these same Point objects.
     */
    private Point selectStart = new Point();
    private Point selectEnd = new Point();
    private OnScrollChangedListener scrollListener;
    private boolean touchDisabled = false;
    private VelocityTracker velocityTracker = null;
    /**
     * Shared queue for delayed work: what 0 carries copied selection text, and what 2, 3, 4 and 5
     * are the fling and scroll-recheck messages that the scroll helpers below post and cancel.
     */
    WebViewMessageHandler scrollHandler = new WebViewMessageHandler(
                                                        this);
    boolean pendingFlingStop = false;
    private boolean showingFindDialog;
    /**
     * At most one of these is set, and only by initScroller from the WebView's own scroller; both
     * stay null where isSdkAtLeast16 holds.
     */
    protected OverScroller overScroller = null;
    private Scroller scroller = null;

    private BrowserUi controller;
    TextSelectionHelper selectionController;
    private float density;
    /**
     * Thresholds for maybeFlingScroll in pixels per second: flingLimit applies to positive
     * vertical velocity and flingLimitAlt to negative; init scales both by display density.
     */
    private int flingLimit = Integer.MAX_VALUE;
    private int flingLimitAlt = Integer.MAX_VALUE;
    /**
     * Offset between the finger and the dragged endpoint, captured on ACTION_DOWN so the endpoint
     * keeps the same distance from the finger while it moves.
     */
    private int dragOffsetX = 0;
    private int dragOffsetY = 0;
    /**
     * Bounds of the drawn handles, supplied through setStartHandleBounds and setEndHandleBounds; a
     * touch inside one of them grabs that handle's anchor corner.
     */
    private Rect startHandleBounds = new Rect();
    private Rect endHandleBounds = new Rect();

    /**
     * Every constructor ends in init, so the context passed to any of them must be a
     * BrowserActivity.
     */
    public BoatWebView(Context context) {
        super(context);
        init(context);
    }

    public BoatWebView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.webViewStyle);
        init(context);
    }

    public BoatWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public BoatWebView(Context context,
                       AttributeSet attrs,
                       int defStyle,
                       boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
        init(context);
    }

    public BoatWebView(Context context, boolean privateBrowsing) {
        super(
                context,
                null,
                android.R.attr.webViewStyle,
                privateBrowsing);
        init(context);
    }

    /**
     * The context cast throws ClassCastException for any context that is not a BrowserActivity.
     * Fling limits scale with density: at density 2.0 with isSdkAtLeast11 they become 5600 and
     * 4800, and an older high-density device at 1.5 gets 2499 for both, since 1666 × 1.5 is
     * truncated to int.
     */
    protected void init(Context context) {
        this.browserActivity = (BrowserActivity)context;
        controller = (BrowserUi) browserActivity.getBrowserController();
        density = browserActivity.getResources().getDisplayMetrics().density;
        if (BrowserUtils.isSdkAtLeast11()) {
            flingLimit = (int) (2800 * density);
            flingLimitAlt = (int) (2400 * density);
        } else if (BrowserUtils.isHighDensity(context)) {
            flingLimit = (int) (1666 * density);
            flingLimitAlt = (int) (1666 * density);
        } else {
            flingLimit = (int) (1400 * density);
            flingLimitAlt = (int) (1400 * density);
        }
    }

    /**
     * Created by enableAutoReflow and cleared by disableAutoReflow; onTouchEvent feeds it only
     * while it is non-null.
     */
    private ScaleGestureDetector scaleDetector;
    /**
     * While a selection is active, each touch moves an endpoint and the event is consumed without
     * reaching the WebView. Otherwise the event goes to the superclass and, with auto reflow on,
     * to the scale detector. ACTION_UP also folds the gesture's vertical velocity into
     * flingVelocity for the scroll helpers.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here skips everything below, including the title-bar calls and velocity
        // tracking.
        if (touchDisabled) return false;

        // These controller calls run before the null check, so they happen even for a null event.
        controller.clearTransientState();
        controller.autoShowTitleBar(true);
        if (event == null) {
            Logger.debug(LOGTAG, "Warning, touch event to BoatWebView is null");
            return true;
        }

        requestFocus();
        // The tracker lives from the first event of a gesture until ACTION_UP recycles it; other
        // actions leave it in place for the next event.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (selectionActive) {
                    setTouchSelection(true);
                    setExtendSelection(true);
                    // All-zero endpoints mean nothing has been placed since beginSelection. Both
                    // ends start at the finger and mode 1 makes the end point the one dragged, so
                    // the selection grows from the touch point.
                    if (selectStart.x == 0 && selectStart.y == 0 && selectEnd.x == 0 && selectEnd.y == 0) {
                        dragOffsetX = 0;
                        dragOffsetY = 0;
                        selectStart.x = x;
                        selectStart.y = y;
                        selectEnd.x = x;
                        selectEnd.y = y;
                        selectionMode = 1;
                    } else {
                        // Picks the closer endpoint by squared distance; ties go to the end point.
                        selectionMode = nearestHandle(x, y);
                        if (selectionMode == 0) {
                            // A touch inside the start handle pins the endpoint to the handle's
                            // top-right corner, and the offset keeps it there as the finger moves.
                            // Example: bounds left 100, top 200, right 140 and a touch at (120,
                            // 220) give offsets 20 and 20, so selectStart becomes (140, 200); a
                            // move to (130, 250) then yields (150, 230).
                            if (startHandleBounds.contains(x, y)) {
                                dragOffsetX = startHandleBounds.right - x;
                                dragOffsetY = y - startHandleBounds.top;
                            } else {
                                dragOffsetX = 0;
                                dragOffsetY = 0;
                            }
                            selectStart.x = x + dragOffsetX;
                            selectStart.y = y - dragOffsetY;
                        } else {
                            // The end handle is pinned by its top-left corner instead: bounds left
                            // 300, top 400 with a touch at (310, 420) give offsets 10 and 20,
                            // which puts selectEnd at (300, 400).
                            if (endHandleBounds.contains(x, y)) {
                                dragOffsetX = x - endHandleBounds.left;
                                dragOffsetY = y - endHandleBounds.top;
                            } else {
                                dragOffsetX = 0;
                                dragOffsetY = 0;
                            }
                            selectEnd.x = x - dragOffsetX;
                            selectEnd.y = y - dragOffsetY;
                        }
                    }

                    // Update (or create) the start handle at its position
                    if (selectionController != null) {
                        if (selectionController.getStartHandle() != null && selectionController.getStartHandle().isShowing()) {
                            // Update the start handle's position
                            selectionController.updateStartHandle(selectStart.x, selectStart.y);
                        } else {
                            // Create and show the start handle
                            selectionController.showStartHandle(selectStart.x, selectStart.y);
                        }

                        // Update (or create) the end handle at its position
                        if (selectionController.getEndHandle() != null && selectionController.getEndHandle().isShowing()) {
                            // Update the end handle's position
                            selectionController.updateEndHandle(selectEnd.x, selectEnd.y);
                        } else {
                            // Create and show the end handle
                            selectionController.showEndHandle(selectEnd.x, selectEnd.y);
                        }
                    }

                    // Both ends are re-sent, start first, so the WebView gets the whole range
                    // after every change.
                    moveSelection(selectStart.x, selectStart.y, false);
                    moveSelection(selectEnd.x, selectEnd.y, true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (selectionActive) {
                    // Mode 1 moves only the end point; any other mode moves the start. Both use
                    // the offsets captured on ACTION_DOWN.
                    if (selectionMode == 1) {
                        selectEnd.x = x - dragOffsetX;
                        selectEnd.y = y - dragOffsetY;
                        moveSelection(selectStart.x, selectStart.y, false);
                        moveSelection(selectEnd.x, selectEnd.y, true);
                    } else {
                        selectStart.x = x + dragOffsetX;
                        selectStart.y = y - dragOffsetY;
                        moveSelection(selectStart.x, selectStart.y, false);
                        moveSelection(selectEnd.x, selectEnd.y, true);
                    }

                    // update the handles position
                    if (selectionController != null) {
                        selectionController.updateStartHandle(selectStart.x, selectStart.y);
                        selectionController.updateEndHandle(selectEnd.x, selectEnd.y);
                    }
                }
                break;
            case MotionEvent.ACTION_UP: {
                // Velocity is computed in pixels per second, the same scale as flingLimit and
                // flingLimitAlt.
                velocityTracker.addMovement(event);
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                // A fling in the same direction, or a stored zero, keeps the larger magnitude; a
                // reversal replaces the stored value. Example: stored 3000 then 1200 keeps 3000,
                // while stored 3000 then -800 becomes -800.
                if ((flingVelocity * velocity) >= 0) {
                    if (Math.abs(velocity) > Math.abs(flingVelocity)) {
                        flingVelocity = velocity;
                    }
                } else {
                    flingVelocity = velocity;
                }
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }

                // The lift position becomes the final endpoint, using the drag offsets from
                // ACTION_DOWN.
                if (selectionActive) {
                    if (selectionMode == 1) {
                        selectEnd.x = x - dragOffsetX;
                        selectEnd.y = y - dragOffsetY;
                    } else {
                        selectStart.x = x + dragOffsetX;
                        selectStart.y = y - dragOffsetY;
                    }

                    moveSelection(selectStart.x, selectStart.y, false);
                    moveSelection(selectEnd.x, selectEnd.y, true);
                }
            }
            break;
            default:
                break;
        }
        // Recorded for every action, including those consumed by selection; read through
        // getLastTouchX and getLastTouchY.
        lastTouchX = x;
        lastTouchY = y;

        // Returning here keeps the WebView from scrolling or following links while endpoints are
        // dragged.
        if (selectionActive) {
            return true;
        }
        // Starts as true, so a swallowed exception or linkage error still reports the event as
        // handled.
        boolean handled = true;
        try{
            handled = super.onTouchEvent(event);
            // The detector sees only events the WebView accepted.
            if (handled && autoReflowEnabled && scaleDetector != null) {
                scaleDetector.onTouchEvent(event);
            }
        }catch(Exception e) {
            Logger.error(LOGTAG, "strang crash, which happends sometimes", e);
        }catch(UnsatisfiedLinkError e) {
            Logger.error(LOGTAG, "strang crash, UnsatisfiedLinkError", e);
        }
        return handled;
    }

    /**
     * Detaches the selection helper after the WebView is torn down, so the helper no longer refers
     * to this view.
     */
    @Override
    public void destroy() {
        super.destroy();
        if (selectionController != null)  {
            selectionController.setWebView(null);
            selectionController = null;
        }
    }

    /**
     * Reflection handles shared by all instances. Each is looked up on first use and stays null
     * where the platform lacks the member, which turns the calls that use it into no-ops.
     */
    private static Field selectingTextField;
    private static Field touchSelectionField;
    private static Field shiftPressedField;
    private static Method notifyFindDismissedMethod;
    private static Method copySelectionMethod;

    /**
     * Drawing errors from the superclass are printed and swallowed, so they don't propagate out of
     * the draw pass.
     */
    @Override
    protected void onDraw(Canvas canvas) {
    	try {
    	    super.onDraw(canvas);
    	} catch (Exception e){
    	    e.printStackTrace();
    	}
    }

    /**
     * Renders the page into a canvas chosen by the caller, through the same guarded onDraw.
     */
    public void drawContent(Canvas canvas) {
        onDraw(canvas);
    }

    /**
     * Ends whichever selection mode is active without copying anything, so selection state does
     * not outlive attachment to the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (selectionActive) {
            finishSelection(null);
        } else if (findSelectionActive) {
            finishFindSelection(null);
        }
        super.onDetachedFromWindow();


    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // If there is an active selection and the WebView focus changed
        // then cancel the selection by ending it.
        if (!focused && isSelecting()) {
            cancelSelection();
        }
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    /**
     * While selecting, window focus changes never reach the WebView, which keeps the selection
     * when another window takes focus; errors from the superclass are swallowed.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (!isSelecting()) {
            try{
                super.onWindowFocusChanged(hasWindowFocus);
            }catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any exception while requesting focus is swallowed and reported as not focused.
     */
    @Override
    public boolean requestFocus(int direction,
                                Rect previouslyFocusedRect) {
        boolean hasFocus = false;
        try {
            hasFocus = super.requestFocus(direction,previouslyFocusedRect);
        } catch (Exception e) {
        }
        return hasFocus;
    }

    /**
     * From isSdkAtLeast20 on, this defers to the superclass. On releases where isSdkAtLeast11 does
     * not hold, it reports no focus while the title bar is editing the URL, unless the activity is
     * blocking interaction.
     */
    @Override
    public boolean hasFocus() {
    	if (BrowserUtils.isSdkAtLeast20()) {
    		return super.hasFocus();
    	}
    	
        // we can't get focus while the title bar is editing the url
        if (!browserActivity.isInteractionBlocked()
                && !BrowserUtils.isSdkAtLeast11()
                && controller.getTitleBar() != null
                && controller.getTitleBar().isEditing()) {
            return false;
        }

        return super.hasFocus();
    }
    
    /**
     * While any selection is active, Back and Menu are consumed on key down so that onKeyUp can
     * end the selection instead of navigating or opening the menu. A StackOverflowError from the
     * superclass is logged and the key still counts as handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // back and menu key
        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)
                && (selectionActive || findSelectionActive )) {
            // eat the event, just wait until key up
        } else {
            try {
                ret = super.onKeyDown(keyCode, event);
            } catch (StackOverflowError e) {
                Logger.debug(LOGTAG, "catch StackOverflowError for webview", new Throwable());
            }
        }
        return ret;
    }

    /**
     * Releasing Back or Menu ends the active selection without copying and consumes the key; the
     * touch-selection flag is checked before the find-selection flag.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = true;
        // back and menu key
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            if (selectionActive) {
                finishSelection(null);
                return ret;
            } else if (findSelectionActive ) {
                finishFindSelection(null);
                return ret;
            }
        }

        ret = super.onKeyUp(keyCode, event);
        return ret;
    }

    /**
     * Any failure, an absent setFindIsUp included, ends in the empty catch, so where the platform
     * lacks the method the call does nothing.
     */
    private static Method setFindIsUpMethod;
    public void setFindBarVisible(boolean visible) {
        if (setFindIsUpMethod == null) {
            try {
                setFindIsUpMethod = WebView.class.getDeclaredMethod("setFindIsUp", boolean.class);
                setFindIsUpMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
            }
        }

        try{
            setFindIsUpMethod.invoke(this, visible);
        }catch(Exception e) {
        }
    }

    /**
     * Writes the WebView's private mTouchSelection flag; onTouchEvent sets it on each selection
     * ACTION_DOWN, and beginSelection and finishSelection clear it.
     */
    public void setTouchSelection(boolean touchSelection) {
        if (touchSelectionField == null) {
            try {
                touchSelectionField = WebView.class.getDeclaredField("mTouchSelection");
                touchSelectionField.setAccessible(true);
            } catch (NoSuchFieldException ex) {
            }
        }
        if (touchSelectionField != null) {
            try {
                touchSelectionField.set(this, touchSelection);
            } catch (IllegalArgumentException ex) {
            } catch (IllegalAccessException ex) {
            }
        }
    }

    /**
     * Unlike the other reflection handles this one belongs to the instance, so every view repeats
     * the lookup once.
     */
    private Field extendSelectionField = null;
    public void setExtendSelection(boolean extendSelection) {
        if (extendSelectionField == null) {
            try {
                extendSelectionField = WebView.class.getDeclaredField("mExtendSelection");
                extendSelectionField.setAccessible(true);
            } catch (NoSuchFieldException ex) {
            }
        }
        if (extendSelectionField != null) {
            try {
                extendSelectionField.set(this, extendSelection);
            } catch (IllegalArgumentException ex) {
            } catch (IllegalAccessException ex) {
            }
        }
    }

    /**
     * Reads the WebView's private mSelectingText flag and returns false when it can't be read;
     * isSelecting relies on it when isSdkAtLeast11 holds.
     */
    public boolean getSelectingText() {
        if (selectingTextField == null) {
            try {
                selectingTextField = WebView.class.getDeclaredField("mSelectingText");
                selectingTextField.setAccessible(true);
            } catch (NoSuchFieldException ex) {
            }
        }

        boolean value = false;
        if (selectingTextField != null) {
            try {
                value = (Boolean)selectingTextField.get(this);
            } catch (IllegalArgumentException ex) {
            } catch (IllegalAccessException ex) {
            }
        }

        return value;
    }

    /**
     * Writes the private mShiftIsPressed flag; finishSelection clears it to end the emulated shift
     * hold that beginSelection started.
     */
    public void setShiftIsPressed(boolean isPressed) {
        if (shiftPressedField == null) {
            try {
                shiftPressedField = WebView.class.getDeclaredField("mShiftIsPressed");
                shiftPressedField.setAccessible(true);
            } catch (NoSuchFieldException ex) {
            }
        }
        if (shiftPressedField != null) {
            try {
                shiftPressedField.set(this, isPressed);
            } catch (IllegalArgumentException ex) {
            } catch (IllegalAccessException ex) {
            }
        }
    }

    /**
     * Adds the horizontal scroll to the view coordinate before handing it to the WebView's own
     * converter. Example: x 120 with scrollX 40 passes 160. Returns 0 when the converter is absent
     * or fails, which a caller can't tell apart from a real 0.
     */
    private static Method viewToContentXMethod;
    public int viewToContentX(int x) {
        if (viewToContentXMethod == null) {
            try {
                viewToContentXMethod = WebView.class.getDeclaredMethod("viewToContentX", int.class);
                viewToContentXMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
            }
        }

        Integer result = null;
        if (viewToContentXMethod != null) {
            try {
                x += getScrollX();
                result = (Integer)viewToContentXMethod.invoke(this, x);
            } catch (SecurityException e) {
            } catch (IllegalAccessException e) {
            } catch (IllegalArgumentException e) {
            } catch (InvocationTargetException e) {
            }
        }

        return (result != null) ? result : 0;
    }

    /**
     * Vertical counterpart of viewToContentX: y plus scrollY goes to the WebView's converter, with
     * 0 on any failure.
     */
    private static Method viewToContentYMethod;
    public int viewToContentY(int y) {
        if (viewToContentYMethod == null) {
            try {
                viewToContentYMethod = WebView.class.getDeclaredMethod("viewToContentY", int.class);
                viewToContentYMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
            }
        }

        Integer result = null;
        if (viewToContentYMethod != null) {
            try {
                y += getScrollY();
                result = (Integer)viewToContentYMethod.invoke(this, y);
            } catch (SecurityException e) {
            } catch (IllegalAccessException e) {
            } catch (IllegalArgumentException e) {
            } catch (InvocationTargetException e) {
            }
        }

        return (result != null) ? result : 0;
    }

    /**
     * Moves one end of the WebView's native selection to a view point, converted to content
     * coordinates; isEndPoint picks the end rather than the start. The view is invalidated only
     * when the native method exists, so the selection redraws after each move.
     */
    private static Method nativeMoveSelectionMethod;
    public void moveSelection(int x, int y, boolean isEndPoint) {
        if (nativeMoveSelectionMethod == null) {
            try {
                nativeMoveSelectionMethod = WebView.class.getDeclaredMethod("nativeMoveSelection",
                                                               new Class[] { int.class, int.class, boolean.class });
                nativeMoveSelectionMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
            }
        }

        if (nativeMoveSelectionMethod != null) {
            int contentX = viewToContentX(x);
            int contentY = viewToContentY(y);
            try {
                nativeMoveSelectionMethod.invoke(this, contentX, contentY, isEndPoint);
            } catch (SecurityException e) {
            } catch (IllegalArgumentException e) {
            } catch (InvocationTargetException e) {
            } catch (IllegalAccessException e) {
            }
            invalidate();
        }
    }

    /**
     * Touch-driven selection start, which startSelection uses on ECLAIR_MR1 and FROYO. It holds a
     * virtual shift, sets selectionActive and zeroes both points, which onTouchEvent reads as no
     * selection placed yet.
     */
    public void beginSelection() {
        emulateShiftHeld();
        selectionActive = true;
        selectStart.x = selectStart.y = selectEnd.x = selectEnd.y = 0;
        setTouchSelection(false);
    }

    /**
     * With null text the selection is dropped and the three WebView flags are cleared. With text,
     * the WebView copies its selection and the text is posted to scrollHandler as message 0 after
     * 100 ms. In both cases the handles are hidden first and the helper is stopped.
     */
    public void finishSelection(String selectedText) {
        selectionActive = false;

        if (selectionController != null) {
            selectionController.hideStartHandle();
            selectionController.hideEndHandle();
        }

        if (selectedText == null) {
            setTouchSelection(false);
            setExtendSelection(false);
            setShiftIsPressed(false);
        } else {
            // Call a hidden WebView method to copy the selection to the system
            // clipboard.
            if (commitCopyMethod == null) {
                try {
                    commitCopyMethod = WebView.class.getDeclaredMethod("commitCopy");
                    commitCopyMethod.setAccessible(true);
                } catch (NoSuchMethodException e) {
                }
            }
            if (commitCopyMethod != null) {
                try {
                    commitCopyMethod.invoke(this);
                } catch (SecurityException e) {
                } catch (IllegalAccessException e) {
                } catch (IllegalArgumentException e) {
                } catch (InvocationTargetException e) {
                }
            }

            // The copied text reaches the handler 100 ms later, not during this call.
            Message msg = scrollHandler.obtainMessage(0,
                    selectedText);
            scrollHandler.sendMessageDelayed(msg, 100);
        }

        if (selectionController != null) {
            selectionController.stopSelection();
        }

        // Need to invalidate, so that the drawing level handles are removed.
        invalidate();
    }

    /**
     * Reads the legacy text clipboard; a null clip comes back as an empty string.
     */
    public String getClipboardText() {
        ClipboardManager cm = (ClipboardManager) getContext().getSystemService(
                Context.CLIPBOARD_SERVICE);

        CharSequence text = cm.getText();
        return (text == null ? "" : text.toString());
    }

    /**
     * Empties the clipboard by storing an empty string; startSelection calls this before entering
     * either legacy selection mode.
     */
    public void clearClipboard() {
        ClipboardManager cm = (ClipboardManager) getContext().getSystemService(
                Context.CLIPBOARD_SERVICE);

        cm.setText("");
    }

    private static Method commitCopyMethod;
    private static Method visibleTitleHeightMethod;
    /**
     * Asks the WebView for its visible title height and returns 0 when the member is absent or the
     * call fails.
     */
    public int getVisibleTitleHeight() {
        if (visibleTitleHeightMethod == null) {
            try {
                visibleTitleHeightMethod = WebView.class.getDeclaredMethod("getVisibleTitleHeight");
                visibleTitleHeightMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
            }
        }

        Integer result = null;
        if (visibleTitleHeightMethod != null) {
            try {
                result = (Integer)visibleTitleHeightMethod.invoke(this);
            } catch (SecurityException e) {
            } catch (IllegalAccessException e) {
            } catch (IllegalArgumentException e) {
            } catch (InvocationTargetException e) {
            }
        }

        return (result != null) ? result : 0;
    }

    /**
     * Tells the WebView its find dialog was dismissed; skipped without notice when the member is
     * absent.
     */
    public void notifyFindDismissed() {
        if (notifyFindDismissedMethod == null) {
            try {
                notifyFindDismissedMethod = WebView.class.getDeclaredMethod("notifyFindDialogDismissed");
                notifyFindDismissedMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
            }
        }

        if (notifyFindDismissedMethod != null) {
            try {
                notifyFindDismissedMethod.invoke(this);
            } catch (SecurityException e) {
            } catch (IllegalAccessException e) {
            } catch (IllegalArgumentException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    /**
     * Find-selection start, which startSelection uses on GINGERBREAD releases. It holds shift only
     * if the WebView isn't already selecting, then sets findSelectionActive for isSelecting and
     * the key handlers.
     */
    public void beginSelectionMode() {
        // emulate a shift keypress so webkit will begin selection mode
        if (!getSelectingText()) {
            emulateShiftHeld();
        }
        findSelectionActive = true;
    }

    private static Method selectionDoneMethod;
    /**
     * Does nothing unless a find selection is active, so a second call has no further effect. It
     * ends the WebView's selection through selectionDone, which is looked up only when isSdkAbove8
     * holds. Where isSdkAtLeast11 does not hold, it also copies non-null text, posts it as message
     * 0 after 100 ms and stops the helper. The flag is cleared last on every path past the guard.
     */
    public void finishFindSelection(String selectedText) {
        if (!findSelectionActive) {
            return;
        }

        // Call a hidden WebView method to end find selection.
        if (BrowserUtils.isSdkAbove8() && selectionDoneMethod == null) {
            try {
                selectionDoneMethod = WebView.class.getDeclaredMethod("selectionDone");
                selectionDoneMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
            }
        }

        if (selectionDoneMethod != null) {
            try {
                selectionDoneMethod.invoke(this);
            } catch (SecurityException e) {
            } catch (IllegalAccessException e) {
            } catch (IllegalArgumentException e) {
            } catch (InvocationTargetException e) {
            }
        }

        if (!BrowserUtils.isSdkAtLeast11()) {
            // Call a hidden WebView method to copy the selection to the system
            // clipboard.
            initCopySelection();
            if (selectedText != null && copySelectionMethod != null) {
                try {
                    copySelectionMethod.invoke(this);
                } catch (SecurityException e) {
                } catch (IllegalAccessException e) {
                } catch (IllegalArgumentException e) {
                } catch (InvocationTargetException e) {
                }

                Message msg = scrollHandler.obtainMessage(0,
                        selectedText);
                scrollHandler.sendMessageDelayed(msg, 100);
            }

            if (selectionController != null) {
                selectionController.stopSelection();
            }
        }
        findSelectionActive = false;
    }

    /**
     * Calls stopSelection on the helper when one exists; nothing else changes.
     */
    public void refreshSelectionHandles() {
        if (selectionController != null) {
            selectionController.stopSelection();
        }
    }

    /**
     * Clears the flag without calling selectionDone or touching the helper, unlike
     * finishFindSelection.
     */
    public void clearFindSelection() {
        findSelectionActive = false;
    }

    /**
     * Reports the flag that is live for the selection mode in use: the WebView's own
     * mSelectingText when isSdkAtLeast11 holds, findSelectionActive when isSdkAbove8 holds, and
     * selectionActive otherwise. The focus, key, zoom and navigation handling all branch on this.
     */
    public boolean isSelecting() {
        if (BrowserUtils.isSdkAtLeast11()) {
            return getSelectingText();
        } else if (BrowserUtils.isSdkAbove8()) {
            return findSelectionActive;
        } else {
            return selectionActive;
        }
    }

    public int getLastTouchX() {
        return lastTouchX;
    }

    public int getLastTouchY() {
        return lastTouchY;
    }

    /**
     * Returns the live Point, so a caller that changes it also moves the stored endpoint.
     */
    public Point getSelectStart() {
        return selectStart;
    }

    public Point getSelectEnd() {
        return selectEnd;
    }

    /**
     * onTouchEvent compares handle rectangles against the event's view-local coordinates, so the
     * bounds must be given in this view's coordinate space.
     */
    public void setStartHandleBounds(int left, int top, int right, int bottom) {
        startHandleBounds.set(left, top, right, bottom);
    }

    public void setEndHandleBounds(int left, int top, int right, int bottom) {
        endHandleBounds.set(left, top, right, bottom);
    }

    /**
     * Acts only when no selection is active, choosing by SDK code. ECLAIR_MR1 and FROYO use the
     * touch-driven mode, GINGERBREAD releases use the shift-based find mode, and every other
     * release calls the WebView's selectText, showing an error toast when it returns false. A
     * helper is then created and started in every case, including a failed selectText.
     */
    public void startSelection() {
        if (!isSelecting()) {
            switch (Build.VERSION.SDK_INT) {
            case Build.VERSION_CODES.ECLAIR_MR1:
            case Build.VERSION_CODES.FROYO:
                clearClipboard();
                beginSelection();
                break;
            case Build.VERSION_CODES.GINGERBREAD:
            case Build.VERSION_CODES.GINGERBREAD_MR1:
                clearClipboard();
                beginSelectionMode();
                break;
            default:
                findSelectionActive = trySelectText();
                if (!findSelectionActive) {
                    Logger.warn(LOGTAG, "select text failed, notify user");
                    BrowserUtils.showToast(getContext(), R.string.select_text_error);
                }
                break;
            }

            selectionController = controller.createSelectionHelper(this);
            if (selectionController != null) {
                selectionController.startSelection();
            }
        }
    }

    /**
     * Ends the selection without copying, through finishFindSelection when isSdkAbove8 holds. It
     * then detaches and drops the helper, so startSelection builds a new one.
     */
    public void cancelSelection() {
        if (isSelecting()) {
            if (BrowserUtils.isSdkAbove8()) {
                finishFindSelection(null);
            } else {
                finishSelection(null);
            }
            if (selectionController != null) {
                selectionController.setWebView(null);
                selectionController = null;
            }
        }
    }

    /**
     * Cancels the selection and zeroes the fling velocity before navigating, so a fling recorded
     * on the old page doesn't carry over to the new one.
     */
    @Override
    public void goBackOrForward(int steps) {
        if (isSelecting()) {
            cancelSelection();
        }
        flingVelocity = 0;
        super.goBackOrForward(steps);
    }

    /**
     * Goes through goBackOrForward so the selection and fling resets apply; does nothing when
     * there is no back history.
     */
    @Override
    public void goBack() {
        if (canGoBack()) {
            goBackOrForward(-1);
        }
    }

    @Override
    public void goForward() {
        if (canGoForward()) {
            goBackOrForward(+1);
        }
    }

    /**
     * Cancels any selection first, since zooming moves the content under the endpoints.
     */
    @Override
    public boolean zoomIn() {
        if (isSelecting()) {
            cancelSelection();
        }

        return super.zoomIn();
    }

    @Override
    public boolean zoomOut() {
        if (isSelecting()) {
            cancelSelection();
        }

        return super.zoomOut();
    }

    /**
     * Compares squared distances to avoid a square root; returns 0 for the start point only when
     * it is strictly closer. Example: start (0,0), end (100,0) and a touch at (40,0) give 1600
     * against 3600, so the result is 0.
     */
    private int nearestHandle(int x, int y) {
        int distStart = (selectStart.x - x) * (selectStart.x - x)
                           + (selectStart.y - y) * (selectStart.y - y);
        int distEnd = (selectEnd.x - x) * (selectEnd.x - x)
                         + (selectEnd.y - y) * (selectEnd.y - y);

        if (distEnd > distStart) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Layout errors from the superclass are logged and reported as an unchanged frame.
     */
    @Override
    protected boolean setFrame(int left, int top, int right, int bottom) {
        boolean changed = false;

        try{
            changed = super.setFrame(left, top, right, bottom);
        } catch (Exception e) {
            Logger.debug(LOGTAG, "setFrame error", new Throwable());
        }
        return changed;
    }

    private static Method zoomButtonsControllerMethod;
    /**
     * Returns the WebView's zoom buttons controller, or null when the member is absent or the call
     * fails.
     */
    public ZoomButtonsController getZoomButtonsController() {
        if (zoomButtonsControllerMethod == null) {
            try {
                zoomButtonsControllerMethod = WebView.class.getDeclaredMethod("getZoomButtonsController");
                zoomButtonsControllerMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
            }
        }

        ZoomButtonsController result = null;
        if (zoomButtonsControllerMethod != null) {
            try {
                result = (ZoomButtonsController)zoomButtonsControllerMethod.invoke(this);
            } catch (SecurityException e) {
            } catch (IllegalAccessException e) {
            } catch (IllegalArgumentException e) {
            } catch (InvocationTargetException e) {
            }
        }
        return result;
    }

    private static Method setFindDialogHeightMethod;
    /**
     * Passes the find dialog height to the WebView; does nothing when the member is absent.
     */
    public void setFindDialogHeight(int height) {
        if (setFindDialogHeightMethod == null) {
            try {
                setFindDialogHeightMethod = WebView.class.getDeclaredMethod("setFindDialogHeight", int.class);
                setFindDialogHeightMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
            }
        }

        if (setFindDialogHeightMethod != null) {
            try {
                setFindDialogHeightMethod.invoke(this, height);
            } catch (SecurityException e) {
            } catch (IllegalAccessException e) {
            } catch (IllegalArgumentException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    // Auto-reflow is driven by the pinch gesture through a ScaleGestureDetector.
    public void setAutoReflowEnabled(boolean enabled) {
        // Returns when the value is unchanged or the device lacks multitouch, so autoReflowEnabled
        // stays false on single-touch devices.
        if (enabled == autoReflowEnabled || !BrowserUtils.hasMultitouch(getContext())) {
            return;
        }
        autoReflowEnabled = enabled;
        if (autoReflowEnabled) {
            enableAutoReflow();
        } else {
            disableAutoReflow();
        }
    }

    /**
     * Builds a detector around a ZoomGestureListener bound to this view. disableAutoReflow drops
     * it, so each re-enable builds a new one.
     */
    private void enableAutoReflow() {
        if (scaleDetector == null) {
            ZoomGestureListener listener = new ZoomGestureListener(this);
            scaleDetector = new ScaleGestureDetector(getContext(), listener);
        }
    }

    private void disableAutoReflow() {
        scaleDetector = null;
    }

    /**
     * Reflection handles for the zoom sync, filled from ZoomManager plus initZoomFields or
     * straight from WebView depending on isSdkAtLeast11. The two paths store different
     * sendViewSizeZoom signatures in the shared sendViewSizeZoomMethod.
     */
    protected static Field zoomManagerField;
    protected static Method sendViewSizeZoomMethod;
    protected static Field textWrapScaleField;
    protected static Field zoomCenterXField;
    private static Field anchorXField;
    private static Field anchorYField;
    private static Field zoomCenterYField;
    private static Field lastHeightSentField;
    /**
     * View-space anchor for reflow. syncZoomState writes it unchanged as the zoom center, and as
     * the anchor after conversion to content coordinates; nothing in this class assigns it.
     */
    protected float scrollAnchorX;
    protected float scrollAnchorY;

    /**
     * Pushes the current scale and anchor into the WebView's hidden zoom
     * state and asks it to resend its view size so the text reflows.
     */
    final void syncZoomState() {
        // On the isSdkAtLeast11 path the state sits on a separate object read from the WebView's
        // mZoomManager field. The lookups repeat on every call until initZoomFields sets
        // zoomManagerField, and applyZoomState does nothing while that field is null.
        if (BrowserUtils.isSdkAtLeast11()) {
            // the zoom state lives in the hidden ZoomManager, reached through reflection
            if (zoomManagerField == null) {
                try {
                    Class zoomClass = Class.forName("android.webkit.ZoomManager");
                    textWrapScaleField = zoomClass.getDeclaredField("mTextWrapScale");
                    textWrapScaleField.setAccessible(true);
                    anchorXField = zoomClass.getDeclaredField("mAnchorX");
                    anchorXField.setAccessible(true);
                    anchorYField = zoomClass.getDeclaredField("mAnchorY");
                    anchorYField.setAccessible(true);
                    zoomCenterXField = zoomClass.getDeclaredField("mZoomCenterX");
                    zoomCenterXField.setAccessible(true);
                    zoomCenterYField = zoomClass.getDeclaredField("mZoomCenterY");
                    zoomCenterYField.setAccessible(true);
                    initZoomFields();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }

            Object objZoomManager = getZoomManager();
            applyZoomState(objZoomManager, getWebViewObj());

        } else {
            // The older path finds the same fields on WebView itself, plus mLastHeightSent and a
            // no-argument sendViewSizeZoom. The guard checks only textWrapScaleField, so once it
            // is found the lookups are not retried, and a handle whose lookup failed stays null
            // and its step is skipped.
            if (textWrapScaleField == null) {
                try {
                    textWrapScaleField = WebView.class.getDeclaredField("mTextWrapScale");
                    textWrapScaleField.setAccessible(true);
                    anchorXField = WebView.class.getDeclaredField("mAnchorX");
                    anchorXField.setAccessible(true);
                    anchorYField = WebView.class.getDeclaredField("mAnchorY");
                    anchorYField.setAccessible(true);
                    zoomCenterXField = WebView.class.getDeclaredField("mZoomCenterX");
                    zoomCenterXField.setAccessible(true);
                    zoomCenterYField = WebView.class.getDeclaredField("mZoomCenterY");
                    zoomCenterYField.setAccessible(true);
                    lastHeightSentField = WebView.class.getDeclaredField("mLastHeightSent");
                    lastHeightSentField.setAccessible(true);
                    sendViewSizeZoomMethod = WebView.class.getDeclaredMethod("sendViewSizeZoom");
                    sendViewSizeZoomMethod.setAccessible(true);
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            }

            if (textWrapScaleField != null) {
                try {
                    textWrapScaleField.set(this, getScale());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Anchor example: scrollAnchorX 200 with scrollX 50 sends 250 to the content
            // converter, while the zoom center stays 200.
            int AnchorX = viewToContentX((int) scrollAnchorX);
            int AnchorY = viewToContentY((int) scrollAnchorY);
            applyZoomAnchors(this, AnchorX, AnchorY);
            if (lastHeightSentField != null) {
                try {
                    lastHeightSentField.set(this, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (sendViewSizeZoomMethod != null) {
                try {
                    sendViewSizeZoomMethod.invoke(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes the current scale as the text-wrap scale, then the anchors and zoom center, into the
     * ZoomManager, and calls sendViewSizeZoom(true) on the WebView object. It needs both
     * zoomManagerField and a non-null manager and does nothing otherwise.
     */
    protected void applyZoomState(Object objZoomManager, Object objWebview) {
        if (zoomManagerField != null && objZoomManager != null) {
            if (textWrapScaleField != null) {
                try {
                    textWrapScaleField.set(objZoomManager, getScale());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            int AnchorX = viewToContentX((int) scrollAnchorX);
            int AnchorY = viewToContentY((int) scrollAnchorY);

            applyZoomAnchors(objZoomManager, AnchorX, AnchorY);
            // force relayout the text to the new scale
            if (sendViewSizeZoomMethod != null) {
                try {
                    sendViewSizeZoomMethod.invoke(objWebview, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stores the content-coordinate anchor in mAnchorX and mAnchorY, and the raw view-space
     * scrollAnchor floats in the zoom center fields. Each field is written only if its handle was
     * found, and errors are printed and skipped one by one.
     */
    protected void applyZoomAnchors(Object objZoomManager, int anchorX, int anchorY) {
        if (objZoomManager != null) {
            if (anchorXField != null) {
                try {
                    anchorXField.set(objZoomManager, anchorX);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (anchorYField != null) {
                try {
                    anchorYField.set(objZoomManager, anchorY);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (zoomCenterXField != null) {
                try {
                    zoomCenterXField.set(objZoomManager, scrollAnchorX);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (zoomCenterYField != null) {
                try {
                    zoomCenterYField.set(objZoomManager, scrollAnchorY);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fills the two WebView handles the isSdkAtLeast11 path needs, mZoomManager and the boolean
     * sendViewSizeZoom; the lookup guard in syncZoomState depends on zoomManagerField being set
     * here.
     */
    protected void initZoomFields() {
        try {
            zoomManagerField = WebView.class.getDeclaredField("mZoomManager");
            zoomManagerField.setAccessible(true);
            sendViewSizeZoomMethod = WebView.class.getDeclaredMethod("sendViewSizeZoom", boolean.class);
            sendViewSizeZoomMethod.setAccessible(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the ZoomManager instance from this view; null when the handle is missing or the read
     * fails.
     */
    protected Object getZoomManager() {
        Object objZoomManager = null;
        if (zoomManagerField != null) {
            try {
                objZoomManager = zoomManagerField.get(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return objZoomManager;
    }

    /**
     * Supplies the object that applyZoomState invokes sendViewSizeZoom on. Here it is this view,
     * and a subclass may override it.
     */
    protected Object getWebViewObj() {
        return this;
    }

    /**
     * Records whether the dialog opened, and an exception from the superclass counts as not shown.
     * setIsShowingFindDialog lets callers update the flag when the dialog closes.
     */
    @Override
    public boolean showFindDialog(String text, boolean showIme) {
        boolean res = false;
        try {
            res = super.showFindDialog(text, showIme);
        } catch (Exception e) {
            res = false;
        }
        showingFindDialog = res;
        return res;
    }

    public boolean getIsShowingFindDialog() {
        return showingFindDialog;
    }

    public void setIsShowingFindDialog(boolean isShowing) {
        showingFindDialog = isShowing;
    }

    /**
     * With the title bar shown, the protected mBottom edge is raised by the bar's height for the
     * length of the superclass call, so a page step covers only the area the bar leaves uncovered;
     * the edge is restored afterwards. Example: with mBottom 1200 and a 100-pixel bar, the
     * superclass sees a bottom of 1100.
     */
    @Override
    public boolean pageDown(boolean bottom) {
        if (!controller.isTitleBarShown()) {
            return super.pageDown(bottom);
        } else {
            int skipMBottom = mBottom;
            mBottom -= controller.getTitleBarHeight();
            boolean bRet = super.pageDown(bottom);
            mBottom = skipMBottom;
            return bRet;
        }
    }

    /**
     * Shrinks mBottom for the superclass call the same way pageDown does, but for paging upward.
     */
    @Override
    public boolean pageUp(boolean bottom) {
        if (!controller.isTitleBarShown()) {
            return super.pageUp(bottom);
        } else {
            int skipMBottom = mBottom;
            mBottom -= controller.getTitleBarHeight();
            boolean bRet = super.pageUp(bottom);
            mBottom = skipMBottom;
            return bRet;
        }
    }

    /**
     * Runs on every computeScroll but reads the WebView's private mScroller only while both fields
     * are null. It casts to OverScroller when isSdkAbove8 holds and to Scroller otherwise. Where
     * isSdkAtLeast16 holds nothing is read, so computeScroll does only the superclass call.
     */
    protected void initScroller() {
        if (overScroller == null && scroller == null) {
            try {
                if (!BrowserUtils.isSdkAtLeast16()) {
                    // read the WebView's own scroller through reflection
                    Field mScroller = WebView.class.getDeclaredField("mScroller");
                    mScroller.setAccessible(true);
                    if (BrowserUtils.isSdkAbove8()) {
                        overScroller = (OverScroller) mScroller.get(this);
                    } else {
                        scroller = (Scroller) mScroller.get(this);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Vertical velocity of the last fling
    private int flingVelocity = 0;

    /**
     * After the superclass advances the scroll, a finished scroller schedules a recheck and a
     * running one tests the stored fling velocity; exceptions are printed and swallowed.
     */
    @Override
    public void computeScroll() {
        initScroller();

        try {
            super.computeScroll();

            if (overScroller != null) {
                if (!overScroller.computeScrollOffset() && overScroller.isFinished()) {
                    scheduleScrollRecheck();
                } else {
                    maybeFlingScroll();
                }
            } else if (scroller != null) {
                if (!scroller.computeScrollOffset() && scroller.isFinished()) {
                    scheduleScrollRecheck();
                } else {
                    maybeFlingScroll();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses flingLimitAlt for negative velocity and flingLimit otherwise. Example at density 2.0
     * with isSdkAtLeast11: -5000 is past -4800 and schedules the false branch, while +5000 stays
     * under 5600 and schedules nothing.
     */
    private void maybeFlingScroll() {
        int throttleVelocity = flingVelocity < 0 ? flingLimitAlt
                : flingLimit;
        if (flingVelocity > throttleVelocity) {
            scheduleFlingMessage(true);
        } else if (flingVelocity < -throttleVelocity) {
            scheduleFlingMessage(false);
        }
    }

    /**
     * Content height is scaled to screen pixels. For positive velocity the distance checked is the
     * scroll offset, and otherwise it is the content below the scroll offset. Example: a view 800
     * high with scaled content 10000, mScrollY 1500 and positive velocity gives 1500 < 2400, so
     * nothing is posted.
     */
    private void scheduleFlingMessage(boolean scrollToTop) {
        int contentHeight = Math.round(getContentHeight()*getScale());
        if ((flingVelocity > 0 ? mScrollY : contentHeight - mScrollY) < getHeight() * 3) {
            // ignore if there isn't at least 3 screens to be scrolled
            return;
        }
        // Each direction clears recheck messages 4 and 5 and the opposite fling message, then
        // posts its own message after 100 ms unless one is already queued, so at most one fling
        // message is pending.
        if (scrollToTop) {
            scrollHandler.removeMessages(4);
            scrollHandler.removeMessages(5);
            scrollHandler.removeMessages(3);
            if (!scrollHandler.hasMessages(2)) {
                scrollHandler.sendEmptyMessageDelayed(2,
                        100);
            }
        } else {
            scrollHandler.removeMessages(4);
            scrollHandler.removeMessages(5);
            scrollHandler.removeMessages(2);
            if (!scrollHandler.hasMessages(3)) {
                scrollHandler.sendEmptyMessageDelayed(3,
                        100);
            }
        }
    }
    // Used to detect if scroller is scrolling down or up
    private boolean scrollingDown = false;
    /**
     * Stores the direction that scheduleScrollRecheck reads, and tells the controller.
     */
    private void setScrollingDown(boolean scrollDown) {
        scrollingDown = scrollDown;
        controller.notifyScrollingDown(scrollDown);
    }

    /**
     * A pending fling message wins and cancels any recheck. Otherwise the recheck matching
     * scrollingDown (4 when true, 5 when false) is posted after 100 ms. If that message is already
     * queued, the other recheck is removed and the matching one is not posted again.
     */
    private void scheduleScrollRecheck() {
        // If there is a message for scrolling, return without rescheduling
        if (scrollHandler.hasMessages(2)
                || scrollHandler.hasMessages(3)) {
            scrollHandler.removeMessages(4);
            scrollHandler.removeMessages(5);
            return;
        }

        if (scrollingDown) {
            if (scrollHandler.hasMessages(4)) {
                scrollHandler.removeMessages(5);
            } else {
                scrollHandler.sendEmptyMessageDelayed(4,
                        100);
            }
        } else {
            if (scrollHandler.hasMessages(5)) {
                scrollHandler.removeMessages(4);
            } else {
                scrollHandler.sendEmptyMessageDelayed(5,
                        100);
            }
        }
    }

    /**
     * Clears the cached fling velocity unless a fling scroll is pending.
     */
    final void resetFlingVelocity() {
        // A queued message 2 or 3 keeps the velocity so the pending fling still sees it; otherwise
        // the velocity is zeroed only when the controller allows scrolling.
        if (scrollHandler.hasMessages(2)
                || scrollHandler.hasMessages(3)) {
            return;
        }
        if (controller.isScrollAllowed()) {
            flingVelocity = 0;
        }
    }

    /**
     * After a long fling, offers the overlay's jump button: to the top when toTop, else to the
     * bottom. OverlayIconClickListener makes the jump.
     */
    void showJumpIcon(boolean toTop) {
        // Does nothing unless the activity's overlay view exists and is a MyOverlayView.
        View overlay = browserActivity.findViewById(R.id.overlay);
        if (overlay instanceof MyOverlayView) {
            ((MyOverlayView) overlay).showOverlayIcon(toTop);
        }
    }

    /**
     * Zeroes the velocity and removes all four scroll messages, so nothing the fling helpers
     * scheduled fires afterwards.
     */
    public void stopFling() {
        flingVelocity = 0;
        // ensure that Flings are not queued when we stopFling
        scrollHandler.removeMessages(3);
        scrollHandler.removeMessages(2);
        scrollHandler.removeMessages(5);
        scrollHandler.removeMessages(4);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (BrowserUtils.isSdkAtLeast11()) {
            return super.drawChild(canvas, child, drawingTime);
        } else {
            return super.drawChild(canvas, child, drawingTime);
        }
    }

    /**
     * The listener is notified even when the superclass throws.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        try{
            super.onScrollChanged(l, t, oldl, oldt);
        }catch(Exception e) {
            e.printStackTrace();
        }
        if (scrollListener != null) {
            scrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        scrollListener = listener;
    }

    /**
     * The controller gets every event after the WebView has dispatched it, except while selecting;
     * the WebView's result is returned unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean bRet = super.dispatchTouchEvent(ev);

        if (!isSelecting()) {
            controller.handleTouchEvent(ev, false);
        }
        return bRet;
    }

    /**
     * Local-file URLs are rewritten before loading, but onUrlLoaded gets the URL as passed in.
     */
    @Override
    public void loadUrl(String url) {
        super.loadUrl(toLocalFileUrl(url));
        onUrlLoaded(url);
    }

    /**
     * When isSdkAtMost7 holds, the headers are dropped and the URL loads without the local-file
     * rewrite.
     */
    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders){
    	if(BrowserUtils.isSdkAtMost7())
    		super.loadUrl(url);
    	else
    		super.loadUrl(toLocalFileUrl(url), additionalHttpHeaders);
    	onUrlLoaded(url);
    }
    
    /**
     * Timer state is checked only for non-private tabs whose URL starts with http, which also
     * matches https.
     */
    private void onUrlLoaded(String url){
    	// resume timer after page loaded if needed
        if (!browserActivity.isPrivateBrowsing() &&
                !TextUtils.isEmpty(url) && url.startsWith("http")) {
            WebViewTimersManager.checkTimersState();
        }
    }
    
    /**
     * Non-home local files are served through the app's content provider by appending the URI's
     * still-encoded path to the provider authority. Example: a file URL whose path is
     * /sdcard/a%20b.html keeps %20 in the result. Any other URL, the home URL included, passes
     * through unchanged.
     */
    private String toLocalFileUrl(String url){
        if (UrlUtils.isLocalFile(url) && !HomeManager.isHomeUrl(url)) {
            return "content://com.sollato.tablet.localfileprovider" + Uri.parse(url).getEncodedPath();
        }
        return url;
    }

    private static Method setJsFlagsMethod;
    /**
     * Passes a flags string to the WebView's setJsFlags; errors are printed, and the call is
     * skipped when the member is absent.
     */
    public void setJsFlags2(String flags) {
        if (setJsFlagsMethod == null) {
            try {
                setJsFlagsMethod = WebView.class.getDeclaredMethod("setJsFlags", String.class);
                setJsFlagsMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
            }
        }

        if (setJsFlagsMethod != null) {
            try {
                setJsFlagsMethod.invoke(this, flags);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Only looks up copySelection; finishFindSelection checks the handle before invoking it.
     */
    private void initCopySelection() {
        if (copySelectionMethod == null) {
            try {
                copySelectionMethod = WebView.class.getDeclaredMethod("copySelection");
                copySelectionMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
            }
        }
    }

    // private so we should use reflect way to do it
    private static Method webChromeClientMethod;
    /**
     * Returns the WebView's chrome client, or null when the member is absent or the call fails.
     */
    public WebChromeClient getWebChromeClient2() {
        if (webChromeClientMethod == null) {
            try {
                webChromeClientMethod = WebView.class.getDeclaredMethod("getWebChromeClient");
                webChromeClientMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
            }
        }

        WebChromeClient result = null;
        if (webChromeClientMethod != null) {
            try {
                result = (WebChromeClient)webChromeClientMethod.invoke(this);
                return result;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static Method contentWidthMethod;
    /**
     * Content width from the WebView's getContentWidth, or 0 on any failure.
     */
    public int getContentWidth2() {
        if (contentWidthMethod == null) {
            try {
                contentWidthMethod = WebView.class.getDeclaredMethod("getContentWidth");
                contentWidthMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
            }
        }

        Integer nRet = null;
        if (contentWidthMethod != null) {
            try {
                nRet = (Integer)contentWidthMethod.invoke(this);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return (nRet != null) ? nRet : 0;
    }

    private static Method selectTextMethod;
    /**
     * Starts the WebView's own text selection. Returns false when the method is absent, fails or
     * returns false, which makes startSelection show its error toast.
     */
    protected boolean trySelectText() {
        if (selectTextMethod == null) {
            try {
                selectTextMethod = WebView.class.getDeclaredMethod("selectText");
                selectTextMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
            }
        }

        Boolean nRet = null;
        if (selectTextMethod != null) {
            try {
                nRet = (Boolean)selectTextMethod.invoke(this);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return (nRet != null) ? nRet : false;
    }

    private static Method selectAllMethod;

    /**
     * Selects all page text through the WebView; does nothing when the member is absent.
     */
    public void selectAllText() {
        if (selectAllMethod == null) {
            try {
                selectAllMethod = WebView.class.getDeclaredMethod("selectAll");
                selectAllMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
            }
        }

        if (selectAllMethod != null) {
            try {
                selectAllMethod.invoke(this);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    private static Method setPageCacheCapacityMethod;

    /**
     * Applies to the WebSettings object passed in, not to this view's settings; the size goes
     * straight to setPageCacheCapacity.
     */
    public void setPageCacheCapacity2(WebSettings webSettings, int size) {
        if (setPageCacheCapacityMethod == null) {
            try {
                setPageCacheCapacityMethod = WebSettings.class.getDeclaredMethod("setPageCacheCapacity",
                                             int.class);
                setPageCacheCapacityMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
            }
        }
        if (setPageCacheCapacityMethod != null) {
            try {
                setPageCacheCapacityMethod.invoke(webSettings, size);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

        }
    }

    private static Method setWorkersEnabledMethod;

    /**
     * Toggles workers on the WebSettings object passed in; does nothing when the member is absent.
     */
    public void setWorkersEnabled2(WebSettings webSettings, boolean isEnable) {
        if (setWorkersEnabledMethod == null) {
            try {
                setWorkersEnabledMethod = WebSettings.class.getDeclaredMethod("setWorkersEnabled",
                                          boolean.class);
                setWorkersEnabledMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
            }
        }
        if (setWorkersEnabledMethod != null) {
            try {
                setWorkersEnabledMethod.invoke(webSettings, isEnable);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

        }
    }

    private static Method setForceUserScalableMethod;
    /**
     * Attempted only when isSdkAtLeast14 holds; a lookup error of any kind is printed and leaves
     * the handle null, so the lookup is tried again on the next call.
     */
    public void setForceUserScalable2(WebSettings webSettings, boolean isEnable) {
    	if(BrowserUtils.isSdkAtLeast14()){
	        if (setForceUserScalableMethod == null) {
	            try {
	                setForceUserScalableMethod = WebSettings.class.getDeclaredMethod("setForceUserScalable", boolean.class);
	                setForceUserScalableMethod.setAccessible(true);
	            }  catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
	        if (setForceUserScalableMethod != null) {
	            try {
	                setForceUserScalableMethod.invoke(webSettings, isEnable);
	            } catch (IllegalArgumentException e) {
	                e.printStackTrace();
	            } catch (IllegalAccessException e) {
	                e.printStackTrace();
	            } catch (InvocationTargetException e) {
	                e.printStackTrace();
	            }
	
	        }
    	}
    }

    /**
     * A SurfaceView child whose class name matches the plugin surface checked here is set not to
     * sit on top of the window, so views drawn over the page stay visible. Every child is then
     * added normally.
     */
    @Override
    public void addView(View child) {
        String viewClsName = child.getClass().getName();
        // make flash trans OK
        if (viewClsName.equals("com.adobe.flashplayer.FlashPaintSurface")) {
            if (child instanceof SurfaceView) {
                ((SurfaceView)child).setZOrderOnTop(false);
            }
        }
        super.addView(child);
    }

    private static Method saveViewStateMethod;

    /**
     * Writes the WebView's view state, gzip-compressed, to a new private file named by a random
     * UUID, and records the file name and its size on disk under viewstate_path and
     * viewstate_size. Returns false when saveViewState is absent, retrying the lookup next time,
     * or when saving fails. On failure the partial file is deleted, or marked for deletion on exit
     * if deleting fails.
     */
    public boolean persistViewState(ContentValues outState, Activity ctx) {
        if (saveViewStateMethod == null) {
            try {
                saveViewStateMethod = WebView.class.getMethod("saveViewState",
                                          OutputStream.class);
                saveViewStateMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            if (saveViewStateMethod == null) {
                return false;
            }
        }

        boolean rc = false;
        OutputStream ostream = null;
        String filename = UUID.randomUUID().toString();
        try {
            ostream = ctx.openFileOutput(filename, Context.MODE_PRIVATE);
            GZIPOutputStream gstream = new GZIPOutputStream(ostream);
            saveViewStateMethod.invoke(this, gstream);
            gstream.flush();
            // Closing the gzip stream finishes the compressed data and also closes the underlying
            // file stream.
            gstream.close();
        } catch (Exception e) {
            Logger.warn(LOGTAG, "Failed to save view state", e);

            if (ostream != null) {
                try {
                    ostream.close();
                } catch (IOException ignored) {
                }
            }
            File vsFile = ctx.getFileStreamPath(filename);
            if (vsFile.exists() && !vsFile.delete()) {
                vsFile.deleteOnExit();
            }
            return rc;
        }
        // The size is that of the compressed file, since the stream was closed above.
        long vsSize = ctx.getFileStreamPath(filename).length();
        outState.put("viewstate_path", filename);
        outState.put("viewstate_size", vsSize);
        return true;
    }
    
    private static Method pageBackgroundColorMethod;
    /**
     * Returns 0 whenever the colour can't be read, including when the call throws
     * IllegalStateException.
     */
    public int getPageBackgroundColor() {
        if (pageBackgroundColorMethod == null) {
            try {
                pageBackgroundColorMethod = WebView.class.getMethod("getPageBackgroundColor");
                pageBackgroundColorMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }

        Integer nRet = null;
        if (pageBackgroundColorMethod != null) {
            try {
                nRet = (Integer)pageBackgroundColorMethod.invoke(this);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                if (e.getTargetException() instanceof IllegalStateException) {
                    return 0;
                }
            }
        }

        return (nRet != null) ? nRet : 0;
    }
    
    private static Method clearViewStateMethod;
    /**
     * getMethod finds only public members, so accessibility is not changed here; errors are
     * printed.
     */
    public void resetViewState() {
        if (clearViewStateMethod == null) {
            try {
                clearViewStateMethod = WebView.class.getMethod("clearViewState");
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        if (clearViewStateMethod != null) {
            try {
                clearViewStateMethod.invoke(this);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    private static Method loadViewStateMethod;
    /**
     * Counterpart of persistViewState. The stream must hold gzip data, because building the
     * GZIPInputStream reads its header and throws IOException before any lookup. The caller keeps
     * ownership of the stream, which is not closed here.
     */
    public void restoreViewState(InputStream stream) throws IOException {
        GZIPInputStream gstream = new GZIPInputStream(stream);
        if (loadViewStateMethod == null) {
            try {
                loadViewStateMethod = WebView.class.getMethod("loadViewState",
                        InputStream.class);
                loadViewStateMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        if (loadViewStateMethod != null) {
            try {
                loadViewStateMethod.invoke(this, gstream);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }
}
