/*
 * Creates or edits a speed-dial entry through one reusable PopupDialog holding a single URL field.
 * show builds the field and dialog on first use; each call then retitles the dialog, fills the
 * field and installs a fresh SpeedialSaveListener bound to the item being edited, or to null when
 * adding. That listener, also reached from the keyboard action key, calls saveItem, which
 * validates the URL, updates BrowserDb for edits and reports the item to the SpeedialSaveCallback;
 * the dialog closes only when saveItem returns true.
 */
package com.sollato.tablet.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.sollato.tablet.R;
import com.sollato.tablet.browser.BrowserDb;
import com.sollato.tablet.browser.TabState;
import com.sollato.tablet.draggable.SpeedialItemView;
import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.widget.DialogParams;
import com.sollato.tablet.widget.PopupDialog;

// Used to create or edit a speeddial
//==============================================================================
public class SpeedialItemEditor {
    /**
     * Package-visible because the show listener reads it to reach the input method service.
     */
    Context context;
    EditText editText; // shared between add and edit
    /**
     * Null until the first show; the save and dismiss listeners check it is showing before
     * dismissing.
     */
    protected PopupDialog dialog;
    /**
     * May stay null; saves are then still validated and applied to the item, but nobody is told.
     */
    private SpeedialSaveCallback listener;


    //==============================================================================
    public SpeedialItemEditor(Context context) {
        this.context = context;
    }

    public void setListener(SpeedialSaveCallback listener) {
        this.listener = listener;
    }

    // null to add item, callback result will be new instance of TabState
    // non-null to edit item, callback result will be updated TabState
    public void show(SpeedialItemView itemView) {
        showEditor(itemView);
    }

    // item to edit, null to add
    private void showEditor(final SpeedialItemView itemView) {
        Resources res = context.getResources();

        // The field is created once, so later shows reuse the same view and its action listener.
        if(null == editText) {
            // create edittext and set listener
            editText = (EditText)LayoutInflater.from(context).inflate(R.layout.drag_search_edit_text, null);
            editText.setBackgroundDrawable(res.getDrawable(R.drawable.edittext));

            // Plain text input with a Go action key is only set when isSdkAtLeast16 reports true;
            // Go then arrives at the action listener.
            if(BrowserUtils.isSdkAtLeast16()) {
                editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
                editText.setImeOptions(EditorInfo.IME_ACTION_GO);
            }

            // Selecting all on focus lets typing replace a prefilled URL in one step.
            editText.setSelectAllOnFocus(true);
            editText.setOnEditorActionListener(new SpeedialEditorActionListener(this));
        }

        // The dialog and its fixed buttons are built once; later calls only change the title and
        // save listener in its params.
        if(null == dialog) {
            DialogParams params = new DialogParams();
            params.selectedIcon = res.getDrawable(R.drawable.icon_dialog_bookmarks);
            params.customView = editText;
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.WRAP_CONTENT;
            params.message = res.getString(R.string.default_dialog_yes);
            params.positiveButtonTextId = 1;
            params.neutralButtonText = res.getString(R.string.default_dialog_close);
            params.neutralButtonTextId = 1;
            params.neutralClickListener = new SpeedialEditorDismissListener(this);
            params.showListener = new SpeedialEditorShowListener(this);
            dialog = new PopupDialog(context, params);
        }

        // change title & text
        DialogParams params = dialog.getParams();

        if (null != params) {
            // Adding starts from an empty field; editing prefills the item's current URL.
            if(null == itemView) {
                params.title = res.getString(R.string.drag_speeddial_title_add);
                editText.setText("");
            }
            else {
                params.title = res.getString(R.string.drag_speeddial_title_edit);
                editText.setText(itemView.getSpeedialItem().getUrl());
            }
        }

        // have to assign save listener each time
        TabState ts = null;

        if(null != itemView) {
            ts = itemView.getSpeedialItem();
        }

        // Binding ts here keeps a dialog reopened for adding from saving into the item from an
        // earlier edit.
        params.positiveClickListener = new SpeedialSaveListener(this, ts);

        dialog.setParams(params);
        // Clears any validation error left from a previous attempt.
        editText.setError(null);
        dialog.show();

    } // showEditor


    // returns true if checks all pass, can dismiss
        //==============================================================================
    boolean saveItem(TabState itemSave) {
        // With no field there is nothing to check, so the call reports success.
        if (null == editText) {
            return true;
        }

        Resources res = context.getResources();
        // Trimmed first, so a field holding only spaces counts as empty.
        String url = editText.getText().toString().trim();

        if (TextUtils.isEmpty(url)) {
            editText.setError(res.getString(R.string.drag_speeddial_needurl));
            return false;
        }

        String urlExist = itemSave == null ? null : itemSave.getUrl(); // previous url, for edit

        // Editing without a change closes with no write and no callback; for example an item with
        // url a.com and a field holding " a.com " compare equal after trimming.
        if (!TextUtils.isEmpty(urlExist) && urlExist.equals(url)) {
            return true;
        }

        // Rejected with an error on the field when BrowserDb.hasFolderTitled reports true for this
        // text.
        if (BrowserDb.hasFolderTitled(context.getContentResolver(), url)) {
            editText.setError(res.getString(R.string.fav_folder_title_exist));
            return false;
        }

        if (null != itemSave) { // editing existing item
            // The existing item is updated in place, its title row in BrowserDb is updated by
            // session id, and the callback gets isNew false.
            itemSave.setUrl(url);
            BrowserDb.updateSpeedialTitle(context, itemSave.getSessionId(), url);

            if (null != listener) {
                listener.onItemSaved(itemSave, false);
            }
        }
        else { // add new item
            // A new item of type 0 is only handed to the callback with isNew true; this method
            // does not write it to BrowserDb.
            TabState newItem = new TabState(context);
            newItem.setUrl(url);
            newItem.setType(0);

            if (null != listener) {
                listener.onItemSaved(newItem, true);
            }
        }

        return true;
    }
}
