/*
 * Plain holder for bookmark-editor state: three folder refs plus an index, a mode and a view.
 */
package com.sollato.tablet.activity;

import android.view.View;

import com.sollato.tablet.bookmark.BookmarkFolderRef;

class BookmarkEditState {
    BookmarkFolderRef original;
    BookmarkFolderRef edited;
    BookmarkFolderRef parent;
    int index;
    int mode;
    View view;
}
