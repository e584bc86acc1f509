package com.sollato.tablet.download;

import android.graphics.drawable.Drawable;

/**
 * One row of the file manager: a file or a folder in the folder shown, with its icon.
 */
public class FileEntry {
    public String name;
    public boolean isFile;
    public Drawable icon;
}
