/*
 * Callback told when a BaseMenuView finishes dismissing, before it goes GONE.
 */
package com.sollato.tablet.view;

import android.view.View;

public interface MenuDismissListener {
    public void onDismissed(View menuView);
}
