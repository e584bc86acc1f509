package com.sollato.tablet.view;

/**
 * Callback that receives a menu action identified by a string.
 */
public interface MenuActions {
    void onMenuAction(String actionItem);
}
