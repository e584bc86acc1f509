/*
 * Builds a tag chooser with a search box above a multiple-choice tag list. The chosen names live
 * in selectedTagNames. TagItemClickListener toggles them and writes them back into the box as
 * comma-separated text. filterTags and restoreSelectedTags go the other way, parsing comma text
 * into that list. updateCheckedItems brings the list's checks into line with the names. setTags
 * replaces the tag list and installs a new TagAdapter built on this picker.
 */
package com.sollato.tablet.enclipper;

import android.content.Context;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.edam.type.Tag;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TagPicker {
    LinearLayout root;
    /**
     * Package-visible because TagItemClickListener detaches textWatcher from it around its own
     * edits.
     */
    EditText searchBox;
    private ListView tagList;
    TextWatcher textWatcher = new TagSearchWatcher(this);
    private InputMethodManager inputMethodManager;
    private TextView emptyView;
    private LinearLayout buttonBar;
    private Button okButton;
    private Button cancelButton;

    /**
     * Ordered chosen names. The listener's contains check keeps taps from adding duplicates, but
     * restoreSelectedTags replaces the list with whatever splitCommas returns.
     */
    ArrayList<String> selectedTagNames;

    /**
     * Starts as an empty list, so updateCheckedItems and resetSelection work before setTags is
     * called.
     */
    List<Tag> tags;

    private TagAdapter adapter;

    AdapterView.OnItemClickListener itemClickListener = new TagItemClickListener(this);

    public TagPicker(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        root = (LinearLayout)inflater.inflate(2130903161, null);
        initViews();
    }

    public View getView() {
        return root;
    }

    private void initViews() {
        searchBox = (EditText)root.findViewById(2131558934);
        // Focusing the box selects all of its text.
        searchBox.setSelectAllOnFocus(true);
        searchBox.addTextChangedListener(textWatcher);

        emptyView = (TextView)root.findViewById(2131558936);

        tagList = (ListView)root.findViewById(2131558935);
        tagList.setEmptyView(emptyView);
        tagList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        tagList.setOnItemClickListener(itemClickListener);

        selectedTagNames = new ArrayList<String>();

        buttonBar = (LinearLayout)root.findViewById(2131558647);
        okButton = (Button)buttonBar.findViewById(2131558648);
        cancelButton = (Button)buttonBar.findViewById(2131558649);
        reorderButtons();

        tags = new LinkedList<Tag>();

        inputMethodManager = (InputMethodManager)root.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
    }

    private void reorderButtons() {
        if (!ClipUtils.isHoneycombOrLater() || buttonBar == null) return;

        ViewGroup.LayoutParams lp = cancelButton.getLayoutParams();
        buttonBar.removeView(cancelButton);
        buttonBar.addView(cancelButton, 0, lp);
    }

    public void setButtonListener(View.OnClickListener listener) {
        okButton.setOnClickListener(listener);
        cancelButton.setOnClickListener(listener);
    }

    /**
     * Unchecks every row by index but leaves selectedTagNames as it is.
     */
    public void resetSelection() {
        clearSearchBox();

        if (null != tags && null != tagList) {
            int n = tags.size();
            for (int i = 0; i < n; i++) {
                tagList.setItemChecked(i, false);
            }
            tagList.setSelection(0);
        }
    }

    public void filterTags(String filter) {
        // Clears the box, writes the filter text and parses it into selectedTagNames; the list
        // checks are not refreshed here.
        clearSearchBox();

        setSearchText(filter);
        restoreSelectedTags(filter);
        tagList.setSelection(0);
    }

    /**
     * Null or empty text gives an empty box. Otherwise the cursor goes after the last character,
     * for example position 9 for "work,home".
     */
    final void setSearchText(String searchText) {
        if (!TextUtils.isEmpty(searchText)) {
            searchBox.setText(searchText);
            int textLength = searchText.length();
            searchBox.setSelection(textLength);
        } else {
            searchBox.setText("");
        }
        root.requestFocus(); // disconnect real focus with the search box
    }

    private void clearSearchBox() {
        if (null != searchBox) {
            searchBox.setText("");
        }
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
        adapter = new TagAdapter(this);
        tagList.setAdapter(adapter);
    }

    public String getSearchText() {
        String text = searchBox.getText().toString().trim();
        // Whitespace-only text also yields null.
        return TextUtils.isEmpty(text) ? null : text;
    }

    public void restoreSelectedTags(String source) {
        // An empty source, or a null result from splitCommas, keeps the current selection.
        if (TextUtils.isEmpty(source)) return;

        ArrayList<String> tags = ClipUtils.splitCommas(source);
        if (null != tags) {
            selectedTagNames = tags;
        }
    }

    /**
     * Treats row i as tags.get(i) and checks it exactly when that tag's name is in
     * selectedTagNames.
     */
    final void updateCheckedItems() {
        if (tags != null) {
            int n = tags.size();
            for (int i = 0; i < n; i++) {
                Tag clip = tags.get(i);
                if (selectedTagNames.contains(clip.getName())) {
                    tagList.setItemChecked(i, true);
                } else {
                    tagList.setItemChecked(i, false);
                }
            }
        }
    }

    public void setEmptyText(CharSequence text) {
        emptyView.setText(text);
    }

    public void resizeList() {
        // Here the frame is looked up by its own id rather than as the list's parent.
        int mTagListHeight = root.getContext().getResources().getDimensionPixelOffset(2131427439);
        View listFrame = root.findViewById(2131558933);
        ViewGroup.LayoutParams lp = listFrame.getLayoutParams();
        lp.height = mTagListHeight;
        listFrame.setLayoutParams(lp);
    }

    public void hideKeyboard() {
        // Flag 0 hides the keyboard however it was shown.
        inputMethodManager.hideSoftInputFromWindow(root.getWindowToken(), 0);
    }
}
