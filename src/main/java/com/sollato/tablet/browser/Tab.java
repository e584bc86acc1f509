/*
 * Manages one browser tab: an inflated container with a web view layer and a home layer, a main
 * BoatWebView, and an optional sub window stacked above it. The constructor builds the views and
 * one web view client, chrome client and download listener, attaches them through setMainView, and
 * registers the tab with the TabController; destroyWebView detaches those clients before
 * destroying the view. Page state lives in pageInfo, which the clients update and
 * saveState/restoreState copy to and from a Bundle. Load errors queue in pendingErrors and are
 * shown one dialog at a time while the tab is active. A thumbnail bitmap is redrawn after picture
 * changes, throttled through message 42 on uiHandler.
 */
package com.sollato.tablet.browser;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ZoomButtonsController;

import com.sollato.tablet.BrowserActivity;
import com.sollato.tablet.BrowserUi;
import com.sollato.tablet.MainController;
import com.sollato.tablet.R;
import com.sollato.tablet.TabController;
import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.util.Logger;
import com.sollato.tablet.util.UrlUtils;
import com.sollato.tablet.view.BoatWebView;
import com.sollato.tablet.view.GeolocationPermissionsPrompt;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

/**
 * Class for maintaining Tabs with a main WebView and a subwindow.
 */
public class Tab implements WebView.PictureListener {

    /**
     * Shared by every tab and decoded only once, by loadDefaultFavicon, the first time a tab needs
     * a fallback icon.
     */
    private static Bitmap defaultFavicon;

    /**
     * Stays null until the first createWebView call copies the user agent string of that WebView's
     * settings; later calls leave it unchanged.
     */
    public static String defaultUserAgent = null;

    /**
     * Stays -1 until restoreState reads "ID" from a bundle; saveState writes it back under the
     * same key.
     */
    protected long tabId = -1;

    protected final BrowserActivity activity;
    protected final TabController tabController;

    /**
     * Replaced wholesale by resetPageInfo, and updated field by field by updatePageInfo and by the
     * chrome client as titles and icons arrive.
     */
    protected TabPageInfo pageInfo;
    protected boolean closeOnBack;
    protected String appId;
    /**
     * Filled by saveState or setSavedState; while there is no main view it answers getDisplayTitle
     * and isEmptyTab, and setParentTab keeps its "parentTab" entry current.
     */
    protected Bundle savedState;
    boolean active;
    /**
     * Reported by needsRefresh and cleared by checkEmptyHistory.
     */
    boolean pendingRestore = false;
    private boolean suspended;
    /**
     * True after switchToHome and false after switchToWebView; isHomeShowing also requires the
     * home view to have children.
     */
    private boolean inHome = false;
    boolean privateBrowsing;

    private VoiceSearchResults voiceSearchResults;

    // true while the current page is loading
    boolean loading;
    /**
     * Only meaningful while loading; getProgress reports 100 otherwise.
     */
    private int progress;

    /**
     * These three are created once in the constructor, set on the main view by setMainView, and
     * wrapped or shared by the sub window in createSubWindow.
     */
    private final WebViewClient webViewClient;
    private final WebChromeClient webChromeClient;
    private final DownloadListener downloadListener;

    // Errors waiting to be shown; the first one is the one on screen.
    // null if there is no error to show.
    private LinkedList<TabSpec> pendingErrors;

    GeolocationPermissionsPrompt geolocationPrompt;

    // Main WebView wrapper
    private ViewGroup mContainer;
    /**
     * webViewWrapper and homeView are sibling layers inside mContainer; showWebViewLayer and
     * showHomeLayer flip which one is visible and on top.
     */
    private ViewGroup webViewWrapper;
    private ViewGroup homeView;
    // Main WebView
    protected BoatWebView mainView;
    // Subwindow container
    private View mSubViewContainer;
    // Subwindow webview
    BoatWebView subWindow;
    private final LayoutInflater inflater;

    // The Tab that opened this Tab, or null.
    Tab parentTab;
    /**
     * Created lazily by addChildTab, so it is null for a tab that never opened a child.
     */
    private Vector<Tab> childTabs;

    /**
     * Carries message 42, the pending thumbnail refresh posted by scheduleThumbnailUpdate and
     * cancelled by updateThumbnail.
     */
    private Handler uiHandler = new TabHandler(this);

    /**
     * Set on every error dialog; when one is dismissed it lets showNextError drop the shown error
     * and open the next, or sets the queue to null once it is empty.
     */
    private DialogInterface.OnDismissListener dismissListener =
            new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (pendingErrors == null) return;
                    if (pendingErrors.size() == 0) {
                        pendingErrors = null;
                        return;
                    }
                    showNextError();
                }
            };

    /**
     * Creates a tab for the given activity and registers it with the tab controller.
     */
    Tab(BrowserActivity activity, boolean closeOnBack, String appId, String url,
                boolean createWebview, boolean privateBrowsing) {

        this.activity = activity;
        // The controller must be set before setLoading, which notifies it on a change; loading
        // starts false, so the call below sends no notification.
        tabController = this.activity.getTabController();
        // tabs opened from a shortcut are not closed on back
        this.closeOnBack = closeOnBack
                && (appId == null || !"com.sollato.tablet.shortcut".equalsIgnoreCase(appId));
        this.appId = appId;
        setLoading(false);
        active = false;
        inflater = LayoutInflater.from(activity);
        this.privateBrowsing = privateBrowsing;

        // The layout is inflated before setMainView runs, because setMainView removes views from
        // and adds views to webViewWrapper.
        mContainer = (ViewGroup) inflater.inflate(R.layout.tab, null);
        webViewWrapper = (ViewGroup) mContainer.findViewById(R.id.webview_wrapper);
        homeView = (ViewGroup) mContainer.findViewById(R.id.home_wrapper);
        webViewClient = new TabWebViewClient(this);
        webChromeClient = new TabChromeClient(this);
        downloadListener = new TabDownloadListener(this);
        // With createWebview false, setMainView(null) returns at once because mainView is still
        // null, so the tab starts without a WebView until one is set.
        if (createWebview) {
            setMainView(createWebView(privateBrowsing));
        } else {
            setMainView(null);
        }

        // Starts with an empty title and no favicon, replacing anything setMainView may have
        // written while attaching the new view.
        resetPageInfo("", null, privateBrowsing);

        // Both sizes must be known before updateThumbnailBuffer allocates the bitmap from them.
        thumbnailWidth = activity.getResources().getDimensionPixelSize(
                R.dimen.optimal_thumbnail_width);
        thumbnailHeight = activity.getResources().getDimensionPixelSize(
                R.dimen.optimal_thumbnail_height);
        updateThumbnailBuffer();
        
        // Add the tab to controller
        tabController.addTab(this);
    }

    /**
     * Synchronized so that concurrent callers decode the resource once; the result is cached in
     * defaultFavicon for all tabs.
     */
    private static synchronized Bitmap loadDefaultFavicon(Context context) {
        if (defaultFavicon == null) {
            defaultFavicon = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.favicon);
        }
        return defaultFavicon;
    }

    protected void resetPageInfo(String title, Bitmap favicon, Boolean privateBrowsing) {
        // Callers such as loadUrl and restoreState pass a URL in the title position, so a new page
        // shows its address until a real title arrives.
        pageInfo = new TabPageInfo(activity, privateBrowsing, title, favicon);
    }

    void updatePageInfo(WebView view) {
        // A null URL becomes "" so later calls such as URLUtil.isHttpsUrl and saveState's isEmpty
        // check see a string.
        pageInfo.url = view.getUrl();
        if (pageInfo.url == null) {
            pageInfo.url = "";
        }
        
        pageInfo.originalUrl = view.getOriginalUrl();
        String title = view.getTitle();
        // A null title keeps the previous one rather than blanking it.
        if (title != null) {
            pageInfo.title = title;
        }
        pageInfo.favicon = view.getFavicon();
        // Any non-https page is forced to not-secure with no SSL error; an https page keeps the
        // state set by setSecurityState or handleSslError.
        if (!URLUtil.isHttpsUrl(pageInfo.url)) {
            pageInfo.securityState = SecurityState.SECURITY_STATE_NOT_SECURE;
            pageInfo.sslError = null;
        }
        pageInfo.privateBrowsing = privateBrowsing;
    }

    /**
     * Expects the error at the head of the queue to be the one just shown; it is removed, and the
     * next one, if any, is shown. An emptied queue goes back to null so addError can start a fresh
     * one.
     */
    void showNextError() {
        if (pendingErrors == null)
            return;
        pendingErrors.removeFirst();
        if (pendingErrors.size() == 0) {
            pendingErrors = null;
        } else {
            TabSpec result = pendingErrors.getFirst();
            showErrorDialog(result);
        }
    }
    
    /**
     * Queues a load error for display. An error whose code matches a queued spec's count is
     * dropped, so repeated failures of one kind give one dialog.
     */
    void addError(int errorCode, String description) {
        if (pendingErrors == null)
            pendingErrors = new LinkedList<TabSpec>();
        // To save memory, we ignore duplicate errors
        for (TabSpec match : pendingErrors) {
            if (match.count == errorCode)
                return;
        }
        // ERROR_FILE_NOT_FOUND gets the file error label; every other code gets the network error
        // label.
        int resId = errorCode == WebViewClient.ERROR_FILE_NOT_FOUND
                ? R.string.browserFrameFileErrorLabel : R.string.browserFrameNetworkErrorLabel;
        TabSpec spec = new TabSpec(this, resId, description, errorCode);
        pendingErrors.addLast(spec);
        // Only the first queued error is shown straight away; later ones wait for dismissal of the
        // current dialog, and a tab that is not active shows its head error in activate.
        if (pendingErrors.size() == 1 && active) {
            showErrorDialog(spec);
        }
    }
    
    private void showErrorDialog(TabSpec spec) {
        // Nothing is shown unless the tab is active and security warnings are enabled in
        // BrowserSettings; the error then stays at the head of the queue.
        if (active && BrowserSettings.getInstance().isShowSecurityWarnings()) {
            AlertDialog _dialog = new AlertDialog.Builder(activity).setTitle(spec.code).setMessage(spec.label)
                                 .setPositiveButton(R.string.ok, null).create();
            _dialog.setOnDismissListener(dismissListener);
            // A RuntimeException from show is printed and swallowed, so the dismiss listener never
            // fires and the queue does not advance for that dialog.
            try{
                _dialog.show();
            }catch(RuntimeException ex) {
                ex.printStackTrace();
            }
        }
    }

    public boolean needsRefresh() {
        return pendingRestore;
    }

    /*
    Close the tab if its main view has no history
     */
    public void checkEmptyHistory() {
        // Clears the pending restore flag first, then closes the tab through the controller when
        // the main view's back/forward list has zero entries.
        pendingRestore = false;
        if (mainView != null) {
            WebBackForwardList list = mainView.copyBackForwardList();
            if (list.getSize() == 0) {
                tabController.closeTab(this);
            }
        }
    }

    /**
     * Swaps the tab's main WebView. Setting the same view again does nothing. The old view loses
     * its picture listener, and page info is taken from the new view, or reset when the new view
     * is null.
     */
    void setMainView(BoatWebView view) {
        if (mainView == view)
            return;

        if (geolocationPrompt != null) {
            geolocationPrompt.hide();
        }

        // The previous view leaves the wrapper before the field is replaced, since afterwards the
        // reference to it is gone.
        webViewWrapper.removeView(mainView);

        if (mainView != null) {
            mainView.setPictureListener(null);
            if (view != null) {
                updatePageInfo(view);
            } else {
                resetPageInfo("", null, isPrivateBrowsing());
            }
        }
        mainView = view;

        BrowserController con = tabController.getBrowserController();

        if (mainView != null) {
            mainView.setWebViewClient(webViewClient);
            mainView.setWebChromeClient(webChromeClient);
            mainView.setDownloadListener(downloadListener);
            // The tab listens for new pictures, which drive thumbnail refreshes, only when the
            // browser controller has a tab listener to receive them.
            if (con != null && con.getTabListener()!=null) {
                 mainView.setPictureListener(this);
            }
        }

        // Only the active tab makes the browser controller redraw for the new view.
        if (mainView != null && active) {
            con.updateTab(this, false);
        }
    }

    public void resetToHome() {
        // Jumps back to the first history entry, then wipes history and loads the home URL: with
        // current index 3, goBackOrForward(-3) lands on entry 0. Private tabs load
        // BrowserUtils.getHomeUrl, others the homepage from BrowserSettings. With no main view,
        // only the sub window is destroyed.
        destroySubWindow();
        if (mainView != null) {
            WebBackForwardList bfl = mainView.copyBackForwardList();
            if (bfl != null) {
                mainView.goBackOrForward(-bfl.getCurrentIndex());
                mainView.clearHistory();
            }
            String url;
            if (isPrivateBrowsing()) {
                url = BrowserUtils.getHomeUrl();
            } else {
                url = BrowserSettings.getInstance().getHomepage();
            }
            tabController.loadUrl(this, url);
        }
    }

    /**
     * Destroy the tab's main WebView and subWindow if any
     */
    void destroyWebView() {
        if (mainView != null) {
            // deactivate runs first so the thumbnail is captured and the views paused while the
            // WebView still exists.
            deactivate();
            destroySubWindow();
            // detach the zoom controls' listeners before the WebView goes away
            try {
                ZoomButtonsController controller = mainView.getZoomButtonsController();
                View zoomContainer = null;
                if(controller != null) {
                    zoomContainer = controller.getContainer();
                }
                if(zoomContainer != null) {
                    zoomContainer.setOnTouchListener(null);
                    zoomContainer.setOnKeyListener(null);
                }
            } catch(Exception e) {
                e.printStackTrace();
            } catch(NoSuchMethodError e) {
                e.printStackTrace();
            }
        }
        if (mainView != null) {
            // Clients and settings are detached before destroy so no callbacks reach this tab from
            // the dying view.
            mainView.setWebViewClient(null);
            mainView.setWebChromeClient(null);
            mainView.setDownloadListener(null);
            BrowserSettings.getInstance().detachWebSettings(mainView.getSettings());
            // Kept in a local because setMainView(null) clears mainView, and destroy must come
            // after the view has left the wrapper.
            WebView webview = mainView;
            setMainView(null);
            webview.destroy();
        }
    }

    /**
     * Unlinks the tab in both directions: children lose their parent, which also drops their saved
     * "parentTab" index, and the parent drops this tab from its child list.
     */
    void releaseChildren() {
        // Remove this tab as parent of its children
        if (childTabs != null) {
            for (Tab child : childTabs) {
                child.setParentTab(null);
            }
        }

        // Remove this tab from its parent's children
        if (parentTab != null) {
            parentTab.childTabs.remove(this);
        }
    }

    /**
     * Returns true only when a new sub window was built; an existing one is left as is and false
     * is returned.
     */
    boolean createSubWindow() {
        boolean result = false;
        if (subWindow == null) {
            mSubViewContainer = inflater.inflate(R.layout.browser_subwindow, null);
            subWindow = (BoatWebView) mSubViewContainer
                    .findViewById(R.id.webview);
            subWindow.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            // use trackball directly
            subWindow.setMapTrackballToArrowKeys(false);
            // Enable the built-in zoom
            subWindow.getSettings().setBuiltInZoomControls(true);
            // The sub window wraps the tab's own web view and chrome clients, so its events reach
            // the same Tab.
            subWindow.setWebViewClient(new SubWindowWebViewClient(webViewClient));
            subWindow.setWebChromeClient(new SubWindowChromeClient(this, webChromeClient));
            subWindow.setDownloadListener(new TabBackForwardDownloadListener(this));
            subWindow.setOnCreateContextMenuListener(activity);
            BrowserSettings s = BrowserSettings.getInstance();
            // Registers the sub window's settings with BrowserSettings and applies the current
            // values; destroySubWindow detaches them again.
            s.attachWebSettings(subWindow.getSettings(), subWindow).update(
                    s, null);

            ImageButton cancel = (ImageButton) mSubViewContainer
                    .findViewById(R.id.subwindow_close);
            // The close button dismisses the sub window through TabCloseClickListener.
            cancel.setOnClickListener(new TabCloseClickListener(this));
            result = true;
        }
        return result;
    }

    /**
     * Destroy the subwindow if any
     */
    public void destroySubWindow() {
        // Settings are detached before destroy, and both references are cleared so createSubWindow
        // builds a new one next time.
        if (subWindow != null) {
            BrowserSettings.getInstance().
                detachWebSettings(subWindow.getSettings());
            subWindow.destroy();
            subWindow = null;
            mSubViewContainer = null;
        }
    }

    public void attachSubWindow(ViewGroup parent) {
        // Adds the sub window container full screen only when a sub window exists and its
        // container has no parent, so repeated calls add it once.
        if (subWindow != null
                && (mSubViewContainer == null || mSubViewContainer.getParent() == null)) {
            parent.addView(mSubViewContainer,
                    BrowserUi.fullScreenParams);
        }
    }

    public void detachSubWindow(ViewGroup parent) {
        // Does nothing without a sub window.
        if (subWindow != null) {
            parent.removeView(mSubViewContainer);
        }
    }

    public void attachToContentView(ViewGroup container) {
        // A tab without a main view is not attached.
        if (mainView == null) return;
        
        if (mContainer != null) {
            // When the main view already has a parent, nothing is attached and the case is only
            // logged.
            if (mainView.getParent() != null) {
                Logger.info("boat", "attachTabToContentView mMainView has a parent already " + mainView);
            } else {
                // attach the main view to the WebView wrapper
                final ViewGroup wrapper = (ViewGroup) mainView.getParent();
                if (wrapper != webViewWrapper) {
                    if (wrapper != null) {
                        Logger.warn("Tab", "mMainView already has a parent in attachTabToContentView!");
                        wrapper.removeView(mainView);
                    }
                    webViewWrapper.addView(mainView);
                } else {
                    Logger.warn("Tab", "mMainView is already attached to wrapper in attachTabToContentView!");
                }

                // attach the container to the content view
                final ViewGroup contentViewParent = (ViewGroup) mContainer.getParent();
                if (contentViewParent!= container) {
                    if (contentViewParent != null) {
                        Logger.warn("Tab", "mContainer already has a parent in attachTabToContentView!");
                        contentViewParent.removeView(mContainer);
                    }
                    container.addView(mContainer, BrowserUi.fullScreenParams);
                } else {
                    Logger.warn("Tab", "mContainer is already attached to content in attachTabToContentView!");
                }
                attachSubWindow(container);
            }
        }
    }

    public boolean isInHome() {
        return inHome;
    }

    public boolean isHomeShowing() {
        // In home mode with nothing yet placed in the home view, this is false.
        return inHome && homeView.getChildCount() > 0;
    }

    /*
    Show WebView
     */
    public void switchToWebView() {
        // Leaves home mode, raises the web view layer, gives the main view focus through the
        // controller and tells the tab listener.
        Logger.debug("Tab", "switchToWebView mInHome = " + inHome);
        inHome = false;
        showWebViewLayer();
        tabController.focusWebView(this, mainView);
        notifyTabSwitched();
    }
    
    public void loadHomepage(boolean isDayMode) {
        // Loads a day-mode or night-mode script URL from BrowserUtils into the main view; the
        // night script also receives the page's current URL.
        if(mainView != null) {
            String jsUrl;
            if (isDayMode) {
                jsUrl = BrowserUtils.getDayModeScript(activity);
                mainView.loadUrl(jsUrl);
            } else {
                jsUrl = BrowserUtils.getNightModeScript(activity, mainView.getUrl());
                mainView.loadUrl(jsUrl);
            }
        }
    }

    public void restoreWebView() {
        // Shows the web view layer and hands the home view back to the controller, without
        // changing inHome or focus.
        showWebViewLayer();
        tabController.attachHomeView(homeView);
    }

    public void switchToHome() {
        // inHome is set before the controller shows the home view; hideWebView then tells the
        // browser controller the web view is hidden before making it invisible.
        Logger.debug("Tab", "switchToHome bg mInHomeView = " + isHomeShowing());
        inHome = true;
        tabController.showHomeView(this, homeView);
        showHomeLayer();
        hideWebView();
        notifyTabSwitched();
    }

    private void showWebViewLayer() {
        Logger.debug("Tab", "show webview ===");

        webViewWrapper.setVisibility(View.VISIBLE);
        webViewWrapper.bringToFront();
        homeView.setVisibility(View.INVISIBLE);
    }

    private void hideWebView() {
        // Uses the activity's browser controller, not tabController, to report the hidden web
        // view.
        activity.getBrowserController().onWebViewHidden();
        webViewWrapper.setVisibility(View.INVISIBLE);
    }

    private void showHomeLayer() {
        Logger.debug("Tab", "show home view ===");

        homeView.setVisibility(View.VISIBLE);
        homeView.bringToFront();
        webViewWrapper.setVisibility(View.INVISIBLE);
    }

    /*
     * Remove this tab from the content view
     */
    public void removeFromContentView(ViewGroup container) {
        // Exceptions while removing views are printed rather than thrown.
        if (mainView == null) return;

        try {
            Logger.debug("Tab", "removeTabFromContentView ------");
            // remove the main view from the WebView wrapper
            webViewWrapper.removeView(mainView);
            container.removeView(mContainer);
            // remove the sub window if it exists
            detachSubWindow(container);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setParentTab(Tab parent) {
        // A saved state stores the parent's index from the browser controller, so a restored tab
        // can find its parent again.
        parentTab = parent;
        // keep the saved parent index in sync
        if (savedState != null) {
            if (parent == null) {
                savedState.remove("parentTab");
            } else {
                savedState.putInt("parentTab", tabController.getBrowserController().indexOf(parent));
            }
        }
    }

    public void addChildTab(Tab child) {
        // A null child is ignored; the child's parent is set here, so callers need only this call
        // to link both ways.
        if (child == null)
            return;
        if (childTabs == null) {
            childTabs = new Vector<Tab>();
        }
        childTabs.add(child);
        child.setParentTab(this);
    }

    public Vector<Tab> getChildTabs() {
        return childTabs;
    }

    public void resumeWebViews() {
        // The sub window is resumed only when the main view exists.
        if (mainView != null) {
            mainView.onResume();
            if (subWindow != null) {
                subWindow.onResume();
            }
        }
    }

    public void pauseWebViews() {

        if (mainView != null) {
            try {
                mainView.onPause();
                if (subWindow != null) {
                    subWindow.onPause();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public void activate() {
        // Runs only on the inactive to active change; it expects mainView to be set. A queued
        // error left undisplayed while inactive is shown now.
        if(!active) {
            active = true;
            setSuspended(false);
            resumeWebViews();
            mainView.setOnCreateContextMenuListener(activity);
            if (subWindow != null) {
                subWindow.setOnCreateContextMenuListener(activity);
            }
            
            if(pendingErrors != null && pendingErrors.size() > 0) {
                showErrorDialog(pendingErrors.getFirst());
            }
        }
    }

    public void deactivate() {
        // The thumbnail is captured before the views are paused, and the flag is cleared before
        // pausing, so showErrorDialog stops opening dialogs for this tab.
        if(active) {
            updateThumbnail();
            
            active = false;
            // pause WebView timers to reduce CPU load
            pauseWebViews();
            
            mainView.setOnCreateContextMenuListener(null);
            if (subWindow != null) {
                subWindow.setOnCreateContextMenuListener(null);
            }
        }
    }

    public BoatWebView getTopWebView() {
        // The sub window, when present, is the view the user sees on top.
        return subWindow != null ? subWindow : mainView;
    }

    public BoatWebView getMainView() {
        return mainView;
    }

    public BoatWebView getSubWindow() {
        return subWindow;
    }

    public GeolocationPermissionsPrompt getGeolocationPrompt() {
        // Looked up in the container on first use and cached; onGeolocationPermissionsHidePrompt
        // and setMainView read the field directly and skip it while null.
        if (geolocationPrompt == null) {
            geolocationPrompt = (GeolocationPermissionsPrompt) mContainer
                    .findViewById(R.id.geolocation_permissions_prompt);
        }
        return geolocationPrompt;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Uses the original URL when there is one, otherwise the current URL; internal pages give "".
     */
    public String getDisplayUrl() {
        // Falls back to the filtered current URL when the page has no original URL; both paths run
        // through UrlUtils.filterInput.
        if(pageInfo.originalUrl == null) {
            return getCurrentUrl();
        }
        
        String url = UrlUtils.filterInput(pageInfo.originalUrl);
        
        return url;
    }

    public String getCurrentUrl() {
        return UrlUtils.filterInput(pageInfo.url);
    }

    /**
     * The page's URL as loaded, internal pages included.
     */
    public String getUrl() {
        return pageInfo.url;
    }

    /**
     * The URL the page was first asked for, before redirects.
     */
    public String getOriginalUrl() {
        // Reads the live view when there is one, and the last recorded page info otherwise.
        return mainView != null ? mainView.getOriginalUrl() : pageInfo.originalUrl;
    }

    /**
     * Asks the tab listener to draw the tab's title, icon and thumbnail again.
     */
    public void updateUi() {
        notifyTabUpdated();
    }

    /**
     * A tab opened behind the current one keeps its web view paused until it becomes current.
     */
    public void setOpenedInBackground(boolean background) {
        // Pauses only a tab that is not active; opening in the foreground changes nothing.
        if (background && !active) {
            pauseWebViews();
        }
    }

    /**
     * True for a tab showing a page saved for offline reading.
     */
    public boolean isSnapshot() {
        return false;
    }

    /**
     * Applies the day/night setting (BrowserSettings.isDnMode) to the page, as a page gets it when
     * its title arrives.
     */
    public void setNightMode(boolean dnMode) {
        // Delegates to loadHomepage, which loads the day script when dnMode is true and the night
        // script when it is false.
        loadHomepage(dnMode);
    }

    /**
     * The page as a speed dial row: its "title" and "url".
     */
    public ContentValues createBookmarkValues() {
        // Takes the title from getDisplayTitle, so a tab still loading without a title stores the
        // loading string.
        ContentValues values = new ContentValues();
        values.put("title", getDisplayTitle());
        values.put("url", pageInfo.url);
        return values;
    }

    /**
     * Adds the page's picture as the row's "thumbnail". Returns false for a page a speed dial
     * cannot open again: no URL, the home page or an internal page.
     */
    public boolean fillBookmarkValues(ContentValues values) {
        String url = values.getAsString("url");
        if (TextUtils.isEmpty(url) || HomeManager.isBoatUrl(url) || BrowserUtils.isInternalUrl(url)) {
            return false;
        }
        // The thumbnail is a fresh scaled screenshot of the main view at MainController's
        // thumbnail size, encoded as PNG.
        values.put("thumbnail", bitmapToPng(MainController.createScaledScreenshot(mainView,
                MainController.getThumbnailWidth(activity),
                MainController.getThumbnailHeight(activity))));
        return true;
    }

    public String getDisplayTitle() {
        // A tab without a WebView takes its title from the saved state.
        if (mainView == null && savedState != null) {
            return savedState.getString("currentTitle");
        }
        String displayTitle = pageInfo.title;
        // Only a null title becomes the loading string; an empty title is returned as is.
        if(displayTitle == null && loading) {
            displayTitle = activity.getString(R.string.loading);
        }
        return displayTitle;
    }

    public Bitmap getFavicon() {
        // Falls back to the shared default icon when the page gave none.
        return pageInfo.favicon != null ?
                pageInfo.favicon : loadDefaultFavicon(activity);
    }
    
    void setSecurityState(SecurityState securityState) {
        // Clearing sslError here means callers that keep an error must set it after this call, as
        // handleSslError does.
        pageInfo.securityState = securityState;
        pageInfo.sslError = null;
        tabController.onTabRefresh(this);
    }
    
    void handleSslError(String host, SslError error) {
        // An error for the page's own URL marks the certificate as bad and keeps the error. Any
        // other error only downgrades a secure page to mixed; other states stay as they are.
        if (host != null && host.equals(pageInfo.url)) {
            setSecurityState(SecurityState.SECURITY_STATE_BAD_CERTIFICATE);
            pageInfo.sslError = error;
        } else {
            if(getSecurityState() == SecurityState.SECURITY_STATE_SECURE) {
                setSecurityState(SecurityState.SECURITY_STATE_MIXED);
            }
        }
    }
    
    public SecurityState getSecurityState() {
        return pageInfo.securityState;
    }

    public Tab getParentTab() {
        return parentTab;
    }

    public boolean isCloseOnBack() {
        return closeOnBack;
    }

    public void setCloseOnBack(boolean closeOnBack) {
        this.closeOnBack = closeOnBack;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        // The controller is told only when the value changes, so repeated false from
        // onProgressChanged sends one notification.
        if(this.loading != loading) {
            this.loading = loading;
            tabController.onTabActivated(this);
        }
    }
    
    public int getProgress() {
        // For example, progress 60 while loading reads 60, and any value reads 100 once loading is
        // false.
        return isLoading() ? progress : 100;
    }

    void setProgress(int newProgress) {
        this.progress = newProgress;
    }

    public boolean isActive() {
        return active;
    }
    
    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }
    
    Bundle getSavedState() {
        return savedState;
    }

    void setSavedState(Bundle state) {
        savedState = state;
    }

    /**
     * Returns true when the tab has state to keep. Without a main view, the earlier saved state
     * stands; a tab with an empty URL saves nothing and returns false.
     */
    boolean saveState() {
        // Without a WebView, the previously saved state is kept.
        if (mainView == null) {
            return savedState != null;
        }
        if (TextUtils.isEmpty(pageInfo.url)) {
            return false;
        }

        // The empty flag is recorded so a tab later restored without a WebView can still answer
        // isEmptyTab.
        boolean empty = isEmptyTab();

        // A new bundle replaces any earlier saved state; the WebView writes its history into it
        // first.
        savedState = new Bundle();
        WebBackForwardList list = mainView.saveState(savedState);
        // A missing or empty back/forward list is only logged; the tab's own fields are still
        // saved and true is returned.
        if (list == null || list.getSize() == 0) {
            Logger.warn(TAG, "Failed to save back/forward list for "
                    + pageInfo.url);
        }

        savedState.putBoolean("empty", empty);
        savedState.putLong("ID", tabId);
        savedState.putString("currentUrl", pageInfo.url);
        savedState.putString("currentTitle", pageInfo.title);
        savedState.putBoolean("privateBrowsingEnabled", pageInfo.privateBrowsing);

        // The default icon is stored when the page has none, so a restored tab always finds a PNG
        // under "currentFavicon".
        if (pageInfo.favicon == null) {
            savedState.putByteArray("currentFavicon", BrowserUtils.encodeBitmapToPng(loadDefaultFavicon(activity)));
        } else {
            savedState.putByteArray("currentFavicon", BrowserUtils.encodeBitmapToPng(pageInfo.favicon));
        }

        if (appId != null) {
            savedState.putString("appid", appId);
        }
        savedState.putBoolean("closeOnBack", closeOnBack);
        // The parent is stored by its index in the browser controller, since a Tab reference
        // cannot go into a Bundle.
        if (parentTab != null) {
            int parentIndex = tabController.getBrowserController().indexOf(parentTab);
            savedState.putInt("parentTab", parentIndex);
        }

        return true;
    }

    /**
     * Needs a main view; a null bundle returns false without touching the tab. Returns true only
     * when the WebView restored a back/forward list, but the tab's fields and home or web layer
     * are set either way.
     */
    public boolean restoreState(Bundle b) {
        if (b == null) {
            return false;
        }

        // Cleared so getDisplayTitle and isEmptyTab read the live view instead of the stale
        // bundle.
        savedState = null;
        tabId = b.getLong("ID");

        closeOnBack = b.getBoolean("closeOnBack");
        appId = b.getString("appid");
        resetPageInfo(b.getString("currentUrl"), null, b.getBoolean("privateBrowsingEnabled"));
        WebBackForwardList list = mainView.restoreState(b);
        // The layer follows the restored page: a home URL shows the home view, anything else the
        // web view.
        if(HomeManager.isHomeUrl(pageInfo.url)){
            switchToHome();
        } else {
            switchToWebView();
        }

        if (list != null) {
            Logger.debug(TAG, "restoreState tab = " + this + " end ======");
            return true;
        }
        
        return false;
    }

    public WebViewClient getWebViewClient() {
        return webViewClient;
    }

    private final static String TAG = "Tab";

    public boolean isPrivateBrowsing() {
        return privateBrowsing;
    }

    /**
     * On SDK 16 and later the WebView subclass is loaded by class name, the 19 variant on SDK 19
     * and later, and built with a (Context, boolean) constructor. Any failure there returns null
     * before any setup, so callers must handle a missing view.
     */
    BoatWebView createWebView(boolean privateBrowsing) {
    	BoatWebView webview;
    	
    	if (BrowserUtils.isSdkAtLeast16()) {
            try {
                String clsName = BrowserUtils.isSdkAtLeast19() ?
                            "com.sollato.tablet.view.BoatWebView19" : "com.sollato.tablet.view.BoatWebView16";
                final ClassLoader loader = activity.getClassLoader();
                final Class<?> clazz = loader.loadClass(clsName);
                final Constructor<?> ctor = clazz.getConstructor(Context.class, boolean.class);
                ctor.setAccessible(true);
                webview = (BoatWebView)ctor.newInstance(activity, privateBrowsing);
            } catch (Exception e) {
                e.printStackTrace();
                webview = null;
            }
            if (webview == null) {
                return null;
            }
        } else {
            webview = new BoatWebView(activity, null, android.R.attr.webViewStyle, privateBrowsing);
        }
        webview.setScrollbarFadingEnabled(true);
        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webview.setMapTrackballToArrowKeys(false); // use trackball directly
        // Enable the built-in zoom
        WebSettings settings = webview.getSettings();
        // Only the first WebView created sets the shared default user agent.
        if (defaultUserAgent == null) {
            defaultUserAgent = settings.getUserAgentString();
        }
        // SDK 14 and later can hide the on-screen zoom buttons directly while keeping pinch zoom.
        if(BrowserUtils.isSdkAtLeast14()) {
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
        }else {
            // hide the zoom buttons by clearing the hidden field after enabling zoom
            try {
                // On older SDKs, zoom is enabled and then the private mBuiltInZoomControls field
                // is set back to false by reflection; if the field can't be reached, zoom stays
                // enabled with its buttons.
                Field zoomFiled = WebSettings.class.getDeclaredField("mBuiltInZoomControls");
                zoomFiled.setAccessible(true);
                
                settings.setBuiltInZoomControls(true);
                zoomFiled.set(settings, false);
            } catch (Throwable e) {
                settings.setBuiltInZoomControls(true);
                e.printStackTrace();
            }
        }
        
        webview.setAutoReflowEnabled(BrowserSettings.getInstance().isAutoReflow());
        
        BrowserSettings s = BrowserSettings.getInstance();
        // Registers the settings with BrowserSettings and applies the current values;
        // destroyWebView detaches them again.
        s.attachWebSettings(webview.getSettings(), webview).update(s, null);
        return webview;
    }

    public boolean canGoBack() {
        if (mainView == null)
            return false;
        return mainView.canGoBack();
    }

    public boolean canGoForward() {
        if (mainView == null)
            return false;
        return mainView.canGoForward();
    }

    public void goBack() {
        if (canGoBack())
            mainView.goBack();
    }

    public void goForward() {
        if (canGoForward()) {
            mainView.goForward();
        }
    }

    public WebBackForwardList getBackForwardList() {
        return mainView == null ? null : mainView.copyBackForwardList();
    }

    public void goBackOrForward(int offset) {
        if (mainView != null && mainView.canGoBackOrForward(offset)) {
            mainView.goBackOrForward(offset);
        }
    }
    
    /**
     * Without a WebView, the saved "empty" flag answers, defaulting to false, or true when nothing
     * was saved. With a WebView, an empty URL is empty, and a home URL is empty only when there is
     * no history in either direction.
     */
    public  boolean isEmptyTab() {
        if(mainView == null) {
            if (savedState != null) {
                return savedState.getBoolean("empty", false);
            } else {
                return true;
            }
        }else {
            String url = mainView.getUrl();
            if(TextUtils.isEmpty(url))
                return true;
            if (HomeManager.isHomeUrl(url)) {
                return (!canGoBack() && !canGoForward());
            }else
                return false;
        }
    }

    public void loadUrl(String url, Map<String, String> headers) {
        if (mainView != null) {
            // Progress starts at 5 with loading on and page info reset to the new URL, and the
            // controller is told the page started before the load is issued.
            progress = 5;
            setLoading(true);
            resetPageInfo(url, null, privateBrowsing);
            tabController.onPageStarted(this, mainView, url, null);
            // On SDK 7 and below, the headers are dropped.
            if (BrowserUtils.isSdkAtMost7()) {
                mainView.loadUrl(url);
            } else {
                mainView.loadUrl(url, headers);
            }
        }
    }

    public boolean hasVoiceSearch() {
        return voiceSearchResults != null;
    }

    public String getVoiceSearchQuery() {
        return voiceSearchResults == null ? null : voiceSearchResults.query;
    }

    /**
     * Loads a chosen voice search result. An intent with result strings replaces
     * voiceSearchResults; one without them reuses the earlier results and only picks an entry by
     * index. The result URL list must match the results in size or an AssertionError is thrown.
     */
    public void handleVoiceSearchIntent(Intent intent) {
        Map<String, String> headers = null;
        ArrayList<String> results = intent.getStringArrayListExtra("android.speech.extras.VOICE_SEARCH_RESULT_STRINGS");
        if (results != null) {
            ArrayList<String> actionUrls = intent.getStringArrayListExtra("android.speech.extras.VOICE_SEARCH_RESULT_URLS");
            ArrayList<String> htmls = intent.getStringArrayListExtra("android.speech.extras.VOICE_SEARCH_RESULT_HTML");
            ArrayList<String> baseUrls = intent.getStringArrayListExtra("android.speech.extras.VOICE_SEARCH_RESULT_HTML_BASE_URLS");
            int size = results.size();
            if (actionUrls == null || size != actionUrls.size()) {
                throw new AssertionError("improper extras passed in Intent");
            }

            // HTML results are kept only when there is one per result and either one base URL per
            // result or a single shared one; otherwise both lists are dropped.
            if ((htmls == null) || (htmls.size() != size) || (baseUrls == null) || (baseUrls.size() != size && baseUrls.size() != 1)) {
                htmls = baseUrls = null;
            }

            voiceSearchResults = new VoiceSearchResults(results, actionUrls, htmls, baseUrls);
            voiceSearchResults.httpHeaders = intent.getParcelableArrayListExtra("android.speech.extras.EXTRA_VOICE_SEARCH_RESULT_HTTP_HEADERS");
            voiceSearchResults.logEvent = intent.getBooleanExtra(VoiceSearchResults.EXTRA_LOG_EVENT, false);
            voiceSearchResults.resultIntent = new Intent(intent);
        }

        // Index 0 is used unless "intent_extra_data_key" names another; a value that can't be
        // parsed throws NumberFormatException, and one past the end throws AssertionError.
        int index = 0;
        String dataKey = intent.getStringExtra("intent_extra_data_key");
        if (dataKey != null) {
            index = Integer.parseInt(dataKey);

            if (index >= voiceSearchResults.results.size()) {
                throw new AssertionError("index must be less than size of mVoiceSearchResults");
            }

            if (voiceSearchResults.logEvent) {
                Intent logIntent = new Intent("com.android.common.speech.LOG_EVENT");
                logIntent.putExtra("extra_event", 2);
                logIntent.putExtra("index", index);
                activity.sendBroadcast(logIntent);
            }

            // The stored result intent is copied with the selected key added, so the stored one
            // reflects the latest choice.
            if (voiceSearchResults.resultIntent != null) {
                // update result intent with any special data from the selected
                // voice search result
                Intent resultIntent = new Intent(voiceSearchResults.resultIntent);
                resultIntent.putExtra("intent_extra_data_key", dataKey);
                voiceSearchResults.resultIntent = resultIntent;
            }
        }

        voiceSearchResults.query = (String)voiceSearchResults.results.get(index);

        // Only the active tab updates the controller's URL display with the spoken query.
        if (active) {
            tabController.onUrlChanged(voiceSearchResults.query);
        }

        
        if (voiceSearchResults.htmlContents != null) {
            String html = voiceSearchResults.htmlContents.get(index);
            // An "inline:" result is loaded as HTML with the prefix and colon cut off:
            // "inline:<p>hi</p>" becomes "<p>hi</p>". A single base URL is shared by every result.
            if (html != null && "inline".equals(Uri.parse(html).getScheme())) {
                int baseUrlindex = (voiceSearchResults.htmlBaseUrls.size() <= 1) ? 0 : index;
                voiceSearchResults.url = voiceSearchResults.htmlBaseUrls.get(baseUrlindex);
                mainView.loadDataWithBaseURL(voiceSearchResults.url, html.substring("inline".length()+1), "text/html", "utf-8", voiceSearchResults.url);
                return;
            }
        }

        // Without a URL for the result, one is guessed from the spoken query.
        voiceSearchResults.url = (String)voiceSearchResults.urls.get(index);
        if (voiceSearchResults.url == null) {
            voiceSearchResults.url = UrlUtils.guessUrl(voiceSearchResults.query);
        }

        if (voiceSearchResults.httpHeaders != null) {
            // A single header bundle applies to every result; otherwise each result has its own,
            // and an empty or null bundle leaves headers null.
            int headerIndex = voiceSearchResults.httpHeaders.size() == 1 ? 0 : index;
            Bundle bundle = voiceSearchResults.httpHeaders.get(headerIndex);
            if (bundle != null && !bundle.isEmpty()) {
                Iterator<String> it = bundle.keySet().iterator();
                headers = new HashMap<String, String>();
                while (it.hasNext()) {
                    String header = it.next();
                    headers.put(header, bundle.getString(header));
                }
            }
        }

        if (BrowserUtils.isSdkAtMost7()) {
            mainView.loadUrl(voiceSearchResults.url);
        } else {
            mainView.loadUrl(voiceSearchResults.url, headers);
        }
    }

    /**
     * Each new picture only schedules a refresh; the drawing happens in updateThumbnail.
     */
    @Override
    public void onNewPicture(WebView view, Picture picture) {
        scheduleThumbnailUpdate();
    }
    
    private int thumbnailWidth;
    private int thumbnailHeight;
    /**
     * Draws the visible part of the main view into the thumbnail bitmap. Nothing is drawn without
     * a buffer or while the content has no width or height.
     */
    public void updateThumbnail() {
        if (mainView != null && thumbnail != null
                && mainView.getContentWidth2() > 0
                && mainView.getContentHeight() > 0) {
            Canvas cv = new Canvas(thumbnail);
            // The canvas is shifted by the scroll offset plus the visible title height, then
            // scaled so the view's width fits the thumbnail: an 800 px view into a 200 px
            // thumbnail gives 0.25.
            int contentVisibleWidth = mainView.getScrollX();
            int contentVisibleHeight = mainView.getScrollY()
                    + mainView.getVisibleTitleHeight();
            int state = cv.save();
            cv.translate(-contentVisibleWidth, -contentVisibleHeight);
            final float scaleFactor = (float)thumbnailWidth / mainView.getWidth();
            cv.scale(scaleFactor, scaleFactor,
                    contentVisibleWidth, contentVisibleHeight);
            if(mainView instanceof BoatWebView) {
                mainView.drawContent(cv);
            }else {
                mainView.draw(cv);
            }
            cv.restoreToCount(state);
            // On SDK 14 and later, the canvas releases the bitmap once drawing is done.
            if (BrowserUtils.isSdkAtLeast14()) {
                cv.setBitmap(null);
            }
            // Any still-pending refresh is dropped because the thumbnail has just been drawn.
            uiHandler.removeMessages(42);
            notifyThumbnailChanged();
        }
    }

    private Bitmap thumbnail;
    /**
     * A paint in CLEAR transfer mode with color 0, set up once for all tabs.
     */
    private static Paint clearPaint = new Paint();
    static {
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setColor(0);
    }
    /**
     * Keeps the thumbnail buffer in step with tab support. When tabs are supported, a white
     * RGB_565 bitmap of the thumbnail size is made once, and an active tab schedules its first
     * draw. Otherwise the buffer is dropped.
     */
    public void updateThumbnailBuffer() {
        if(tabController.supportsTabs()){
            synchronized(this){
                if(thumbnail == null){
                    try {
                        thumbnail = Bitmap.createBitmap(thumbnailWidth, thumbnailHeight, Bitmap.Config.RGB_565);
                        thumbnail.eraseColor(Color.WHITE);
                        if(active){
                            scheduleThumbnailUpdate();
                        }
                    }catch(OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            synchronized(this){
                thumbnail = null;
            }
        }
    }

    /**
     * Like notifyTabUpdated, this sends onTabRefresh, and only when both a browser controller and
     * a tab listener exist.
     */
    private void notifyThumbnailChanged() {
        BrowserController browserController = tabController.getBrowserController();
        if(browserController != null) {
            TabListener tabListener = browserController.getTabListener();
            if(tabListener != null) {
                tabListener.onTabRefresh(this);
            }
        }
    }
    
    final void notifyTabUpdated() {
        BrowserController browserController = tabController.getBrowserController();
        if(browserController != null) {
            TabListener tabListener = browserController.getTabListener();
            if(tabListener != null) {
                tabListener.onTabRefresh(this);
            }
        }
    }
    
    /**
     * Tells the tab listener the tab changed, after a switch between home and web view.
     */
    private void notifyTabSwitched() {
        BrowserController browserController = tabController.getBrowserController();
        if(browserController != null) {
            TabListener tabListener = browserController.getTabListener();
            if(tabListener != null) {
                tabListener.onTabChanged(this, true);
            }
        }
    }
    
    private void scheduleThumbnailUpdate() {
        // Coalesces refreshes: if many pictures arrive within 100 ms, only the first posts message
        // 42 and one redraw follows.
        if(!uiHandler.hasMessages(42)) {
            uiHandler.sendEmptyMessageDelayed(42, 100);
        }
    }
    
    /**
     * Collects the page's title, URL, background color, creation time, favicon and a scaled
     * screenshot as PNG bytes; it needs a main view.
     */
    public ContentValues createSnapshotValues() {
        Logger.debug(TAG, "createSnapshotValues ===== ");
        ContentValues in = new ContentValues();
        in.put("title", pageInfo.title);
        in.put("url", pageInfo.url);
        in.put("background", mainView.getPageBackgroundColor());
        in.put("date_created", System.currentTimeMillis());
        in.put("favicon", bitmapToPng(getFavicon()));
        in.put("thumbnail", bitmapToPng(MainController.createScaledScreenshot(mainView, MainController.getThumbnailWidth(activity), MainController.getThumbnailHeight(activity))));
        return in;
    }

    /**
     * Returns null for a null bitmap; the quality argument does not change PNG output, which is
     * lossless.
     */
    public byte[] bitmapToPng(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public boolean saveSnapshot(ContentValues in) {
        // The main view writes its state together with the given values; it needs a main view.
        return mainView.persistViewState(in, activity);
    }

    public boolean isPreloaded() {
        return false;
    }
}
