/*
 * Lets the user type or pick a URL for a new URL gesture and hands it on to CreateGestureActivity.
 * Each edit clears the error and reposts a delayed search message on searchHandler, so only the
 * last edit within 300 ms is delivered. queryUrlSuggestions replaces suggestionCursor, closing the
 * old one first, and the list adapter reads from it. Submitting by Enter or onSubmit requires
 * non-empty trimmed text, normalizes it, finishes this picker and starts the create screen with
 * the gesture id from the launching intent.
 */
package com.sollato.tablet.activity;

import android.app.Activity;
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
import com.sollato.tablet.view.AddSdEditText;
import com.sollato.tablet.view.MenuActions;

public class GetGestureForUrlActivity extends BaseActivity implements AdapterView.OnItemClickListener, MenuActions {
    
    private LinearLayout contentLayout;
    private AddSdEditText urlEditText;
    private ListView suggestionList;
    private TextView emptyText;
    
    private TextView cancelButton;
    private TextView helpButton;

    private String initialUrl;
    private int gestureId;

    /**
     * Message code 0 is the only one used: it marks a pending suggestion search whose obj is the
     * typed text.
     */
    private Handler searchHandler = new GestureUrlHandler(this);
    
    /**
     * Package-visible so the suggestion adapter and handler in the same package can read it;
     * always closed before being replaced or on destroy.
     */
    Cursor suggestionCursor;
    private GestureListAdapter suggestionAdapter;

    @Override
    public void setupViews() {
        super.setupViews();
        
        // Defaults to 0 when the launching intent carries no id.
        gestureId = getIntent().getIntExtra("gesture_id", 0);
        
        addActionButtons();
        hideProgress();
        createContentView();
        
        setTitleText(2131230982);
        
        urlEditText.setText(initialUrl);
        urlEditText.setEditTextChangeListener(this);
        urlEditText.clearFocus();  // drop focus
    }
    
    private void addActionButtons() {
        if (footer != null) {
            ViewGroup viewGroup = (ViewGroup)footer;

            // Buttons are added only when the footer still has exactly one child, so a second call
            // does not add duplicates; cancel is inserted before the existing child and help is
            // appended after it.
            if (1 == viewGroup.getChildCount()) { 
                Resources r = getResources();
                int padding = r.getDimensionPixelOffset(2131427380);
                footer.setPadding(padding, 0, padding, 0);
                
                cancelButton = new TextView(this);
                cancelButton.setText(2131230732);
                cancelButton.setOnClickListener(new GestureUrlCancelListener(this));
                
                helpButton = new TextView(this);
                helpButton.setText(2131231208);
                helpButton.setOnClickListener(new GestureUrlClickListener(this));
    
                BoatTheme theme = ThemeManager.getInstance().getCurrentTheme();
                applyButtonTheme(theme);

                viewGroup.addView(cancelButton, 0, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                viewGroup.addView(helpButton, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    final void onCancel() {
        cancelResult();
    }
    
    final void onSubmit() {
        if (validateInput()) {
            submitUrl();
        }
    }
    
    private void applyButtonTheme(BoatTheme theme) {
        if (cancelButton != null) {
            cancelButton.setCompoundDrawablesWithIntrinsicBounds(null, theme.getDrawable(2130837807), null, null);
            cancelButton.setTextColor(theme.getColorStateList(2131361799));
        }
        
        if (helpButton != null) {
            helpButton.setCompoundDrawablesWithIntrinsicBounds(null, theme.getDrawable(2130837810), null, null);
            helpButton.setTextColor(theme.getColorStateList(2131361799));
        }
    }

    private void hideProgress() {
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(View.GONE);
        }        
    }
    
    private void createContentView() {
        // Builds the content only once; later calls leave the existing layout in place.
        if (contentLayout == null) {
            contentLayout = (LinearLayout)LayoutInflater.from(this).inflate(2130903095, null);
            BoatTheme theme = ThemeManager.getInstance().getCurrentTheme();
    
            urlEditText = (AddSdEditText)contentLayout.findViewById(R.id.url_editor);
            applyEditTheme(theme);
    
            emptyText = (TextView)contentLayout.findViewById(R.id.url_editor_empty);
            applyTextTheme(theme);
            
            if (suggestionAdapter == null) {
                suggestionAdapter = new GestureListAdapter(this, this);
                // An initial query with empty text fills the cursor before the list is attached to
                // the adapter.
                queryUrlSuggestions("");
            }
            
            if (suggestionList == null) {
                suggestionList = (ListView)contentLayout.findViewById(R.id.url_suggestions_list);
                suggestionList.setOnItemClickListener(this);
                suggestionList.setAdapter(suggestionAdapter);
            }
            suggestionAdapter.applyTheme(theme);
            
            applyListTheme(theme);
    
            // Index -1 appends the layout after any views already in the content frame.
            contentFrame.addView(contentLayout, -1, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
    
    private void applyEditTheme(BoatTheme theme) {
        if (urlEditText != null) {
            urlEditText.setBackgroundDrawable(theme.getDrawable(2130837533));
    
            int textColor = theme.getColor(2131361839);
            urlEditText.setTextColor(textColor);
            int highlightColor = theme.getColor(2131361840);
            urlEditText.setHighlightColor(highlightColor);
        }
    }
    
    private void applyTextTheme(BoatTheme theme) {
        if (emptyText != null) {
            emptyText.setTextColor(theme.getColor(2131361829));
            emptyText.setBackgroundDrawable(theme.getDrawable(2130838391));
        }
    }
    
    private void applyListTheme(BoatTheme theme) {
        if (suggestionList != null) {
            suggestionList.setBackgroundDrawable(theme.getDrawable(2130838386));
            suggestionList.setDivider(ThemeManager.applyTileMode(theme.getDrawable(2130837748)));
            suggestionList.setSelector(theme.getDrawable(2130838334));
            suggestionList.setCacheColorHint(theme.getColor(2131361810));
        }
    }
    
    @Override
    public void onThemeChanged(BoatTheme theme) {
        super.onThemeChanged(theme);
        
        applyButtonTheme(theme);
        applyEditTheme(theme);
        applyTextTheme(theme);
        
        if (suggestionAdapter != null) {
            suggestionAdapter.applyTheme(theme);
        }

        applyListTheme(theme);
    } 
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping pending search messages keeps the handler from querying after the activity is
        // gone; the adapter is detached before the cursor it reads is closed.
        searchHandler.removeMessages(0);
        if (suggestionList != null)
            suggestionList.setAdapter(null);
        
        closeCursor();
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;
        
        // Only the key-up of Enter while the URL field has focus submits; the event is consumed
        // even when validation fails, so the base class never sees it, while Enter key-down and
        // all other keys go to super.
        if (KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_UP == event.getAction()
                && urlEditText.hasFocus()) {
            if (validateInput()) {
                submitUrl();
            }
            handled = true;
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        
        return handled;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The clicked row position is the cursor row, and columns 1 and 2 are read from it.
        suggestionCursor.moveToPosition(position);
        final String url = suggestionCursor.getString(1);
        final String title = suggestionCursor.getString(2);
        BrowserUtils.normalizeUrl(url);
        // Setting the text silently keeps this programmatic change from firing onEditTextChanged
        // and queuing another search.
        setEditTextSilently(title);
        clearError();
        urlEditText.clearFocus();  // drop focus
        hideKeyboard();
    }
    
    private void cancelResult() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
    
    private void submitUrl() {
        // The trimmed text is normalized once and used as both the URL and the label.
        String path = urlEditText.getText().toString().trim();
        String url = BrowserUtils.normalizeUrl(path);
        Intent intent = new Intent(this, CreateGestureActivity.class);
        intent.putExtra("gesture_url", url);
        intent.putExtra("gesture_id", gestureId);
        intent.putExtra("gesture_label", url);
        // The action id is derived from the gesture id, e.g. gesture id 5 gives action id 300005.
        intent.putExtra("action_id", gestureId + 300000);
        finish();   // finish picker before start create gesture
        startActivity(intent);
    }
    
    /**
     * Returns false for empty or whitespace-only input, e.g. "   " trims to length 0, and then
     * shows the error on the field and moves focus to it.
     */
    private boolean validateInput() {
        // url is empty
        boolean isValid = true;
        Resources r = getResources();

        String path = urlEditText.getText().toString().trim();
        if (path.length() == 0) {
            urlEditText.setError(r.getString(2131230998));
            urlEditText.requestFocus();
            isValid = false;
        }

        return isValid;
    } 
    
    private void clearError() {
        String path = urlEditText.getText().toString().trim();
        // The error is cleared only when the field has text, so a blank field keeps its error
        // while the user edits.
        if (path.length() != 0) {
            urlEditText.setError(null);
        }       
    }
    
    @Override
    public void onEditTextChanged(String text) {
        clearError();
        // Removing the pending message before posting debounces typing: typing a then b within 300
        // ms leaves one message carrying "ab".
        if (searchHandler.hasMessages(0)) {
            searchHandler.removeMessages(0);
        }
        sendSearchMessage(0, text);
    }
    
    private void sendSearchMessage(int click, Object obj) {
        // The message uses code 0 so hasMessages and removeMessages with code 0 find it.
        final Message msg = searchHandler.obtainMessage(0, obj);
        searchHandler.sendMessageDelayed(msg, 300);
    }
    
    void queryUrlSuggestions(String text) {
        // A null text is ignored and leaves the current cursor and list unchanged.
        if (text != null) {
            Uri.Builder builder = BrowserDb.bookmarksUri.buildUpon();
            builder.appendPath("search_suggest_query");
            // The previous cursor is closed before the new query replaces the field.
            closeCursor();
            suggestionCursor = getContentResolver().query(builder.build(), BrowserDb.bookmarkColumns,
                    "url LIKE ? AND (bookmark = 1 or user_entered = 1) AND is_folder = 0", new String[] { text.trim() }, null);                    
            suggestionAdapter.notifyDataSetChanged();
        }
    }
    
    private void closeCursor() {
        if (suggestionCursor != null) {
            suggestionCursor.close();
            suggestionCursor = null;
        }        
    }
    
    private void setEditTextSilently(CharSequence url) {
        if (urlEditText != null) {
            // clear previous listener
            urlEditText.setEditTextChangeListener(null);
            urlEditText.setText(url);
            urlEditText.setEditTextChangeListener(this);
        }        
    }
    
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(urlEditText.getWindowToken(), 0);
    }
}
