/*
 * Passes item clicks in the context-menu list on to WebContextMenu.onMenuItemClicked, which maps
 * the position to an action string.
 */
package com.sollato.tablet.view;

import android.view.View;
import android.widget.AdapterView;

class MenuItemClickListener implements AdapterView.OnItemClickListener {

    final WebContextMenu menu;

    MenuItemClickListener(WebContextMenu contextMenu) {
        super();
        menu = contextMenu;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
        menu.onMenuItemClicked(adapterview, view, i, l);
    }
}
