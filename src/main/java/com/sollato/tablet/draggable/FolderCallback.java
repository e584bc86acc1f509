package com.sollato.tablet.draggable;

/**
 * What a folder panel asks of its host: whether the folder is open, closing it, and editFolder,
 * which closes it and opens the folder's rename editor.
 */
public interface FolderCallback {

    boolean isShowing();

    void hide();

    void editFolder();
}
