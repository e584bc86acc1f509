/*
 * Builds and drives a clip form inflated from a layout: text fields for address, title and tags, a
 * notebook label with its icon, a private/public pair of options, save and cancel buttons, and an
 * underlined link. The constructor inflates the scroll view and looks up its children once.
 * Callers then fill fields through setters and read trimmed text through getters, and one listener
 * receives all clicks and tells views apart by id. The private choice and the chosen Notebook live
 * in fields rather than being read back from views, so they change only through setPrivate,
 * setNotebook and setNotebookName.
 */
package com.sollato.tablet.enclipper;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sollato.tablet.R;
import com.evernote.edam.type.Notebook;

public class ClipFormView {
    private ScrollView rootView;
    private EditText urlEdit;
    private EditText titleEdit;
    private EditText tagsEdit;
    private TextView publicView;
    private TextView privateView;
    private TextView notebookView;
    private ImageView notebookIcon;
    private LinearLayout buttonBar;
    private Button saveButton;
    private Button cancelButton;
    private TextView linkView;
    private InputMethodManager inputMethodManager;
    /**
     * Set only by setNotebook with a non-null value, and cleared by setNotebookName when that is
     * given an empty name.
     */
    private Notebook notebook;
    /**
     * Mirrors which option is drawn as selected; initViews starts it at true.
     */
    private boolean isPrivateFlag;

    public ClipFormView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, so the root's layout params come from whoever adds it;
        // EvernoteSaver adds it to a ViewAnimator with match-parent params.
        rootView = (ScrollView)inflater.inflate(R.layout.ec_clip_form, null);
        initViews();
    }

    public View getView() {
        return rootView;
    }

    private void initViews() {
        // Loaded once and set as the end-side drawable of the notebook label.
        final Drawable dropdownArrow = rootView.getResources().getDrawable(R.drawable.ec_common_popup_list_ind_default);

        urlEdit = (EditText)rootView.findViewById(R.id.clip_in_url);
        urlEdit.setSelectAllOnFocus(true);
        notebookView = (TextView)rootView.findViewById(R.id.clip_in_notebook_name);
        notebookView.setCompoundDrawablesWithIntrinsicBounds(null, null, dropdownArrow, null);
        titleEdit = (EditText)rootView.findViewById(R.id.clip_in_title);
        titleEdit.setSelectAllOnFocus(true);
        notebookIcon = (ImageView)rootView.findViewById(R.id.clip_notebook_icon);
        tagsEdit = (EditText)rootView.findViewById(R.id.clip_in_tags);
        tagsEdit.setSelectAllOnFocus(true);
        privateView = (TextView)rootView.findViewById(R.id.clip_in_private_private);
        publicView = (TextView)rootView.findViewById(R.id.clip_in_private_public);
        linkView = (TextView)rootView.findViewById(R.id.clip_logout);
        // Must run after both option views are found, because setPrivate draws on them; the form
        // starts private.
        setPrivate(true);
        buttonBar = (LinearLayout)rootView.findViewById(R.id.clip_button_bar);
        // Both buttons are looked up inside the bar because reorderButtons moves cancel within
        // that same bar.
        saveButton = (Button)buttonBar.findViewById(R.id.clip_save);
        cancelButton = (Button)buttonBar.findViewById(R.id.clip_cancel);
        inputMethodManager = (InputMethodManager)rootView.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        reorderButtons();
    }

    /**
     * On Honeycomb or later, moves cancel to index 0 of the bar with its own layout params so it
     * becomes the first child; on older versions the layout's order stands.
     */
    private void reorderButtons() {
        if (ClipUtils.isHoneycombOrLater() && buttonBar != null) {
            ViewGroup.LayoutParams cancelParam = cancelButton.getLayoutParams();
            buttonBar.removeView(cancelButton);
            buttonBar.addView(cancelButton, 0, cancelParam);
        }
    }

    /**
     * One listener serves all seven clickable views, so it must tell them apart by view id, as
     * SaverClickListener does.
     */
    public void setClickListener(View.OnClickListener l) {
        notebookView.setOnClickListener(l);
        notebookIcon.setOnClickListener(l);
        saveButton.setOnClickListener(l);
        cancelButton.setOnClickListener(l);
        linkView.setOnClickListener(l);
        privateView.setOnClickListener(l);
        publicView.setOnClickListener(l);
    }

    /**
     * Swaps the selected and unselected drawables so exactly one of the two options looks chosen.
     */
    public void setPrivate(boolean isPrivate) {
        isPrivateFlag = isPrivate;
        if (isPrivate) {
            privateView.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ec_clip_option_selected, 0, 0, 0);
            publicView.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ec_clip_option_unselected, 0, 0, 0);
        } else {
            privateView.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ec_clip_option_unselected, 0, 0, 0);
            publicView.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ec_clip_option_selected, 0, 0, 0);
        }
    }

    public boolean isPrivate() {
        return isPrivateFlag;
    }

    public void setLinkVisible(boolean visible) {
        if (visible) {
            linkView.setVisibility(View.VISIBLE);
            // ORs in the underline flag so other paint flags are kept; hiding leaves the flag set,
            // so a later show still has it.
            linkView.setPaintFlags(linkView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        } else {
            linkView.setVisibility(View.GONE);
        }
    }

    public Notebook getNotebook() {
        return notebook;
    }

    /**
     * An empty or null name blanks the label and also forgets the Notebook. For example,
     * setNotebook with a notebook whose name is null stores it and then clears it here, so
     * getNotebook returns null.
     */
    public void setNotebookName(String notebookName) {
        if (!TextUtils.isEmpty(notebookName)) {
            notebookView.setText(notebookName);
        } else {
            notebookView.setText("");
            notebook = null;
        }
    }

    /**
     * A null argument is ignored and the previous notebook is kept.
     */
    public void setNotebook(Notebook notebook) {
        if (notebook != null) {
            this.notebook = notebook;
            setNotebookName(notebook.getName());
        }
    }

    public String getTitle() {
        // Whitespace at both ends is dropped, so a field holding only spaces reads as empty.
        return titleEdit.getText().toString().trim();
    }

    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            titleEdit.setText(title);
        } else {
            titleEdit.setText("");
        }
        // Focus is requested on the root on every call, including the empty case.
        rootView.requestFocus();
    }

    public String getUrl() {
        return urlEdit.getText().toString().trim();
    }

    /**
     * Unlike setTitle and setTags, an empty value leaves the current text as it is and requests no
     * focus.
     */
    public void setUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            urlEdit.setText(url);
            rootView.requestFocus();
        }
    }

    public String getTags() {
        return tagsEdit.getText().toString().trim();
    }

    public void setTags(String tags) {
        if (!TextUtils.isEmpty(tags)) {
            tagsEdit.setText(tags);
        } else {
            tagsEdit.setText("");
        }
    }

    public void hideKeyboard() {
        // The root's window token is null until the form is attached to a window.
        inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }
}
