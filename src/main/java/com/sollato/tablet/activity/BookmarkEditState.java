package com.sollato.tablet.activity;

import android.view.View;

import com.sollato.tablet.bookmark.BookmarkNode2;

/**
 * Editor state read by SaveBookmarkTask: the original, edited and parent nodes, plus position,
 * mode and view.
 */
class BookmarkEditState {
    BookmarkNode2 original;
    BookmarkNode2 edited;
    BookmarkNode2 parent;
    int index;
    int mode;
    View view;
}
