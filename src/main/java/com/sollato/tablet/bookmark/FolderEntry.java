/*
 * One folder-list row: its title, folder id, tree type and nesting depth for indenting.
 */
package com.sollato.tablet.bookmark;

class FolderEntry {
    String title;
    long id;
    int type;
    int depth;

    FolderEntry(String title, long id, int type, int depth) {
        this.title = title;
        this.id = id;
        this.type = type;
        this.depth = depth;
    }
}
