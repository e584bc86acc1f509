/*
 * Holds the content URIs and column-name arrays for the clipboard-history and note tables of a
 * content provider, which ClipUtils uses to delete and insert note rows.
 */
package com.sollato.tablet.enclipper;

import android.net.Uri;

public class ClipContract {

    public static final Uri CLIP_HISTORY_URI = Uri.parse("content://com.sollato.tablet.addon.en/clipboardhistory");

    public static final Uri NOTE_URI = Uri.parse("content://com.sollato.tablet.addon.en/note");

    public static final String[] CLIP_HISTORY_COLUMNS = {
            "_id",
            "title",
            "url",
            "created",
            "modified"
    };

    /**
     * saveClip writes every column listed here except _id and filesize.
     */
    public static final String[] NOTE_COLUMNS = {
            "_id",
            "title",
            "noteguid",
            "tagnames",
            "sourceurl",
            "comments",
            "filepath",
            "filesize",
            "uploadedsize",
            "created",
            "modified",
            "createdby"
    };
}
