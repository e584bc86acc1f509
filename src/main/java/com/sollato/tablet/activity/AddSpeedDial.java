/*
 * Runs a screen for adding or editing a speed dial entry, using title and URL fields, a suggestion
 * list and footer buttons. setupViews builds the views first and then fills them from the
 * launching intent. Typing in either field restarts a 300 ms delayed message on suggestHandler,
 * and loadSuggestions swaps the suggestCursor that onItemClick reads. Confirming validates both
 * fields, writes through BrowserDb, and returns the edited values as the activity result.
 */
package com.sollato.tablet.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sollato.tablet.R;
import com.sollato.tablet.browser.BrowserDb;
import com.sollato.tablet.theme.BoatTheme;
import com.sollato.tablet.theme.ThemeManager;
import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.util.Logger;
import com.sollato.tablet.view.AddSdEditText;
import com.sollato.tablet.view.MenuActions;

import java.util.ArrayList;

public class AddSpeedDial extends BaseActivity implements AdapterView.OnItemClickListener,
        MenuActions {
    /**
     * Parallel arrays: index i in sourceUrls, sourceTitleIds and sourceIconIds describes the same
     * fixed suggestion source, so all three must keep the same length and order.
     */
    public static final String[] sourceUrls = new String[] {
            "boat://bookmarks",
            "boat://history", };

    public static final int[] sourceTitleIds = new int[] {
            R.string.choice_bookmarks,
            R.string.choice_history, };

    public static final int[] sourceIconIds = new int[] {
            R.drawable.ic_btn_star,
            R.drawable.ic_btn_history, };
    
    private LinearLayout contentLayout;
    private TextView headerView;
    private LinearLayout inputLayout;
    private AddSdEditText titleEdit;
    private AddSdEditText urlEdit;
    private ListView suggestList;
    private AddSpeedDialAdapter suggestAdapter;
    private String title;    
    /**
     * Replaced by every loadSuggestions call and closed in onDestroy; onItemClick reads title from
     * column 1 and URL from column 2.
     */
    Cursor suggestCursor;

    private String originalUrl;
    private long speedDialId;
    private long folderId;
    private int position;
    private int order;
    private TextView bookmarkButton;
    private TextView historyButton;
    /**
     * Filled in setupViews with the distinct source URLs already stored as speed dials; duplicate
     * rows are skipped by the contains check.
     */
    ArrayList<String> existingUrls = new ArrayList<String>();

    /**
     * Carries delayed messages with what 0; onEditTextChanged and onDestroy remove pending ones by
     * that same code.
     */
    private Handler suggestHandler = new AddSpeedDialHandler(this);

    @Override
    public void setupViews() {
        super.setupViews();

        Cursor cursor = null;
        try {
            Logger.e("add_speedial", "WHERE is = url like 'boat://bookmarks' OR url like 'boat://history'");
            // Failures here are only printed, so the screen still opens with existingUrls left
            // empty or partly filled; the finally block closes the cursor either way.
            cursor = this.getContentResolver().query(BrowserDb.speedialsUri, new String[] {"url"}, "url like 'boat://bookmarks' OR url like 'boat://history'", null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String string = cursor.getString(0);
                    Logger.e("add_speedial", "url is = " + string);
                    if (!existingUrls.contains(string)) {
                        existingUrls.add(string);
                    }
                }while(cursor.moveToNext());
            }
            Logger.e("add_speedial", "mExistedExtraUrlList size is = " + existingUrls.size());
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // These steps must run before the setText calls below, because createContentView() creates
        // titleEdit and urlEdit.
        addFooterButtons();
        hideSecondaryView();
        createContentView();

        // With the default order of 102, saveSpeedDial later takes the addSpeedialInFolder branch,
        // because only orders below 101 use addSpeedial.
        order = getIntent().getIntExtra("sd_order", 102);
        speedDialId = getIntent().getLongExtra("sd_id", -1);
        folderId = getIntent().getLongExtra("sd_folder_id", -1);
        Logger.e("add_speedial", "AddSpeedDial mId = " + speedDialId);
        title = getIntent().getStringExtra("sd_title");
        position = getIntent().getIntExtra("sd_pos", BrowserDb.noId);
        // A non-null incoming title is replaced by BrowserUtils.getDomainName of it before it is
        // shown.
        if (title != null) title = BrowserUtils.getDomainName(title);               
        originalUrl = getIntent().getStringExtra("sd_url");

        // An id of -1, the default when sd_id is absent, means a new entry; saveSpeedDial uses the
        // same test to pick between add and update.
        if (speedDialId == -1) {
            setTitleText(R.string.title_add_speed_dial);
        } else {
            setTitleText(R.string.title_edit_speed_dial);
        }

        titleEdit.setText(title);
        urlEdit.setText(originalUrl);

        // Listeners are attached after the initial text is set, matching setTitleEditText and
        // setUrlText, so that filling the fields from the intent is not treated as user typing.
        titleEdit.setEditTextChangeListener(this);
        urlEdit.setEditTextChangeListener(this);
    }

    private void addFooterButtons() {
        if (footer == null)  return;

        ViewGroup container = (ViewGroup) footer;
        // Buttons are added only when the footer holds exactly one child, so a repeat call sees
        // three children and adds nothing. The bookmark button goes before that child at index 0,
        // and the history button is appended after it.
        if (1 != container.getChildCount())
            return;

        LayoutInflater inflater = LayoutInflater.from(this);

        bookmarkButton = (TextView) inflater.inflate(R.layout.footer_buttons, null);
        bookmarkButton.setText(R.string.dialog_menu_bookmark_add);
        bookmarkButton.setOnClickListener(new AddSpeedDialClickListener(this));

        historyButton = (TextView) inflater.inflate(R.layout.footer_buttons, null);
        historyButton.setText(2131231208);
        historyButton.setOnClickListener(new AddSpeedDialConfirmClickListener(this));

        BoatTheme theme = ThemeManager.getInstance().getCurrentTheme();
        applyFooterTheme(theme);

        container.addView(bookmarkButton, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.addView(historyButton, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Only a zero left or right padding is replaced with footer_padding_space; non-zero sides and
     * the top and bottom padding are kept.
     */
    private void applyPadding() {
        if (footer == null)
            return;

        final int pdSpace = getResources().getDimensionPixelOffset(R.dimen.footer_padding_space);
        int l = footer.getPaddingLeft();
        if (l == 0) l = pdSpace;
        int r = footer.getPaddingRight();
        if (r == 0) r = pdSpace;
        int t = footer.getPaddingTop();
        int b = footer.getPaddingBottom();

        footer.setPadding(l, t, r, b);
    }
    
    final void onCancelClick() {
        cancel();
    }

    final void onConfirmClick() {
        if (validateInput())
            saveAndFinish();
    }

    /**
     * Either button may still be null if addFooterButtons returned early, so each is themed only
     * when present; padding is applied in every case.
     */
    private void applyFooterTheme(BoatTheme theme) {
        if (bookmarkButton != null) {
            bookmarkButton.setCompoundDrawablesWithIntrinsicBounds(null,
                    theme.getDrawable(2130837807), null, null);
            bookmarkButton.setTextColor(theme.getColorStateList(R.color.selector_theme_text_color));
        }
        if (historyButton != null) {
            historyButton.setCompoundDrawablesWithIntrinsicBounds(null,
                    theme.getDrawable(2130837810), null, null);
            historyButton.setTextColor(theme.getColorStateList(R.color.selector_theme_text_color));
        }
        applyPadding();
    }

    private void hideSecondaryView() {
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(View.GONE);
        }
    }

    private void createContentView() {
        // Guarded so the layout is inflated and added to contentFrame only once.
        if (contentLayout != null)
            return;

        LayoutInflater inflater = LayoutInflater.from(this);
        contentLayout = (LinearLayout) inflater.inflate(R.layout.add_speed_dial_layout, null);

        BoatTheme theme = ThemeManager.getInstance().getCurrentTheme();

        inputLayout = (LinearLayout) contentLayout.findViewById(R.id.inputLayout);
        titleEdit = (AddSdEditText) inputLayout.findViewById(R.id.titleEdit);
        urlEdit = (AddSdEditText) inputLayout.findViewById(R.id.urlEdit);
        applyInputTheme(theme);

        headerView = (TextView) contentLayout.findViewById(R.id.suggestSourceView);
        applyHeaderTheme(theme);

        if (suggestAdapter == null) {
            suggestAdapter = new AddSpeedDialAdapter(this, this);
            // An empty constraint runs the first suggestion query before the list is attached, so
            // suggestCursor is set before any row can be clicked.
            loadSuggestions("");
        }

        if (suggestList == null) {
            suggestList = (ListView) contentLayout.findViewById(R.id.suggestList);
            suggestList.setOnItemClickListener(this);
            suggestList.setAdapter(suggestAdapter);
        }

        suggestAdapter.applyTheme(theme);
        applyListTheme(theme);

        // Index -1 appends the layout after any views contentFrame already holds.
        contentFrame.addView(contentLayout, -1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
    }

    private void applyInputTheme(BoatTheme theme) {
        if (titleEdit == null || urlEdit == null)
            return;

        titleEdit.setBackgroundDrawable(theme.getDrawable(R.drawable.edittext));
        urlEdit.setBackgroundDrawable(theme.getDrawable(R.drawable.edittext));

        int textColor = theme.getColor(R.color.theme_text_color);
        titleEdit.setTextColor(textColor);
        urlEdit.setTextColor(textColor);

        int highlightColor = theme.getColor(R.color.theme_highlighted_text_color);
        titleEdit.setHighlightColor(highlightColor);
        urlEdit.setHighlightColor(highlightColor);

        // Both parents are cast to LinearLayout, and their backgrounds are set only when each edit
        // field already has a parent.
        LinearLayout parent1 = (LinearLayout) titleEdit.getParent();
        LinearLayout parent2 = (LinearLayout) urlEdit.getParent();
        if (parent1 != null && parent2 != null) {
            parent1.setBackgroundDrawable(theme.getDrawable(R.drawable.bookmark_header));
            parent2.setBackgroundDrawable(theme.getDrawable(R.drawable.bookmark_sep));
        }
    }

    private void applyHeaderTheme(BoatTheme theme) {
        if (headerView != null) {
            headerView.setTextColor(theme.getColor(R.color.theme_source_text_color));
            headerView.setBackgroundDrawable(theme.getDrawable(R.drawable.suggest_source_style));
        }
    }

    private void applyListTheme(BoatTheme theme) {
        if (suggestList != null) {
            suggestList.setBackgroundDrawable(theme.getDrawable(R.drawable.suggestions_bg));
            suggestList.setDivider(ThemeManager.applyTileMode(theme.getDrawable(R.drawable.divider_speeddial)));
            suggestList.setSelector(theme.getDrawable(R.drawable.selection_blendscreen));
            suggestList.setCacheColorHint(theme.getColor(R.color.theme_windowContentBackground));
        }
    }

    /**
     * Reapplies the theme to every themed part; each helper skips views that have not been created
     * yet.
     */
    @Override
    public void applyTheme(BoatTheme theme) {
        super.applyTheme(theme);

        applyFooterTheme(theme);
        applyInputTheme(theme);
        applyHeaderTheme(theme);
        if (suggestAdapter != null) {
            suggestAdapter.applyTheme(theme);
        }
        applyListTheme(theme);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending suggestion message so none is handled after the cursor is closed
        // below.
        suggestHandler.removeMessages(0);

        if (suggestList != null) {
            suggestList.setAdapter(null);
        }
        closeSuggestCursor();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = true;

        // A matching key released while the URL field has focus is consumed (true is returned) and
        // acts like confirm; every other event goes to the default dispatch.
        if (66 == event.getKeyCode() && 1 == event.getAction() && urlEdit.hasFocus()) {
            if (validateInput())
                saveAndFinish();
        } else {
            result = super.dispatchKeyEvent(event);
        }

        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String
        newTitle;
        String
        newUrl;

        // Rows below getFilteredCount map through getIndex to the fixed sources, and later rows
        // map to cursor rows. For example, with 2 filtered sources, position 3 reads cursor row 1.
        if (position < suggestAdapter.getFilteredCount()) {
            newTitle = getString(sourceTitleIds[suggestAdapter.getIndex(position)]);
            newUrl = sourceUrls[suggestAdapter.getIndex(position)];
        } else {
            int cursorPos = position - suggestAdapter.getFilteredCount();
            suggestCursor.moveToPosition(cursorPos);
            String title = suggestCursor.getString(1);
            newUrl = suggestCursor.getString(2);
            newTitle = BrowserUtils.getDomainName(title);
        }
        // Both setters detach the change listener, so filling the fields from a suggestion does
        // not queue a new query.
        setTitleEditText(newTitle);
        setUrlText(newUrl);
        // Clears errors only on fields that are now non-empty.
        clearInputErrors();

        inputLayout.requestFocus();
        hideKeyboard();
    }

    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void saveAndFinish() {
        String
        newTitle = titleEdit.getText().toString().trim();
        String
        newUrl = BrowserUtils.normalizeUrl(urlEdit.getText().toString().trim());

        // urlChanged is true for a new entry with no original URL, or when the normalized URL
        // differs from the one passed in; it chooses the update method for existing entries.
        saveSpeedDial(newUrl, newTitle, originalUrl == null || !originalUrl.equals(newUrl));

        Intent i = new Intent();
        i.putExtra("sd_id", speedDialId);
        Logger.e("add_speedial", "AddSpeedDial activityDone mId = " + speedDialId);
        // sd_add is true only when speedDialId equals BrowserDb.noId; the other extras echo the
        // intent values or the edited text.
        i.putExtra("sd_add", speedDialId == BrowserDb.noId);
        i.putExtra("sd_folder_id", folderId);
        i.putExtra("sd_url", newUrl);
        i.putExtra("sd_order", order);
        i.putExtra("sd_pos", position);
        i.putExtra("sd_title", newTitle);

        setResult(RESULT_OK, i);

        finish();
    }

    /**
     * New entries (id -1) are added directly at order when order is below 101, and otherwise
     * through addSpeedialInFolder. Existing entries use updateSpeedial when the URL changed, and
     * updateSpeedialUrlTitle when it did not.
     */
    private void saveSpeedDial(String url, String title, boolean urlChanged) {
        Logger.e("add_speedial","addOrEditSpeedial id = " + this.speedDialId);
        Logger.e("add_speedial","addOrEditSpeedial changed = " + urlChanged);
        if (this.speedDialId == -1) {
            if (order < 101) {
                BrowserDb
                        .addSpeedial(this, url, title, order, BrowserDb.noId, false, null, 0, 0, 0, false);
            } else {
                BrowserDb.addSpeedialInFolder(this, url, title, BrowserDb.noId, false, false);
            }
        } else {
            if (urlChanged) {
                BrowserDb.updateSpeedial(this, speedDialId, url, title, null);
            } else {
                BrowserDb.updateSpeedialUrlTitle(this, speedDialId, url, title);
            }
        }
    }

    /**
     * Trimmed text is checked, so a field holding only spaces counts as empty. The title is
     * checked first, so at most one field gets an error and the focus per call.
     */
    private boolean validateInput() {
        boolean valid = false;
        Resources res = getResources();
        if (titleEdit.getText().toString().trim().length() == 0) {
            titleEdit.setError(res.getString(R.string.filter_your_bookmarks_error_title));
            titleEdit.requestFocus();
        } else if (urlEdit.getText().toString().trim().length() == 0) {
            urlEdit.setError(res.getString(R.string.filter_your_bookmarks_error_url));
            urlEdit.requestFocus();
        } else {
            valid = true;
        }

        return valid;
    }

    private void clearInputErrors() {
        if (titleEdit.getText().toString().trim().length() != 0) {
            titleEdit.setError(null);
        }

        if (urlEdit.getText().toString().trim().length() != 0) {
            urlEdit.setError(null);
        }
    }

    /**
     * Each change cancels the pending message and posts a new one 300 ms later. Typing several
     * characters within 300 ms therefore leaves only the last text queued.
     */
    @Override
    public void onEditTextChanged(String text) {
        clearInputErrors();

        if (suggestHandler.hasMessages(0)) {
            suggestHandler.removeMessages(0);
        }
        sendDelayedMessage(0, text);
    }

    private void sendDelayedMessage(int operation, Object value) {
        // The message always uses what 0, the code onEditTextChanged and onDestroy remove,
        // whatever operation is passed.
        Message msg = suggestHandler.obtainMessage(0, value);
        suggestHandler.sendMessageDelayed(msg, 300);
    }

    void loadSuggestions(String constraint) {
        // A null constraint leaves the current cursor and filter untouched.
        if (constraint == null)
            return;

        Uri.Builder b = BrowserDb.bookmarksUri.buildUpon();
        b.appendPath("search_suggest_query");

        // The old cursor is closed before the new query, so at most one suggestion cursor is open.
        closeSuggestCursor();

        // The trimmed constraint is bound as the LIKE pattern as-is, with no wildcards added here.
        // Rows must be bookmarks or user-entered and not folders.
        suggestCursor = getContentResolver().query(b.build(), BrowserDb.bookmarkColumns,
                "url LIKE ? AND (bookmark = 1 or user_entered = 1) AND is_folder = 0",
                new String[] {constraint.trim() }, null);

        // The adapter gets the raw, untrimmed constraint for its filter, while the query above
        // used the trimmed one.
        suggestAdapter.setFilter(constraint);
        suggestAdapter.notifyDataSetChanged();
    }

    private void closeSuggestCursor() {
        if (suggestCursor != null) {
            suggestCursor.close();
            suggestCursor = null;
        }
    }

    private void setTitleEditText(CharSequence text) {
        if (titleEdit != null) {
            titleEdit.setEditTextChangeListener(null);

            titleEdit.setText(text);

            titleEdit.setEditTextChangeListener(this);
        }
    }

    private void setUrlText(CharSequence text) {
        if (urlEdit != null) {
            urlEdit.setEditTextChangeListener(null);

            urlEdit.setText(text);

            urlEdit.setEditTextChangeListener(this);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The title field's window token is used whichever field had focus.
        imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
    }

}
