package com.sollato.tablet.draggable;

/**
 * What a folder panel asks of its host: whether the folder is open, closing it, and show2, which
 * closes it and opens the folder's rename editor.
 */
public interface FolderCallback {

    boolean isShowing();

    void hide();

    void show2();
}
