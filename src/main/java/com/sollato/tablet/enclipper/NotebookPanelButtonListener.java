package com.sollato.tablet.enclipper;

import android.view.View;

import com.sollato.tablet.R;

/**
 * Buttons of the tag panel: ok puts the checked tags into the form's tag field, and both return
 * to the form.
 */
class NotebookPanelButtonListener implements View.OnClickListener {
    final EvernoteSaver saver;

    NotebookPanelButtonListener(EvernoteSaver saver) {
        this.saver = saver;
    }

    @Override
    public void onClick(View v) {
        saver.notebookPanel.hideKeyboard();
        if (v.getId() == R.id.ok) {
            saver.formView.setTitle(saver.notebookPanel.getSearchText());
        }
        saver.showForm();
    }
}
