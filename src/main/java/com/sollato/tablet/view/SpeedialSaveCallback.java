/*
 * Notified after a save; isNew separates an added item from an edited one.
 */
package com.sollato.tablet.view;

import com.sollato.tablet.browser.TabState;

//==============================================================================
public interface SpeedialSaveCallback {
    void onItemSaved(TabState item, boolean isNew);
}
