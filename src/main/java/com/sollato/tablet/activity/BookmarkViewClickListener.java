/*
 * Handles clicks on the bookmark editor's rows by flipping flags on the owning BookmarksFragment
 * or by opening its folder picker. Clicks on null or non-visible views are only logged.
 */
package com.sollato.tablet.activity;

import android.view.View;

import com.sollato.tablet.R;
import com.sollato.tablet.bookmark.BookmarkFolderRef;
import com.sollato.tablet.util.Logger;

class BookmarkViewClickListener implements View.OnClickListener {
    final BookmarksFragment owner;

    BookmarkViewClickListener(BookmarksFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (v != null && v.getVisibility() == View.VISIBLE) {
            switch (v.getId()) {
            case R.id.bookmark_edit_action_row:
                // The action row toggles syncEnabled and the folder row toggles titleAutoFill.
                // Both then redraw the icons from the current pair of flags.
                owner.syncEnabled = !owner.syncEnabled;
                owner.updateEditIcons(owner.titleAutoFill, owner.syncEnabled);
                break;
            case R.id.bookmark_edit_folder_row:
                owner.titleAutoFill = !owner.titleAutoFill;
                owner.updateEditIcons(owner.titleAutoFill, owner.syncEnabled);
                break;
            case R.id.bookmark_edit_parent_row:
                // Opens the folder picker with the current parent's id and type, so
                // viewState.parent must be set when this row is clicked.
                BookmarkFolderRef node = owner.viewState.parent;
                owner.openSelectFolderView(node.id, node.type);
                break;
            }
        } else {
            Logger.warn("bookmark", "click on a invisible view, skip");
        }
    }
}
