/*
 * Builds a multi-level settings screen inside one view animator: a main menu, a category list, and
 * editor views (choice list, download folder row, homepage row, text zoom row), each created the
 * first time it is needed and remembered by its child index. Each setting is a PrefItem whose type
 * picks the editor and whose values list holds the current value; edits go through BrowserSettings
 * or straight into the default SharedPreferences, and onPause reloads BrowserSettings from those
 * preferences. Navigation compares the displayed child with the stored indexes and previousIndex
 * to decide whether Back and the title buttons go up a level or finish. The activity finishes with
 * an intent carrying the need_refresh, reset_to_default and history_cleared flags gathered during
 * the session.
 */
package com.sollato.tablet.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.sollato.tablet.R;
import com.sollato.tablet.StatsReporter;
import com.sollato.tablet.adapter.ChoiceAdapter;
import com.sollato.tablet.adapter.EntryAdapter;
import com.sollato.tablet.adapter.MenuAdapter;
import com.sollato.tablet.browser.BrowserSettings;
import com.sollato.tablet.theme.BoatTheme;
import com.sollato.tablet.theme.ThemeManager;
import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.widget.DialogParams;
import com.sollato.tablet.widget.FilePickerDialog;
import com.sollato.tablet.widget.OnStateChangeListener;
import com.sollato.tablet.widget.PopupDialog;
import com.sollato.tablet.widget.YesOrNoButton;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Listener objects such as MainItemClickListener and ItemChangeHandler are built with this
 * activity and call back into its package-level methods, so those methods and fields keep package
 * access.
 */
public class PreferencesActivity extends BaseActivity {
    ListView categoryList;
    ViewAnimator viewFlipper;
    private ListView mainList;
    /**
     * Holds the items of whichever category is open; setItems records the category type, which
     * navigateUp reads back through getGroupId to rebuild the same category.
     */
    private EntryAdapter categoryAdapter;
    ListView prefList;
    /**
     * One adapter serves both single and multi choice; its selected index is the category position
     * of the row being edited, and it is -1 when the activity was launched for a single setting.
     */
    private ChoiceAdapter choiceAdapter;
    private LinearLayout searchRow;
    /**
     * Entries of the autofit sub-list that the advanced header row opens in prefList.
     */
    private EntryAdapter itemAdapter;
    private LinearLayout downloadRow;
    private ScrollView textZoomRow;

    private MenuAdapter mainAdapter;
    /**
     * Each category list is built once by its load method and then reused, so the same PrefItem
     * objects carry edits from one visit to the next.
     */
    private ArrayList<PrefItem> generalItems;
    private ArrayList<PrefItem> displayItems;
    private ArrayList<PrefItem> privacyItems;
    private ArrayList<PrefItem> advancedItems;
    private ArrayList<PrefItem> autofitItems;
    /**
     * These point at the row currently open in an editor, so save code can write the new value
     * back into it.
     */
    private PrefItem downloadItem;
    private PrefItem homepageItem;
    PrefItem textZoomItem;
    WebView zoomWebView;
    TextView zoomLabel;
    private SeekBar zoomSeekBar;

    /**
     * Nothing in this class changes this flag; when it is false, setAnimations sets both
     * animations to null.
     */
    private boolean animationsEnabled = true;
    private Animation backInAnim;
    private Animation backOutAnim;
    private Animation forwardInAnim;
    private Animation forwardOutAnim;
    private Drawable focusIcon;
    private Drawable idleIcon;
    private Drawable idleBackground;
    private Drawable focusBackground;
    private Drawable arrowIcon;

    /**
     * childCount is the next free child slot. Each view takes that slot the first time it is
     * created, so the indexes depend on the order the user opens things. An index of -1 means the
     * view is not created yet, and it never equals getDisplayedChild, which is never negative.
     */
    private int childCount = 0;
    private int mainIndex = -1;
    int categoryIndex = -1;
    int prefIndex = -1;
    private int downloadIndex = -1;
    /**
     * The homepage mode shown in the homepage row; onRightButtonClick saves it together with the
     * field text.
     */
    boolean useDefaultHomepage = true;
    private int homepageIndex = -1;
    private int zoomIndex = -1;

    /**
     * When launchedFromItem is true, initialItem is the single setting built from the intent, and
     * the finish paths report RESULT_OK or RESULT_CANCELED instead of moving between views.
     */
    private boolean launchedFromItem;
    private PrefItem initialItem;
    /**
     * The action waiting for confirmation in the clear dialog; applyPendingItem runs it and sets
     * this back to null.
     */
    private PrefItem pendingItem;
    private FilePickerDialog folderDialog;
    /**
     * Compared with mainIndex and categoryIndex in navigateUp and onPrefItemSelected to tell which
     * level opened the view now shown.
     */
    int previousIndex = -1;
    /**
     * These three flags go into the result intent, and finishWithResult resets them after copying
     * them.
     */
    private boolean needRefresh = false;
    private boolean resetToDefault = false;
    private boolean historyCleared = false;

    /**
     * itemChangeHandler is the yes-or-no listener of both EntryAdapters; handler receives the
     * delayed message posted when the homepage field takes focus.
     */
    private OnStateChangeListener itemChangeHandler = new ItemChangeHandler(this);
    private Handler handler = new EditTextHandler(this);

    /**
     * With a "key" extra naming a known list setting or the homepage, only that setting is shown
     * and Back returns RESULT_CANCELED. Otherwise the full settings tree starts at the main list.
     */
    @Override
    public void setupViews() {
        super.setupViews();
        viewFlipper = new SettingsViewAnimator(this, this);

        PrefItem item = null;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            item = itemFromBundle(bundle);
        }
        if (item == null) {
            launchedFromItem = false;
            setTitleText(R.string.app_settings);
            initMainList();
            showClearDialogTitle(R.string.done, R.drawable.ic_popupdialog_ok, true,
                    0, 0, false);
        } else {
            launchedFromItem = true;
            initialItem = item;
            // itemFromBundle builds only list items and the homepage item, so the default branch
            // is a fallback to the main list.
            switch (item.type) {
            case 1: // list
                // A list item from itemFromBundle always has its current index as values[0].
                int index = (Integer) item.values.get(0);
                setTitleText((CharSequence) item.title);
                // -1 is the selected position here because no category list exists in this mode.
                showChoiceList(-1, item.entries, index);
                showClearDialogTitle(R.string.done, R.drawable.ic_popupdialog_ok, true,
                        0, 0, false);
                break;
            case 3: // homepage
                showHomepageRow(item);
                break;
            default:
                launchedFromItem = false;
                initialItem = null;
                setTitleText(R.string.app_settings);
                initMainList();
                showClearDialogTitle(R.string.done, R.drawable.ic_popupdialog_ok, true,
                        0, 0, false);
                break;
            }
        }
        // Whichever branch ran, the animator now holds its first child before it is placed in the
        // content frame.
        contentFrame.addView(viewFlipper, new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT));
        // Animations load only here, after the branches above; a setAnimations call made earlier,
        // as in the homepage branch, sets null animations, so that first switch has no slide.
        loadAnimations();
    }

    /**
     * Creates the main list and its MenuAdapter only once; later calls return with nothing to do,
     * which lets navigateUp call this on every return to the top.
     */
    private void initMainList() {
        if (mainList == null) {
            mainList = new ListView(this);
            mainList.setOnItemClickListener(new MainItemClickListener(this));
            mainIndex = childCount;
            viewFlipper.addView(mainList, mainIndex, new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT));
            childCount++;

            // The theme is applied at creation because applyTheme reaches only views that exist
            // when the theme changes.
            applyMainListTheme(ThemeManager.getInstance().getCurrentTheme());
        }

        if (mainAdapter == null) {
            mainAdapter = new MenuAdapter(this);
            mainAdapter.applyTheme(ThemeManager.getInstance().getCurrentTheme());
            mainList.setAdapter(mainAdapter);
        }
    }

    /**
     * type 0 to 3 selects the general, display, privacy or advanced list; it is the same number as
     * the main list position. Any other type passes a null list. The list view and adapter are
     * created on first use; each call then hands the adapter the chosen items and refreshes it.
     */
    private void showCategory(int type) {
        if (categoryList == null) {
            categoryList = new ListView(this);
            categoryList.setOnItemClickListener(new CategoryItemClickListener(this));
            categoryIndex = childCount;
            viewFlipper.addView(categoryList, categoryIndex, new LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
            childCount++;

            applyCategoryTheme(ThemeManager.getInstance().getCurrentTheme());
        }

        if (categoryAdapter == null) {
            categoryAdapter = new EntryAdapter(this);
            categoryAdapter.setYesOrNoListener(itemChangeHandler);
            categoryAdapter.applyTheme(ThemeManager.getInstance().getCurrentTheme());
            categoryList.setAdapter(categoryAdapter);
        }

        ArrayList<PrefItem> items = null;
        switch (type) {
        case 0:
            loadGeneralItems();
            items = generalItems;
            break;
        case 1:
            loadDisplayItems();
            items = displayItems;
            break;
        case 2:
            loadPrivacyItems();
            items = privacyItems;
            break;
        case 3:
            loadAdvancedItems();
            items = advancedItems;
            break;
        }
        // The adapter keeps type so getGroupId can return it when navigateUp rebuilds this
        // category.
        categoryAdapter.setItems(type, items);
        categoryAdapter.notifyDataSetChanged();
    }

    /**
     * Returns at once when the list exists, so values edited earlier in this activity are kept
     * instead of reread from settings.
     */
    private void loadGeneralItems() {
        if (generalItems != null) {
            return;
        }

        BrowserSettings settings = BrowserSettings.getInstance();
        Resources res = getResources();

        generalItems = new ArrayList<PrefItem>();
        PrefItem item;

        item = new PrefItem();
        item.key = BrowserSettings.searchPortalPref;
        item.type = 1;
        item.enabled = true;
        item.group = 0;
        item.entries = settings.getSearchEngineTitles(this);
        item.values = new ArrayList<Object>();
        // values[0] is the position of the current engine id among the engine ids, or -1 when it
        // is not there; the titles and ids arrays are read at the same position.
        int index = indexOfString(settings.getSearchEngineIds(this), settings.getSearchEngine(this).getId());
        item.values.add(index);
        item.title = res.getString(R.string.search_portal_title);
        item.summary = settings.getSearchEngine(this).getTitle();
        item.summary = getStringAt(settings.getSearchEngineTitles(this), index);
        generalItems.add(item);

        item = new PrefItem();
        item.key = "show_web_suggestion";
        item.type = 0;
        item.enabled = true;
        item.group = 1;
        item.entries = null;
        item.values = new ArrayList<Object>();
        // Boolean rows keep the same Boolean in values[0] and in summary; setBooleanPref updates
        // both together.
        item.values.add(settings.isShowWebSuggestion());
        item.title = res.getString(R.string.show_web_suggestion_title);
        item.summary = settings.isShowWebSuggestion();
        generalItems.add(item);

        // Type 20 has no key and no value; onCategoryItemSelected starts GestureActivity for it.
        item = new PrefItem();
        item.key = null;
        item.type = 20;
        item.enabled = true;
        item.group = 1;
        item.entries = null;
        item.values = null;
        item.title = res.getString(R.string.gesture_settings_title);
        item.summary = null;
        generalItems.add(item);

        item = new PrefItem();
        item.key = "download_dir";
        item.type = 2;
        item.enabled = true;
        item.group = 1;
        item.entries = null;
        item.values = new ArrayList<Object>();
        // values[0] is the folder path shown by the download row and rewritten by
        // saveEditedValues.
        item.values.add(settings.getDownloadDir());
        item.title = res.getString(R.string.download_dir_title);
        item.summary = null;
        generalItems.add(item);

        //homepage
        item = new PrefItem();
        item.key = "homepage";
        item.type = 3;
        item.enabled = true;
        item.group = 1;
        item.entries = null;
        item.values = new ArrayList<Object>();
        // Homepage rows keep [useDefault, homepage] in values, the two-element layout
        // showHomepageRow expects.
        item.values.add(settings.isUseDefaultHomepage());
        item.values.add(settings.getHomepage());
        item.title = res.getString(R.string.homepage_title);
        item.summary = null;
        generalItems.add(item);

        // Added only on API levels 14 through 18, the range between the two version constants.
        if (Build.VERSION_CODES.ICE_CREAM_SANDWICH <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // force user scalable
            item = new PrefItem();
            item.key = "force_userscalable";
            item.type = 0;
            item.enabled = true;
            item.group = 1;
            item.entries = null;
            item.values = new ArrayList<Object>();
            item.values.add(settings.isForceUserScalable());
            item.title = res.getString(R.string.settings_label_force_userscalable);
            item.summary = settings.isForceUserScalable();
            generalItems.add(item);
        }

        item = new PrefItem();
        item.key = "keep_screen_on";
        item.type = 0;
        item.enabled = true;
        item.group = 1;
        item.entries = null;
        item.values = new ArrayList<Object>();
        item.values.add(settings.isKeepScreenOn());
        item.title = res.getString(R.string.settings_label_keep_screen_on);
        item.summary = settings.isKeepScreenOn();
        generalItems.add(item);

        item = new PrefItem();
        item.key = "prompt_when_exit";
        item.type = 0;
        item.enabled = true;
        item.group = 1;
        item.entries = null;
        item.values = new ArrayList<Object>();
        item.values.add(settings.isPromptWhenExit());
        item.title = res.getString(R.string.settings_label_prompt_when_exit);
        item.summary = settings.isPromptWhenExit();
        generalItems.add(item);

        item = new PrefItem();
        item.key = "cache2sd";
        item.type = 0;
        // Enabled only when external storage is mounted at the moment the list is built; because
        // the list is built once, the state is not checked again while the activity lives.
        item.enabled = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        item.group = 1;
        item.entries = null;
        item.values = new ArrayList<Object>();
        item.values.add(settings.isCache2sd());
        item.title = res.getString(R.string.settings_label_cache2sd);
        item.summary = settings.isCache2sd();
        generalItems.add(item);

        item = new PrefItem();
        item.key = "should_show_translate_language_dialog";
        item.type = 0;
        item.enabled = true;
        item.group = 2;
        item.entries = null;
        item.values = new ArrayList<Object>();
        item.values.add(settings.isTranslateLanguageDialog(this));
        item.title = res.getString(R.string.translate_language_dialog_title);
        item.summary = settings.isTranslateLanguageDialog(this);
        generalItems.add(item);
    }

    /**
     * Sub-list shown by the advanced header row. auto_reflow starts enabled only while
     * autofit_pages is on, and setBooleanPref updates that enabled flag whenever autofit_pages is
     * toggled.
     */
    private void loadAutofitItems() {
        if (autofitItems != null) {
            return;
        }

        BrowserSettings settings = BrowserSettings.getInstance();

        autofitItems = new ArrayList<PrefItem>();
        PrefItem item;

        item = new PrefItem();
        item.key = "autofit_pages";
        item.type = 0;
        item.enabled = true;
        item.group = 0;
        item.entries = null;
        item.values = new ArrayList<Object>();
        item.values.add(settings.isAutofitPages());
        item.title = getString(R.string.autofit_pages_title);
        item.summary = settings.isAutofitPages();
        autofitItems.add(item);

        item = new PrefItem();
        item.key = "auto_reflow";
        item.type = 0;
        item.enabled = settings.isAutofitPages();
        item.group = 2;
        item.entries = null;
        item.values = new ArrayList<Object>();
        item.values.add(settings.isAutoReflow());
        item.title = getString(R.string.auto_reflow_title);
        item.summary = settings.isAutoReflow();
        autofitItems.add(item);
    }

    private void loadDisplayItems() {
        if (displayItems != null) {
            return;
        }

        BrowserSettings settings = BrowserSettings.getInstance();
        Resources res = getResources();

        displayItems = new ArrayList<PrefItem>();
        PrefItem item;

        // From API 14 a text zoom row (type 6) replaces the text size list; values[0] is the
        // seek-bar progress and the summary is the zoom from progressToZoom followed by a percent
        // sign, e.g. a zoom of 120 gives "120%".
        if (BrowserUtils.isSdkAtLeast14()) {
            item = new PrefItem();
            item.key = "text_zoom";
            item.type = 6;
            item.enabled = true;
            item.group = 0;
            item.entries = null;
            item.values = new ArrayList<Object>();
            int progress = settings.getTextZoom();
            int zoom = settings.progressToZoom(progress);
            item.values.add(progress);
            item.title = res.getString(R.string.text_zoom_title);
            item.summary = String.valueOf(zoom) + "%";
            displayItems.add(item);
        } else {
            item = new PrefItem();
            item.key = "text_size";
            item.type = 1;
            item.enabled = true;
            item.group = 0;
            item.entries = res.getStringArray(R.array.text_size_titles_entries);
            item.values = new ArrayList<Object>();
            String size = settings.getTextSize().toString();
            // Title and value arrays are read at the same index, so the position of the stored
            // size in text_size_values also names its title; no match gives -1 and a null summary.
            int index = indexOfString(res.getStringArray(R.array.text_size_values), size);
            item.values.add(index);
            item.title = res.getString(R.string.text_size_title);
            item.summary = getStringAt(item.entries, index);
            displayItems.add(item);
        }

        item = new PrefItem();
        item.key = "default_zoom";
        item.type = 1;
        item.enabled = true;
        item.group = 1;
        item.entries = res.getStringArray(R.array.default_zoom_entries);
        item.values = new ArrayList<Object>();
        String density = settings.getZoomDensity().toString();
        // The same entry and value index pairing as text size, here for the zoom density names.
        int index = indexOfString(res.getStringArray(R.array.default_zoom_values), density);
        item.values.add(index);
        item.title = res.getString(R.string.default_zoom_title);
        item.summary = getStringAt(item.entries, index);
        displayItems.add(item);

        item = new PrefItem();
        item.key = "default_text_encoding";
        item.type = 1;
        item.enabled = true;
        item.group = 1;
        item.entries = res.getStringArray(R.array.default_text_encoding_entries);
        item.values = new ArrayList<Object>();
        String encoding = settings.getDefaultTextEncoding();
        index = indexOfString(res.getStringArray(R.array.default_text_encoding_values), encoding);
        item.values.add(index);
        item.title = res.getString(R.string.default_text_encoding_title);
        item.summary = getStringAt(item.entries, index);
        displayItems.add(item);

        item = new PrefItem();
        item.key = "user_agent";
        item.type = 1;
        item.enabled = true;
        item.group = 1;
        item.entries = res.getStringArray(R.array.user_agent_titles);
        item.values = new ArrayList<Object>();
        // User agent and image mode are stored as indexes already, so they go into values[0]
        // without any lookup.
        index = settings.getUserAgent();
        item.values.add(index);
        item.title = res.getString(R.string.user_agent_title);
        item.summary = getStringAt(item.entries, index);
        displayItems.add(item);

        item = new PrefItem();
        item.key = "load_images_ex";
        item.type = 1;
        item.enabled = true;
        item.group = 1;
        item.entries = res.getStringArray(R.array.load_images_ex_entries);
        item.values = new ArrayList<Object>();
        index = settings.getLoadImagesMode();
        item.values.add(index);
        item.title = res.getString(R.string.load_images_dialog_title);
        item.summary = getStringAt(item.entries, index);
        displayItems.add(item);

        item = new PrefItem();
        // The plugins key comes from BrowserSettings; applyChoice compares against the same call
        // to route the choice.
        item.key = BrowserSettings.getPluginsKey();
        item.type = 1;
        item.enabled = true;
        item.group = 1;
        item.entries = res.getStringArray(R.array.plugin_state_entries);
        item.values = new ArrayList<Object>();
        String state = settings.getPluginsState();
        index = indexOfString(res.getStringArray(R.array.plugin_state_values), state);
        item.values.add(index);
        item.title = res.getString(R.string.plugins_dialog_title);
        item.summary = getStringAt(item.entries, index);
        displayItems.add(item);

        item = new PrefItem();
        item.key = "block_popup_windows";
        item.type = 0;
        item.enabled = true;
        item.group = 1;
        item.entries = null;
        item.values = new ArrayList<Object>();
        item.values.add(settings.isBlockPopups());
        item.title = res.getString(R.string.popup_title);
        item.summary = settings.isBlockPopups();
        displayItems.add(item);

        item = new PrefItem();
        item.key = "load_page";
        item.type = 0;
        item.enabled = true;
        item.group = 1;
        item.entries = null;
        item.values = new ArrayList<Object>();
        item.values.add(settings.isLoadPage());
        item.title = res.getString(R.string.load_page_title);
        item.summary = settings.isLoadPage();
        displayItems.add(item);

        item = new PrefItem();
        item.key = "enable_javascript";
        item.type = 0;
        item.enabled = true;
        item.group = 2;
        item.entries = null;
        item.values = new ArrayList<Object>();
        item.values.add(settings.isJavascriptEnabled());
        item.title = res.getString(R.string.javascript_title);
        item.summary = settings.isJavascriptEnabled();
        displayItems.add(item);
    }

    private void loadPrivacyItems() {
        if (privacyItems != null) {
            return;
        }

        BrowserSettings settings = BrowserSettings.getInstance();

        privacyItems = new ArrayList<PrefItem>();
        PrefItem item;

        item = new PrefItem();
        item.key = "show_security_warnings";
        item.type = 0;
        item.enabled = true;
        item.group = 0;
        item.entries = null;
        item.values = new ArrayList<Object>();
        item.values.add(settings.isShowSecurityWarnings());
        item.title = getString(R.string.show_security_warnings_title);
        item.summary = settings.isShowSecurityWarnings();
        privacyItems.add(item);

        item = new PrefItem();
        item.key = "accept_cookies";
        item.type = 0;
        item.enabled = true;
        item.group = 1;
        item.entries = null;
        item.values = new ArrayList<Object>();
        item.values.add(settings.isAcceptCookies());
        item.title = getString(R.string.accept_cookie_title);
        item.summary = settings.isAcceptCookies();
        privacyItems.add(item);

        item = new PrefItem();
        item.key = "save_formdata";
        item.type = 0;
        item.enabled = true;
        item.group = 1;
        item.entries = null;
        item.values = new ArrayList<Object>();
        item.values.add(settings.isSaveFormdata());
        item.title = getString(R.string.manage_save_formdata_title);
        item.summary = settings.isSaveFormdata();
        privacyItems.add(item);

        item = new PrefItem();
        item.key = "enable_geolocation";
        item.type = 0;
        item.enabled = true;
        item.group = 1;
        item.entries = null;
        item.values = new ArrayList<Object>();
        item.values.add(settings.isGeolocationEnabled());
        item.title = getString(R.string.manage_geolocation_title);
        item.summary = settings.isGeolocationEnabled();
        privacyItems.add(item);

        item = new PrefItem();
        item.key = "remember_passwords";
        item.type = 0;
        item.enabled = true;
        item.group = 1;
        item.entries = null;
        item.values = new ArrayList<Object>();
        item.values.add(settings.isRememberPasswords());
        item.title = getString(R.string.manage_passwords_title);
        item.summary = settings.isRememberPasswords();
        privacyItems.add(item);

        // Multi-select row. The entry order is the order applyClearSelections clears in (0
        // history, 1 cache, 2 cookies, 3 form data, 4 geolocation, 5 passwords), and values[0] is
        // the boolean[] selection read from BrowserSettings.
        item = new PrefItem();
        item.key = "privacy_clear_data";
        item.type = 5;
        item.enabled = true;
        item.group = 2;
        item.entries = new String[] {
                getString(R.string.label_data_history),
                getString(R.string.label_data_cache),
                getString(R.string.label_data_cookies),
                getString(R.string.label_data_formdata),
                getString(R.string.label_data_gelocation_access),
                getString(R.string.label_data_passwords)
        };
        item.values = new ArrayList<Object>();
        item.values.add(settings.getClearSelection());
        item.title = getString(R.string.settings_clear_data);
        item.summary = null;
        privacyItems.add(item);
    }

    private void loadAdvancedItems() {
        if (advancedItems != null) {
            return;
        }
        BrowserSettings settings = BrowserSettings.getInstance();
        advancedItems = new ArrayList<PrefItem>();
        PrefItem item;

        // A header row; tapping it opens the autofit sub-list in prefList rather than changing a
        // value.
        item = new PrefItem();
        item.key = null;
        item.type = 12; //header
        item.enabled = true;
        item.group = 0;
        item.entries = null;
        item.values = null;
        item.title = getString(R.string.advanced_header);
        item.summary = null;
        advancedItems.add(item);

        item = new PrefItem();
        item.key = "enable_recovery";
        item.type = 0;
        item.enabled = true;
        item.group = 2;
        item.entries = null;
        item.values = new ArrayList<Object>();
        boolean enableRecovery = settings.isEnableRecovery(this);
        item.values.add(enableRecovery);
        item.title = getString(R.string.enable_recovery_title);
        item.summary = enableRecovery;
        advancedItems.add(item);
    }

    /**
     * Returns the first item whose non-empty key equals key; a null list, an empty key or no match
     * gives null.
     */
    private PrefItem findItemByKey(ArrayList<PrefItem> items, String key) {
        if (items != null && !TextUtils.isEmpty(key)) {
            for (PrefItem item : items) {
                if (!TextUtils.isEmpty(item.key) && item.key.equals(key)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Only user_agent, orientation and homepage can be opened directly. Any other key, or no
     * key, gives null.
     */
    private PrefItem itemFromBundle(Bundle bundle) {
        if (bundle == null) {
            return null;
        }

        String key = bundle.getString("key");
        if (key == null) {
            return null;
        }

        BrowserSettings settings = BrowserSettings.getInstance();
        Resources res = getResources();

        PrefItem item = null;
        int index;

        if (key.equals("user_agent")) {
            item = new PrefItem();
            item.key = "user_agent";
            item.type = 1;
            item.entries = res.getStringArray(R.array.user_agent_titles);
            item.values = new ArrayList<Object>();
            index = settings.getUserAgent();
            item.values.add(index);
            item.title = getString(R.string.user_agent_title);
            item.summary = getStringAt(item.entries, index);
        } else if (key.equals("orientation")) {
            // Orientation is reachable only through the intent; none of the category lists builds
            // this item.
            item = new PrefItem();
            item.key = "orientation";
            item.type = 1;
            item.entries = res.getStringArray(R.array.orientation_settings_entries);
            item.values = new ArrayList<Object>();
            index = settings.getOrientation();
            item.values.add(index);
            item.title = getString(R.string.orientation_settings_title);
            item.summary = getStringAt(item.entries, index);
        } else if (key.equals("homepage")) {
            // The page's "url" in the custom field, saved on OK.
            item = new PrefItem();
            item.key = "homepage";
            item.type = 3;
            item.values = new ArrayList<Object>();
            item.values.add(false);
            item.values.add(bundle.getString("url"));
            item.title = getString(R.string.homepage_title);
        }
        return item;
    }

    /**
     * Built anew for each request; showClearDialog and applyPendingItem branch only on the key, so
     * title and summary stay null.
     */
    private PrefItem resetDefaultsItem() {
        PrefItem item = new PrefItem();

        item.key = "reset_default_preferences";
        item.type = 4;
        item.enabled = true;
        item.group = 0;
        item.entries = null;
        item.values = null;
        item.title = null;
        item.summary = null;

        return item;
    }

    /**
     * Same shape as the reset item, with the key that applyPendingItem turns into clearing the
     * default browser setting.
     */
    private PrefItem clearDefaultBrowserItem() {
        PrefItem item = new PrefItem();

        item.key = "clear_default_browser_setting";
        item.type = 4;
        item.enabled = true;
        item.group = 0;
        item.entries = null;
        item.values = null;
        item.title = null;
        item.summary = null;

        return item;
    }

    /**
     * Bounds-checked lookup: a null array or an index outside 0 to length minus 1 gives null, so
     * the -1 from an unmatched indexOfString gives a null summary instead of an exception.
     */
    private String getStringAt(String[] values, int index) {
        if (values == null) {
            return null;
        }
        if (index >= 0 && index < values.length) {
            return values[index];
        }
        return null;
    }

    /**
     * Scans every element and keeps the last match, e.g. ["a","b","a"] with "a" gives 2. A null
     * value or array, or no match, gives -1. The array elements must be non-null because equals is
     * called on them.
     */
    private int indexOfString(String[] values, String value) {
        int index = -1;
        if (value == null || values == null) {
            return index;
        }

        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(value)) {
                index = i;
            }
        }
        return index;
    }

    /**
     * prefList is one list view shared by the single-choice, multi-choice and autofit editors;
     * only its adapter changes between them, so prefIndex names all three.
     */
    private void initPrefList() {
        if (prefList == null) {
            prefList = new ListView(this);
            prefList.setOnItemClickListener(new PrefItemClickListener(this));
            prefIndex = childCount;
            viewFlipper.addView(prefList, prefIndex, new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT));
            childCount++;

            applyPrefListTheme(ThemeManager.getInstance().getCurrentTheme());
        }
    }

    /**
     * selectedIndex is the category position of the item being edited. onRightButtonClick and
     * onPrefItemSelected use it to find that item again.
     */
    private void showChoiceList(int selectedIndex, CharSequence[] items, int index) {
        initPrefList();

        if (choiceAdapter == null) {
            choiceAdapter = new ChoiceAdapter(this);
            choiceAdapter.applyTheme(ThemeManager.getInstance().getCurrentTheme());
        }
        // Setting the adapter again after updating it makes the list rebuild its rows for the new
        // entries and selection.
        choiceAdapter.setSelectedIndex(selectedIndex);
        choiceAdapter.setSingleChoiceItems(items, index);
        prefList.setAdapter(choiceAdapter);
    }

    private void showMultiChoiceList(int selectedIndex, CharSequence[] items,
            boolean[] checkedItems) {
        initPrefList();

        if (choiceAdapter == null) {
            choiceAdapter = new ChoiceAdapter(this);
            choiceAdapter.applyTheme(ThemeManager.getInstance().getCurrentTheme());
        }
        choiceAdapter.setSelectedIndex(selectedIndex);
        // The adapter gets a copy, so toggling checks does not change the array held in
        // item.values until onRightButtonClick stores the result.
        boolean[] tmp = new boolean[checkedItems.length];
        System.arraycopy(checkedItems, 0, tmp, 0, checkedItems.length);
        checkedItems = tmp;
        choiceAdapter.setMultiChoiceItems(items, checkedItems);
        prefList.setAdapter(choiceAdapter);
    }

    /**
     * selectedIndex is not passed on; the entry adapter gets -1 as its type because the autofit
     * list is not one of the categories.
     */
    private void showItemList(int selectedIndex, ArrayList<PrefItem> items) {
        initPrefList();

        if (itemAdapter == null) {
            itemAdapter = new EntryAdapter(this);
            // The same yes-or-no listener as the category adapter, so toggles in the sub-list go
            // through the same handler.
            itemAdapter.setYesOrNoListener(itemChangeHandler);
            itemAdapter.applyTheme(ThemeManager.getInstance().getCurrentTheme());
        }
        itemAdapter.setItems(-1, items);
        prefList.setAdapter(itemAdapter);
    }

    /**
     * Inflates the download row once, wires its click to DownloadRowClickListener, and places it
     * at the next child slot with wrap-content height. The theme call comes before the text is set
     * because it loads arrowIcon.
     */
    private void showDownloadRow(String folder) {
        TextView downloadFolderTxt = null;
        if (downloadRow == null) {
            downloadRow = (LinearLayout) LayoutInflater.from(this).inflate(
                    R.layout.browser_setting_download_row, null, false);
            downloadFolderTxt = (TextView) downloadRow.findViewById(R.id.download_folder);

            downloadRow.setOnClickListener(new DownloadRowClickListener(this));
            downloadIndex = childCount;
            viewFlipper.addView(downloadRow, downloadIndex, new LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            childCount++;

            applyDownloadRowTheme(ThemeManager.getInstance().getCurrentTheme());
        }

        // downloadFolderTxt is non-null only in the call that inflates the row, so the path, arrow
        // and focus are set then; later calls keep whatever text the row already shows, which
        // updateDownloadDir rewrites.
        if (downloadFolderTxt != null) {
            downloadFolderTxt.setText(folder);
            downloadFolderTxt.setCompoundDrawablesWithIntrinsicBounds(null,null,arrowIcon,null);
            downloadFolderTxt.requestFocus();
        }
    }

    /**
     * Starts from the path shown in the row, or from BrowserSettings.sdCardPath when the row is
     * missing or its text is empty, and makes sure that directory exists before opening the
     * picker. The dialog is created once with its callback and reused through setMode on later
     * calls.
     */
    final void showFolderPicker() {
        String startPath = BrowserSettings.sdCardPath;
        if (downloadRow != null) {
            TextView downloadFolderTxt = (TextView) downloadRow
                    .findViewById(R.id.download_folder);
            String folder = downloadFolderTxt.getText().toString();
            if (!TextUtils.isEmpty(folder)) {
                startPath = folder;
            }
        }
        BrowserUtils.ensureDirectoryExists(this, startPath);

        if (folderDialog == null) {
            folderDialog = new FilePickerDialog(this, 1, startPath);
            folderDialog.setCallback(new FolderPickerListener(this));
        } else {
            folderDialog.setMode(1, startPath);
        }
        folderDialog.show();
    }

    /**
     * Takes the picker result only when it is 1, the row exists and path is non-empty. It shows
     * the new path and marks downloadItem changed, so saveEditedValues writes the path when the
     * user leaves the row.
     */
    void updateDownloadDir(int result, String path) {
        if (downloadRow != null && 1 == result
                && !TextUtils.isEmpty(path)) {
            TextView downloadFolderTxt = (TextView) downloadRow
                    .findViewById(R.id.download_folder);
            downloadFolderTxt.setText(path);
            downloadFolderTxt.setCompoundDrawablesWithIntrinsicBounds(null,null,arrowIcon,null);
            downloadFolderTxt.requestFocus();
            downloadItem.changed = true;
        }
    }

    /**
     * dismissAll closes the picker and any window it opened; releaseViews calls this before
     * dropping the dialog.
     */
    public void dismissFolderPicker() {
        if (folderDialog != null) {
            folderDialog.dismissAll();
        }
    }

    /**
     * Inflates the homepage row once: both mode buttons share one SearchButtonListener, the field
     * gets a touch listener, and the row takes the next child slot. The theme call here loads
     * focusIcon, idleIcon and the two backgrounds that updateHomepageRow draws with, so this must
     * run before that method.
     */
    private void initSearchRow() {
        if (searchRow == null) {
            searchRow = (LinearLayout) LayoutInflater.from(this).inflate(
                    R.layout.browser_setting_search_row, null, false);
            SearchButtonListener listener = new SearchButtonListener(this);
            searchRow.findViewById(R.id.default_search_btn).setOnClickListener(listener);
            searchRow.findViewById(R.id.custom_search_btn).setOnClickListener(listener);
            SearchTouchListener touchListener = new SearchTouchListener(this);
            ((EditText) searchRow.findViewById(R.id.search_text)).setOnTouchListener(touchListener);
            homepageIndex = childCount;
            viewFlipper.addView(searchRow, homepageIndex, new LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
            childCount++;

            applySearchRowTheme(ThemeManager.getInstance().getCurrentTheme());
        }
    }

    /**
     * Creates the preview row once: a WebView that takes no focus, clicks or scrolling, showing a
     * sample paragraph, a seek bar from 0 to 30 and a percentage label. Each call then maps
     * progress through progressToZoom and applies the result to the preview text zoom, the label
     * and the bar.
     */
    private void showTextZoom(int progress) {
        if (textZoomRow == null) {
            textZoomRow = (ScrollView) LayoutInflater.from(this).inflate(
                    R.layout.browser_setting_text_zoom_row, null, false);

            String content = String
                    .format("<!DOCTYPE html><html><head>"
                            + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">"
                            + "<style type=\"text/css\">p { margin: 2px auto;}</style><body>"
                            + "<p style=\"font-size: 1em;font-style: italic;\">Drag the slider until you can read this comfortably.</p></body></html>",
                            getResources().getStringArray(R.array.text_size_titles_entries));
            zoomWebView = (WebView) textZoomRow.findViewById(R.id.text_zoom_webview);
            zoomWebView.setFocusable(false);
            zoomWebView.setFocusableInTouchMode(false);
            zoomWebView.setClickable(false);
            zoomWebView.setLongClickable(false);
            zoomWebView.setHorizontalScrollBarEnabled(false);
            zoomWebView.setVerticalScrollBarEnabled(false);
            // The page is built in memory and loaded as text/html in UTF-8, so the preview needs
            // no network.
            zoomWebView.loadData(content, "text/html", "UTF-8");

            zoomSeekBar = (SeekBar) textZoomRow.findViewById(R.id.text_zoom_seekbar);
            zoomSeekBar.setMax(30);
            zoomSeekBar.setOnSeekBarChangeListener(new TextZoomSeekListener(this));
            zoomLabel = (TextView) textZoomRow.findViewById(R.id.text_zoom_label);

            zoomIndex = childCount;
            viewFlipper.addView(textZoomRow, zoomIndex, new LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            childCount++;

            applyTextZoomTheme(ThemeManager.getInstance().getCurrentTheme());
        }

        BrowserSettings settings = BrowserSettings.getInstance();
        int zoom = settings.progressToZoom(progress);
        zoomWebView.getSettings().setTextZoom(zoom);
        zoomLabel.setText(String.valueOf(zoom) + "%");
        // setProgress notifies the seek listener with fromUser false; onCategoryItemSelected
        // resets textZoomItem.changed after this call.
        zoomSeekBar.setProgress(progress);
    }

    /**
     * Does nothing for a null or disabled item; applyPendingItem disables a single clear action
     * once it has run, so it cannot be confirmed a second time. The key picks the dialog title and
     * list message, ClearDataClickListener handles the buttons, and callers store the item in
     * pendingItem first so applyPendingItem can act on it.
     */
    private void showClearDialog(PrefItem item) {
        if (item == null || !item.enabled) {
            return;
        }

        int title = 0;
        int message = 0;
        if (item.key.equals("privacy_clear_history")) {
            title = R.string.clear_history_dialog_title;
            message = R.string.label_data_history;
        } else if (item.key.equals("privacy_clear_cache")) {
            title = R.string.clear_cache_dialog_title;
            message = R.string.label_data_cache;
        } else if (item.key.equals("privacy_clear_cookies")) {
            title = R.string.clear_cookies_dialog_title;
            message = R.string.label_data_cookies;
        } else if (item.key.equals("privacy_clear_form_data")) {
            title = R.string.clear_form_data_dialog_title;
            message = R.string.label_data_formdata;
        } else if (item.key.equals("privacy_clear_geolocation_access")) {
            title = R.string.clear_geolocation_dialog_title;
            message = R.string.label_data_gelocation_access;
        } else if (item.key.equals("privacy_clear_passwords")) {
            title = R.string.clear_passwords_dialog_title;
            message = R.string.label_data_passwords;
        } else if (item.key.equals("reset_default_preferences")) {
            title = R.string.reset_default_preferences_dialog_title;
            message = R.string.label_data_default_preferences;
        } else if (item.key.equals("clear_default_browser_setting")) {
            title = R.string.clear_default_browser_setting_title;
            message = R.string.default_browser_setting_summary;
        }

        DialogParams params = new DialogParams();
        Resources res = getResources();
        params.selectedIcon = res.getDrawable(R.drawable.ic_popupdialog_warning);
        params.title = res.getString(title);
        params.listMessage = res.getString(message);
        params.message = res.getString(R.string.clear_confirm);
        params.positiveButtonTextId = 1;
        params.neutralButtonText = res.getString(R.string.label_cancel);
        params.neutralButtonTextId = 1;
        params.buttonClickListener = new ClearDataClickListener(this);

        PopupDialog dialog = new PopupDialog(this, params);
        dialog.show();
    }

    /**
     * setHomepageText runs before the null check and needs searchRow, so every caller creates the
     * row first.
     */
    void updateHomepageRow(boolean useDefault, String homepage, boolean requestFocus) {
        setHomepageText(homepage);
        if (searchRow != null) {
            TextView defBtn = (TextView) searchRow.findViewById(R.id.default_search_text);
            TextView cusBtn = (TextView) searchRow.findViewById(R.id.custom_search_text);
            EditText searchText = (EditText) searchRow.findViewById(R.id.search_text);
            // Default mode checks the default button, shows focusBackground on the field, hides
            // the keyboard and drops focus; custom mode checks the custom button, shows
            // idleBackground and focuses the field.
            if (useDefault) {
                defBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, focusIcon, null);
                cusBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, idleIcon, null);
                searchText.setBackgroundDrawable(focusBackground);
                hideKeyboard(searchText);
                searchText.clearFocus();
            } else {
                defBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, idleIcon, null);
                cusBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, focusIcon, null);
                searchText.setBackgroundDrawable(idleBackground);
                searchText.requestFocus();
                if (requestFocus) {
                    // Posts a message with what 0 and the field as obj to handler after 300 ms;
                    // only showHomepageRow passes requestFocus true, so reapplying the theme does
                    // not post it.
                    sendDelayedMessage(0, 0, 0, searchText, 300);
                }
            }
        }
    }

    /**
     * Needs searchRow; a null text leaves the field empty.
     */
    private void setHomepageText(String text) {
        EditText searchText = (EditText) searchRow.findViewById(R.id.search_text);
        searchText.setText(text);
    }

    /**
     * Needs searchRow. Returns the raw, untrimmed text; onRightButtonClick trims it before saving.
     */
    final String getHomepageText() {
        EditText searchText = (EditText) searchRow.findViewById(R.id.search_text);
        return searchText.getText().toString();
    }

    /**
     * Forward transitions use the slide-in-right and slide-out-right pair, backward ones the left
     * pair; setAnimations chooses between them.
     */
    private void loadAnimations() {
        backInAnim = AnimationUtils.loadAnimation(this, R.anim.viewflipper_slide_in_left);
        backOutAnim = AnimationUtils.loadAnimation(this, R.anim.viewflipper_slide_out_left);
        forwardInAnim = AnimationUtils.loadAnimation(this,
                R.anim.viewflipper_slide_in_right);
        forwardOutAnim = AnimationUtils.loadAnimation(this,
                R.anim.viewflipper_slide_out_right);
    }

    /**
     * Called before each setDisplayedChild: true when going deeper into the tree, false when going
     * back up.
     */
    private void setAnimations(boolean forward) {
        if (viewFlipper == null) {
            return;
        }
        if (animationsEnabled) {
            if (forward) {
                viewFlipper.setInAnimation(forwardInAnim);
                viewFlipper.setOutAnimation(forwardOutAnim);
            } else {
                viewFlipper.setInAnimation(backInAnim);
                viewFlipper.setOutAnimation(backOutAnim);
            }
        } else {
            viewFlipper.setInAnimation(null);
            viewFlipper.setOutAnimation(null);
        }
    }

    /**
     * A single-setting launch ends here with RESULT_CANCELED, so its edit is not reported as
     * accepted.
     */
    @Override
    public void onBackPressed() {
        if (launchedFromItem) {
            finishWithResult(RESULT_CANCELED);
        } else {
            navigateUp();
        }
    }

    /**
     * Called by the title bar's right (OK) button and by Enter in the homepage field. It saves
     * the multi-choice or homepage edit shown, then goes up one level, or finishes a single-setting
     * launch.
     */
    @Override
    public void onRightButtonClick() {
        // With the choice list shown, the edited row is found again in the category adapter
        // through the choice adapter's selected index. Only multi-choice rows (type 5) are saved
        // here; single-choice taps were already applied when tapped.
        if (prefIndex == viewFlipper.getDisplayedChild()) {
            int selectedIndex = choiceAdapter.getSelectedIndex();
            PrefItem item = (PrefItem) categoryAdapter.getItem(selectedIndex);
            switch (item.type) {
                case 5: {
                    boolean[] selected = choiceAdapter.getCheckedStates();
                    item.values.clear();
                    // values[0] is replaced by the new array; the selection is stored in settings,
                    // then every checked kind of data is cleared at once.
                    item.values.add(selected);

                    BrowserSettings settings = BrowserSettings.getInstance();
                    settings.clearSelection(this, selected);

                    applyClearSelections(selected);
                    break;
                }

                default:
                    break;
            }
        } else if (homepageIndex == viewFlipper.getDisplayedChild()) {
            EditText searchText = (EditText) searchRow.findViewById(R.id.search_text);
            // The text is trimmed first: empty gives about:blank, anything else goes through
            // normalizeUrl; for example a field holding only spaces saves about:blank.
            String homepage = searchText.getText().toString().trim();
            if (TextUtils.isEmpty(homepage)) {
                homepage = "about:blank";
            } else {
                homepage = BrowserUtils.normalizeUrl(homepage);
            }
            // values is rebuilt as [useDefault, homepage] so the row reopens with what was saved.
            homepageItem.values.clear();
            homepageItem.values.add(useDefaultHomepage);
            homepageItem.values.add(homepage);
            BrowserSettings.getInstance().setHomepage(this, homepage, useDefaultHomepage);

            hideKeyboard(searchText);
        }

        // After saving, a single-setting launch finishes with RESULT_OK, while the full tree goes
        // up one level.
        if (launchedFromItem) {
            finishWithResult(RESULT_OK);
        } else {
            navigateUp();
        }
    }

    /**
     * Called by navigateUp when leaving an editor for its category. It writes back only from the
     * download row or the text zoom row, and only when that row's changed flag is set. The
     * download path goes straight into SharedPreferences under the item key; the zoom goes through
     * BrowserSettings.setTextZoom and refreshes the category summary.
     */
    private void saveEditedValues() {
        BrowserSettings settings;
        SharedPreferences prefs;
        SharedPreferences.Editor editor;

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        if (downloadIndex == viewFlipper.getDisplayedChild()) {
            if (downloadItem.changed) {
                Log.d("pref", "download dir is changed by user, save it.");
                TextView downloadFolderTxt = (TextView) downloadRow
                        .findViewById(R.id.download_folder);
                String folder = downloadFolderTxt.getText().toString().trim();
                downloadItem.values.clear();
                downloadItem.values.add(folder);
                editor.putString(downloadItem.key, folder);
                editor.commit();
            } else {
                Log.d("pref", "download dir is NOT changed by user");
            }
        } else if (zoomIndex == viewFlipper.getDisplayedChild()) {
            if (textZoomItem.changed) {
                settings = BrowserSettings.getInstance();
                int progress = zoomSeekBar.getProgress();
                int zoom = settings.progressToZoom(progress);
                textZoomItem.values.clear();
                textZoomItem.values.add(progress);
                // The summary is rebuilt from the new zoom, e.g. a zoom of 150 gives "150%".
                textZoomItem.summary = String.valueOf(zoom) + "%";
                BrowserSettings.getInstance().setTextZoom(this, progress);

                if (categoryAdapter != null) {
                    categoryAdapter.notifyDataSetChanged();
                }
                Log.d("pref", "text scaling is changed by user, save it. ");
            } else {
                Log.d("pref", "text scaling is NOT changed by user");
            }
        }
    }

    /**
     * Skipped once the activity is finishing. Restyles each list and row that exists and refreshes
     * each adapter so its rows redraw in the new theme.
     */
    @Override
    public void applyTheme(BoatTheme theme) {
        if (isFinishing()) {
            return;
        }

        super.applyTheme(theme);

        applyMainListTheme(theme);
        if (mainAdapter != null) {
            mainAdapter.applyTheme(theme);
            mainAdapter.notifyDataSetChanged();
        }

        applyCategoryTheme(theme);
        if (categoryAdapter != null) {
            categoryAdapter.applyTheme(theme);
            categoryAdapter.notifyDataSetChanged();
        }

        applyPrefListTheme(theme);
        if (choiceAdapter != null) {
            choiceAdapter.applyTheme(theme);
            choiceAdapter.notifyDataSetChanged();
        }
        if (itemAdapter != null) {
            itemAdapter.applyTheme(theme);
            itemAdapter.notifyDataSetChanged();
        }

        applyDownloadRowTheme(theme);
        applySearchRowTheme(theme);
    }

    /**
     * Clears background and divider, uses a transparent selector and the window colour as cache
     * hint. Bottom padding comes from resources only when the list has none, so a padding already
     * set is kept.
     */
    private void applyMainListTheme(BoatTheme theme) {
        if (mainList != null) {
            mainList.setBackgroundDrawable(null);
            mainList.setDivider(null);
            mainList.setCacheColorHint(theme.getColor(R.color.window_bg_color));
            mainList.setSelector(new ColorDrawable(Color.TRANSPARENT));

            int paddingBottom = mainList.getPaddingBottom();
            if (paddingBottom == 0) {
                paddingBottom = getResources().getDimensionPixelOffset(
                        R.dimen.preference_list_paddingBottom);
                mainList.setPadding(mainList.getPaddingLeft(), mainList.getPaddingTop(), mainList
                        .getPaddingRight(), paddingBottom);
            }
        }
    }

    /**
     * Same list styling as the main list, without the padding step.
     */
    private void applyCategoryTheme(BoatTheme theme) {
        if (categoryList != null) {
            categoryList.setBackgroundDrawable(null);
            categoryList.setDivider(null);
            categoryList.setCacheColorHint(theme.getColor(R.color.window_bg_color));
            categoryList.setSelector(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * The shared editor list gets the same styling; its adapters are restyled separately in
     * applyTheme.
     */
    private void applyPrefListTheme(BoatTheme theme) {
        if (prefList != null) {
            prefList.setBackgroundDrawable(null);
            prefList.setDivider(null);
            prefList.setCacheColorHint(theme.getColor(R.color.window_bg_color));
            prefList.setSelector(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private void applyDownloadRowTheme(BoatTheme theme) {
        if (downloadRow != null) {
            downloadRow.setBackgroundDrawable(theme.getDrawable(R.drawable.btn_browser_menu_row));
            TextView downloadFolderTxt = (TextView) downloadRow.findViewById(R.id.download_folder);
            downloadFolderTxt.setTextColor(theme.getColor(R.color.browser_setting_item_title));
        }

        // arrowIcon is refreshed even before the row exists, because showDownloadRow draws it
        // right after creating the row.
        arrowIcon = theme.getDrawable( R.drawable.ic_settings_arrow);
    }

    private void applySearchRowTheme(BoatTheme theme) {
        if (searchRow != null) {
            searchRow.setBackgroundDrawable(null);
            searchRow.findViewById(R.id.default_search_btn).setBackgroundDrawable(
                    theme.getDrawable(R.drawable.btn_browser_menu_row));
            searchRow.findViewById(R.id.custom_search_btn).setBackgroundDrawable(
                    theme.getDrawable(R.drawable.btn_browser_menu_row));
            TextView defaultTxt = (TextView) searchRow.findViewById(R.id.default_search_text);
            int color = theme.getColor(R.color.browser_setting_item_title);
            defaultTxt.setTextColor(color);
            TextView customTxt = (TextView) searchRow.findViewById(R.id.custom_search_text);
            customTxt.setTextColor(color);
            EditText searchText = (EditText) searchRow.findViewById(R.id.search_text);
            int highlightColor = theme.getColor(R.color.edittext_hightlight_color);
            color = theme.getColor(R.color.edittext_text_color);
            searchText.setHighlightColor(highlightColor);
            searchText.setTextColor(color);
            searchText.setBackgroundDrawable(theme.getDrawable(R.drawable.search_text_bg));

            // These four drawables are what updateHomepageRow uses to show which homepage mode is
            // active.
            focusIcon = theme.getDrawable( R.drawable.ic_settings_check);
            idleIcon = theme.getDrawable( R.drawable.ic_settings_check_off);
            idleBackground = theme.getDrawable(R.drawable.search_text_hightlight_01);
            focusBackground = theme.getDrawable(R.drawable.search_text_hightlight_02);
            // Redraws the mode icons with the new drawables while keeping the current text;
            // requestFocus is false so no keyboard message is posted.
            updateHomepageRow(useDefaultHomepage, getHomepageText(), false);
        }
    }

    /**
     * Restyles the label and slider rows and the seek bar; the thumb comes from app resources
     * rather than from the theme.
     */
    private void applyTextZoomTheme(BoatTheme theme) {
        if (textZoomRow != null) {
            int color = theme.getColor(R.color.browser_setting_item_title);
            int labelColor = theme.getColor(R.color.text_zoom_text_label);

            View labelRow = textZoomRow.findViewById(R.id.text_zoom_label_row);
            labelRow.setBackgroundDrawable(theme.getDrawable(R.drawable.text_zoom_item_top));
            TextView labelTv = (TextView) textZoomRow.findViewById(R.id.text_zoom_title);
            labelTv.setTextColor(color);

            View sliderRow = textZoomRow.findViewById(R.id.text_zoom_slider_row);
            sliderRow.setBackgroundDrawable(theme.getDrawable(R.drawable.text_zoom_item_mid));
            TextView zoomTv = (TextView) textZoomRow.findViewById(R.id.text_zoom_title_small);
            zoomTv.setTextColor(color);
            TextView zoomLabelTv = (TextView) textZoomRow.findViewById(R.id.text_zoom_label);
            zoomLabelTv.setTextColor(labelColor);

            zoomSeekBar.setProgressDrawable(theme.getDrawable(R.drawable.text_seekbar_progressbar));
            zoomSeekBar.setThumb(getResources().getDrawable(R.drawable.text_seekbar_thumb));
        }
    }

    /**
     * Back is always consumed on key down and starts tracking only on the first press, not on
     * repeats; the action waits for key up.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getRepeatCount() == 0) {
                    event.startTracking();
                }
                handled = true;
                break;

            default:
                handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // goBack runs only for a tracked press that was not canceled; Back is consumed
                // either way, so the default Back handling does not also run.
                if (event.isTracking() && !event.isCanceled()) {
                    goBack();
                }
                handled = true;
                break;

            default:
                handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    /**
     * Enter released while the homepage row is shown and its field has focus acts as OK, saving
     * the homepage; returning true keeps the field from also receiving the Enter.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                && KeyEvent.ACTION_UP == event.getAction()
                && viewFlipper != null
                && homepageIndex == viewFlipper.getDisplayedChild()
                && searchRow != null) {
            EditText edittext = (EditText) searchRow.findViewById(R.id.search_text);
            if (edittext != null && edittext.hasFocus()) {
                onRightButtonClick();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Reloads BrowserSettings from the default SharedPreferences, so values written straight into
     * preferences, such as boolean rows and list strings, reach the settings object.
     */
    @Override
    protected void onPause() {
        super.onPause();
        BrowserSettings settings = BrowserSettings.getInstance();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        settings.loadSettings(this, prefs);
    }

    /**
     * Views are released before the framework tears the activity down.
     */
    @Override
    protected void onDestroy() {
        releaseViews();
        super.onDestroy();
    }

    /**
     * Detaches the list adapters, clears or releases them, drops initialItem and closes the folder
     * picker, so no picker window stays open after the activity goes.
     */
    private void releaseViews() {
        if (mainList != null) {
            mainList.setAdapter(null);
        }
        if (mainAdapter != null) {
            mainAdapter.release();
        }
        if (categoryList != null) {
            categoryList.setAdapter(null);
        }
        if (categoryAdapter != null) {
            categoryAdapter.clear();
        }

        if (prefList != null) {
            prefList.setAdapter(null);
        }
        if (choiceAdapter != null) {
            choiceAdapter.clear();
        }

        initialItem = null;

        dismissFolderPicker();
        folderDialog = null;
    }

    /**
     * Positions 0 to 3 open a category; the position doubles as the category type given to
     * showCategory, and navigateUp maps it back to the title through getGroupId.
     */
    final void onMainItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        switch (pos) {
            case 0: //GENERAL
            case 1: //DISPLAY
            case 2: //PRIVACY
            case 3: //ADVANCED
                setTitleText((CharSequence) (String) mainAdapter.getItem(pos));
                showCategory(pos);
                // Reopening a category starts at its first row.
                categoryList.setSelection(0);
                showClearDialogTitle(R.string.done, R.drawable.ic_popupdialog_ok, true,
                        0, 0, false);
                setAnimations(true);
                viewFlipper.setDisplayedChild(categoryIndex);
                break;
            case 4: //DEFAULT BROWSER
                // If this app is the default browser, asks to clear that setting; otherwise asks
                // the user to make it the default.
                clearDataOrReset();
                break;
            case 5:
                // Opens the app's store page through BrowserUtils.
                BrowserUtils.openUrlPreferringPlayStore(this, "market://details?id=com.sollato.tablet");
                break;
            case 6: //RESET DEFAULTS
                // Reset goes through the same confirm dialog and pendingItem path as the clear
                // actions.
                pendingItem = resetDefaultsItem();
                showClearDialog(pendingItem);
                break;
            default:
                break;
        }
    }

    /** The homepage row for the item, its values [useDefault, homepage], with Cancel and OK. */
    private void showHomepageRow(PrefItem item) {
        setTitleText((CharSequence) item.title);
        String homepage = null;
        // Reads values only when it has exactly two entries; otherwise useDefaultHomepage keeps
        // its last value and the field is left empty.
        if (item.values != null && 2 == item.values.size()) {
            useDefaultHomepage = (Boolean) item.values.get(0);
            homepage = (String) item.values.get(1);
        }
        initSearchRow();
        updateHomepageRow(useDefaultHomepage, homepage, true);
        // Kept so onRightButtonClick can write the saved [useDefault, homepage] pair back into
        // this item.
        homepageItem = item;
        // The homepage row gets Cancel and OK buttons instead of Done, because its text is
        // saved only through onRightButtonClick.
        showClearDialogTitle(R.string.label_cancel,
                R.drawable.ic_popupdialog_cancel, true,
                R.string.label_ok, R.drawable.ic_popupdialog_confirm, true);
        setAnimations(true);
        viewFlipper.setDisplayedChild(homepageIndex);
    }

    /**
     * Dispatches on item type. Each editor branch sets the title, fills its editor, sets the
     * title-bar buttons and slides forward to that editor's child. Rows of type 4 and 20 run an
     * action without changing the view.
     */
    final void onCategoryItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        PrefItem item = (PrefItem) categoryAdapter.getItem(pos);
        if (item == null) {
            return;
        }

        switch (item.type) {
            case 0: // boolean - simulate a click
                // Toggles the row's button as a tap on it would, so the adapter's yes-or-no
                // listener sees the change.
                YesOrNoButton yonButton = (YesOrNoButton) view.findViewById(R.id.pref_item_tb_button);
                yonButton.toggle();
                break;
            case 1: // list
                setTitleText((CharSequence) item.title);
                // Index 0 is used when values does not hold exactly one entry.
                int index = 0; // default value
                if (item.values != null && 1 == item.values.size()) {
                    index = (Integer) item.values.get(0);
                }
                showChoiceList(pos, item.entries, index);
                prefList.setSelection(0);
                showClearDialogTitle(R.string.done, R.drawable.ic_popupdialog_ok, true,
                        0, 0, false);
                setAnimations(true);
                viewFlipper.setDisplayedChild(prefIndex);
                break;
            case 2: // download folder
                setTitleText((CharSequence) item.title);
                showDownloadRow((String) item.values.get(0));
                // Kept with changed cleared, so leaving without picking a folder writes nothing.
                downloadItem = item;
                downloadItem.changed = false;
                showClearDialogTitle(R.string.done, R.drawable.ic_popupdialog_ok, true,
                        0, 0, false);
                setAnimations(true);
                viewFlipper.setDisplayedChild(downloadIndex);
                break;
            case 3: // homepage
                showHomepageRow(item);
                break;
            case 4: // action
                // pendingItem is set before the dialog so the confirm path knows which action to
                // run.
                pendingItem = item;
                showClearDialog(pendingItem);
                break;
            case 5: // multi selections
                setTitleText((CharSequence) item.title);
                // The stored boolean[] is passed to showMultiChoiceList, which copies it before
                // showing it.
                boolean[] defaults = null; // default values
                if (item.values != null && 1 == item.values.size()) {
                    defaults = (boolean[]) item.values.get(0);
                }
                showMultiChoiceList(pos, item.entries, defaults);
                showClearDialogTitle(R.string.label_cancel,
                        R.drawable.ic_popupdialog_cancel, true,
                        R.string.label_ok, R.drawable.ic_popupdialog_confirm, true);
                setAnimations(true);
                viewFlipper.setDisplayedChild(prefIndex);
                break;
            case 6: // text zoom
                setTitleText((CharSequence) item.title);
                showTextZoom((Integer) item.values.get(0));
                textZoomItem = item;
                // Cleared after showTextZoom, so the row starts as unchanged however the bar was
                // positioned.
                textZoomItem.changed = false;
                showClearDialogTitle(R.string.done, R.drawable.ic_popupdialog_ok, true,
                        0, 0, false);
                setAnimations(true);
                viewFlipper.setDisplayedChild(zoomIndex);
                break;
            case 12: // header
                setTitleText((CharSequence) item.title);
                // The header opens the autofit sub-list in prefList, with previousIndex deciding
                // later where navigateUp returns.
                loadAutofitItems();
                showItemList(pos, autofitItems);
                showClearDialogTitle(R.string.done, R.drawable.ic_popupdialog_ok, true,
                        0, 0, false);
                setAnimations(true);
                viewFlipper.setDisplayedChild(prefIndex);
                break;
            case 20: // gestures
                // Gestures live in their own activity; this screen stays on the category.
                startActivity(new Intent(this, GestureActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Handles taps in prefList, which shows either a choice adapter or the autofit entries.
     */
    final void onPrefItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        if (prefList == null) {
            return;
        }

        ListAdapter adapter = prefList.getAdapter();
        if (adapter == null) {
            return;
        }

        // The tap is shown in the adapter first: single choice moves the selection, multi choice
        // flips the check.
        if (adapter instanceof ChoiceAdapter) {
            ChoiceAdapter choices = (ChoiceAdapter) adapter;
            boolean single = choices.isSingleChoice();
            if (single) {
                choices.setSingleChoicePosition(pos);
            } else {
                choices.toggleChecked(pos);
            }
            choices.notifyDataSetChanged();

            // In single-setting mode any tap applies initialItem and finishes with RESULT_OK.
            if (launchedFromItem) {
                applyChoice(initialItem, pos);
                finishWithResult(RESULT_OK);
            } else {
                // Single-choice taps are applied immediately, but only when the list was opened
                // from the category list. Multi-choice toggles wait for onRightButtonClick.
                if (categoryIndex == previousIndex && choiceAdapter.isSingleChoice()) {
                    int index = choiceAdapter.getSelectedIndex();
                    PrefItem item = (PrefItem) categoryAdapter.getItem(index);
                    // applyChoice returns false only for the plugins choice at index 0, which
                    // waits for its confirm dialog instead of going up.
                    boolean finish = applyChoice(item, pos);
                    if (finish) {
                        navigateUp();
                    }
                }
            }
        } else if (adapter instanceof EntryAdapter) {
            // simulate a click
            YesOrNoButton yonButton = (YesOrNoButton) view.findViewById(R.id.pref_item_tb_button);
            // In the autofit list a row tap toggles its button, the same as in the category list.
            yonButton.toggle();
        }
    }

    /**
     * pos is read against the adapter of the displayed list, the category list or the autofit
     * sub-list. Items with no values or more than one value are ignored, which leaves non-boolean
     * rows untouched.
     */
    void setBooleanPref(int pos, boolean value) {
        PrefItem item = null;
        if (categoryIndex == viewFlipper.getDisplayedChild()) {
            item = (PrefItem) categoryAdapter.getItem(pos);
        } else if (prefIndex == viewFlipper.getDisplayedChild()) {
            item = (PrefItem) itemAdapter.getItem(pos);
        }

        if (item == null || item.values == null || 1 != item.values.size()) {
            return;
        }

        item.values.clear();
        item.values.add(value);
        item.summary = value;

        SharedPreferences prefs;
        SharedPreferences.Editor editor;

        BrowserSettings settings = BrowserSettings.getInstance();
        // autofit_pages goes through BrowserSettings and also enables or disables the auto_reflow
        // row to match, e.g. turning it off greys out auto_reflow.
        if (item.key.equals("autofit_pages")) {
            settings.setAutofitPages(this, value);
            PrefItem reflow = findItemByKey(autofitItems, "auto_reflow");
            if (reflow != null) {
                reflow.enabled = value;
                itemAdapter.notifyDataSetChanged();
            }
        } else {
            // Every other boolean is written straight into SharedPreferences under its key;
            // onPause later reloads BrowserSettings from there.
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            editor = prefs.edit();
            editor.putBoolean(item.key, value);
            editor.commit();

            // cache2sd and force_userscalable take effect only after a restart, so a toast says
            // so.
            if (item.key.equals("cache2sd")) {
                BrowserUtils.showToast(this, R.string.settings_label_takeeffect_restart);
            } else if (item.key.equals("force_userscalable")) {
                BrowserUtils.showToast(this, R.string.settings_label_takeeffect_restart);
            }
        }
    }

    /**
     * Either confirms clearing the default-browser setting or prompts to set it, depending on the
     * current state.
     */
    private void clearDataOrReset () {
        if (BrowserSettings.isDefaultBrowser(this)) {
            pendingItem = clearDefaultBrowserItem();
            showClearDialog(pendingItem);
        } else {
            BrowserSettings.promptDefaultBrowser(this);
        }
    }

    /**
     * Stores the tapped index for a list item and returns whether the caller should go up. A null
     * item or a non-list type just returns true.
     */
    private boolean applyChoice(PrefItem item, int index) {
        boolean finish = true;

        if (item == null || 1 != item.type) {
            return finish;
        }

        BrowserSettings settings = BrowserSettings.getInstance();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        Resources res = getResources();

        // Text size, zoom and encoding store the value string at the same index as the chosen
        // entry, e.g. index 2 writes text_size_values[2]; an index outside the array writes null.
        if (item.key.equals("text_size")) {
            item.values.clear();
            item.values.add(index);
            item.summary = getStringAt(item.entries, index);

            String newEntry = getStringAt(res.getStringArray(R.array.text_size_values), index);
            editor.putString(item.key, newEntry);
            editor.commit();

        } else if (item.key.equals("default_zoom")) {
            item.values.clear();
            item.values.add(index);
            item.summary = getStringAt(item.entries, index);

            String newEntry = getStringAt(res.getStringArray(R.array.default_zoom_values), index);
            editor.putString(item.key, newEntry);
            editor.commit();

        } else if (item.key.equals("default_text_encoding")) {
            item.values.clear();
            item.values.add(index);
            item.summary = getStringAt(item.entries, index);

            String newEntry = getStringAt(res.getStringArray(R.array.default_text_encoding_values), index);
            editor.putString(item.key, newEntry);
            editor.commit();

            // needRefresh asks the caller, through the result intent, to refresh pages.
            needRefresh = true;
        } else if (item.key.equals("user_agent")) {
            item.values.clear();
            item.values.add(index);
            item.summary = getStringAt(item.entries, index);

            settings.setUserAgent(this, index);

            needRefresh = true;
        } else if (item.key.equals(BrowserSettings.getPluginsKey())) {
            // Index 0 of the plugins list needs confirmation, so nothing is stored here;
            // applyPluginsChoice finishes the choice from the dialog.
            if (index == 0) {
                showResetConfirm();
                finish = false;
            } else {
                item.values.clear();
                item.values.add(index);
                item.summary = getStringAt(item.entries, index);

                String newEntry = getStringAt(res.getStringArray(R.array.plugin_state_values), index);
                editor.putString(item.key, newEntry);
                editor.commit();

                settings.notifySettingsChanged();

                needRefresh = true;
            }
        } else if (item.key.equals(BrowserSettings.searchPortalPref)) {
            item.values.clear();
            item.values.add(index);
            item.summary = getStringAt(item.entries, index);

            // report stat data
            HashMap<String, String> stats = new HashMap<String, String>();
            stats.put("action", "change_search_engine_setting");
            // The current engine id is read before setSearchEngine, so from_to records the old id,
            // an underscore, then the new id.
            String fromEngine = BrowserSettings.getInstance().getSearchEngine(this).getId();
            String toEngine = getStringAt(settings.getSearchEngineIds(this), index);
            stats.put("from_to", fromEngine + "_" + toEngine);
            StatsReporter.reportEvent(this, "set_search_engine", stats);

            // update actual settings
            settings.setSearchEngine(this, toEngine);
        } else if (item.key.equals("load_images_ex")) {
            item.values.clear();
            item.values.add(index);
            item.summary = getStringAt(item.entries, index);
            settings.setLoadImagesMode(this, index);
        } else if (item.key.equals("orientation")) {
            item.values.clear();
            item.values.add(index);
            item.summary = getStringAt(item.entries, index);
            // Orientation is stored and then applied to this activity at once.
            settings.setOrientation(this, index);
            settings.applyOrientation(this);
        }
        return finish;
    }

    /**
     * Confirm dialog for enabling plugins; ConfirmClickListener and ConfirmCancelListener handle
     * its outcome.
     */
    private void showResetConfirm() {
        DialogParams params = new DialogParams();
        Resources res = getResources();
        params.title = res.getString(R.string.confirm_enable_plugins_title);
        params.selectedIcon = res.getDrawable(R.drawable.ic_popupdialog_warning);
        params.listMessage = res.getString(R.string.confirm_enable_plugins_message_1);
        params.message = res.getString(R.string.label_ok);
        params.positiveButtonTextId = 1;
        params.neutralButtonText = res.getString(R.string.label_cancel);
        params.neutralButtonTextId = 1;
        params.buttonClickListener = new ConfirmClickListener(this);
        params.cancelListener = new ConfirmCancelListener(this);

        PopupDialog dialog = new PopupDialog (this, params);
        dialog.show();
    }

    /**
     * Called with the dialog's outcome. Cancel moves the radio back to the stored index. Confirm
     * stores index 0 only when the item's key is "enable_plugins", then goes up as an immediate
     * choice would.
     */
    void applyPluginsChoice(boolean positive) {
        if (choiceAdapter != null) {
            int selectedIndex = choiceAdapter.getSelectedIndex();
            PrefItem item = (PrefItem) categoryAdapter.getItem(selectedIndex);
            if (item != null) {
                if (!positive) {
                    // cancelled
                    int index = (Integer) item.values.get(0);
                    choiceAdapter.setSingleChoicePosition(index);
                    choiceAdapter.notifyDataSetChanged();
                } else {
                    // confirmed
                    if ("enable_plugins".equals(item.key)) {
                        int index = 0;
                        item.values.clear();
                        item.values.add(index);
                        item.summary = getStringAt(item.entries, index);

                        String newEntry = getStringAt(getResources().getStringArray(R.array.plugin_state_values), index);
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString(item.key, newEntry);
                        editor.commit();

                        needRefresh = true;

                        // trigger next
                        navigateUp();
                    }
                }
            }
        }
    }

    /**
     * Runs the confirmed action in pendingItem and clears it. Each single clear action disables
     * its row so showClearDialog refuses it afterwards and refreshes the category. Reset and
     * clear-default return early from the summary refresh.
     */
    final void applyPendingItem() {
        boolean updateSummary = true;
        if (pendingItem != null) {
            BrowserSettings settings = BrowserSettings.getInstance();
            if (pendingItem.key.equals("privacy_clear_history")) {
                settings.clearHistory(this);
                historyCleared = true;
                pendingItem.enabled = false;
                updateSummary = true;
            } else if (pendingItem.key.equals("privacy_clear_cache")) {
                settings.clearCache(this);
                settings.clearWebStorage(this);
                pendingItem.enabled = false;
                updateSummary = true;
            } else if (pendingItem.key.equals("privacy_clear_cookies")) {
                settings.clearCookies(this);
                pendingItem.enabled = false;
                updateSummary = true;
            } else if (pendingItem.key.equals("privacy_clear_form_data")) {
                settings.clearFormData(this);
                pendingItem.enabled = false;
                updateSummary = true;
            } else if (pendingItem.key.equals("privacy_clear_geolocation_access")) {
                settings.clearGeolocation(this);
                pendingItem.enabled = false;
                updateSummary = true;
            } else if (pendingItem.key.equals("privacy_clear_passwords")) {
                settings.clearPasswords(this);
                pendingItem.enabled = false;
                updateSummary = true;
            } else if (pendingItem.key.equals("reset_default_preferences")) {
                // notify main page to update
                needRefresh = true;
                resetToDefault = true;
                // The flags are set before finishWithResult so they go into the result intent;
                // finish() does not stop this method, so resetPreferences still runs.
                finishWithResult(RESULT_OK);

                settings.resetPreferences(this);
                updateSummary = false;
            } else {
                if (pendingItem.key.equals("clear_default_browser_setting")
                        && BrowserSettings.isDefaultBrowser(this)) {
                    BrowserSettings.clearDefaultBrowser(this);
                    if (mainAdapter != null) {
                        mainAdapter.refresh(this);
                    }
                }
                updateSummary = false;
            }
            // Redraws the category so a disabled row shows as such.
            if (updateSummary && categoryAdapter != null) {
                categoryAdapter.notifyDataSetChanged();
            }
            pendingItem = null;
        }
    }

    /**
     * Clears each kind whose flag is set, by position. For example [true, false, true, false,
     * false, false] clears history and cookies, sets historyCleared, and shows one toast. Clearing
     * the cache also clears web storage and the theme cache. A null array does nothing, and an
     * all-false array shows no toast.
     */
    private void applyClearSelections(boolean[] selections) {
        if (selections == null) {
            return;
        }

        int count = selections.length;
        BrowserSettings settings = BrowserSettings.getInstance();
        boolean toasted = false;
        for (int i = 0; i < count; i++) {
            if (!selections[i]) {
                continue;
            }
            switch (i) {
                case 0: //History
                    settings.clearHistory(this);
                    historyCleared = true;
                    toasted = true;
                    break;
                case 1: //Cache
                    settings.clearCache(this);
                    settings.clearWebStorage(this);
                    ThemeManager.getInstance().clearThemeCache(this);
                    toasted = true;
                    break;
                case 2: //Cookies
                    settings.clearCookies(this);
                    toasted = true;
                    break;
                case 3: //Form Data
                    settings.clearFormData(this);
                    toasted = true;
                    break;
                case 4: //Geolocation Access
                    settings.clearGeolocation(this);
                    toasted = true;
                    break;
                case 5: //Passwords
                    settings.clearPasswords(this);
                    toasted = true;
                    break;
                default:
                    toasted = true;
                    break;
            }
        }

        if (toasted) {
            BrowserUtils.showToast(this, R.string.clear_data_toast);
        }
    }

    /**
     * The title bar's left (Done or Cancel) button acts as Back.
     */
    @Override
    public void onLeftButtonClick() {
        goBack();
    }

    /**
     * Same as onBackPressed; used by Back key release and the left title button.
     */
    private void goBack() {
        if (launchedFromItem) {
            finishWithResult(RESULT_CANCELED);
        } else {
            navigateUp();
        }
    }

    /**
     * Main list: finish with RESULT_OK. Category list, or prefList opened from the main list: back
     * to the main list. An editor opened from the category list: save its edits and rebuild that
     * category. Any other combination leaves the view as it is.
     */
    private void navigateUp() {
        int index = viewFlipper.getDisplayedChild();
        if (index == mainIndex) {
            finishWithResult(RESULT_OK);
        } else if (index == categoryIndex || (index == prefIndex && previousIndex == mainIndex)) {
            setTitleText(R.string.app_settings);
            initMainList();
            showClearDialogTitle(R.string.done, R.drawable.ic_popupdialog_ok, true,
                    0, 0, false);
            setAnimations(false);
            viewFlipper.setDisplayedChild(mainIndex);
        } else if ((index == prefIndex || index == downloadIndex
                || index == homepageIndex || index == zoomIndex)
                && previousIndex == categoryIndex) {
            saveEditedValues();
            // The category type from setItems equals its main list position, so it gives both the
            // title and the list to show.
            int pos = categoryAdapter.getGroupId();
            setTitleText((CharSequence) (String) mainAdapter.getItem(pos));
            showCategory(pos);
            showClearDialogTitle(R.string.done, R.drawable.ic_popupdialog_ok, true,
                    0, 0, false);
            setAnimations(false);
            viewFlipper.setDisplayedChild(categoryIndex);
        }
    }

    /**
     * Uses a message from handler's pool, filled with the given fields and delivered after
     * delayMillis.
     */
    private void sendDelayedMessage(int what, int arg1, int arg2, Object obj, int delayMillis) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = obj;
        handler.sendMessageDelayed(msg, delayMillis);
    }

    /**
     * Focus is requested first so the input method has a target view.
     */
    void showKeyboard(EditText view) {
        if (view != null) {
            view.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * Hides the keyboard through the field's window token; a null view does nothing.
     */
    private void hideKeyboard(EditText view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Copies the three session flags into the result intent, then resets them. For example, after
     * a user agent change the intent carries need_refresh true with the other two false.
     */
    private void finishWithResult(int result) {
        Intent intent = new Intent();
        intent.putExtra("need_refresh", needRefresh);
        intent.putExtra("reset_to_default", resetToDefault);
        intent.putExtra("history_cleared", historyCleared);

        setResult(result, intent);
        needRefresh = false;
        resetToDefault = false;
        historyCleared = false;
        finish();
    }
}
