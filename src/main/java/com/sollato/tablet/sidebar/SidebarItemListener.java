/*
 * Declares a callback that receives a positioned item view with its index.
 */
package com.sollato.tablet.sidebar;

import android.view.View;

public interface SidebarItemListener {
    public void onItemPositioned(View item, int index);
}
