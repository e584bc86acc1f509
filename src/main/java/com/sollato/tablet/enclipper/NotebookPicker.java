/*
 * Builds a notebook chooser view. The constructor inflates the layout and wires a single-choice
 * list, an empty view and a button bar. setNotebooks stores the list and installs a
 * NotebookAdapter that reads it back. The chosen row is kept as selectedIndex: it is seeded from
 * the GUID in NotebookPrefs when notebooks arrive, and restoreSelection checks and scrolls to it.
 * getSelectedNotebook indexes the stored list, so it needs setNotebooks to have run first.
 */
package com.sollato.tablet.enclipper;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.edam.type.Notebook;

import java.util.List;

public class NotebookPicker {
    /**
     * Package-visible so that NotebookAdapter can take its context for inflating rows.
     */
    LinearLayout root;

    private ListView notebookList;
    private TextView emptyView;
    private LinearLayout buttonBar;
    private Button okButton;
    private Button cancelButton;

    /**
     * -1 means nothing is chosen; any other value is an index into notebooks.
     */
    private int selectedIndex = -1;

    private NotebookAdapter adapter;

    /**
     * Package-visible; NotebookAdapter reads it on every call.
     */
    List<Notebook> notebooks;

    public NotebookPicker(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        root = (LinearLayout)inflater.inflate(2130903119, null);
        initViews();
    }

    public View getView() {
        return root;
    }

    private void initViews() {
        notebookList = (ListView)root.findViewById(2131558806);
        notebookList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        emptyView = (TextView)root.findViewById(2131558807);
        notebookList.setEmptyView(emptyView);

        buttonBar = (LinearLayout)root.findViewById(2131558647);
        okButton = (Button)buttonBar.findViewById(2131558648);
        // The OK button is hidden, leaving cancel as the only visible button; list item clicks go
        // to the listener set through setItemClickListener.
        okButton.setVisibility(View.GONE);
        cancelButton = (Button)buttonBar.findViewById(2131558649);
        reorderButtons();
    }

    /**
     * On Honeycomb and later, moves cancel to the first slot of the bar and keeps its layout
     * params.
     */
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

    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        notebookList.setOnItemClickListener(listener);
    }

    public void restoreSelection() {
        if (-1 != selectedIndex) {
            if (null != notebookList) {
                notebookList.setItemChecked(selectedIndex, true);
                notebookList.setSelection(selectedIndex);
            }
        }
    }

    public void setNotebooks(List<Notebook> notebooks) {
        this.notebooks = notebooks;
        adapter = new NotebookAdapter(this);
        notebookList.setAdapter(adapter);

        // Seeds the selection only while nothing is chosen, so an index set earlier by
        // setSelectedIndex or a previous call is kept.
        if (-1 == selectedIndex) {
            String selectedGuid = NotebookPrefs.getInstance().getSelectedGuid();
            if (!TextUtils.isEmpty(selectedGuid)) {
                int i = 0;
                // Scans for the first notebook whose GUID equals the saved one. For example, a
                // match on the third notebook gives selectedIndex 2. With no match, selectedIndex
                // stays -1.
                for (Notebook nb : notebooks) {
                    if (!TextUtils.isEmpty(nb.getGuid()) && nb.getGuid().equals(selectedGuid)) {
                        selectedIndex = i;
                        break;
                    }
                    i++;
                }
            }
        }
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public Notebook getSelectedNotebook() {
        // Returns null while nothing is chosen.
        return (selectedIndex == -1) ? null : notebooks.get(selectedIndex);
    }

    public void setEmptyText(CharSequence text) {
        emptyView.setText(text);
    }

    public void resizeList() {
        int listHeight = root.getContext().getResources().getDimensionPixelOffset(2131427439);
        // Sizes the list's parent frame, not the ListView itself, to the height read from a
        // dimension resource.
        View listFrame = (View)notebookList.getParent();
        ViewGroup.LayoutParams lp = listFrame.getLayoutParams();
        lp.height = listHeight;
        listFrame.setLayoutParams(lp);
    }

}
