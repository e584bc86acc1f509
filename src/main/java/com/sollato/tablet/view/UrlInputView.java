package com.sollato.tablet.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.sollato.tablet.TabInfo;
import com.sollato.tablet.browser.BrowserDb;
import com.sollato.tablet.browser.BrowserSettings;
import com.sollato.tablet.browser.HomeManager;
import com.sollato.tablet.browser.Tab;
import com.sollato.tablet.search.SearchEngine;
import com.sollato.tablet.search.SearchEngineInfo;
import com.sollato.tablet.search.SearchEngineManager;
import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.util.UrlUtils;

/**
 * The address field of the title bar. Typing shows suggestions from bookmarks, history and the
 * search engine; submitting loads the address, or searches the engine for anything that is not
 * one.
 */
public class UrlInputView extends AutoCompleteTextView implements SuggestionListener,
        TextView.OnEditorActionListener, AdapterView.OnItemClickListener {

    /** Shows the current page's address; the field is not being edited. */
    static final int MODE_NORMAL = 0;
    /** Editing: the text is selected and suggestions drop down as the user types. */
    static final int MODE_EDIT = 1;
    /** Drops editing and suggestions and puts the page's address back. */
    static final int MODE_RESET = 2;

    TitleBar titleBar;
    SuggestionAdapter adapter;
    /** Set while editing for a new tab, so the submitted address opens in one. */
    boolean forNewTab;

    public UrlInputView(Context context) {
        super(context);
    }

    public UrlInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UrlInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    void init(TitleBar bar) {
        titleBar = bar;
        adapter = new SuggestionAdapter(getContext(), this);
        setAdapter(adapter);
        setOnEditorActionListener(this);
        setOnItemClickListener(this);
        setSelectAllOnFocus(true);
        setThreshold(1);
    }

    public void setUrlInputMode(int mode) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        switch (mode) {
        case MODE_EDIT:
            requestFocus();
            selectAll();
            imm.showSoftInput(this, 0);
            break;
        case MODE_RESET:
            forNewTab = false;
            dismissDropDown();
            adapter.clearHistory();
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
            titleBar.bindTab(titleBar.controller.getCurrentTab());
            break;
        default:
            dismissDropDown();
            break;
        }
    }

    /**
     * Loads the text as an address, or searches for it: always in search mode, otherwise when it
     * is no address. extra is the suggestion's own data, used as the query when set. source names
     * where the text came from for the analytics event.
     */
    public void submit(String text, String extra, String source) {
        String input = UrlUtils.filterInput(text).trim();
        if (!TextUtils.isEmpty(extra)) {
            input = extra;
        }
        if (input.length() == 0) {
            return;
        }
        String url;
        if (titleBar.searchMode || UrlUtils.isSearchTerm(input) && !HomeManager.isBoatUrl(input)) {
            SearchEngine engine = BrowserSettings.getInstance().getSearchEngine(getContext());
            SearchEngineInfo info = SearchEngineManager.getEngineInfo(getContext(), engine.getId());
            url = info.getSearchUrl(input);
        } else {
            url = BrowserUtils.normalizeUrl(input);
            // A typed address is kept as user-entered history, which the suggestions offer.
            BrowserDb.updateVisitedHistory(forNewTab ? null : titleBar.controller.getCurrentTab(),
                    getContext().getContentResolver(), url, false);
        }
        boolean newTab = forNewTab;
        forNewTab = false;
        // Posted, so a suggestion click finishes in this view before editing ends.
        titleBar.post(new ClearFocusTask(titleBar));
        if (newTab) {
            titleBar.ui.openTab(new TabInfo(url));
        } else {
            Tab tab = titleBar.controller.getCurrentTab();
            // boat: addresses open their screens, as their links on a page do.
            if (tab != null && !BrowserDb.openBoatLink(titleBar.controller, url)) {
                titleBar.controller.loadUrl(tab, url);
            }
        }
        titleBar.controller.trackEvent("Titlebar", "submit", source, -1L);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_NULL
                || actionId == EditorInfo.IME_ACTION_SEARCH) {
            submit(getText().toString(), null, "browser-type");
            return true;
        }
        return false;
    }

    /**
     * A search engine row (group 5, its index as extra) picks that engine; any other row submits.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TabEntry entry = adapter.getSuggestion(position);
        if (entry == null) {
            return;
        }
        if (entry.group == 5) {
            selectSearchEngine(Integer.parseInt(entry.extra));
        } else {
            submit(SuggestionAdapter.displayText(entry), entry.extra, "browser-suggest");
        }
    }

    /** The row's arrow copies the suggestion into the field to edit it further. */
    @Override
    public void onUrlSelected(String text) {
        setText(text);
        setSelection(length());
    }

    @Override
    public void onUrlAction(String text, int group, String extra) {
        if (group == 5) {
            selectSearchEngine(Integer.parseInt(extra));
        } else {
            submit(text, extra, "browser-suggest");
        }
    }

    private void selectSearchEngine(int index) {
        BrowserSettings settings = BrowserSettings.getInstance();
        settings.setSearchEngine(getContext(), settings.getSearchEngineIds(getContext())[index]);
        adapter.clearHistory();
        dismissDropDown();
        titleBar.updateSearchEngine();
    }

    /** Engine rows keep the typed text; only suggestions replace it. */
    @Override
    protected void replaceText(CharSequence text) {
        if (adapter == null || !adapter.hasHistory()) {
            super.replaceText(text);
        }
    }

    /** Search engine rows show even for an empty field. */
    @Override
    public boolean enoughToFilter() {
        return (adapter != null && adapter.hasHistory()) || super.enoughToFilter();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previous) {
        super.onFocusChanged(focused, direction, previous);
        if (titleBar != null) {
            titleBar.updateButtons();
        }
    }
}
