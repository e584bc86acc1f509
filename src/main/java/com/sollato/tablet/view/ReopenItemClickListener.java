/*
 * Reopens a closed tab picked from the reopen list. It dismisses the popup, creates a new tab and
 * moves focus to it, restores the saved Bundle into it, then removes that entry from the
 * closed-tab list.
 */
package com.sollato.tablet.view;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.sollato.tablet.TabInfo;
import com.sollato.tablet.browser.Tab;

class ReopenItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{

	final TabBar tabBar;

	ReopenItemClickListener(TabBar tabBar1)
	{
		tabBar = tabBar1;
	}

	public void onItemClick(AdapterView<?> adapterview, View view,
			int position, long l)
	{
		Bundle saveInfo = (Bundle) adapterview.getItemAtPosition(position);
		tabBar.dismissReopenList();
		TabInfo tabInfo = new TabInfo(null);
		Tab tab = tabBar.browserController.createTab(tabInfo);
		Tab tab1 = tabBar.browserController.getCurrentTab();
		if (tab1 != null)
		{
			tabBar.ui.onTabUnfocused(tab1);
		}
		tabBar.browserController.setCurrentTab(tab);
		tabBar.ui.onTabFocused(tab);
		tab.restoreState(saveInfo);
		// The list position doubles as the closed-tab index, because the adapter is built directly
		// on getClosedTabs().
		tabBar.browserController.removeClosedTab(position);
	}
}
