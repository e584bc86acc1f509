/*
 * A bottom-docked find-in-page bar that searches a BoatWebView as the user types. setWebView must
 * run before typing or navigating, because it supplies the target and registers this dialog as the
 * WebView's find listener; the text change, next and prev paths throw AssertionError without it.
 * show() attaches this dialog as a watcher span on the cleared field so edits reach onTextChanged,
 * which calls findAll; the engine's answer arrives in onFindResultReceived, which updates the
 * count label and enables navigation only for two or more matches. Separate listener objects route
 * the next, prev and close buttons back into findNext, the WebView and dismiss.
 */
package com.sollato.tablet.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.sollato.tablet.R;
import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.util.Logger;

// FindDialog is a dialog which is used to search for text within a page.
//==============================================================================
public class FindDialog extends Dialog implements TextWatcher, WebView.FindListener {
    /**
     * Package-visible so the prev listener can search backward on it directly; null until
     * setWebView is called.
     */
    BoatWebView webView;
    private EditText searchField;
    private TextView countView;
    private View nextButton;
    private View prevButton;
    private View resultsContainer;
    /**
     * Built when the dialog is constructed, but only attached to their buttons in onCreate.
     */
    private View.OnClickListener nextListener = new FindDialogNextListener(this);
    private View.OnClickListener closeListener = new FindDialogCloseListener(this);
    private View.OnClickListener prevListener = new FindDialogPrevListener(this);
    private Activity activity;


    //==============================================================================
    public FindDialog(Activity activity) {
        super(activity, R.style.Theme_dialog_Dark_FindDialog);
        this.activity = activity;
        // Taps outside the bar do not close it.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Uses the search field's window token, so it can only run after onCreate has found the field.
     */
    final void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
    }

    /**
     * Also made unfocusable, so key focus cannot land on a button that does nothing.
     */
    private void disableNavButtons() {
        nextButton.setEnabled(false);
        prevButton.setEnabled(false);
        nextButton.setFocusable(false);
        prevButton.setFocusable(false);
    }

    public void setWebView(BoatWebView webView) {
        this.webView = webView;
        webView.setFindListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.FILL_HORIZONTAL | Gravity.BOTTOM);
        // Not touch-modal: touches outside the dialog's window go to the windows behind it, so the
        // page stays usable while the bar is open.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        setContentView(R.layout.dialog_find);
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        searchField = (EditText)findViewById(R.id.input);
        // One local is reused for all three buttons; the close button is wired up but not kept in
        // a field.
        View findButton = findViewById(R.id.next);
        findButton.setOnClickListener(nextListener);
        nextButton = findButton;
        findButton = findViewById(R.id.prev);
        findButton.setOnClickListener(prevListener);
        prevButton = findButton;
        findButton = findViewById(R.id.close);
        findButton.setOnClickListener(closeListener);
        countView = (TextView)findViewById(R.id.count);
        resultsContainer = findViewById(R.id.results_container);
        // Navigation starts disabled until a find result reports enough matches.
        disableNavButtons();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // Highlight cleanup runs after the window is gone, and any exception is only logged so it
        // does not escape dismiss.
        try {
            if (BrowserUtils.isSdkAbove7()) {
                webView.notifyFindDismissed();
            } else {
                webView.clearMatches();
            }
        }
        catch (Exception e) {
            Logger.logError("FindDialog", "find dialog dismiss failed", e);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the Enter release in the focused search field is handled here and reported as
        // consumed; Enter press and every other key go through the default dispatch.
        boolean dispatch = true;
        // Enter released in the search field finds the next match

        if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
            && (event.getAction() == KeyEvent.ACTION_UP)
            && (searchField.hasFocus())) {
            findNext();
        }
        else {
            dispatch = super.dispatchKeyEvent(event);
        }

        return dispatch;
    }

    /**
     * Searches forward from the current match, then hides the keyboard so the highlighted result
     * is not covered.
     */
    final void findNext() {
        if (null == webView) {
            throw new AssertionError("No WebView for FindDialog::findNext");
        }

        webView.findNext(true);
        hideKeyboard();
    }

    @Override
    public void show() {
        super.show();
        searchField.requestFocus();
        // setText replaces the field's Editable, so the watcher span has to be attached again
        // after each clear; attaching it afterward also keeps the clearing itself from reaching
        // onTextChanged.
        searchField.setText("");
        Spannable span = searchField.getText();
        // An inclusive-inclusive span over the whole text grows with inserted characters, so this
        // dialog keeps receiving TextWatcher calls for every edit.
        span.setSpan(this, 0, span.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        updateMatchCount(0);
        disableNavButtons();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The change arguments are ignored; the whole current field text is searched each time.
        if (webView == null) {
            throw new AssertionError("No WebView for FindDialog::onTextChanged");
        }

        CharSequence searchText = searchField.getText();
        int size = searchText.length();
        View decorView = null;

        // An empty field clears highlights, hides the count and disables navigation instead of
        // searching.
        if (size == 0) {
            disableNavButtons();
            webView.clearMatches();
            resultsContainer.setVisibility(View.INVISIBLE);
        }
        else {
            resultsContainer.setVisibility(View.VISIBLE);

            // The dialog's current height is passed to the WebView before searching; a
            // NoSuchMethodError there is printed and the search still runs.
            try {
                decorView = getWindow().getDecorView();
                webView.setFindDialogHeight(decorView.getHeight());
            }
            catch(NoSuchMethodError e) {
                e.printStackTrace();
            }

            String findText = searchText.toString();
            // The engine searches on and reports the count to onFindResultReceived.
            webView.findAll(findText);
        }
    }

    @Override
    public void onFindResultReceived(int activeMatchOrdinal, int matches, boolean isDoneCounting) {
        // The label always shows the reported count; for example 1 match keeps both buttons
        // disabled, while 3 matches enables and focuses-allows both.
        updateMatchCount(matches);

        if (matches < 2) {
            disableNavButtons();

            if (0 == matches) {
                updateMatchCount(0);
            }
        }
        else {
            nextButton.setFocusable(true);
            prevButton.setFocusable(true);
            nextButton.setEnabled(true);
            prevButton.setEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * getQuantityString chooses the plural form from matchCount and also formats that same number
     * into it.
     */
    private void updateMatchCount(int matchCount) {
        Resources resources = activity.getResources();
        String str = resources.getQuantityString(
            R.plurals.find_in_page_result_count, matchCount,
            Integer.valueOf(matchCount));
        countView.setText(str);
    }
}
