package com.sollato.tablet.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;

import com.sollato.tablet.BrowserActivity;
import com.sollato.tablet.BrowserUi;
import com.sollato.tablet.R;
import com.sollato.tablet.WebViewController;
import com.sollato.tablet.browser.BrowserSettings;
import com.sollato.tablet.browser.HomeManager;
import com.sollato.tablet.browser.Tab;
import com.sollato.tablet.search.SearchEngineInfo;
import com.sollato.tablet.search.SearchEngineManager;
import com.sollato.tablet.theme.ThemeManager;

import java.util.ArrayList;

/**
 * The bar above the page: back and forward (a long press lists the history), bookmarks, the
 * address field with its lock icon, voice or engine button, reload/stop, add bookmark, quick
 * settings and the main menu. Inflated from title_bar; BrowserUi calls init before use.
 */
public class TitleBar extends LinearLayout implements TextWatcher, View.OnLongClickListener {
    private static final int ANIMATION_MS = 200;

    BrowserActivity activity;
    BrowserUi ui;
    WebViewController controller;
    UrlInputView urlInput;
    View urlContainer;
    Drawable urlContainerBackground;
    Drawable urlContainerPressedBackground;
    ListPopupWindow backHistoryPopup;
    ListPopupWindow forwardHistoryPopup;
    /** The address field searches the chosen engine instead of taking addresses. */
    boolean searchMode;

    private View backButton;
    private View forwardButton;
    private ImageView voiceOrEngineButton;
    private View addBookmarkButton;
    private View clearButton;
    private ImageView reloadButton;
    private View showSearchButton;
    private View goButton;
    private ImageView lockIcon;
    private WebHistoryAdapter backHistory;
    private WebHistoryAdapter forwardHistory;
    private boolean loading;
    private boolean animating;
    private Animation hideSlide;

    public TitleBar(Context context) {
        super(context);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(BrowserUi browserUi) {
        activity = (BrowserActivity) getContext();
        ui = browserUi;
        controller = browserUi.getController();

        View.OnClickListener clicks = new TitleBarClickListener(this);
        backButton = findViewById(R.id.fav_back);
        forwardButton = findViewById(R.id.fav_forward);
        voiceOrEngineButton = (ImageView) findViewById(R.id.btn_back_search);
        addBookmarkButton = findViewById(R.id.btn_back_to_page);
        clearButton = findViewById(R.id.btn_clear_search);
        reloadButton = (ImageView) findViewById(R.id.btn_reload);
        showSearchButton = findViewById(R.id.btn_back_show_search);
        goButton = findViewById(R.id.search_go_btn);
        lockIcon = (ImageView) findViewById(R.id.lock);
        int[] buttons = { R.id.fav_back, R.id.fav_forward, R.id.fav_bookmarks, R.id.btn_back_search,
                R.id.btn_back_to_page, R.id.btn_clear_search, R.id.btn_reload,
                R.id.btn_back_show_search, R.id.search_go_btn, R.id.key_btn_quick,
                R.id.key_btn_menu };
        for (int id : buttons) {
            findViewById(id).setOnClickListener(clicks);
        }
        backButton.setOnLongClickListener(this);
        forwardButton.setOnLongClickListener(this);

        ThemeManager theme = ThemeManager.getInstance();
        urlContainerBackground = theme.getDrawable(R.drawable.bg_browser_titlebar_urlbar_nor);
        urlContainerPressedBackground = theme.getDrawable(R.drawable.bg_browser_titlebar_urlbar_press);
        urlContainer = findViewById(R.id.url_container);
        urlContainer.setBackgroundDrawable(urlContainerBackground);
        urlContainer.setOnTouchListener(new TitleBarTouchListener(this));
        // A long press beside the address opens the page's text menu (type 0): copy the address,
        // share the page, paste and go.
        urlContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (isEditing()) {
                    return false;
                }
                controller.showContextMenu(0);
                return true;
            }
        });

        urlInput = (UrlInputView) findViewById(R.id.address_bar);
        urlInput.init(this);
        urlInput.addTextChangedListener(this);

        backHistory = new WebHistoryAdapter(this, new ArrayList<WebHistoryItem>());
        forwardHistory = new WebHistoryAdapter(this, new ArrayList<WebHistoryItem>());
        backHistoryPopup = createHistoryPopup(backButton, backHistory, new BackHistoryClickListener(this));
        forwardHistoryPopup = createHistoryPopup(forwardButton, forwardHistory,
                new ForwardHistoryClickListener(this));
        // The bar itself takes the focus the address field gives up, so the field does not get
        // it straight back as the first focusable view.
        setFocusableInTouchMode(true);
        updateButtons();
    }

    private ListPopupWindow createHistoryPopup(View anchor, WebHistoryAdapter adapter,
            AdapterView.OnItemClickListener l) {
        ListPopupWindow popup = new ListPopupWindow(activity);
        popup.setAnchorView(anchor);
        popup.setModal(true);
        popup.setWidth(getResources().getDimensionPixelSize(R.dimen.bottom_panel_width));
        popup.setAdapter(adapter);
        popup.setOnItemClickListener(l);
        return popup;
    }

    /**
     * Lists the pages behind (back) or ahead of (forward) the current one, nearest first, which is
     * the order the history click listeners step by.
     */
    @Override
    public boolean onLongClick(View v) {
        Tab tab = controller.getCurrentTab();
        if (tab == null) {
            return false;
        }
        WebBackForwardList list = tab.getBackForwardList();
        ArrayList<WebHistoryItem> items = new ArrayList<WebHistoryItem>();
        boolean back = v == backButton;
        int step = back ? -1 : 1;
        for (int i = list.getCurrentIndex() + step; i >= 0 && i < list.getSize(); i += step) {
            items.add(list.getItemAtIndex(i));
        }
        if (items.isEmpty()) {
            return false;
        }
        ui.dismissPopups();
        (back ? backHistory : forwardHistory).setItems(items);
        (back ? backHistoryPopup : forwardHistoryPopup).show();
        return true;
    }

    public boolean isEditing() {
        return urlInput != null && urlInput.hasFocus();
    }

    /** Ends editing: the keyboard and suggestions go and the page's address comes back. */
    @Override
    public void clearFocus() {
        super.clearFocus();
        if (urlInput != null) {
            searchMode = false;
            // Posted, so the address comes back after the field has let go of the focus.
            urlInput.post(new ResetUrlInputTask(urlInput));
            updateButtons();
        }
    }

    /** Starts editing; for a new tab the field starts empty. */
    public void setInputMode(boolean newTab) {
        urlInput.forNewTab = newTab;
        if (newTab) {
            urlInput.setText("");
        }
        urlInput.post(new SetUrlInputModeTask(urlInput, UrlInputView.MODE_EDIT));
        updateButtons();
    }

    /**
     * While a bar slides in, taps on it are dropped. In full screen every tap keeps the bar up a
     * while longer.
     */
    boolean onTrackViewShowMode(View v) {
        if (ui.isUiReady()) {
            ui.autoShowTitleBar(true);
        }
        return animating;
    }

    /** Shows the tab's address, unless the user is typing one. */
    public void bindTab(Tab tab) {
        if (tab == null || !tab.isActive()) {
            return;
        }
        if (!isEditing()) {
            String url = tab.getDisplayUrl();
            // No filtering: a shown address needs no suggestions.
            urlInput.setText(HomeManager.isHomeUrl(url) ? "" : url, false);
        }
        backButton.setEnabled(tab.canGoBack());
        forwardButton.setEnabled(tab.canGoForward());
        setLoading(tab.isLoading());
    }

    public void setLoading(boolean isLoading) {
        loading = isLoading;
        updateReloadButton();
    }

    /** On a saved page the button goes live; otherwise it stops a load or reloads. */
    private void updateReloadButton() {
        int icon;
        if (controller.isSnapshotMode()) {
            icon = R.drawable.ic_browser_menu_go_online_nor;
        } else if (loading) {
            icon = R.drawable.ic_browser_titlebar_urlbar_stop;
        } else {
            icon = R.drawable.ic_browser_titlebar_urlbar_reload;
        }
        reloadButton.setImageDrawable(ThemeManager.getInstance().getDrawable(icon));
    }

    /** A null icon hides the lock. */
    public void setLockIcon(Tab tab, Drawable icon) {
        lockIcon.setImageDrawable(icon);
        lockIcon.setVisibility(icon == null ? View.GONE : View.VISIBLE);
    }

    /** Moves the bar up by offset pixels, as when the page scrolls it away. */
    public void setOffset(int offset) {
        setTranslationY(-offset);
    }

    /** In search mode the button shows the engine's icon, otherwise the voice icon. */
    public void updateSearchEngine() {
        if (searchMode) {
            BrowserSettings settings = BrowserSettings.getInstance();
            SearchEngineInfo info = SearchEngineManager.getEngineInfo(activity,
                    settings.getSearchEngine(activity).getId());
            voiceOrEngineButton.setImageResource(info.getIcon());
            urlInput.setHint(R.string.search_hint);
        } else {
            voiceOrEngineButton.setImageDrawable(ThemeManager.getInstance().getDrawable(
                    R.drawable.ic_browser_titlebar_urlbar_voice));
            urlInput.setHint(R.string.edittext_url_hint);
        }
    }

    /**
     * While editing: clear (once there is text) and go; otherwise reload, add bookmark and the
     * search button.
     */
    public void updateButtons() {
        boolean editing = isEditing();
        boolean hasText = urlInput.length() > 0;
        clearButton.setVisibility(editing && hasText ? View.VISIBLE : View.GONE);
        goButton.setVisibility(editing ? View.VISIBLE : View.GONE);
        reloadButton.setVisibility(editing ? View.GONE : View.VISIBLE);
        addBookmarkButton.setVisibility(editing ? View.GONE : View.VISIBLE);
        showSearchButton.setVisibility(searchMode ? View.GONE : View.VISIBLE);
        if (!editing) {
            updateReloadButton();
        }
        updateSearchEngine();
    }

    /** Lists the search engines under the field to pick one. */
    void showSearchEngineSelector() {
        urlInput.adapter.loadHistory();
        urlInput.requestFocus();
        urlInput.showDropDown();
    }

    /** Shows the bar, sliding it down from above when animate is set. */
    public void setShown(boolean animate) {
        if (hideSlide != null) {
            hideSlide.setAnimationListener(null);
            hideSlide = null;
            clearAnimation();
        }
        if (getVisibility() == View.VISIBLE) {
            return;
        }
        setVisibility(View.VISIBLE);
        if (animate) {
            startSlide(new TranslateAnimation(0, 0, -getHeight(), 0));
        }
    }

    /** Hides the bar, at once when forced, otherwise sliding it up. */
    public void hide(boolean force) {
        if (force || getHeight() == 0) {
            clearAnimation();
            setVisibility(View.GONE);
            return;
        }
        TranslateAnimation slide = new TranslateAnimation(0, 0, 0, -getHeight());
        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hideSlide = null;
                setVisibility(View.GONE);
            }
        });
        hideSlide = slide;
        startSlide(slide);
    }

    private void startSlide(TranslateAnimation slide) {
        slide.setDuration(ANIMATION_MS);
        animating = true;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                animating = false;
            }
        }, ANIMATION_MS);
        startAnimation(slide);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (isEditing()) {
            clearButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
        }
    }
}
