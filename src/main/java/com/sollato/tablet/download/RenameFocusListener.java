package com.sollato.tablet.download;

/**
 * The rename field of the Downloads page selects the name without its extension on focus, as the
 * file manager's name field does.
 */
class RenameFocusListener extends FileNameFocusListener {
    RenameFocusListener(DownloadsFragment fragment) {
        super(null);
    }
}
