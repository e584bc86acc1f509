/*
 * Keeps the process-wide set of user gestures: a gesture library file holding the stroke samples
 * under gesture-id names, and in-memory entries that tie each gesture id to an action, threshold,
 * type, URL and label. getLibrary must run first; its first call either reloads the saved file and
 * reads each entry's metadata from the browser database, or seeds everything from the bundled raw
 * gesture resource and saves it. Later calls look entries up by gesture id or action id, turn
 * recognizer predictions into matching entries with filterPredictions, and run the chosen entry's
 * action with onGestureAction. All state is static, including the list that GestureSaveThread
 * reads on its own thread.
 */
package com.sollato.tablet.gesture;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.Prediction;
import android.graphics.RectF;
import android.net.Uri;
import android.widget.Toast;

import com.sollato.tablet.WebViewController;
import com.sollato.tablet.BrowserUi;
import com.sollato.tablet.R;
import com.sollato.tablet.TabInfo;
import com.sollato.tablet.browser.BrowserDb;
import com.sollato.tablet.browser.BrowserSettings;
import com.sollato.tablet.browser.Tab;
import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.util.Logger;
import com.sollato.tablet.view.BoatWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public class GestureManager {
    /**
     * Created once by getLibrary and reused; null means nothing has been loaded yet.
     */
    private static GestureLibrary library;

    /**
     * Upper bound checked by canAddGesture.
     */
    public static int maxGestureCount = 12;
    /**
     * Multiplied by the screen density on the first getLibrary call, so a density of 2 turns 100
     * into 200.
     */
    public static float gestureBaseScore = 100.0f;
    public static float minScale = 2.0f;
    public static float defaultThreshold = 2f;
    public static float maxScale = 4.0f;
    public static float minGestureSize = 40;
    public static float scoreRatio = 0.275f;
    public static float scoreTolerance = 1;
    public static float strokeScale = 3;
    public static int minGestureDp = 35;
    /**
     * The page overlay's stroke squareness and angle thresholds, copied from it when it is set up.
     */
    public static float squarenessThreshold;
    public static float angleThreshold;

    /**
     * Action ids a gesture can be bound to, in the order getAvailableActionIds reports the free
     * ones; by getActionType, 1 and 2 are type 0 and the rest are type 100000.
     */
    public static final int[] gestureActionIds = {
        1,
        2,
        100001,
        100002,
        100003,
        100004,
        100005,
        100006,
        100007,
        100008,
        100009,
        100010,
        100011,
        100012,
        100013,
        100014,
        100015,
        100016,
        100017,
        100018,
        100019,
        100020,
        100021,
        100022,
        100023,
        100024,
        100025,
        100026
    };
    
    /**
     * Indexed by action id minus 1 for type 0, so action 1 reads close_tab and action 2 reads
     * create_new_window.
     */
    public static final int[] typeZeroLabelIds = {
        R.string.close_tab,
        R.string.create_new_window
    };
    
    /**
     * Indexed by action id minus 1 in getThreshold for type 0 actions, so action 1 gets 3.5 and
     * action 2 gets 2.
     */
    public static final float[] typeZeroThresholds = {
        3.5f,
        2f,
        3.5f,
        3f
    };

    /**
     * Indexed by action id minus 100001, so the order must follow action ids 100001 to 100026:
     * 100001 reads tab_back and 100026 reads open_floating.
     */
    public static final int[] typeBaseLabelIds = {
        R.string.tab_back,
        R.string.tab_forward,
        R.string.bookmark,
        R.string.bookmarks_history,
        R.string.main_context_share,
        R.string.restore_tab,
        R.string.main_menu_exit,
        R.string.homepage,
        R.string.main_context_download,
        R.string.menu_settings,
        R.string.page_tools_reload,
        R.string.menu_page_tools_fullscreen,
        R.string.menu_page_tools_open_titlebar_search,
        R.string.menu_page_tools_hide_actionbar,
        R.string.page_tools_find,
        R.string.create_screenshot,
        R.string.main_menu_help,
        R.string.menu_page_tools_hide_quick_settings,
        R.string.page_top,
        R.string.page_bottom,
        R.string.go_left_tab,
        R.string.go_right_tab,
        R.string.edit_title,
        R.string.menu_switch_tabbar_mode,
        R.string.undo_close_tab,
        R.string.open_floating
    };

    /**
     * Indexed by action id minus 200001 in getUrl for type 200000 actions.
     */
    public static final String[] presetUrls = {
    };
    
    /**
     * Indexed by action id minus 200001 in getThreshold for type 200000 actions.
     */
    public static final float[] typeUrlThresholds = {
        2f,
        2f
    };

    private static GestureManager instance = null;

    private static String gestureFileName = "/gesture";

    /**
     * Stays at Integer.MAX_VALUE until a load sets it to one past the largest gesture id found;
     * addGesture then advances it by one.
     */
    private static int nextGestureId = Integer.MAX_VALUE;

    /**
     * Both maps and the list hold the same GestureEntry objects; putting a second entry under an
     * existing key replaces the first in that map.
     */
    private static HashMap<Integer, GestureEntry> entriesByGestureId = new HashMap<Integer, GestureEntry>();
    private static HashMap<Integer, GestureEntry> entriesByActionId = new HashMap<Integer, GestureEntry>();
    /**
     * Kept sorted by gesture id through sortEntries; package-private so GestureSaveThread can read
     * it.
     */
    static ArrayList<GestureEntry> entries = new ArrayList<GestureEntry>();

    private GestureManager() {
    }

    /**
     * Lazily creates the single instance; the gesture state itself lives in static fields, not on
     * the instance.
     */
    public static GestureManager getInstance() {
        if (instance == null) {
            instance = new GestureManager();
        }

        return instance;
    }

    public static GestureLibrary getLibrary(Context context) {
        if (library != null) {
            return library;
        } else {
            // Runs only on the first load, because later calls return the cached library before
            // reaching here.
            gestureBaseScore *= context.getResources().getDisplayMetrics().density;
            
            entriesByGestureId.clear();
            entriesByActionId.clear();

            File f = new File(context.getFilesDir() + gestureFileName);
            library = GestureLibraries.fromFile(f);
            // orientation sensitive with 8 directions
            library.setOrientationStyle(8);
            // A saved file means earlier gestures exist, so samples come from the file and
            // metadata from the database; otherwise the bundled raw gestures seed both and the new
            // library is written out straight away.
            if (f != null && f.exists()) {
                library.load();
                loadSavedGestures(context, library);
            }
            else {
                GestureLibrary preset = GestureLibraries.fromRawResource(context, R.raw.gestures);
                try {
                    preset.load();
                }catch (Exception e) {
                    e.printStackTrace();
                }
                loadPresetGestures(context, preset);

                library.save();
            }

            return library;
        }
    }

    public static int getNextGestureId() {
        return nextGestureId;
    }

    /**
     * Each preset entry name has the form gestureId,actionId. For 3,100001 the gesture id is 3,
     * getActionType gives 100000, getUrl gives null, getThreshold falls back to defaultThreshold
     * 2, and getLabel reads typeBaseLabelIds[0], tab_back; every sample is then added to the user
     * library under the name 3.
     */
    private static void loadPresetGestures(Context context, GestureLibrary preset) {
        int maxId = 0;

        Set<String> gestures = preset.getGestureEntries();

        for (String gestureName : gestures) {
            Logger.e("gestures", "loadPresetGestures name = " + gestureName);
            String[] splits = gestureName.split(",");

            int actionId = Integer.parseInt(splits[1]);
            ArrayList<Gesture> samples = preset.getGestures(gestureName);
            // Only the first sample is kept on the entry, where createIconBitmap draws it; the
            // library gets every sample.
            Gesture gesture = samples.get(0);

            // Positive action ids become entries; non-positive ones are copied straight into the
            // library under the action id as the name.
            if (actionId > 0) {
                int gestureId = Integer.parseInt(splits[0]);
                maxId = gestureId > maxId ? gestureId : maxId;

                int type = getActionType(actionId);
                String url = getUrl(actionId, type);

                float threshold = getThreshold(actionId, type);
                String label = getLabel(context, actionId, type, url);

                GestureEntry entry = new GestureEntry(context, gesture, gestureId, actionId, url, threshold, type, label);

                entries.add(entry);
                entriesByGestureId.put(gestureId, entry);
                entriesByActionId.put(actionId, entry);

                addGestureSamples(splits[0], preset.getGestures(gestureName));
            }
            // non-positive action ids are stored under the action id itself
            else {
                library.addGesture(splits[1], gesture);
            }
        }
        // New gestures start one past the largest preset gesture id; with no positive entries this
        // becomes 1.
        nextGestureId = maxId + 1;

        sortEntries();
        // Writes the new entries to the database on another thread, after the list has been
        // sorted.
        GestureSaveThread thread = new GestureSaveThread(context);  
        thread.start();
    }

    /**
     * Every sample goes under the same library name, so the recognizer can match any of them to
     * that gesture id.
     */
    private static void addGestureSamples(String id, ArrayList<Gesture> samples) {
        for (int i = 0; i < samples.size(); i++) {
            Gesture gesture = samples.get(i);
            library.addGesture(id, gesture);
        }
    }

    /**
     * Library names here are plain gesture ids, and the action id, type, URL, threshold and
     * last-used time come from the database row for that id. A gesture with no row keeps its
     * samples in the library but gets no entry, so lookups by its id return null.
     */
    private static void loadSavedGestures(Context context, GestureLibrary library) {
        int maxId = 0;
        
        Set<String> gesturesIds = library.getGestureEntries();
        for (String gidWithSample : gesturesIds) {
            // A name that is not a number throws NumberFormatException and ends the load.
            int gestureId = Integer.parseInt(gidWithSample);
            maxId = gestureId > maxId ? gestureId : maxId;

            ArrayList<Gesture> g = library.getGestures(gidWithSample);
            Gesture gesture = g.get(0);

            ContentResolver resolver = context.getContentResolver();
            Cursor entry = BrowserDb.queryGestures(resolver, gestureId);

            if (entry != null && entry.moveToFirst()) {
                // Columns read: 2 action id, 3 last-used time, 5 type, 6 URL, 7 threshold.
                String url = entry.getString(6);
                int actionId = entry.getInt(2);
                float threshold = entry.getFloat(7);

                int type = entry.getInt(5);
                String label = getLabel(context, actionId, type, url);

                long lastUsed = entry.getLong(3);

                GestureEntry e = new GestureEntry(context, gesture, gestureId, actionId, url, threshold, type, label);
                e.setLastUsedTime(lastUsed);

                entriesByGestureId.put(gestureId, e);
                entriesByActionId.put(actionId, e);
                entries.add(e);
            }
            // Each iteration closes its own cursor, whether or not a row matched.
            if (entry != null) {
                entry.close();
            }
        }
        nextGestureId = maxId + 1;

        sortEntries();
    }

    /**
     * Triggers the first load if needed, then returns the shared list itself, so callers see later
     * additions and removals.
     */
    public static ArrayList<GestureEntry> getGestureEntries(Context ctx) {
        if (library == null) {
            getLibrary(ctx);
        }

        return entries;
    }

    /**
     * Only type 200000 reads a preset URL; every other type returns null here, so their URLs come
     * from the caller or the database row.
     */
    public static String getUrl(int actionId, int type) {
        String url = null;

        switch(type) {
            case 200000:
                url = presetUrls[actionId-200000-1];
                break;
        }

        return url;
    }

    /**
     * Starts from defaultThreshold and overrides it only for type 0 and type 200000; a type 100000
     * action such as 100015 keeps 2.
     */
    public static float getThreshold(int actionId, int type) {
        float threshold = defaultThreshold;

        switch(type) {
            case 0:
                threshold = typeZeroThresholds[actionId-1];
                break;
            case 200000:
                threshold = typeUrlThresholds[actionId-200000-1];
                break;
        }

        return threshold;
    }

    /**
     * For type 0 the index is actionId - 1, and for type 100000 it is actionId - 100001; types
     * 200000 and 300000 show the URL as the label, and any other type gives null.
     */
    public static String getLabel(Context context, int actionId, int type, String url) {
        String label = null;
        Logger.e("gestures", "getLabelGesture actionId = " + actionId + " type = " + type + " url = " + url);

        switch(type) {
            case 0:
                label = context.getResources().getString(typeZeroLabelIds[actionId-type-1]);
                break;
            case 100000:
                label = context.getResources().getString(typeBaseLabelIds[actionId-type-1]);
                break;
            case 200000:
                label = url;
                break;
            case 300000:
                label = url;
                break;
        }

        return label;    
    }

    /**
     * Buckets an action id by range with strict bounds: 300001 and above give 300000, 200001 to
     * 300000 give 200000, 100001 to 200000 give 100000, 0 to 100000 give 0, -999 to -1 give -1000,
     * and -1000 or less give -2000. So 100000 itself is type 0 while 100005 is type 100000.
     */
    public static int getActionType(int actionId) {
        int type = 0;

        if (actionId > 300000) {
            type = 300000;

        } else if (actionId > 200000) {
            type = 200000;

        } else if (actionId > 100000) {
            type = 100000;

        } else if (actionId >= 0) {
            type = 0;

        } else if (actionId > -1000) {
            type = -1000;

        } else {
            type = -2000;

        }

        return type;
    }

    public static GestureEntry getEntryByGestureId(int gestureId) {
        return entriesByGestureId.get(gestureId);
    }

    public static GestureEntry getEntryByActionId(int actionId) {
        return entriesByActionId.get(actionId);
    }

    /**
     * Only updates the in-memory maps and list; the gesture library is neither changed nor saved
     * here. nextGestureId advances by one whatever gestureId is passed.
     */
    public static GestureEntry addGesture(Context context, Gesture gesture, int gestureId, int actionId, String url, int type, float threshold) {
        String label = getLabel(context, actionId, type, url);

        GestureEntry entry = new GestureEntry(context, gesture, gestureId, actionId, url, threshold, type, label);

        //add entry to the gesture map and entry list
        entriesByGestureId.put(gestureId, entry);
        entriesByActionId.put(actionId, entry);
        entries.add(entry);

        sortEntries();

        nextGestureId += 1;

        return entry;
    }

    /**
     * Drops the entry from both maps and the list, deletes its samples from the library by the
     * gesture-id name, then saves the library file.
     */
    public static void removeGesture(GestureEntry entry) {
        entriesByGestureId.remove(entry.getGestureId());
        entriesByActionId.remove(entry.getActionId());

        entries.remove(entry);

        //remove gesture from the library
        library.removeEntry(String.valueOf(entry.getGestureId()));
        library.save();
    }

    private static void sortEntries() {
        Collections.sort(entries, new GestureIdComparator());
    }

    /**
     * True while fewer than maxGestureCount entries exist.
     */
    public static boolean canAddGesture() {
        return entries.size() < maxGestureCount;
    }

    /**
     * Returns the action ids that no entry is bound to, in gestureActionIds order; with every
     * action bound the array is empty.
     */
    public static int[] getAvailableActionIds() {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < gestureActionIds.length; i++ ) {
            GestureEntry entry = getEntryByActionId(gestureActionIds[i]);
            if (entry == null) {
                 ids.add(gestureActionIds[i]);
            }
        }

        int[] result = new int[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            result[i] = ids.get(i);
        }

        return result;
    }

    /**
     * Both sides must reach minGestureDp in pixels. At density 1.5 that is (int) 52.5 = 52, so a
     * 60x50 rectangle fails on its height; the sides are also truncated to int before comparing.
     */
    public static boolean isValidGestureRect(Context context, RectF r) {
        int w = (int)(r.right-r.left);
        int h = (int)(r.bottom-r.top);
        Logger.e("gestures", "isGestureRectValidate r = "+r.toString()+" width = " + w + " height = " + h);

        int minSize = (int)(context.getResources().getDisplayMetrics().density * minGestureDp);
        
        if (w >= minSize && h >= minSize) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Prediction names are gesture ids. An entry is kept when its score meets its own threshold
     * and, after the first kept one, lies within scoreTolerance of the last kept score. With
     * predictions best first, as GestureLibrary.recognize returns them, and thresholds of 2,
     * scores 5.0, 4.3 and 3.1 keep 5.0 and 4.3, then drop 3.1 because 4.3 - 3.1 = 1.2 exceeds 1.
     */
    public static ArrayList<GestureEntry> filterPredictions(ArrayList<Prediction> predictions) {
        ArrayList<GestureEntry> matchingEntries = new ArrayList<GestureEntry>();

        float lastScore = 0;
        for(int i=0; i < predictions.size(); i++) {
            int gestureId = Integer.valueOf(predictions.get(i).name);
            // Negative names, which loadPresetGestures stores for negative action ids, have no
            // entry and are skipped.
            if (gestureId < 0) {
                continue;
            }

            float score = (float)predictions.get(i).score;

            GestureEntry gestureEnt = getEntryByGestureId(gestureId);
            if (gestureEnt != null) {
                
                //if score reaches the threshold
                if (score >= gestureEnt.getThreshold()){
                    // lastScore stays 0 until something is kept, so the first score at or above
                    // its threshold is accepted.
                    if (lastScore == 0 || lastScore - score <= scoreTolerance) {
                        matchingEntries.add(gestureEnt);
                        lastScore = score;
                    }
                }
            } 
        }

        return matchingEntries;
    }
    
    /**
     * URL types load the entry's URL into the current tab; every other type dispatches on the
     * action id, runs the matching browser or UI call and records a tracking event. If gesture
     * tips are enabled, a toast then names the detected gesture.
     */
    public static void onGestureAction(Activity activity, GestureEntry entry, WebViewController ctrl, BrowserUi uictrl) {
        switch(entry.getType()) {
        case 200000:
        case 300000:
            ctrl.loadUrl(ctrl.getCurrentTab(), entry.getUrl());
            break;
        default:
            switch(entry.getActionId()) {
                case 2:
                        // The new tab opens on the home URL when the current tab is itself new,
                        // otherwise on the configured homepage.
                        boolean isHome = ctrl.isCurrentTabNew();
                        String url = isHome ? BrowserUtils.getHomeUrl() : BrowserSettings.getInstance().getHomepage();
                        uictrl.openTab(new TabInfo(url, isHome));
                        ctrl.trackEvent("gestures", "create new tab", "create new tab", (long) -1);
                    break;
                    
                case 1:
                        ctrl.closeTab(ctrl.getCurrentTab());
                        ctrl.trackEvent("gestures", "close tab", "close tab", (long) -1);
                    break;
                    
                case 100001:
                        Tab webtab = ctrl.getCurrentTab();
                        if(webtab!=null){
                            webtab.goBack();
                        }
                        ctrl.trackEvent("gestures", "tab go back", "tab go back", (long) -1);
                    break;
                    
                case 100002:
                        Tab webtab1 = ctrl.getCurrentTab();
                        if(webtab1!=null){
                            webtab1.goForward();
                        }
                        ctrl.trackEvent("gestures", "tab go forward", "tab go forward", (long) -1);
                    break;
                    
                case 100003:                    
                        ctrl.addBookmarkFromTab();
                        ctrl.trackEvent("gestures", "bookmark", "bookmark", (long) -1);
                    break;

                case 100004:
                        ctrl.showHistory();
                        ctrl.trackEvent("gestures", "show history", "show history", (long) -1);
                    break;
                    
                case 100005:
                        ctrl.shareCurrentPage();
                        ctrl.trackEvent("gestures", "share", "share", (long) -1);
                    break;
                    
                case 100006:
                        ctrl.restoreTab();
                        ctrl.trackEvent("gestures", "retore tab", "retore tab", (long) -1);
                    break;
                
                case 100007:
                        if (BrowserSettings.getInstance().isPromptWhenExit()){
                            uictrl.showExitDialog();
                        } else {
                            ctrl.exit();
                        }
                        ctrl.trackEvent("gestures", "exit", "exit", (long) -1);
                    break;
                
                case 100008:
                        ctrl.loadHomePage();
                        ctrl.trackEvent("gestures", "load homepage", "load homepage", (long) -1);
                    break;
                
                case 100009:
                        ctrl.openDownloads((Uri)null);
                        ctrl.trackEvent("gestures", "download", "download", (long) -1);
                    break;
                
                case 100010:
                        ctrl.openPreferences();
                        ctrl.trackEvent("gestures", "setting", "setting", (long) -1);
                    break;
                
                case 100011:
                    // With no current web view the method returns here, so neither the tracking
                    // event nor the toast happens; otherwise it stops a page that is loading and
                    // reloads one that is not.
                    BoatWebView currentTopView = ctrl.getCurrentWebView();
                    if (currentTopView != null) {
                        if (currentTopView != null) {
                            if (ctrl.isLoading()) {
                                ctrl.stopCurrentLoading(true);
                            } else {
                                ctrl.reloadTab(ctrl.getCurrentTab());
                            }
                        }
                        ctrl.trackEvent("gestures", "reload tab", "reload tab", (long) -1);
                        break;
                    } else {
                        return;
                    }
                    
                case 100012:
                        // Toggles fullscreen: exits when isUiReady is true, enters otherwise.
                        if (uictrl.isUiReady()) {
                            uictrl.exitFullscreen(true);
                        } else {
                            uictrl.enterFullscreen(true);
                        }
                        ctrl.trackEvent("gestures", "fullscreen", "fullscreen", (long) -1);
                    break;
                
                case 100013:
                        uictrl.startUrlInput(false);

                        ctrl.trackEvent("gestures", "search in titlebar", "search in titlebar", (long) -1);
                    break;
                    
                case 100014:
                        if (uictrl.isMenuShowing()) {
                            uictrl.hideMenu(true);
                        } else {
                            uictrl.showMainMenu();
                        }
                        ctrl.trackEvent("gestures", "show/hide menu", "show/hide menu", (long) -1);
                    break;
                    
                case 100015:
                    uictrl.showFindOnPage();
                    ctrl.trackEvent("gestures", "find on page", "find on page", (long) -1);
                    break;
                    
                case 100016:
                        uictrl.takeScreenshot(uictrl.getCurrentView());
                        ctrl.trackEvent("gestures", "create screenshot", "create screenshot", (long) -1);
                    break;
                    
                case 100017:
                    ctrl.openHelp(-1);
                    ctrl.trackEvent("gestures", "show help activity", "show help activity", (long) -1);
                    break;
                    
                case 100018:
                        if (uictrl.isQuickSettingsShowing()) {
                            uictrl.hideQuickSettings(true);
                        } else {
                            uictrl.showQuickSettings();
                        }
                        ctrl.trackEvent("gestures", "show/hide quick setting", "show/hide quick setting", (long) -1);
                    break;
                    
                case 100019:
                        uictrl.pageUp(true, true);
                        ctrl.trackEvent("gestures", "page go top", "page go top", (long) -1);
                    break;
                    
                case 100020:
                        uictrl.pageDown(true, true);
                        ctrl.trackEvent("gestures", "page go bottom", "page go bottom", (long) -1);
                    break;
                    
                case 100021:
                    ctrl.switchTab(true);
                    ctrl.trackEvent("gestures", "go left tab", "go left tab", (long) -1);
                    break;
                    
                case 100022:
                    ctrl.switchTab(false);
                    ctrl.trackEvent("gestures", "go right tab", "go right tab", (long) -1);
                    break;

                case 100023:
                    uictrl.startUrlInput(false);
                    ctrl.trackEvent("gestures", "edit url", "edit url", (long) -1);
                    break;
                    
                case 100024:
                    uictrl.switchTabBarMode();
                    ctrl.trackEvent("gestures", "switch tabbar mode", "switch tabbar mode", (long) -1);
                    break;
                    
                case 100025:
                    uictrl.showReopenList();
                    ctrl.trackEvent("gestures", "show reopen list", "show reopen list", (long) -1);
                    break;
                    
                case 100026:
                    ctrl.onFloatingTab(ctrl.getCurrentTab());
                    ctrl.trackEvent("gestures", "open floating tab", "open floating tab", (long) -1);
                    break;
                
                // Unknown action ids do nothing here but still reach the toast below.
                default:
                    break;
            }
            
            break;
        }
       
        Logger.e("gestures", "onGestureAction gestureId = " + entry.getGestureId() + " actionId = " + entry.getActionId() + " label = " + entry.getLabel());
        // The toast follows every action except the early return when there is no current web
        // view.
        if (BrowserSettings.getInstance().isGestureTips()) {
            // For an empty reopen list, no_reopen is shown instead of the label.
            if (entry.getActionId() == 100025 && uictrl.getTabBar().isReopenListEmpty()) {
                ctrl.showToastMessage(activity.getString(R.string.toast_gesture_detected) + ": " +
                    activity.getString(R.string.no_reopen), Toast.LENGTH_LONG);
            } else {
                ctrl.showToastMessage(activity.getString(R.string.toast_gesture_detected) + ": " + entry.getLabel(), Toast.LENGTH_LONG);
            }
        }

    }
}
