/*
 * Drives the title bar of a floating browser window: it finds its views in a given top view and
 * wires them to the caller's listeners. setMode switches between page title, URL editing and the
 * titled panel looks. setExpanded and setBackgroundStyle switch between maximized and windowed
 * styles. The bar is shown or hidden by moving its top margin between 0 and minus its own height.
 * show and hide start an animation by posting a message to the TitleBarHandler, and only while
 * animationState is STATE_STAND. forceShow and forceHide drop pending messages and jump straight
 * to the end position.
 */
package com.sollato.tablet.floating;

import android.app.Service;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollato.tablet.R;
import com.sollato.tablet.util.Logger;
import com.sollato.tablet.view.PageProgressView;
import com.sollato.tablet.view.SuggestionAdapter;
import com.sollato.tablet.view.SuggestionListener;

public class FloatingTitleBar {
    LinearLayout container;
    private ImageView leftIcon;
    private TextView titleView;
    private AutoCompleteTextView urlEdit;
    private SuggestionAdapter urlAdapter;
    private ImageView reloadButton;
    private ImageView bookmarkButton;
    private ImageView toggleButton;
    private ImageView menuButton;
    private ImageView dropdownIcon;
    /**
     * Animation phase; starts at 0 and holds TitleBarHandler state constants. show, hide and the
     * force methods all test it, and the handler is constructed with this title bar.
     */
    int animationState = 0;
    Handler animationHandler = new TitleBarHandler(this);
    private PageProgressView progressView;

    /**
     * One touch listener serves the icon and all five buttons, minimize included, so it has to
     * tell them apart by the view it receives. The title text gets its own listener.
     */
    public FloatingTitleBar(View topView, View.OnTouchListener onTitleTouchListener, View.OnTouchListener titleButtonListener,
                     TextView.OnEditorActionListener onEditorActionListener, View.OnFocusChangeListener onUrlFocusChangeListener,
                     SuggestionListener suggestionListener) {

        // Every view but the dropdown icon and the progress view is looked up inside the
        // container; those two come from the wider top view.
        container = (LinearLayout) topView.findViewById(R.id.titlebar2_container);

        leftIcon = (ImageView) container.findViewById(R.id.title_icon);
        leftIcon.setOnTouchListener(titleButtonListener);

        titleView = (TextView) container.findViewById(R.id.title);
        titleView.setOnTouchListener(onTitleTouchListener);

        urlEdit = (AutoCompleteTextView) container.findViewById(R.id.url);
        urlEdit.setOnEditorActionListener(onEditorActionListener);
        urlEdit.setOnFocusChangeListener(onUrlFocusChangeListener);

        urlAdapter = new SuggestionAdapter(container.getContext(), suggestionListener);
        urlEdit.setAdapter(urlAdapter);

        reloadButton = (ImageView) container.findViewById(R.id.title_reload);
        bookmarkButton = (ImageView) container.findViewById(R.id.title_bookmark);
        toggleButton = (ImageView) container.findViewById(R.id.title_toggle);
        menuButton = (ImageView) container.findViewById(R.id.title_menu);

        reloadButton.setOnTouchListener(titleButtonListener);
        bookmarkButton.setOnTouchListener(titleButtonListener);
        toggleButton.setOnTouchListener(titleButtonListener);
        menuButton.setOnTouchListener(titleButtonListener);
        container.findViewById(R.id.minbtn).setOnTouchListener(titleButtonListener);

        dropdownIcon = (ImageView) topView.findViewById(R.id.ov_dropdown_icon);

        progressView = (PageProgressView) topView.findViewById(R.id.progress_view2);
        ViewGroup.LayoutParams lp = progressView.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
            // Starts with the title bar paddings, the same margins setExpanded(false) applies.
            mlp.setMargins(WinTab.titleBarPaddingLeft, 0,
                    WinTab.titleBarPaddingRight, 0);
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setUrl(String url) {
        urlEdit.setText(url);
        // A null url skips the selection call; otherwise the cursor goes after the last character,
        // ready for typing.
        if (url != null) {
            urlEdit.setSelection(url.length());
        }
    }

    /**
     * Mode 0 shows the page title with reload and progress, and leaves the bar where it is because
     * it is the only mode without forceShow. Mode 1 is URL editing with focus and keyboard. Modes
     * 2 to 5 show the bookmarks, history, speed dial and preferences titles with progress
     * invisible. Modes 6 and 7 show the floating tab title with progress gone; 7 hides the bar at
     * once. Any other value changes nothing.
     */
    public void setMode(int mode) {
        Resources res = container.getContext().getResources();
        Drawable resDrawable;

        switch(mode) {
            case 0:
                resDrawable = res.getDrawable(R.drawable.ic_titlebar_web_wx);
                leftIcon.setImageDrawable(resDrawable);

                titleView.setVisibility(View.VISIBLE);
                urlEdit.setVisibility(View.GONE);
                // Clearing focus and hiding the cursor before the editor is gone keeps the
                // keyboard from staying open for a view that can no longer be seen.
                urlEdit.clearFocus();
                urlEdit.setCursorVisible(false);
                hideKeyboard(urlEdit);

                reloadButton.setVisibility(View.VISIBLE);

                progressView.setVisibility(View.VISIBLE);
                break;
            case 1:
                resDrawable = res.getDrawable(R.drawable.ic_titlebar_web_wx);
                leftIcon.setImageDrawable(resDrawable);

                titleView.setVisibility(View.GONE);
                urlEdit.setVisibility(View.VISIBLE);

                urlEdit.setCursorVisible(true);
                urlEdit.requestFocus();
                showKeyboard(urlEdit);

                reloadButton.setVisibility(View.GONE);

                progressView.setVisibility(View.VISIBLE);
                // The bar is pinned visible at once so the editor and keyboard are not left under
                // a hidden or half-animated bar.
                forceShow();
                break;
            case 2:
                resDrawable = res.getDrawable(R.drawable.ic_titlebar_hoveringtab_wx);
                leftIcon.setImageDrawable(resDrawable);

                titleView.setVisibility(View.VISIBLE);
                titleView.setText(R.string.bookmarks_view_title);
                urlEdit.setVisibility(View.GONE);
                urlEdit.clearFocus();
                urlEdit.setCursorVisible(false);
                hideKeyboard(urlEdit);

                reloadButton.setVisibility(View.GONE);

                progressView.setVisibility(View.INVISIBLE);
                forceShow();
                break;
            case 3:
                resDrawable = res.getDrawable(R.drawable.ic_titlebar_hoveringtab_wx);
                leftIcon.setImageDrawable(resDrawable);

                titleView.setVisibility(View.VISIBLE);
                titleView.setText(R.string.history_view_title);
                urlEdit.setVisibility(View.GONE);
                urlEdit.clearFocus();
                urlEdit.setCursorVisible(false);
                hideKeyboard(urlEdit);

                reloadButton.setVisibility(View.GONE);

                progressView.setVisibility(View.INVISIBLE);
                forceShow();
                break;
            case 4:
                resDrawable = res.getDrawable(R.drawable.ic_titlebar_hoveringtab_wx);
                leftIcon.setImageDrawable(resDrawable);

                titleView.setVisibility(View.VISIBLE);
                titleView.setText(R.string.speeddial_view_title);
                urlEdit.setVisibility(View.GONE);
                urlEdit.clearFocus();
                urlEdit.setCursorVisible(false);
                hideKeyboard(urlEdit);

                reloadButton.setVisibility(View.GONE);

                progressView.setVisibility(View.INVISIBLE);
                forceShow();
                break;
            case 5:
                resDrawable = res.getDrawable(R.drawable.ic_titlebar_hoveringtab_wx);
                leftIcon.setImageDrawable(resDrawable);

                titleView.setVisibility(View.VISIBLE);
                titleView.setText(R.string.menu_preferences);
                urlEdit.setVisibility(View.GONE);
                urlEdit.clearFocus();
                urlEdit.setCursorVisible(false);
                hideKeyboard(urlEdit);

                reloadButton.setVisibility(View.GONE);

                progressView.setVisibility(View.INVISIBLE);
                forceShow();
                break;
            case 6:
                resDrawable = res.getDrawable(R.drawable.ic_titlebar_web_wx);
                leftIcon.setImageDrawable(resDrawable);

                titleView.setVisibility(View.VISIBLE);
                titleView.setText(R.string.floating_tab);
                urlEdit.setVisibility(View.GONE);
                urlEdit.clearFocus();
                urlEdit.setCursorVisible(false);
                hideKeyboard(urlEdit);

                reloadButton.setVisibility(View.VISIBLE);

                progressView.setVisibility(View.GONE);
                forceShow();
                break;
            case 7:
                resDrawable = res.getDrawable(R.drawable.ic_titlebar_web_wx);
                leftIcon.setImageDrawable(resDrawable);

                titleView.setVisibility(View.VISIBLE);
                titleView.setText(R.string.floating_tab);
                urlEdit.setVisibility(View.GONE);
                urlEdit.clearFocus();
                urlEdit.setCursorVisible(false);
                hideKeyboard(urlEdit);

                reloadButton.setVisibility(View.VISIBLE);

                progressView.setVisibility(View.GONE);
                forceHide();
                break;
            default:
                break;
        }
    }

    public void showKeyboard(EditText edit) {
        if (edit != null) {
            InputMethodManager imm = (InputMethodManager)
                    edit.getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
            // SHOW_FORCED keeps the keyboard up until it is explicitly hidden, which hideKeyboard
            // does on every mode but 1 and on focus loss.
            imm.showSoftInput(edit, InputMethodManager.SHOW_FORCED);
        }
    }

    private void hideKeyboard(EditText edit) {
        if (edit != null) {
            InputMethodManager imm = (InputMethodManager)
                    edit.getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
            // Hiding goes through the editor's window token, so it works even after the editor has
            // lost focus.
            imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
        }
    }

    public void setExpanded(boolean expanded) {
        Resources res = toggleButton.getContext().getResources();
        Drawable resDrawable;

        // Maximized: fullscreen toggle icon, dropdown icon hidden, expanded background and icon
        // paddings for the progress bar. Windowed restores the maximize icon, the dropdown and the
        // title bar paddings.
        if (expanded) {
            resDrawable = res.getDrawable(R.drawable.ic_titlebar_fullscreen_wx);
            toggleButton.setImageDrawable(resDrawable);

            dropdownIcon.setVisibility(View.INVISIBLE);
            setBackgroundStyle(true, true);

            ViewGroup.LayoutParams lp = progressView.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                mlp.setMargins(WinTab.iconPaddingLeft, 0,
                        WinTab.iconPaddingRight, 0);
                // The params are set again so the margin change is laid out; changing the object
                // alone would not request a layout.
                progressView.setLayoutParams(mlp);
            }
        } else {
            resDrawable = res.getDrawable(R.drawable.ic_titlebar_maximize_wx);
            toggleButton.setImageDrawable(resDrawable);

            dropdownIcon.setVisibility(View.VISIBLE);
            setBackgroundStyle(true, false);

            ViewGroup.LayoutParams lp = progressView.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                mlp.setMargins(WinTab.titleBarPaddingLeft, 0,
                        WinTab.titleBarPaddingRight, 0);
                progressView.setLayoutParams(mlp);
            }
        }
    }

    public void setProgress(int progress) {
        // 0 and anything from 100 up send -1, which removes the bar. Values between are scaled to
        // 0..10000, e.g. 37 gives 37 * 10000 / 100 = 3700.
        if (progress == 0 || progress >= 100) {
            progressView.setProgress(-1);
        } else {
            progressView.setProgress(progress * 10000 / 100);
        }
    }

    public void setRefreshing(boolean refreshing) {
        Resources res = container.getContext().getResources();
        Drawable resDrawable;

        if (refreshing) {
            resDrawable = res.getDrawable(R.drawable.win_contextbar_btn_loading);
        } else {
            resDrawable = res.getDrawable(R.drawable.win_contextbar_btn_loading_cancel);
        }

        reloadButton.setImageDrawable(resDrawable);
    }

    /**
     * Picks one of four backgrounds from the two flags; within this class it is only called with
     * attached2Window true.
     */
    public void setBackgroundStyle(boolean attached2Window, boolean expanded) {
        int resid;
        if (attached2Window) {
            if (expanded) {
                resid = R.drawable.win_titlebar_bg_attached_max;
            } else {
                resid = R.drawable.win_titlebar_bg_attached;
            }
        } else {
            if (expanded) {
                resid = R.drawable.win_titlebar_bg_detached_max;
            } else {
                resid = R.drawable.win_titlebar_bg_detached;
            }
        }

        container.setBackgroundResource(resid);
    }

    /**
     * Leaving the url editor also closes its suggestion list and the keyboard.
     */
    public void onUrlFocusLost() {
        // Closes the suggestion list and the keyboard, which the view does not do by itself when
        // focus leaves.
        urlEdit.dismissDropDown();
        hideKeyboard(urlEdit);
    }

    public void resetSuggestions() {
        urlAdapter.invalidateSuggestions();
    }

    /**
     * Set the vertical offset between the title bar and the top of the parent
     * view
     */
    final void setTopMargin(int topMargin) {
        // Does nothing when the container's params are not margin params, so the bar can then be
        // neither hidden nor shown.
        ViewGroup.LayoutParams lp = container.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)lp;
            mlp.topMargin = topMargin;
            container.setLayoutParams(mlp);
        }
    }

    private int getTopMargin() {
        ViewGroup.LayoutParams lp = container.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)lp;
            return mlp.topMargin;
        }
        // Without margin params the margin counts as 0, so isVisible reports true.
        return 0;
    }

    public void show() {
        // A call during an animation is dropped, not queued; use forceShow to override one.
        if (animationState != TitleBarHandler.STATE_STAND) {
            Logger.log("wintitlebar", "show titlebar, title is in animation, skip, state=" + animationState);
            return;
        }

        if (getTopMargin() == 0)  {
            Logger.log("wintitlebar", "show titlebar, titlebar is showing, skip");
            return;
        }

        animationState = TitleBarHandler.STATE_SHOWING;
        // The target state travels as arg1, so the handler knows which direction to animate.
        Message msg = animationHandler.obtainMessage(TitleBarHandler.MSG_ANIMATE_TITLE,
                animationState, 0);
        animationHandler.sendMessage(msg);
    }

    public void forceShow() {
        // Removing the pending messages stops an animation in progress from moving the margin
        // again after the jump below.
        if (animationState != TitleBarHandler.STATE_STAND) {
            Logger.log("wintitlebar", "force show title bar, remove pending animating msg");
            animationState = TitleBarHandler.STATE_STAND;
            animationHandler.removeMessages(TitleBarHandler.MSG_ANIMATE_TITLE);
        }

        if (getTopMargin() != 0) {
            setTopMargin(0);
        }
    }

    public void hide() {
        if (animationState != TitleBarHandler.STATE_STAND) {
            Logger.log("wintitlebar", "hide titlebar, title is in animation, skip, state=" + animationState);
            return;
        }

        // Any non-zero margin counts as hidden, including one part way through an animation.
        if (getTopMargin() != 0)  {
            Logger.log("wintitlebar", "hide titlebar, titlebar is hidden, skip");
            return;
        }

        animationState = TitleBarHandler.STATE_HIDING;
        Message msg = animationHandler.obtainMessage(TitleBarHandler.MSG_ANIMATE_TITLE,
                animationState, 0);
        animationHandler.sendMessage(msg);
    }

    public void forceHide() {
        if (animationState != TitleBarHandler.STATE_STAND) {
            Logger.log("wintitlebar", "force hide title bar, remove pending animating msg");
            animationState = TitleBarHandler.STATE_STAND;
            animationHandler.removeMessages(TitleBarHandler.MSG_ANIMATE_TITLE);
        }

        int marginTop = getTopMargin();
        // The current measured height is used, so before the first layout, when getHeight is 0,
        // the margin set is 0 and the bar stays in view.
        int titleHeight = container.getHeight();

        if (marginTop != -titleHeight) {
            setTopMargin(-titleHeight);
        }
    }

    public boolean isAnimating() {
        return animationState != TitleBarHandler.STATE_STAND;
    }

    public boolean isVisible() {
        // Visible means fully in place; a bar partly slid up reports false.
        return getTopMargin() == 0;
    }

}
