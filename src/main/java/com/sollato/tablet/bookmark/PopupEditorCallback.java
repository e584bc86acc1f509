/*
 * Receives the editor's outcome: a cancel, the saved bookmark's URI, or a removal.
 */
package com.sollato.tablet.bookmark;

import android.net.Uri;

public interface PopupEditorCallback {
    void onCancel();

    void onSaved(Uri uri);

    void onRemoved();
}
