/*
 * Runs the single browsing tab of a floating overlay window. It builds a WebView and a home screen
 * inside the window's title_bar_body frame, wires the title bar's touch, URL and icon callbacks to
 * this object, and swaps the body between the page, the home view and panels for bookmarks,
 * history, speed dial, settings and guides. The int field mode records which of these is showing
 * and decides what back, menu and title-bar taps do. Title-bar gestures are timed with delayed
 * messages on one shared Handler, so a tap, double tap or icon click depends on whether those
 * messages are still pending. An action on a window that is covered or not on top is stored as
 * pendingMessage, the window is brought to front, and sendPendingMessage replays it later.
 */
package com.sollato.tablet.floating;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sollato.tablet.R;
import com.sollato.tablet.browser.Browser;
import com.sollato.tablet.browser.BrowserDb;
import com.sollato.tablet.browser.BrowserSettings;
import com.sollato.tablet.browser.WebViewTimersManager;
import com.sollato.tablet.enclipper.ClipUtils;
import com.sollato.tablet.floating.StandOutWindow.StandOutLayoutParams;
import com.sollato.tablet.search.SearchEngine;
import com.sollato.tablet.search.SearchEngineInfo;
import com.sollato.tablet.search.SearchEngineManager;
import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.util.Logger;
import com.sollato.tablet.util.UrlUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * One tab per floating window. attach must run before any method that touches titleBar, the body
 * views or the web view, because those fields stay null until then.
 */
public class WinTab {
    /**
     * Null before attach and after destroyWebView; most methods check it and do nothing while it
     * is null.
     */
    WebView webView;
    FloatingTitleBar titleBar;
    /**
     * Kept as a field because the reload icon calls its onPageFinished directly.
     */
    TabWebViewClient webViewClient;
    /**
     * Set from onReceivedTitle and cleared by loadUrl, so getTitle falls back to the WebView title
     * or URL until a new title arrives.
     */
    String pageTitle;
    /**
     * Set true by loadUrl; read by the reload icon and by the navigation menu's load-finished
     * flag.
     */
    boolean urlLoaded = false;
    // 0 web view, 1 editing url, 2 bookmarks, 3 history, 4 speed dial,
    // 5 settings, 6 board, 7 auto hide guide
    int mode = 0;
    /**
     * Carries the delayed title-bar timing messages (3101 to 3105), the deferred actions and the
     * first-launch guide message; WinTabHandler receives this tab.
     */
    private Handler handler = new WinTabHandler(this);

    /**
     * Starts false, so the first resumeWebView does nothing and the first pauseWebView calls
     * onPause; it keeps onPause and onResume from being sent twice in a row.
     */
    private boolean webViewPaused;
    StandOutWindow standOutWindow;
    FloatingHost floatingWindow;
    /**
     * Holds at most one deferred action; a second deferred action replaces an earlier one that was
     * not yet sent.
     */
    private Message pendingMessage;

    /**
     * Built once and reused; it takes the body's place whenever the current URL counts as home.
     */
    private ScrollView mHomeScrollView;

    DropMenu navigationMenu;
    ListWindow favoriteView;
    private SettingsWindow shortcutView;
    GuideWindow guideView;
    
    /**
     * These paddings are static, so all tabs share them; initDimensions fills them from drawable
     * paddings, and a value of 0 means not yet read.
     */
    static int titleBarPaddingTop;
    static int titleBarPaddingBottom;
    static int titleBarPaddingLeft;
    static int titleBarPaddingRight;
    static int iconPaddingLeft;
    static int iconPaddingRight;
    static int titleBarMinWidth;
    
    /**
     * Only stores the two references; no views, listeners or web view exist until attach runs.
     */
    public WinTab(StandOutWindow standOutWindow, FloatingHost floatingWindow) {
        this.standOutWindow = standOutWindow;
        this.floatingWindow = floatingWindow;
    }

    /**
     * Builds the tab in a fixed order: shared dimensions, the title bar with its five callbacks,
     * the three panel windows, the home view, then the web view with its clients. applyPreferences
     * comes after the web view is created because it casts webView to FloatingWebView and, when
     * auto-hide is off, calls titleBar.forceShow.
     */
    public void attach(View fullWindow) {
        initDimensions();
        titleBar = new FloatingTitleBar(fullWindow, 
                                 new WebViewTouchListener(this),
                                 new ContentTouchListener(this),
                                 new UrlEditorActionListener(this),
                                 new UrlFocusChangeListener(this),
                                 new TitleBarCallback(this));
        navigationMenu = new DropMenu(floatingWindow);
        favoriteView = new ListWindow(floatingWindow);
        shortcutView = new SettingsWindow(floatingWindow);
        
        mHomeScrollView = createHomeView();
        webView = createWebView();
        webViewClient = new TabWebViewClient(this);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new WinWebChromeClient());
        webView.setDownloadListener(new DownloadStartListener(this));

        applyPreferences(PreferenceManager.getDefaultSharedPreferences(standOutWindow));

        // The first-launch flag is cleared before the message is posted, so the guide is queued on
        // one launch only; message 3109 arrives 50 ms later on the handler.
        if (BrowserSettings.getInstance().isFloatingFirstLaunchGuide()) {
            BrowserSettings.getInstance().setFloatingFirstLaunchGuide(standOutWindow, false);
            // show the guide
            handler.sendEmptyMessageDelayed(3109, 50);
        }
    }

    /**
     * Reads each group once per process: the check on titleBarPaddingLeft guards all four window
     * paddings and iconPaddingLeft guards both icon paddings. With a density of 1.5,
     * titleBarMinWidth becomes 20 * 1.5 = 30 pixels. A group whose real padding is 0 is simply
     * read again on the next call.
     */
    private void initDimensions() {
        if (0 == titleBarMinWidth)
            titleBarMinWidth = (int) (20 * StandOutWindow.density);
        
        if (0 == titleBarPaddingLeft) {
            Resources resources = standOutWindow.getResources();
            Drawable d = resources.getDrawable(R.drawable.win_bg_ny);
            Rect rect = new Rect();
            d.getPadding(rect);
            // Top padding comes from win_bg_ny, while left, right and bottom come from win_bg
            // below.
            titleBarPaddingTop = rect.top;

            d = resources.getDrawable(R.drawable.win_bg);
            rect = new Rect();
            d.getPadding(rect);
            titleBarPaddingLeft = rect.left;
            titleBarPaddingRight = rect.right;
            titleBarPaddingBottom = rect.bottom;
        }
        
        if (0 == iconPaddingLeft) {
            Drawable d = standOutWindow.getResources().getDrawable(R.drawable.win_bg_ay);
            Rect rect = new Rect();
            d.getPadding(rect);
            iconPaddingLeft = rect.left;
            iconPaddingRight = rect.right;
        }
    }

    /**
     * The prefs argument is not read; the auto-hide choice comes from BrowserSettings. With
     * auto-hide on, a swipe listener is installed on the web view; with it off, the listener is
     * removed and the title bar is forced visible, which needs titleBar to exist already.
     */
    public void applyPreferences(SharedPreferences prefs) {
        if (BrowserSettings.getInstance().isFloatingAutoHideTitlebar()) { 
            // setup webview touch listener
            if (webView != null) ((FloatingWebView)webView).setCustomizedTouchListener(new TitleSwipeTouchListener(this));
        } else {
            if (webView != null) ((FloatingWebView)webView).setCustomizedTouchListener(null);
            titleBar.forceShow();
        }
    }

    /**
     * Pauses first so onPause reaches the web view before it is detached, then removes it from its
     * parent, drops the client, chrome client, download listener and custom touch listener, and
     * destroys it. Afterwards webView is null, so later calls that check it become no-ops.
     */
    public void destroyWebView() {
        if (webView != null) {
            pauseWebView();
            FrameLayout browser = (FrameLayout) webView.getParent();
            if (browser != null) {
                browser.removeView(webView);
            }

            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.setDownloadListener(null);
            ((FloatingWebView)webView).setCustomizedTouchListener(null);
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Shows JavaScript alert and confirm prompts as overlay dialogs and forwards progress and
     * titles to the title bar and the history store.
     */
    class WinWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Stays false if building or showing the dialog throws; returning false leaves the
            // alert to the WebView's default handling instead of this dialog.
            boolean ret = false;
            try {
                AlertDialog dialog = new AlertDialog.Builder(standOutWindow)
                        .setTitle(R.string.js_dialog_title2)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                result.cancel();
                            }
                        }).create();
                // The dialog window is given StandOutWindow.OVERLAY_TYPE so it appears as an
                // overlay alongside the floating window.
                dialog.getWindow().setType(StandOutWindow.OVERLAY_TYPE);
                dialog.show();
                ret = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // Every way out of the dialog settles the JsResult: OK confirms, while Cancel and
            // dismissing by back both cancel.
            boolean ret = false;
            try {
                AlertDialog dialog = new AlertDialog.Builder(standOutWindow)
                        .setTitle(R.string.js_dialog_title)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                result.cancel();
                            }
                        }).create();
                dialog.getWindow().setType(StandOutWindow.OVERLAY_TYPE);
                dialog.show();
                ret = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }
        
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Progress goes straight to the title bar, which loadUrl has already set to 10.
            titleBar.setProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            pageTitle = title;
            // The title bar only shows the page title while the page itself is visible; other
            // modes keep their own title until they return to mode 0 and call getTitle.
            if (0 == mode) {
                titleBar.setTitle(getTitle());
            }
            // store the title in the history entry of the original url
            String url = view.getOriginalUrl();
            // Empty URLs and URLs of 50000 characters or more are not written to history.
            if (!TextUtils.isEmpty(url) && url.length() < 50000) {
                Cursor c = null;
                try {
                    ContentResolver resolver = standOutWindow.getContentResolver();
                    c = BrowserDb.queryHistoryCursor(resolver, url, false);

                    ContentValues values = new ContentValues();
                    // With an existing history row, the title is updated by _id taken from column
                    // 0, unless column 3 holds 1, in which case the row is left alone.
                    if (c != null && c.moveToFirst()) {
                        if (c.getInt(3) != 1) {
                            values.put("title", title);
                            String whereClause = "_id = ?";
                            String[] selectionArgs = new String[] { Integer.valueOf(c.getInt(0)).toString() };
                            resolver.update(BrowserDb.bookmarksUri, values, whereClause, selectionArgs);
                        }
                    } else {
                        // No matching row yet, so a new history entry is added with this URL and
                        // title; values is still empty at this point.
                        BrowserDb.addHistoryEntryWithTitle(null, resolver, values, true, url, title);
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
                // Runs after the try block whether or not it threw, since the catch does not
                // rethrow, so the cursor is always closed.
                if (c != null) {
                    c.close();
                    c = null;
                }
            }
        }

    }
    
    /**
     * Turns raw title-bar touches into timed messages. A down posts 3101, or 3102 when the window
     * is not on top and is covered, each 200 ms later; up, cancel, or a move while the window is
     * being dragged remove both. Touches are ignored while the bar animates or is hidden.
     */
    void handleTitleBarTouch(MotionEvent event) {
        if (titleBar.isAnimating()) {
            Logger.debug("wintab", "on handle titlebar touch event, title bar is in animation, skip");
        } else if (!titleBar.isVisible()) {
            Logger.debug("wintab", "on handle titlebar touch event, title is hidden, skip");
        } else {
            // 3101: check for tap, 3102: check for jumping
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A second down while either message is still pending is ignored, so a check is
                // never posted twice.
                if (!handler.hasMessages(3101) &&
                    !handler.hasMessages(3102)) {
                    boolean shouldJump = (!floatingWindow.isOnTop() &&
                            floatingWindow.isCovered());
                    if (shouldJump) {
                        handler.sendEmptyMessageDelayed(3102, 200);
                    } else {                        
                        handler.sendEmptyMessageDelayed(3101, 200);
                    }
                } else {
                    Logger.warn("wintab", "wired, has message MSG_TITLEBAR_CHECK_FOR_TAP/JUMPING, skip");
                }
                break;
            case MotionEvent.ACTION_UP:
                // The tap check runs before the messages are removed, because handleTitleBarTap
                // tests whether 3101 is still pending.
                handleTitleBarTap();
                handler.removeMessages(3101);
                handler.removeMessages(3102);
                break;
            case MotionEvent.ACTION_MOVE:
                // Kill any title bar events if there is motion involved
                if (floatingWindow.touchState.moving) {
                    handler.removeMessages(3101);
                    handler.removeMessages(3102);           
                }               
                break;
            case MotionEvent.ACTION_CANCEL:
                handler.removeMessages(3101);
                handler.removeMessages(3102);           
                break;
            }
        }
    }
    
    /**
     * A tap is an up that arrives while 3101 is still pending, that is within 200 ms of the down.
     * The first tap posts 3103 for 250 ms; a second tap inside that window removes 3103 and counts
     * as a double click. Example: taps ending at 100 ms and 300 ms give a double click, while a
     * second tap at 400 ms just posts 3103 again.
     */
    private void handleTitleBarTap() {
        // a second tap while 3103 is pending counts as a double tap
        if (handler.hasMessages(3101)) {
            if (handler.hasMessages(3103)) {
                handler.removeMessages(3103);
                onTitleBarDoubleClicked();
            } else {
                handler.sendEmptyMessageDelayed(3103, 250);
            }
        } else {
            Logger.debug("wintab", "no msg MSG_TITLEBAR_CHECK_FOR_TAP");
        }
    }

    /**
     * Same timing as the title bar, for icons: a down posts 3104 for 200 ms and shows the view as
     * pressed, and up, cancel or a drag clear both the message and the pressed state.
     */
    void handleTitleBarIconTouch(View view, MotionEvent event) {
        if (titleBar.isAnimating()) {
            Logger.debug("wintab", "on handle titlebar icon touch event, title bar is in animation, skip");
        } else if (!titleBar.isVisible()) {
            Logger.debug("wintab", "on handle titlebar icon touch event, title is hidden, skip");
        } else {
            // 3104: icon check for tap
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!handler.hasMessages(3104)) {
                    handler.sendEmptyMessageDelayed(3104, 200);
                    view.setPressed(true);
                } else {
                    Logger.warn("wintab", "wired, has message MSG_TITLEBAR_ICON_CHECK_FOR_TAP, skip");
                }
                break;
            case MotionEvent.ACTION_UP:
                // Scheduled before 3104 is removed, because scheduleIconClick only acts while 3104
                // is still pending.
                scheduleIconClick(view.getId());
                handler.removeMessages(3104);
                view.setPressed(false);
                break;
            case MotionEvent.ACTION_MOVE:
                // Kill any title bar events if there is motion involved
                if (floatingWindow.touchState.moving) { 
                    handler.removeMessages(3104);
                    view.setPressed(false);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                handler.removeMessages(3104);
                view.setPressed(false);
                break;
            }
        }
    }

    /**
     * Posts 3105 150 ms later with the icon's view id as arg1, but only if the press was short
     * enough that 3104 is still queued and no click is already waiting.
     */
    void scheduleIconClick(int id) {
        // 3105: icon perform click
        if (handler.hasMessages(3104)) {
            if (!handler.hasMessages(3105)) {
                Message m = handler.obtainMessage(3105, id, 0);
                handler.sendMessageDelayed(m, 150);
            } else {
                Logger.warn("wintab", "MSG_TITLEBAR_ICON_PERFORM_CLICK NOT in the loop");
            }
        } else {
            Logger.warn("wintab", "MSG_TITLEBAR_ICON_CHECK_FOR_TAP NOT in the loop");
        }
    }

    /**
     * Runs the action of a title bar icon. FloatingTitleBar names its icons title_*; the left icon acts
     * as the back button and the toggle as the maximize button.
     */
    void handleTitleBarAction(int action) {
        // Dispatches by view id. Back and edit act at once when the window is on top or uncovered;
        // otherwise the action is stored as pendingMessage (3106 or 3107) and the window is
        // brought to front, relying on sendPendingMessage to replay it.
        switch (action) {
        case R.id.title_icon:
        case R.id.backbtn:
            boolean shouldJump = (!floatingWindow.isOnTop() &&
                    floatingWindow.isCovered());
            if (shouldJump) {
                pendingMessage = handler.obtainMessage(3106);
                standOutWindow.bringToFront(floatingWindow.id);
            } else {
                onBackAction();
            }
            break;
        case R.id.edit:
            shouldJump = (!floatingWindow.isOnTop() &&
                    floatingWindow.isCovered());
            if (shouldJump) {
                pendingMessage = handler.obtainMessage(3107);
                standOutWindow.bringToFront(floatingWindow.id);
            } else {
                onTitleBarClicked();
            }
            break;
        case R.id.bgbtn:
            runBackgroundTask();
            break;
        case R.id.title_toggle:
        case R.id.maxbtn:
            // The condition is the reverse of back/edit: maximize runs at once only when the window
            // is on top, and otherwise it is deferred as 3108.
            shouldJump = (floatingWindow.isOnTop());
            if (shouldJump) {
                toggleMaximize();
            } else {
                pendingMessage = handler.obtainMessage(3108);
                standOutWindow.bringToFront(floatingWindow.id);
            }
            break;
        case R.id.minbtn:
            minimizeWindow();
            break;
        case R.id.title_menu:
            handleMenuKey();
            break;
        case R.id.title_reload:
            if (webView != null) {
                // stops a page that is loading, reloads one that has finished
                webView.stopLoading();
                if (urlLoaded) {
                    webViewClient.onPageFinished(webView, webView.getUrl());
                } else {
                    webView.reload();
                }
            }
            break;
        case R.id.title_bookmark:
            // Opening bookmarks sets mode 2 and lets switchToMode swap the body for the bookmark
            // list.
            mode = 2;
            titleBar.setMode(mode);
            switchToMode(mode);
            break;
        default:
            break;
        }
    }

    /**
     * Any full-screen activity is told to close before the window's close task starts.
     */
    private void runBackgroundTask() {
        dismissFullScreen();
        // The close task runs on a new thread, not the main thread.
        new Thread(standOutWindow.getCloseRunnable(floatingWindow.id)).start();
    }

    /**
     * Asks the service for the hide intent of this window's class and id and starts it, instead of
     * hiding the view directly.
     */
    final void minimizeWindow() {
        dismissFullScreen();
        if (standOutWindow == null || floatingWindow == null) {
            return;
        }
        Intent intent = StandOutWindow.getHideIntent(standOutWindow, floatingWindow.cls, floatingWindow.id);
        standOutWindow.startService(intent);
    }

    /**
     * Only the page view (mode 0) and the board (mode 6) enter URL editing; a click in any other
     * mode is ignored. On the home page the field starts empty rather than showing the local index
     * URL.
     */
    final void onTitleBarClicked() {
        Logger.debug("wintab", "on title bar clicked");
        if (0 == mode || 6 == mode) {
            String url = "";
            if (webView != null) {
                url = webView.getUrl();
                if (isHomeUrl(webView)) url = ""; 
            }
            titleBar.setUrl(url);
            mode = 1;
            titleBar.setMode(mode);
        }
    }

    /**
     * Same rule as the maximize icon: on top toggles now, otherwise 3108 waits in pendingMessage
     * until the window comes to front.
     */
    private void onTitleBarDoubleClicked() {
        Logger.debug("wintab", "on title bar double clicked");
        boolean shouldJump = (floatingWindow.isOnTop());
        if (shouldJump) {
            toggleMaximize();
        } else {
            pendingMessage = handler.obtainMessage(3108);
            standOutWindow.bringToFront(floatingWindow.id);
        }
    }

    /**
     * Switches between window size and full display size. Example: a 600x400 window at (50, 80) on
     * a 1280x800 display saves 600, 400, 50 and 80, grows to 1280x800 and starts the full-screen
     * activity; restoring puts it back at 600x400 at (50, 80).
     */
    final void toggleMaximize() {
        Logger.debug("wintab", "on max or restore clicked");
        StandOutLayoutParams params = floatingWindow.getLayoutParams();
        if (params.maximized) {
            // Must come before `params.maximized` is cleared, because dismissFullScreen only
            // broadcasts while `maximized` is true.
            dismissFullScreen();
            // restore
            params.maximized = false;
            setMaximizedBackground(false);

            DisplayMetrics dm = floatingWindow.getContext().getResources().getDisplayMetrics();
            // A saved size of 0 would shrink the window to nothing, so the display size is used
            // instead.
            if (0 == params.savedWidth) {
                Logger.warn("wintab", "wired, last window width is 0");
                params.savedWidth = dm.widthPixels;
            }
            if (0 == params.savedHeight) {
                Logger.warn("wintab", "wired, last window height is 0");
                params.savedHeight = dm.heightPixels;
            }
            // The restore edit sets both the saved size and the saved position in one commit.
            floatingWindow.edit(params.maximized)
                          .setSize(params.savedWidth, params.savedHeight)
                          .setPosition(params.savedX, params.savedY)
                          .commit();
        } else {
            // maximize
            params.maximized = true;
            setMaximizedBackground(true);
            
            // Saves the current size and position into the saved fields, which the restore branch reads
            // back.
            params.savedWidth = params.width;
            params.savedHeight = params.height;
            params.savedX = params.x;
            params.savedY = params.y;

            DisplayMetrics dm = floatingWindow.getContext().getResources().getDisplayMetrics();
            int widthPixels = dm.widthPixels;
            int heightPixels = dm.heightPixels;
            floatingWindow.edit(params.maximized)
                          .setSize(widthPixels, heightPixels)
                          .commit();
            
            // Maximizing also opens FullScreenActivity; dismissFullScreen closes it again on
            // restore, minimize and background.
            startFullScreenActivity();
        }
    }

    /**
     * Expands or collapses the title bar and swaps the body background between win_bg_ay and
     * win_bg, the same drawables initDimensions reads paddings from.
     */
    private void setMaximizedBackground(boolean maximized) {
        FrameLayout fl = (FrameLayout) floatingWindow.findViewById(R.id.title_bar_body);
        if (maximized) {
            titleBar.setExpanded(true);
            fl.setBackgroundResource(R.drawable.win_bg_ay);                 
        } else {
            titleBar.setExpanded(false);
            fl.setBackgroundResource(R.drawable.win_bg);
        }
    }

    /**
     * Leaves URL editing in every case; an empty URL only returns to mode 0 without loading. When
     * the board guide is showing, the web view is put back in the body before loading.
     */
    void finishInput(String url) {
        Logger.debug("wintab", "finishInput, url=" + url);

        titleBar.resetSuggestions();

        mode = 0;
        titleBar.setMode(mode);
        
        if (!TextUtils.isEmpty(url)) {
            if (guideView != null && guideView.isGuideShowing()) {
                replaceFavoriteWithWebView();
            }
            loadUrl(url);
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the activity be started from a Context that is not an Activity.
     */
    public void startFullScreenActivity() {
        Intent intent = new Intent(standOutWindow, FullScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        standOutWindow.startActivity(intent);
    }

    /**
     * Tells the full-screen activity to close by broadcasting an action string, so the activity is
     * not referenced directly.
     */
    final void dismissFullScreen() {
        StandOutLayoutParams params = floatingWindow.getLayoutParams();
        // Broadcasts only while `maximized` is set, so calling this in other states does nothing.
        if (params.maximized) {
            Intent intent = new Intent("com.sollato.tablet.floating.action.DISMISS_FULLSCREEN_ACTIVITY");
            standOutWindow.sendBroadcast(intent);
        }
    }

    /**
     * Toggles only from the maximized state, so calling it on a normal window changes nothing.
     */
    public void restoreIfMaximized() {
        StandOutLayoutParams params = floatingWindow.getLayoutParams();
        if (params.maximized) {
            toggleMaximize();
        }
    }

    /**
     * Back icon behaviour, which differs from the back key: in modes 0 and 6 it opens the
     * navigation menu rather than going back in history. Lists at their root close and return to
     * the page, deeper lists go to the root, and mode 7 has no case, so the icon does nothing
     * there.
     */
    final void onBackAction() {
        switch (mode) {
        case 0:
        case 6:
            showNavigationMenu();
            break;            
        case 2:
        case 3:
        case 4:
            if (favoriteView.isAtRoot()) {
                mode = 0;
                titleBar.setMode(mode);
                titleBar.setTitle(getTitle());
                replaceFavoriteWithWebView();
            } else {
                favoriteView.resetToRoot();
            }
            break;
        case 5:
            mode = 0;
            titleBar.setMode(mode);
            titleBar.setTitle(getTitle());
            replaceFavoriteWithWebView();
            break;
        // Leaving URL editing resets mode to 0 first, so showNavigationMenu then takes its mode 0
        // branch.
        case 1:
            mode = 0;
            titleBar.setMode(mode);
            titleBar.setTitle(getTitle());
            showNavigationMenu();
            break;
        }
    }

    /**
     * Shows the menu only in modes 0, 1 and 6. Back and forward are disabled when there is no web
     * view; mode 1 also ends URL editing before showing it.
     */
    private void showNavigationMenu() {
        switch (mode) {
        case 0:
        case 6:
            navigationMenu.show(new NavigationClickListener(this));
            // Back/forward icons reflect history, and the third item shows reload once loading has
            // finished.
            navigationMenu.setBackEnabled(webView == null ? false : webView.canGoBack());
            navigationMenu.setForwardEnabled(webView == null ? false : webView.canGoForward());
            navigationMenu.setLoadFinished(!urlLoaded);
            break;
        case 1:
            mode = 0;
            titleBar.setMode(mode);
            titleBar.setTitle(getTitle());
            navigationMenu.show(new NavigationClickListener(this));
            navigationMenu.setBackEnabled(webView == null ? false : webView.canGoBack());
            navigationMenu.setForwardEnabled(webView == null ? false : webView.canGoForward());
            navigationMenu.setLoadFinished(!urlLoaded);
            break;
        }
    }

    /**
     * Creates the guide window on first use and otherwise hides any guide still showing, then
     * switches to the board (mode 6).
     */
    final void showFavorites() {
        if (guideView == null) {
            guideView = new GuideWindow(floatingWindow);
        } else {
            guideView.hideGuide();
        }
        mode = 6;
        titleBar.setMode(mode);
        switchToMode(mode);
    }

    /**
     * Same as showFavorites but for the auto-hide guide (mode 7); either method must run before
     * switchToMode(6) or (7), because those cases use guideView.
     */
    final void showGuideAutoHide() {
        Logger.debug("wintab", "show guide auto hide title bar");
        if (guideView == null) {
            guideView = new GuideWindow(floatingWindow);
        } else {
            guideView.hideGuide();
        }
        mode = 7;
        titleBar.setMode(mode);
        switchToMode(mode);
    }

    /**
     * Swaps the body content for a panel without changing mode; callers set mode and the title bar
     * first. Nothing happens without a web view, and the body must hold exactly one child, the web
     * view or the home view, or the switch is skipped even when the body is empty.
     */
    void switchToMode(int winmode) {
        Logger.debug("wintab", "replace webview with favorite, winmode=" + winmode);
        if (webView != null) {
            FrameLayout fl = (FrameLayout) floatingWindow.findViewById(R.id.title_bar_body);
            int child = fl.getChildCount();
            if (1 != child) {
                Logger.warn("wintab", "body has more than 1 child, skip");
                return;
            }

            detachViews();
                    
            // hide guide if necessary
            if (guideView != null) guideView.hideGuide();
            
            // pause the webview
            setWebViewActive(false);

            // The web view is already detached and paused here, so each panel takes the body
            // alone; winmode values with no case leave the body empty.
            switch (winmode) {
            case 2:
                favoriteView.show(2, new BookmarkItemClickListener(this));
                break;
            case 3:
                favoriteView.show(3, new HistoryItemClickListener(this));
                break;
            case 4:
                favoriteView.show(4, new SpeedDialItemClickListener(this));
                break;
            case 5:
                shortcutView.show();
                break;
            case 6:
                guideView.showGuide(new ShowGuideClickListener(this),
                                    new WindowModeTouchListener(this));
                break;
            case 7:
                guideView.showAutoHideGuide(new HideGuideClickListener(this),
                                            new GuideTouchListener(this));
                break;
            default:
                break;
            }
        }
    }

    /**
     * Undo of switchToMode: dismisses every panel and guide, then refreshContentView puts the web
     * view or home view back and the web view is resumed. It needs a web view and a body with
     * exactly one child, else it logs and returns.
     */
    final void replaceFavoriteWithWebView() {
        Logger.debug("wintab", "replace favorite with webview");
        if (webView != null) {
            FrameLayout fl = (FrameLayout) floatingWindow.findViewById(R.id.title_bar_body);
            int child = fl.getChildCount();
            if (1 != child) {
                Logger.warn("wintab", "body has more than 1 child, skip");
                return;
            }
            
            // detach the favorite view
            favoriteView.dismiss();

            // hide guide if necessary
            if (guideView != null) guideView.hideGuide();

            // detach the settings view
            shortcutView.hide();
            
            // refresh the real webview
            refreshContentView();
            
            // active webview
            setWebViewActive(true);
        }
    }

    /**
     * On SDK 16 and above it tries to load the FloatingWebView16 subclass by reflection; any
     * failure, such as a missing class or constructor, falls back to the base FloatingWebView.
     */
    private WebView createWebView() {
        FloatingWebView wv = null;
        if (BrowserUtils.isSdkAtLeast16()) {
            try {
                Class<?> clazz = standOutWindow.getClassLoader().loadClass("com.sollato.tablet.floating.FloatingWebView16");
                Constructor<?> webconstructor = clazz.getConstructor(Context.class);
                webconstructor.setAccessible(true);
                wv = (FloatingWebView) webconstructor.newInstance(standOutWindow);
            } catch (Exception e) {
                e.printStackTrace();
            }            

            if (null == wv) {
                wv = new FloatingWebView(standOutWindow);
            }
        } else {
            wv = new FloatingWebView(standOutWindow);
        }

        wv.setFocusable(true);
        wv.requestFocus(View.FOCUS_DOWN);
        wv.setScrollbarFadingEnabled(true);
        wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        wv.setOnLongClickListener(new WinTabLongClickListener(this));

        // The extra touch listener is set only on API 10 (GINGERBREAD_MR1) and below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            wv.setOnTouchListener(new WinTabTouchListener(this));
        }
        applySettings(wv.getSettings());
        
        // Auto reflow is turned off on SDK 19 and above and on for older releases.
        if (BrowserUtils.isSdkAtLeast19())
            wv.setAutoReflowEnabled(false);
        else
            wv.setAutoReflowEnabled(true);
        
        // Web view timers are resumed for each new web view.
        WebViewTimersManager.resumeTimers(wv);
        return wv;
    }

    /**
     * Copies BrowserSettings into the WebSettings, using reflection for calls that older or vendor
     * builds may lack, and swallowing failures so one missing call never stops the rest.
     */
    @SuppressWarnings("deprecation")
    private void applySettings(WebSettings aSettings) {
        BrowserSettings settings = BrowserSettings.getInstance();

        if (BrowserUtils.isSdkAtLeast14()) {
            aSettings.setBuiltInZoomControls(true);
            aSettings.setDisplayZoomControls(false);
        } else {
            // enable built-in zoom but clear the internal flag to hide the controls
            try {
                // On releases before 14, built-in zoom is enabled and then the private field is
                // set back to false by reflection; if that fails, zoom stays enabled with its
                // controls shown.
                Field mBuiltInZoomControls = WebSettings.class.getDeclaredField("mBuiltInZoomControls");
                mBuiltInZoomControls.setAccessible(true);
                aSettings.setBuiltInZoomControls(true);
                mBuiltInZoomControls.set(aSettings, false);
            } catch (Throwable ex) {
                aSettings.setBuiltInZoomControls(true);
                ex.printStackTrace();
            }
        }
        
        // text autosizing layout on 4.4 and above
        if (BrowserUtils.isSdkAtLeast19()) {
            try {
                // The enum constant is looked up by name; if it is missing, valueOf throws and the
                // layout falls back to NORMAL.
                aSettings.setLayoutAlgorithm(LayoutAlgorithm.valueOf("TEXT_AUTOSIZING"));
            } catch (Exception e) {
            	e.printStackTrace();
                aSettings.setLayoutAlgorithm(LayoutAlgorithm.NORMAL);
            }
        } else {
            aSettings.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
        }
        
        // Only user agent settings 0 and 1 are handled; any other value leaves the string as the
        // WebView already has it. Setting null restores the WebView's own default.
        switch (settings.getUserAgent()) {
            case 0:  // "Default"
                // on a Nexus 4 with 4.4 and above, use a tablet user agent
                if (BrowserUtils.isSdkAtLeast19() && !TextUtils.isEmpty(Build.MODEL) && Build.MODEL.equalsIgnoreCase("nexus 4"))
                    aSettings.setUserAgentString("Mozilla/5.0 (Linux; U; Android 3.1; en-us; Xoom Build/HMJ25) AppleWebKit/534.13 (KHTML, like Gecko) Version/4.0 Safari/534.13");
                else
                    aSettings.setUserAgentString(null);
                break;
            case 1:  // "Desktop"
                aSettings.setUserAgentString("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/534.24 (KHTML, like Gecko) Chrome/11.0.696.34 Safari/534.24");
                break;
        }

        aSettings.setUseWideViewPort(true);
        aSettings.setJavaScriptEnabled(settings.isJavascriptEnabled());

        if (BrowserUtils.isHtcIcsDevice()) {
            try {
                Method setPostponePlugin = WebSettings.class.getDeclaredMethod("setPostponePlugin", new Class[] { boolean.class });
                setPostponePlugin.setAccessible(true);
                setPostponePlugin.invoke(aSettings, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reflection picks the third PluginState constant, OFF in the platform's declared order
        // ON, ON_DEMAND, OFF; where the enum or method is missing, plugins are disabled the older
        // way.
        try {
            Class<?> pluginStateENUM = Class.forName("android.webkit.WebSettings$PluginState");
            Object[] pluginStates = pluginStateENUM.getEnumConstants();
            Method setPatterns = aSettings.getClass().getMethod("setPluginState", new Class[] {pluginStateENUM});
            setPatterns.invoke(aSettings, pluginStates[2]);
        } catch (Exception e) {
            aSettings.setPluginsEnabled(false);
        }

        // Pop-up blocking is the inverse: when blocking is on, scripts may not open windows.
        aSettings.setJavaScriptCanOpenWindowsAutomatically(!settings.isBlockPopups());
        aSettings.setDefaultTextEncodingName(settings.getDefaultTextEncoding());
        // The four font sizes come from static BrowserSettings fields rather than per-user
        // settings.
        aSettings.setMinimumFontSize(BrowserSettings.defaultCacheSizeA);
        aSettings.setMinimumLogicalFontSize(BrowserSettings.defaultCacheSizeB);
        aSettings.setDefaultFontSize(BrowserSettings.memoryClassHigh);
        aSettings.setDefaultFixedFontSize(BrowserSettings.memoryClassLow);

        aSettings.setNavDump(settings.navDump);
        // Text zoom on SDK 14 and above comes from progressToZoom, while older releases use the
        // text size setting.
        if (BrowserUtils.isSdkAtLeast14()) {
            aSettings.setTextZoom(settings.progressToZoom(settings.getTextZoom()));
        } else {
            aSettings.setTextSize(settings.getTextSize());
        }
        aSettings.setDefaultZoom(settings.getZoomDensity());
        aSettings.setLightTouchEnabled(settings.lightTouchEnabled);
        aSettings.setSaveFormData(settings.isSaveFormdata());
        // Password saving is always off, whatever the settings say.
        aSettings.setSavePassword(false);
        aSettings.setLoadWithOverviewMode(settings.isLoadPage());

        aSettings.setNeedInitialFocus(false);
        aSettings.setSupportMultipleWindows(false);

        aSettings.setAppCacheEnabled(settings.appCacheEnabled);
        aSettings.setDatabaseEnabled(settings.databaseEnabled);
        aSettings.setDomStorageEnabled(settings.domStorageEnabled);

        // The hidden page-cache call uses the tab limit as its capacity; a failure is silently
        // ignored, as is the workers call below.
        if (BrowserUtils.isSdkAbove7()) {
            try {
                Method setPageCacheCapacity = WebSettings.class.getDeclaredMethod("setPageCacheCapacity", new Class[] { Integer.TYPE });
                setPageCacheCapacity.setAccessible(true);
                setPageCacheCapacity.invoke(aSettings, BrowserSettings.getInstance().getTabLimit());
            } catch (Exception e) {
            }
        }

        try {
            Method setWorkersEnabled = WebSettings.class.getDeclaredMethod("setWorkersEnabled", new Class[] { boolean.class });
            setWorkersEnabled.setAccessible(true);
            setWorkersEnabled.invoke(aSettings, settings.workersEnabled);
        } catch (Exception e) {
        }
        
        aSettings.setGeolocationEnabled(settings.geolocationEnabled);
        aSettings.setAppCacheMaxSize(settings.appCacheMaxSize);
        aSettings.setAppCachePath(settings.appCachePath);
        aSettings.setDatabasePath(settings.databasePath);
        aSettings.setGeolocationDatabasePath(settings.geolocationDatabasePath);
        aSettings.setLoadsImagesAutomatically(settings.shouldLoadImages(standOutWindow));
    }

    /**
     * Restores back/forward state into the existing web view, then shows the home view or web view
     * depending on the restored URL.
     */
    public void restoreState(Bundle state) {
        if (webView != null) {
            webView.restoreState(state);
            refreshContentView();
        }
    }

    /**
     * An empty URL loads the local index page and shows the home view; other input is sent to the
     * search engine if it looks like a query, normalized and loaded in the web view.
     */
    public void loadUrl(String url) {        
        if (webView != null) {
            if (TextUtils.isEmpty(url)) {
                webView.loadUrl("file:///data/data/com.sollato.tablet/files/index.html");
                showHomeView();
            } else {
                // check if search or url
                if (isSearchQuery(url)) {
                    SearchEngine searchEngine = BrowserSettings.getInstance().getSearchEngine(standOutWindow);
                    // With no search engine or engine info, it returns before loading anything, so
                    // urlLoaded, progress and title stay as they were.
                    if (searchEngine == null) {
                        return;
                    }
                    
                    SearchEngineInfo searchEngineInfo = SearchEngineManager.getEngineInfo(standOutWindow, searchEngine.getId());
                    if (searchEngineInfo == null) {
                        return;
                    }

                    url = searchEngineInfo.getSearchUrl(url);
                    
                    BrowserUtils.reportSearchEngineStats(standOutWindow);
                }
                
                String urlstr = BrowserUtils.normalizeUrl(url);
                webView.loadUrl(urlstr);
                showWebView();
            }
            // Every load marks the page as loading, starts progress at 10 and shows the loading
            // text; clearing pageTitle makes getTitle ignore the previous page's title.
            urlLoaded = true;
            titleBar.setRefreshing(urlLoaded);
            titleBar.setProgress(10);

            titleBar.setTitle(standOutWindow.getString(R.string.loading_tip));
            pageTitle = null;
        }
    }

    /**
     * Input counts as a query when it is non-empty after filtering and trimming and matches
     * neither the web-URL pattern nor the protocol pattern. Example: "weather today" fails the URL
     * pattern because of the space, so it is searched, while "example.com" matches and is loaded
     * as a URL.
     */
    boolean isSearchQuery(String url) {
        String trimmed = UrlUtils.filterInput(url).trim();
        if (TextUtils.isEmpty(trimmed)) {
            return false;
        }

        // not a search if the input looks like a url
        return !Patterns.WEB_URL.matcher(trimmed).matches()
            && !ClipUtils.protocolPattern.matcher(trimmed).matches();
    }
    
    public void setTitleBarVisible(boolean on) {
        if (on) {
            showTitleBar();
        } else {
            hideTitleBar();
            // Hiding the title bar while the URL is being edited also ends editing and shows the
            // page title again.
            if (1 == mode) {
                mode = 0;
                titleBar.setMode(mode);
                titleBar.setTitle(getTitle());
            }
        }
    }

    /**
     * Both title bar styles pass the maximized flag, so the bar's look follows the window state.
     */
    private void showTitleBar() {
        StandOutLayoutParams params = floatingWindow.getLayoutParams();
        titleBar.setBackgroundStyle(true, params.maximized);
    }

    private void hideTitleBar() {
        StandOutLayoutParams params = floatingWindow.getLayoutParams();
        titleBar.setBackgroundStyle(false, params.maximized);
    }

    /**
     * Panel switches pause the web view and returning to the page resumes it; the webViewPaused
     * flag makes repeated calls harmless.
     */
    public void setWebViewActive(boolean on) {
        if (on) {
            resumeWebView();
        } else {
            pauseWebView();
        }
    }

    private void resumeWebView() {
        if (webViewPaused) {
            if (webView != null) webView.onResume();
            webViewPaused = false;
        }
    }

    private void pauseWebView() {
        if (!webViewPaused) {            
            if (webView != null) webView.onPause();
            webViewPaused = true;
        }
    }

    /**
     * Fallback chain: the local index page shows the new-tab title; otherwise the stored
     * pageTitle, then the WebView title, then the URL. Example: a page whose title has not arrived
     * yet shows its URL, and with no web view or an empty result the untitled string is returned.
     */
    public String getTitle() {
        String title = "";
        if (webView != null) {
            String url = webView.getUrl();
            if ("file:///data/data/com.sollato.tablet/files/index.html".equals(url)) {
                title = standOutWindow.getString(R.string.new_tab_title);
            } else {
                title = pageTitle;
                if (TextUtils.isEmpty(title)) title = webView.getTitle();
                if (TextUtils.isEmpty(title)) title = url;
            }
        }
        return TextUtils.isEmpty(title) ? standOutWindow.getString(R.string.untitled) : title;
    }

    /**
     * The field is cleared before the message is sent, so a call made while it is being handled
     * cannot send it again.
     */
    public void sendPendingMessage() {
        if (pendingMessage != null) {
            Message m = pendingMessage;
            pendingMessage = null;
            m.sendToTarget();
        }
    }

    /**
     * Back and menu are consumed on both down and up so nothing else sees them, but they act only
     * on up; all other keys return false.
     */
    public boolean onKeyEvent(KeyEvent event) {
        boolean handled = false;
        int keyCode = event.getKeyCode();
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (KeyEvent.ACTION_UP == event.getAction()) {
                handleBackKey();
            }
            handled = true;
        } else if (KeyEvent.KEYCODE_MENU == keyCode) {
            if (KeyEvent.ACTION_UP == event.getAction()) {
                handleMenuKey();
            }
            handled = true;
        }

        return handled;
    }
    
    /**
     * Back key behaviour by mode: on the page it goes back in history, or asks to quit when there
     * is none; URL editing just ends editing; lists at their root and modes 5, 6 and 7 return to
     * the page; deeper lists go to their root.
     */
    private void handleBackKey() {
        if (webView != null) {
            switch (mode) {
                case 0:
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        // Cancel has no listener and just closes the dialog; the quit action is
                        // left to QuitConfirmListener.
                        AlertDialog dialog = new AlertDialog.Builder(standOutWindow)
                            .setTitle(R.string.dialog_error_title)
                            .setMessage(R.string.quit_action_warning)
                            .setPositiveButton(R.string.quit_confirm, new QuitConfirmListener(this))
                            .setNegativeButton(R.string.Cancel, null)
                            .create();
                        dialog.getWindow().setType(StandOutWindow.OVERLAY_TYPE);
                        dialog.show();
                    }
                    break;
                    
                case 1:
                    mode = 0;
                    titleBar.setMode(mode);
                    titleBar.setTitle(getTitle());
                    break;
                    
                case 2:
                case 3:
                case 4:
                    if (favoriteView.isAtRoot()) {
                        mode = 0;
                        titleBar.setMode(mode);
                        titleBar.setTitle(getTitle());
                        replaceFavoriteWithWebView();
                    } else {
                        favoriteView.resetToRoot();
                    }
                    break;
                    
                case 5:
                    mode = 0;
                    titleBar.setMode(mode);
                    titleBar.setTitle(getTitle());
                    replaceFavoriteWithWebView();
                    break;
                    
                case 6:
                    mode = 0;
                    titleBar.setMode(mode);
                    titleBar.setTitle(getTitle());
                    replaceFavoriteWithWebView();
                    break;
                    
                case 7:
                    mode = 0;
                    titleBar.setMode(mode);
                    titleBar.setTitle(getTitle());
                    replaceFavoriteWithWebView();
                    break;
            }
        }
    }

    private void handleMenuKey() {
        if (webView != null) {
            showNavigationMenu();
        }
    }

    /**
     * Returns the existing home view if there is one. Otherwise it inflates fake_content into a
     * TabScrollView and gives every entry one shared ToolbarClickListener, with each label
     * underlined across its full length.
     */
    private ScrollView createHomeView() {
        if (mHomeScrollView != null) {
            return mHomeScrollView;
        }

        TabScrollView scrollView = new TabScrollView(this, standOutWindow);
        LinearLayout homeSurface = (LinearLayout) LayoutInflater.from(standOutWindow).inflate(R.layout.fake_content, null);
        scrollView.addView(homeSurface, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        scrollView.setBackgroundResource(R.drawable.bg);
        
        TextView textView;
        ToolbarClickListener listener = new ToolbarClickListener(this);
        Resources res = standOutWindow.getResources();

        textView = (TextView) homeSurface.findViewById(R.id.fake_bd_title);
        textView.setOnClickListener(listener);
        
        textView = (TextView) homeSurface.findViewById(R.id.fake_add_bookmark);
        SpannableString titleStr = new SpannableString(res.getString(R.string.bookmarks_view_title));
        titleStr.setSpan(new UnderlineSpan(), 0, titleStr.length(), 0);
        textView.setText(titleStr);        
        textView.setOnClickListener(listener);
        
        textView = (TextView) homeSurface.findViewById(R.id.fake_add_web_cut);
        titleStr = new SpannableString(res.getString(R.string.history_view_title));
        titleStr.setSpan(new UnderlineSpan(), 0, titleStr.length(), 0);
        textView.setText(titleStr);        
        textView.setOnClickListener(listener);
        
        textView = (TextView) homeSurface.findViewById(R.id.fake_full_screen);
        titleStr = new SpannableString(res.getString(R.string.speeddial_view_title));
        titleStr.setSpan(new UnderlineSpan(), 0, titleStr.length(), 0);
        textView.setText(titleStr);        
        textView.setOnClickListener(listener);
        
        textView = (TextView) homeSurface.findViewById(R.id.fake_share_page);
        titleStr = new SpannableString(res.getString(R.string.menu_preferences));
        titleStr.setSpan(new UnderlineSpan(), 0, titleStr.length(), 0);
        textView.setText(titleStr);        
        textView.setOnClickListener(listener);
        
        textView = (TextView) homeSurface.findViewById(R.id.fake_settings);
        titleStr = new SpannableString(res.getString(R.string.full_demo_title));
        titleStr.setSpan(new UnderlineSpan(), 0, titleStr.length(), 0);
        textView.setText(titleStr);        
        textView.setOnClickListener(listener);
        // The demo entry is wired up but always hidden.
        textView.setVisibility(View.GONE);
        
        // The promotional title and text depend on whether the floating tab product is owned.
        updateHomeLayout(scrollView, Browser.isProductOwned(Browser.floatingTabProduct));
        return scrollView;
    }

    /**
     * When purchased is true the promotional title and text are hidden; otherwise the text is set
     * to tab_new_content plus a space and then a bold tab_new_title.
     */
    private void updateHomeLayout(View scrollView, boolean purchased) {
        if (purchased) {
            ((TextView) scrollView.findViewById(R.id.fake_bd_title)).setVisibility(View.GONE);
            ((TextView) scrollView.findViewById(R.id.fake_bd_content)).setVisibility(View.GONE);
        } else {
            ((TextView) scrollView.findViewById(R.id.fake_bd_title)).setVisibility(View.VISIBLE);

            Resources res = standOutWindow.getResources();
            StringBuilder sbText = new StringBuilder();
            sbText.append(res.getString(R.string.tab_new_content)).append(' ');

            TextView contentTextView = (TextView) scrollView.findViewById(R.id.fake_bd_content);

            contentTextView.setText(sbText);
            SpannableString titleStr = new SpannableString(res.getString(R.string.tab_new_title));
            titleStr.setSpan(new StyleSpan(Typeface.BOLD), 0, titleStr.length(), 0);
            contentTextView.append(titleStr);

            contentTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passing true hides the promotional items and false shows them, because the value goes
     * straight in as the purchased flag.
     */
    public void setHomeItemsVisible(boolean visible) {
        updateHomeLayout(mHomeScrollView, visible);
    }

    public boolean isHomePage() {
        return isHomeUrl(webView);
    }
    
    /**
     * An empty URL counts as home too, so a fresh web view that has loaded nothing gets the home
     * view.
     */
    boolean isHomeUrl(WebView wv) {
        if (wv == null) return false;
        
        String url = wv.getUrl();
        if (TextUtils.isEmpty(url) || "file:///data/data/com.sollato.tablet/files/index.html".equals(url)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Picks the body content from the current URL; used after restoring state and when leaving a
     * panel.
     */
    final void refreshContentView() {
        if (webView != null) {
            if (isHomeUrl(webView)) {
                showHomeView();
            } else {
                showWebView();
            }
        }
    }

    /**
     * Before the window's layout exists the body is null and nothing changes. Each view is added
     * only if it has no parent, so repeated calls never add it twice; -1, -1 makes it fill the
     * body in both directions.
     */
    final void showWebView() {
        if (webView == null) return;
        FrameLayout body = (FrameLayout) floatingWindow.findViewById(R.id.title_bar_body);
        if (null == body) {
            Logger.debug("wintab", "setup webview, body is not initialized yet.");
            return;
        }
        
        if (null != mHomeScrollView.getParent()) {
            body.removeView(mHomeScrollView);
        }

        if (null == webView.getParent()) {
            body.addView(webView, -1, -1);
        }
    }

    /**
     * Mirror of showWebView for the home view; it also forces the title bar visible, so the home
     * page never hides it.
     */
    final void showHomeView() {
        if (webView == null) return;
        FrameLayout body = (FrameLayout) floatingWindow.findViewById(R.id.title_bar_body);
        if (null == body) {
            Logger.debug("wintab", "setup homeview, body is not initialized yet.");
            return;
        }
        
        if (null != webView.getParent()) {
            body.removeView(webView);
        }

        if (null == mHomeScrollView.getParent()) {
            body.addView(mHomeScrollView, -1, -1);
        }

        titleBar.forceShow();
    }

    /**
     * Removes both views from whatever parent holds them, leaving the body empty for a panel;
     * nothing happens once the web view is gone.
     */
    private void detachViews() {
        if (webView == null) return;
        FrameLayout parent = (FrameLayout) webView.getParent();
        if (null != parent) {
            parent.removeView(webView);
        }

        parent = (FrameLayout) mHomeScrollView.getParent();
        if (null != parent) {
            parent.removeView(mHomeScrollView);
        }
    }
}
