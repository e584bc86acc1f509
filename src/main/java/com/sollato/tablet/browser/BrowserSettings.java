package com.sollato.tablet.browser;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;

import com.sollato.tablet.R;
import com.sollato.tablet.bookmark.BookmarkManager;
import com.sollato.tablet.search.SearchEngine;
import com.sollato.tablet.search.SearchEngineManager;
import com.sollato.tablet.view.BoatWebView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * App-wide preferences, kept in the default SharedPreferences of the application context.
 * <p>
 * The singleton binds to the preferences the first time a method that takes a Context runs
 * (every activity does so in BaseBrowserActivity.initBrowserState). Getters without a Context
 * give the defaults until then. Every later preference write, from here or straight through an
 * editor as PreferencesActivity does, refreshes the public WebSettings fields, updates the
 * attached WebSettingsObservers and is passed on to the SettingsChangeListeners.
 */
public class BrowserSettings extends Observable
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    /** Address of the built-in home page. */
    private static final String HOME_URL = "boat://home";
    private static final String ASK_TITLE = "Ask.com";
    private static final String ASK_URL = "http://www.ask.com/";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    /** Indexes of the orientation_settings_entries: system, landscape, portrait. */
    private static final int[] ORIENTATIONS = {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED,
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    };
    /** Text zoom: the 0..30 slider gives 50% to 200% in steps of 5, and 10 is 100%. */
    private static final int TEXT_ZOOM_START = 10;
    private static final int TEXT_ZOOM_STEP = 5;

    // Preference keys. The ones PreferencesActivity writes by its item keys must stay equal to
    // them.
    private static final String KEY_SHOW_WEB_SUGGESTION = "show_web_suggestion";
    private static final String KEY_DOWNLOAD_DIR = "download_dir";
    private static final String KEY_HOMEPAGE = "homepage";
    private static final String KEY_USE_DEFAULT_HOMEPAGE = "use_default_homepage";
    private static final String KEY_FORCE_USERSCALABLE = "force_userscalable";
    private static final String KEY_KEEP_SCREEN_ON = "keep_screen_on";
    private static final String KEY_PROMPT_WHEN_EXIT = "prompt_when_exit";
    private static final String KEY_CLEAR_WHEN_EXIT = "clear_when_exit";
    private static final String KEY_CACHE2SD = "cache2sd";
    private static final String KEY_TRANSLATE_DIALOG = "should_show_translate_language_dialog";
    private static final String KEY_AUTOFIT_PAGES = "autofit_pages";
    private static final String KEY_AUTO_REFLOW = "auto_reflow";
    private static final String KEY_TEXT_ZOOM = "text_zoom";
    private static final String KEY_TEXT_SIZE = "text_size";
    private static final String KEY_DEFAULT_ZOOM = "default_zoom";
    private static final String KEY_TEXT_ENCODING = "default_text_encoding";
    private static final String KEY_USER_AGENT = "user_agent";
    private static final String KEY_CUSTOM_USER_AGENT = "custom_user_agent";
    private static final String KEY_LOAD_IMAGES = "load_images_ex";
    private static final String KEY_PLUGINS = "enable_plugins";
    private static final String KEY_BLOCK_POPUPS = "block_popup_windows";
    private static final String KEY_LOAD_PAGE = "load_page";
    private static final String KEY_JAVASCRIPT = "enable_javascript";
    private static final String KEY_SECURITY_WARNINGS = "show_security_warnings";
    private static final String KEY_ACCEPT_COOKIES = "accept_cookies";
    private static final String KEY_SAVE_FORMDATA = "save_formdata";
    private static final String KEY_GEOLOCATION = "enable_geolocation";
    private static final String KEY_REMEMBER_PASSWORDS = "remember_passwords";
    private static final String KEY_CLEAR_SELECTION = "privacy_clear_data";
    private static final String KEY_RECOVERY = "enable_recovery";
    private static final String KEY_ORIENTATION = "orientation";
    private static final String KEY_BRIGHTNESS = "brightness";
    private static final String KEY_AUTO_BRIGHTNESS = "auto_brightness";
    private static final String KEY_DN_MODE = "dnmode";
    private static final String KEY_BACK_TO_HOME = "back_to_home";
    private static final String KEY_LAST_PAUSED = "last_paused";
    private static final String KEY_GESTURE = "enable_gesture";
    private static final String KEY_GESTURE_TRAIL = "enable_gesture_trail";
    private static final String KEY_GESTURE_TIPS = "enable_gesture_tips";
    private static final String KEY_SWIPE_SIDEBAR = "swipe_sidebar";
    private static final String KEY_FULLSCREEN = "fullscreen";
    private static final String KEY_FLOATING_WIDGET = "floating_widget";
    private static final String KEY_FW_SPREAD = "fw_spread";
    private static final String KEY_FW_LAND_LEFT = "fw_land_left";
    private static final String KEY_FW_LAND_BOTTOM = "fw_land_bottom";
    private static final String KEY_FW_PORT_LEFT = "fw_port_left";
    private static final String KEY_FW_PORT_BOTTOM = "fw_port_bottom";
    private static final String KEY_FS_LAND_LEFT = "fs_land_left";
    private static final String KEY_FS_LAND_TOP = "fs_land_top";
    private static final String KEY_FS_PORT_LEFT = "fs_port_left";
    private static final String KEY_FS_PORT_TOP = "fs_port_top";
    private static final String KEY_FLOATING_AUTO_HIDE = "floating_auto_hide_titlebar";
    private static final String KEY_FLOATING_AUTO_HIDE_GUIDE = "floating_auto_hide_titlebar_guide";
    private static final String KEY_FLOATING_FIRST_LAUNCH = "floating_first_launch_guide";
    private static final String KEY_THEME_ID = "theme_id";
    private static final String KEY_THEME_PKG = "theme_pkg";
    private static final String KEY_PENDING_THEME = "pending_apply_theme";
    private static final String KEY_SYNC_BOOKMARK = "sync_bookmark";
    private static final String KEY_ADD_ASK_BOOKMARK = "add_ask_bookmark";
    private static final String KEY_FOLDER_ID = "current_folder_id";
    private static final String KEY_FOLDER_TYPE = "current_folder_type";
    private static final String KEY_CLOUD_CENTER_NEW = "cloud_center_new";
    private static final String KEY_OFFLINE_GUIDE = "offline_guide_in_combo";
    private static final String KEY_FIRST_SHOW_MAIN_MENU = "first_show_main_menu";
    private static final String KEY_NEW_USER_GUIDE = "new_user_guide";
    private static final String KEY_ENCLIPPER_GUIDE = "enclipper_guide";
    private static final String KEY_CLIPPER_PROMPT_TIME = "clipper_prompt_time";
    /** Holds the time the solo ads were last opened; BrowserUi reloads the ads when it changes. */
    private static final String KEY_SOLO_ADS = "solo_ads_new";
    private static final String KEY_HOME_ADS_CLOSED = "home_ads_closed";

    /** Key of the search engine id. BrowserUi matches it with key.endsWith("search_engine"). */
    public static final String searchPortalPref = "search_engine";
    public static final String sdCardPath = Environment.getExternalStorageDirectory().getPath();

    // Font sizes for WebSettings. The names are the ones the callers use: minimum font size,
    // minimum logical font size, default font size and default fixed font size.
    public static final int defaultCacheSizeA = 8;
    public static final int defaultCacheSizeB = 8;
    public static final int memoryClassHigh = 16;
    public static final int memoryClassLow = 13;

    // Applied to every WebSettings by WebSettingsObserver and WinTab. They follow the
    // preferences after each write.
    static WebSettings.TextSize textSize = WebSettings.TextSize.NORMAL;
    static WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
    public WebSettings.LayoutAlgorithm layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS;
    /** 0 is the WebView's own user agent, 1 the desktop one. */
    public int userAgent = 0;
    public boolean useWideViewPort = true;
    public boolean javascriptEnabled = true;
    /** "ON", "ON_DEMAND" or "OFF". */
    public String pluginsState = "ON_DEMAND";
    /**
     * The block_popup_windows preference. It is handed to setJavaScriptCanOpenWindowsAutomatically,
     * so that window.open without a user gesture reaches onCreateWindow, where the tab asks.
     */
    public boolean blockPopups = true;
    public String defaultTextEncoding = "UTF-8";
    public boolean navDump = false;
    /** Slider position, 0 to 30; progressToZoom gives the percentage. */
    public int textZoom = TEXT_ZOOM_START;
    public boolean lightTouchEnabled = false;
    public boolean loadPage = true;
    public boolean appCacheEnabled = true;
    public boolean databaseEnabled = true;
    public boolean domStorageEnabled = true;
    public boolean workersEnabled = true;
    public boolean geolocationEnabled = true;
    public boolean forceUserScalable = false;
    public long appCacheMaxSize = Long.MAX_VALUE;
    public String appCachePath;
    public String databasePath;
    public String geolocationDatabasePath;
    /** The tab manager; WebSettingsObserver takes the activity from it to decide image loading. */
    BrowserController controller;

    private static BrowserSettings instance;

    private Context context;
    private SharedPreferences prefs;
    private final ArrayList<SettingsChangeListener> listeners = new ArrayList<SettingsChangeListener>();
    private final HashMap<WebSettings, Observer> webSettingsObservers = new HashMap<WebSettings, Observer>();
    private StorageQuotaManager cacheManager;
    private float fontSizeMult = 1.0f;
    private int tabLimit = 1;

    private BrowserSettings() {
    }

    public static synchronized BrowserSettings getInstance() {
        if (instance == null) {
            instance = new BrowserSettings();
        }
        return instance;
    }

    // ---------------------------------------------------------------- loading and notifying

    /**
     * Binds to prefs on the first call, then reads every WebSettings field from it again and
     * updates the attached web views.
     */
    public void loadSettings(Context context, SharedPreferences prefs) {
        if (this.prefs == null) {
            this.context = context.getApplicationContext();
            this.prefs = prefs;
            prefs.registerOnSharedPreferenceChangeListener(this);
            appCachePath = this.context.getDir("appcache", 0).getPath();
            databasePath = this.context.getDir("databases", 0).getPath();
            geolocationDatabasePath = this.context.getDir("geolocation", 0).getPath();
            appCacheMaxSize = getCacheManager().getCurrentQuota();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Each page kept in the back-forward cache costs memory, so only roomy heaps get more.
            tabLimit = am != null && am.getMemoryClass() > 32 ? 3 : 1;
            refreshScaledDensity(context);
        }
        loadWebSettings();
        notifySettingsChanged();
    }

    private SharedPreferences prefs(Context context) {
        if (prefs == null) {
            loadSettings(context, PreferenceManager.getDefaultSharedPreferences(
                    context.getApplicationContext()));
        }
        return prefs;
    }

    private void loadWebSettings() {
        boolean autofit = isAutofitPages();
        layoutAlgorithm = autofit ? WebSettings.LayoutAlgorithm.NARROW_COLUMNS
                : WebSettings.LayoutAlgorithm.NORMAL;
        userAgent = prefs.getInt(KEY_USER_AGENT, 0);
        javascriptEnabled = prefs.getBoolean(KEY_JAVASCRIPT, true);
        pluginsState = prefs.getString(KEY_PLUGINS, "ON_DEMAND");
        blockPopups = prefs.getBoolean(KEY_BLOCK_POPUPS, true);
        defaultTextEncoding = prefs.getString(KEY_TEXT_ENCODING, "UTF-8");
        textZoom = prefs.getInt(KEY_TEXT_ZOOM, TEXT_ZOOM_START);
        textSize = WebSettings.TextSize.valueOf(prefs.getString(KEY_TEXT_SIZE, "NORMAL"));
        zoomDensity = WebSettings.ZoomDensity.valueOf(prefs.getString(KEY_DEFAULT_ZOOM, "MEDIUM"));
        loadPage = prefs.getBoolean(KEY_LOAD_PAGE, true);
        geolocationEnabled = prefs.getBoolean(KEY_GEOLOCATION, true);
        forceUserScalable = prefs.getBoolean(KEY_FORCE_USERSCALABLE, false);
        CookieManager.getInstance().setAcceptCookie(isAcceptCookies());
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        loadWebSettings();
        notifySettingsChanged();
        // A null key comes from clear(); listeners only handle named keys.
        if (key == null) {
            return;
        }
        ArrayList<SettingsChangeListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<SettingsChangeListener>(listeners);
        }
        for (SettingsChangeListener listener : copy) {
            listener.onSettingChanged(sharedPreferences, key);
        }
    }

    /** Applies the current fields to every attached WebSettings. */
    public void notifySettingsChanged() {
        setChanged();
        notifyObservers();
    }

    public void addListener(SettingsChangeListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(SettingsChangeListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void setController(BrowserController controller) {
        this.controller = controller;
    }

    private boolean bool(String key, boolean def) {
        return prefs == null ? def : prefs.getBoolean(key, def);
    }

    private String string(String key, String def) {
        return prefs == null ? def : prefs.getString(key, def);
    }

    private long time(String key) {
        return prefs == null ? 0L : prefs.getLong(key, 0L);
    }

    /** Writes one value of type Boolean, Integer, Long, Float or String. */
    private void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.apply();
    }

    // ---------------------------------------------------------------- web views

    /**
     * Keeps settings in step with the preferences until detachWebSettings. The caller applies the
     * current values at once with update(this, null) on the returned observer.
     */
    public WebSettingsObserver attachWebSettings(WebSettings settings, BoatWebView webView) {
        WebSettingsObserver observer = new WebSettingsObserver(settings, webView);
        synchronized (webSettingsObservers) {
            webSettingsObservers.put(settings, observer);
        }
        addObserver(observer);
        return observer;
    }

    public void detachWebSettings(WebSettings settings) {
        Observer observer;
        synchronized (webSettingsObservers) {
            observer = webSettingsObservers.remove(settings);
        }
        if (observer != null) {
            deleteObserver(observer);
        }
    }

    /** Web storage quotas for the app cache and databases, sized from the app cache's disk. */
    public StorageQuotaManager getCacheManager() {
        if (cacheManager == null) {
            cacheManager = new StorageQuotaManager(context, new StatFsStorageStats(appCachePath),
                    new AppCacheSizeProvider(appCachePath));
        }
        return cacheManager;
    }

    /** Pages each web view keeps in its back-forward cache. */
    public int getTabLimit() {
        return tabLimit;
    }

    /** Slider position to text zoom percent, scaled by the user's system font scale. */
    public int progressToZoom(int progress) {
        int zoom = 100 + (progress - TEXT_ZOOM_START) * TEXT_ZOOM_STEP;
        return (int) (zoom * fontSizeMult);
    }

    /** Re-reads the system font scale that progressToZoom applies. */
    public void refreshScaledDensity(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        fontSizeMult = metrics.scaledDensity / metrics.density;
    }

    /** Load images mode 0 always loads, 1 only on Wi-Fi, 2 never. */
    public boolean shouldLoadImages(Context context) {
        switch (getLoadImagesMode()) {
        case 1:
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
        case 2:
            return false;
        default:
            return true;
        }
    }

    /** Called on network changes, so that the Wi-Fi-only image mode is applied again. */
    public void refreshImageLoading(Context context) {
        prefs(context);
        if (getLoadImagesMode() == 1) {
            notifySettingsChanged();
        }
    }

    // ---------------------------------------------------------------- general

    /** The engine chosen, or the default one while none is, or the chosen one is gone. */
    public SearchEngine getSearchEngine(Context context) {
        String defaultName = context.getString(R.string.default_search_engine_name);
        SearchEngine engine = SearchEngineManager.getEngine(context,
                prefs(context).getString(searchPortalPref, defaultName));
        return engine != null ? engine : SearchEngineManager.getEngine(context, defaultName);
    }

    /** Ids (names) of the engines offered, in the order of R.array.history. */
    public String[] getSearchEngineIds(Context context) {
        return context.getResources().getStringArray(R.array.history);
    }

    public String[] getSearchEngineTitles(Context context) {
        String[] names = getSearchEngineIds(context);
        String[] titles = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            titles[i] = SearchEngineManager.getEngineInfo(context, names[i]).getTitle();
        }
        return titles;
    }

    public void setSearchEngine(Context context, String id) {
        put(context, searchPortalPref, id);
    }

    /** True while the user has never picked an engine, so the default one is in use. */
    public boolean isSearchEngineUnset(Context context) {
        return !prefs(context).contains(searchPortalPref);
    }

    public boolean isShowWebSuggestion() {
        return bool(KEY_SHOW_WEB_SUGGESTION, true);
    }

    public String getDownloadDir() {
        return string(KEY_DOWNLOAD_DIR, Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).getPath());
    }

    public boolean isUseDefaultHomepage() {
        return bool(KEY_USE_DEFAULT_HOMEPAGE, true);
    }

    /** The built-in home page while the default is chosen, otherwise the address entered. */
    public String getHomepage() {
        String homepage = string(KEY_HOMEPAGE, null);
        return isUseDefaultHomepage() || homepage == null ? HOME_URL : homepage;
    }

    public void setHomepage(Context context, String url, boolean useDefault) {
        prefs(context).edit().putString(KEY_HOMEPAGE, url)
                .putBoolean(KEY_USE_DEFAULT_HOMEPAGE, useDefault).apply();
    }

    public boolean isForceUserScalable() {
        return forceUserScalable;
    }

    public boolean isKeepScreenOn() {
        return bool(KEY_KEEP_SCREEN_ON, false);
    }

    public boolean isPromptWhenExit() {
        return bool(KEY_PROMPT_WHEN_EXIT, true);
    }

    public void setPromptWhenExit(Context context, boolean prompt) {
        put(context, KEY_PROMPT_WHEN_EXIT, prompt);
    }

    /** Whether leaving the browser clears browsing data; the exit dialog shows and sets it. */
    public boolean isClearWhenExit() {
        return bool(KEY_CLEAR_WHEN_EXIT, false);
    }

    public void setClearWhenExit(Context context, boolean clear) {
        put(context, KEY_CLEAR_WHEN_EXIT, clear);
    }

    /** Keep the cache on external storage (see getCacheDirPath); applies from the next start. */
    public boolean isCache2sd() {
        return bool(KEY_CACHE2SD, false);
    }

    public boolean isTranslateLanguageDialog(Context context) {
        return prefs(context).getBoolean(KEY_TRANSLATE_DIALOG, true);
    }

    public boolean isEnableRecovery(Context context) {
        return prefs(context).getBoolean(KEY_RECOVERY, true);
    }

    /** Back on the last page goes to the home page instead of asking to quit. */
    public boolean isBackToHomeEnabled() {
        return bool(KEY_BACK_TO_HOME, false);
    }

    public void setLastPaused(Context context, boolean paused) {
        put(context, KEY_LAST_PAUSED, paused);
    }

    // ---------------------------------------------------------------- display and content

    public boolean isAutofitPages() {
        return bool(KEY_AUTOFIT_PAGES, true);
    }

    public void setAutofitPages(Context context, boolean autofit) {
        put(context, KEY_AUTOFIT_PAGES, autofit);
    }

    public boolean isAutoReflow() {
        return bool(KEY_AUTO_REFLOW, true);
    }

    public int getTextZoom() {
        return textZoom;
    }

    /** Stores the slider position, 0 to 30. */
    public void setTextZoom(Context context, int progress) {
        put(context, KEY_TEXT_ZOOM, progress);
    }

    public WebSettings.TextSize getTextSize() {
        return textSize;
    }

    public WebSettings.ZoomDensity getZoomDensity() {
        return zoomDensity;
    }

    public String getDefaultTextEncoding() {
        return defaultTextEncoding;
    }

    public int getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(Context context, int userAgent) {
        put(context, KEY_USER_AGENT, userAgent);
    }

    /** Replaces the user agent of the main web view when not blank. */
    public String getCustomUserAgent() {
        return string(KEY_CUSTOM_USER_AGENT, "");
    }

    public int getLoadImagesMode() {
        return prefs == null ? 0 : prefs.getInt(KEY_LOAD_IMAGES, 0);
    }

    public void setLoadImagesMode(Context context, int mode) {
        put(context, KEY_LOAD_IMAGES, mode);
    }

    public static String getPluginsKey() {
        return KEY_PLUGINS;
    }

    public String getPluginsState() {
        return pluginsState;
    }

    public void setPluginState(Context context, String state) {
        put(context, KEY_PLUGINS, state);
    }

    /**
     * The block_popup_windows preference, shown under the pop-up title. True blocks pages from
     * opening windows by themselves.
     */
    public boolean isBlockPopups() {
        return blockPopups;
    }

    public boolean isLoadPage() {
        return loadPage;
    }

    public boolean isJavascriptEnabled() {
        return javascriptEnabled;
    }

    public boolean isDnMode() {
        return bool(KEY_DN_MODE, true);
    }

    /**
     * Pages seen through Google's mobile transcoder. Their host is google.com whatever the site,
     * so they get a thumbnail rather than a site icon.
     */
    public boolean isGwtUrl(String url) {
        return url != null && (url.startsWith("http://www.google.com/gwt/")
                || url.startsWith("https://www.google.com/gwt/"));
    }

    // ---------------------------------------------------------------- privacy

    public boolean isShowSecurityWarnings() {
        return bool(KEY_SECURITY_WARNINGS, true);
    }

    public boolean isAcceptCookies() {
        return bool(KEY_ACCEPT_COOKIES, true);
    }

    public boolean isSaveFormdata() {
        return bool(KEY_SAVE_FORMDATA, true);
    }

    public boolean isGeolocationEnabled() {
        return geolocationEnabled;
    }

    public boolean isRememberPasswords() {
        return bool(KEY_REMEMBER_PASSWORDS, true);
    }

    /**
     * The rows last ticked in the clear data list: history, cache, cookies, form data, location
     * access, passwords. History and cache start ticked.
     */
    public boolean[] getClearSelection() {
        int bits = prefs == null ? 3 : prefs.getInt(KEY_CLEAR_SELECTION, 3);
        boolean[] selection = new boolean[6];
        for (int i = 0; i < selection.length; i++) {
            selection[i] = (bits & (1 << i)) != 0;
        }
        return selection;
    }

    /** Remembers the ticked rows of the clear data list; the clearing is the caller's. */
    public void clearSelection(Context context, boolean[] selection) {
        int bits = 0;
        for (int i = 0; i < selection.length; i++) {
            if (selection[i]) {
                bits |= 1 << i;
            }
        }
        put(context, KEY_CLEAR_SELECTION, bits);
    }

    public void clearHistory(Context context) {
        ContentResolver resolver = context.getContentResolver();
        BrowserDb.clearHistory(resolver);
        BrowserDb.clearSearches(resolver);
    }

    /** Must run on the UI thread, since it needs a WebView. */
    public void clearCache(Context context) {
        WebView webView = new WebView(context);
        webView.clearCache(true);
        webView.destroy();
    }

    public void clearWebStorage(Context context) {
        WebStorage.getInstance().deleteAllData();
    }

    public void clearCookies(Context context) {
        CookieManager.getInstance().removeAllCookie();
    }

    public void clearFormData(Context context) {
        WebViewDatabase.getInstance(context).clearFormData();
    }

    public void clearGeolocation(Context context) {
        GeolocationPermissions.getInstance().clearAll();
    }

    public void clearPasswords(Context context) {
        WebViewDatabase database = WebViewDatabase.getInstance(context);
        database.clearUsernamePassword();
        database.clearHttpAuthUsernamePassword();
    }

    /**
     * Clears every preference. The bookmark seeding flags keep their values, so the default
     * bookmarks are not added a second time.
     */
    public void resetPreferences(Context context) {
        boolean sync = isSyncBookmark();
        boolean ask = isAddAskBookmark();
        prefs(context).edit().clear().putBoolean(KEY_SYNC_BOOKMARK, sync)
                .putBoolean(KEY_ADD_ASK_BOOKMARK, ask).commit();
        loadSettings(context, prefs);
    }

    // ---------------------------------------------------------------- gestures and sidebar

    public boolean isGestureEnabled() {
        return bool(KEY_GESTURE, true);
    }

    public void setGestureEnabled(Context context, boolean enabled) {
        put(context, KEY_GESTURE, enabled);
    }

    public boolean isGestureTrail() {
        return bool(KEY_GESTURE_TRAIL, false);
    }

    public void setGestureTrail(Context context, boolean trail) {
        put(context, KEY_GESTURE_TRAIL, trail);
    }

    public boolean isGestureTips() {
        return bool(KEY_GESTURE_TIPS, true);
    }

    public void setGestureTips(Context context, boolean tips) {
        put(context, KEY_GESTURE_TIPS, tips);
    }

    public String getSidebarKey() {
        return KEY_SWIPE_SIDEBAR;
    }

    public boolean isSwipeSidebar() {
        return bool(KEY_SWIPE_SIDEBAR, true);
    }

    // ---------------------------------------------------------------- floating widget and icon

    public boolean isFullscreen(Context context) {
        return prefs(context).getBoolean(KEY_FULLSCREEN, false);
    }

    public boolean isFloatingWidget(Context context) {
        return prefs(context).getBoolean(KEY_FLOATING_WIDGET, true);
    }

    public void setFloatingWidgetEnabled(Context context, boolean enabled) {
        put(context, KEY_FLOATING_WIDGET, enabled);
    }

    /** True while the widget shows all its buttons. */
    public boolean isFwSpread(Context context) {
        return prefs(context).getBoolean(KEY_FW_SPREAD, false);
    }

    public void setFwSpread(Context context, boolean spread) {
        put(context, KEY_FW_SPREAD, spread);
    }

    // Saved widget and moving icon positions, per orientation; -1 when none was saved.

    public int getFwLandLeft(Context context) {
        return prefs(context).getInt(KEY_FW_LAND_LEFT, -1);
    }

    public int getFwLandBottom(Context context) {
        return prefs(context).getInt(KEY_FW_LAND_BOTTOM, -1);
    }

    public int getFwPortLeft(Context context) {
        return prefs(context).getInt(KEY_FW_PORT_LEFT, -1);
    }

    public int getFwPortBottom(Context context) {
        return prefs(context).getInt(KEY_FW_PORT_BOTTOM, -1);
    }

    public void setFwLandPosition(Context context, int left, int bottom) {
        prefs(context).edit().putInt(KEY_FW_LAND_LEFT, left).putInt(KEY_FW_LAND_BOTTOM, bottom)
                .apply();
    }

    public void setFwPortPosition(Context context, int left, int bottom) {
        prefs(context).edit().putInt(KEY_FW_PORT_LEFT, left).putInt(KEY_FW_PORT_BOTTOM, bottom)
                .apply();
    }

    public int getFsLandLeft(Context context) {
        return prefs(context).getInt(KEY_FS_LAND_LEFT, -1);
    }

    public int getFsLandTop(Context context) {
        return prefs(context).getInt(KEY_FS_LAND_TOP, -1);
    }

    public int getFsPortLeft(Context context) {
        return prefs(context).getInt(KEY_FS_PORT_LEFT, -1);
    }

    public int getFsPortTop(Context context) {
        return prefs(context).getInt(KEY_FS_PORT_TOP, -1);
    }

    public void setFsLandPosition(Context context, int left, int top) {
        prefs(context).edit().putInt(KEY_FS_LAND_LEFT, left).putInt(KEY_FS_LAND_TOP, top).apply();
    }

    public void setFsPortPosition(Context context, int left, int top) {
        prefs(context).edit().putInt(KEY_FS_PORT_LEFT, left).putInt(KEY_FS_PORT_TOP, top).apply();
    }

    // ---------------------------------------------------------------- floating windows

    public boolean isFloatingAutoHideTitlebar() {
        return bool(KEY_FLOATING_AUTO_HIDE, false);
    }

    public void setFloatingAutoHideTitlebar(Context context, boolean autoHide) {
        put(context, KEY_FLOATING_AUTO_HIDE, autoHide);
    }

    public boolean isFloatingAutoHideTitlebarGuide() {
        return bool(KEY_FLOATING_AUTO_HIDE_GUIDE, true);
    }

    public void setFloatingAutoHideTitlebarGuide(Context context, boolean show) {
        put(context, KEY_FLOATING_AUTO_HIDE_GUIDE, show);
    }

    public boolean isFloatingFirstLaunchGuide() {
        return bool(KEY_FLOATING_FIRST_LAUNCH, true);
    }

    public void setFloatingFirstLaunchGuide(Context context, boolean show) {
        put(context, KEY_FLOATING_FIRST_LAUNCH, show);
    }

    // ---------------------------------------------------------------- theme

    /** ThemeManager.TYPE_DEFAULT, TYPE_BLACK or TYPE_PLUGIN. */
    public int getThemeId() {
        return prefs == null ? 0 : prefs.getInt(KEY_THEME_ID, 0);
    }

    /** Package of a plugin theme, else null. */
    public String getThemePkg() {
        return string(KEY_THEME_PKG, null);
    }

    public void setTheme(Context context, int typeId, String packageName) {
        prefs(context).edit().putInt(KEY_THEME_ID, typeId).putString(KEY_THEME_PKG, packageName)
                .apply();
    }

    /** A theme package updated from the store, applied by ThemeManager.init on the next start. */
    public String getPendingApplyTheme() {
        return string(KEY_PENDING_THEME, null);
    }

    public void setPendingApplyTheme(Context context, String packageName) {
        put(context, KEY_PENDING_THEME, packageName);
    }

    public void clearPendingApplyTheme(Context context) {
        prefs(context).edit().remove(KEY_PENDING_THEME).apply();
    }

    // ---------------------------------------------------------------- bookmarks and backups

    /** Set until the default bookmarks have been added, on the first bookmark load. */
    public boolean isSyncBookmark() {
        return bool(KEY_SYNC_BOOKMARK, true);
    }

    public void setSyncBookmark(Context context, boolean sync) {
        put(context, KEY_SYNC_BOOKMARK, sync);
    }

    public boolean isAddAskBookmark() {
        return bool(KEY_ADD_ASK_BOOKMARK, true);
    }

    public void setAddAskBookmark(Context context, boolean add) {
        put(context, KEY_ADD_ASK_BOOKMARK, add);
    }

    /** Adds the title and address pairs of R.array.default_bookmarks, then the Ask bookmark. */
    public static void addDefaultBookmarks(Context context) {
        String[] bookmarks = context.getResources().getStringArray(R.array.default_bookmarks);
        ContentResolver resolver = context.getContentResolver();
        for (int i = 0; i + 1 < bookmarks.length; i += 2) {
            BookmarkManager.addBookmark(context, resolver, bookmarks[i + 1], bookmarks[i], null,
                    false, 0, false);
        }
        addDefaultAskBookmark(context);
    }

    public static void addDefaultAskBookmark(Context context) {
        BookmarkManager.addBookmark(context, context.getContentResolver(), ASK_URL, ASK_TITLE,
                null, false, 0, false);
    }

    /** The bookmark folder shown last; id 0 and type 0 is the root list. */
    public long getCurrentFolderId() {
        return prefs == null ? 0L : prefs.getLong(KEY_FOLDER_ID, 0L);
    }

    public int getCurrentFolderType() {
        return prefs == null ? 0 : prefs.getInt(KEY_FOLDER_TYPE, 0);
    }

    public void setCurrentFolder(Context context, long id, int type) {
        prefs(context).edit().putLong(KEY_FOLDER_ID, id).putInt(KEY_FOLDER_TYPE, type).apply();
    }

    /** Default folder of bookmark backups and restores. */
    public static String getBookmarksPath() {
        return sdCardPath + "/bookmarks";
    }

    /** A backup file name with the current time, such as bookmarks_20240131_235959.html. */
    public static String newHtmlFileName() {
        return "bookmarks_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".html";
    }

    /** The cache folder in use, which the exit deletes: the external one with cache2sd. */
    public static String getCacheDirPath() {
        BrowserSettings settings = getInstance();
        Context context = settings.context;
        if (settings.isCache2sd() && context.getExternalCacheDir() != null) {
            return context.getExternalCacheDir().getPath();
        }
        return context.getCacheDir().getPath();
    }

    // ---------------------------------------------------------------- guides, badges and prompts

    public boolean isCloudCenterNew(Context context) {
        return prefs(context).getBoolean(KEY_CLOUD_CENTER_NEW, true);
    }

    public void markCloudCenterSeen(Context context) {
        put(context, KEY_CLOUD_CENTER_NEW, false);
    }

    public boolean isOfflineGuideInCombo(Context context) {
        return prefs(context).getBoolean(KEY_OFFLINE_GUIDE, true);
    }

    public void setOfflineGuideInCombo(Context context, boolean show) {
        put(context, KEY_OFFLINE_GUIDE, show);
    }

    /** Also keeps the main menu's page hint until the menu has been used. */
    public boolean isFirstShowMainMenu(Context context) {
        return prefs(context).getBoolean(KEY_FIRST_SHOW_MAIN_MENU, true);
    }

    public void setFirstShowMainMenu(Context context, boolean first) {
        put(context, KEY_FIRST_SHOW_MAIN_MENU, first);
    }

    /** True until the first-start guide is closed with its "do not show again" label checked. */
    public boolean isNewUserGuide(Context context) {
        return prefs(context).getBoolean(KEY_NEW_USER_GUIDE, true);
    }

    public void setNewUserGuide(Context context, boolean show) {
        put(context, KEY_NEW_USER_GUIDE, show);
    }

    public boolean isEnclipperGuide(Context context) {
        return prefs(context).getBoolean(KEY_ENCLIPPER_GUIDE, true);
    }

    public void setEnclipperGuide(Context context, boolean show) {
        put(context, KEY_ENCLIPPER_GUIDE, show);
    }

    /** The clipper upgrade prompt shows at most once a day. */
    public boolean shouldShowClipperPrompt() {
        return System.currentTimeMillis() - time(KEY_CLIPPER_PROMPT_TIME) >= DAY_MILLIS;
    }

    public void setClipperPromptTime(Context context, long time) {
        put(context, KEY_CLIPPER_PROMPT_TIME, time);
    }

    /** The app center badge comes back a day after the app center was last opened. */
    public boolean isSoloAdsDue(Context context) {
        prefs(context);
        return System.currentTimeMillis() - time(KEY_SOLO_ADS) >= DAY_MILLIS;
    }

    public void markSoloAdsShown(Context context) {
        put(context, KEY_SOLO_ADS, System.currentTimeMillis());
    }

    /** The home page text ad comes back a day after it was closed. */
    public boolean isHomeAdsDue() {
        return System.currentTimeMillis() - time(KEY_HOME_ADS_CLOSED) >= DAY_MILLIS;
    }

    public void markHomeAdsClosed(Context context) {
        put(context, KEY_HOME_ADS_CLOSED, System.currentTimeMillis());
    }

    // ---------------------------------------------------------------- screen

    /** Window brightness, 0 to 1, or BRIGHTNESS_OVERRIDE_NONE under auto brightness or unset. */
    public float getScreenBrightness(Context context) {
        SharedPreferences p = prefs(context);
        if (p.getBoolean(KEY_AUTO_BRIGHTNESS, true)) {
            return WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        }
        return p.getFloat(KEY_BRIGHTNESS, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
    }

    public void setBrightness(Context context, float brightness) {
        put(context, KEY_BRIGHTNESS, brightness);
    }

    public boolean isAutoBrightness() {
        return bool(KEY_AUTO_BRIGHTNESS, true);
    }

    public void setAutoBrightness(Context context, boolean auto) {
        put(context, KEY_AUTO_BRIGHTNESS, auto);
    }

    /** The system brightness, 0 to 1. */
    public float getSystemBrightness(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 255) / 255f;
    }

    public static void applyBrightness(Activity activity) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = getInstance().getScreenBrightness(activity);
        activity.getWindow().setAttributes(params);
    }

    /** Index into orientation_settings_entries. */
    public int getOrientation() {
        return prefs == null ? 0 : prefs.getInt(KEY_ORIENTATION, 0);
    }

    public void setOrientation(Context context, int index) {
        put(context, KEY_ORIENTATION, index);
    }

    /** Requests the chosen orientation unless it is the one last requested. */
    public void applyOrientation(Activity activity) {
        prefs(activity);
        int index = getOrientation();
        int orientation = index >= 0 && index < ORIENTATIONS.length ? ORIENTATIONS[index]
                : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        if (orientation != Browser.lastOrientation) {
            activity.setRequestedOrientation(orientation);
            Browser.lastOrientation = orientation;
        }
    }

    // ---------------------------------------------------------------- default browser

    public static boolean isDefaultBrowser(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com/"));
        ResolveInfo info = context.getPackageManager().resolveActivity(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return info != null && info.activityInfo != null
                && context.getPackageName().equals(info.activityInfo.packageName);
    }

    /**
     * Opens the system's default apps screen; before Android 7 a web address, whose app chooser
     * offers "always".
     */
    public static void promptDefaultBrowser(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com/"));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void clearDefaultBrowser(Context context) {
        context.getPackageManager().clearPackagePreferredActivities(context.getPackageName());
    }
}
