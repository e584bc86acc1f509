/*
 * Holds one clip's chosen title, notebook, tags, comments and URL, plus static notebook and tag
 * lists shared by every instance.
 */
package com.sollato.tablet.enclipper;

import com.evernote.edam.type.Notebook;
import com.evernote.edam.type.Tag;

import java.util.List;

public class EvernoteSelection {
    public String title;
    public String notebookGuid;
    public String tagNames;
    public String comments;
    public String url;
    public boolean needsUpload;
    public static List<Notebook> notebooks;
    public static List<Tag> tags;
}
