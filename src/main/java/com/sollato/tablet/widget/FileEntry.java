package com.sollato.tablet.widget;

/**
 * Plain row holder; type picks the icon, the colors and the click behaviour.
 */
public class FileEntry {
    // type: 0 message, 1 file, 3 folder, 4 parent
    public int type;
    public String name;
}
