/*
 * Long-click handler for the mode button that always returns false, leaving the press unconsumed.
 */
package com.sollato.tablet.view;

import android.view.View;

class TabBarLongClickListener
    implements android.view.View.OnLongClickListener
{
	final TabBar tabBar;

    TabBarLongClickListener(TabBar tabBar1)
    {
        tabBar = tabBar1;
    }

    public boolean onLongClick(View view)
    {
    	return false;
    }
}
