/*
 * Animator listener for a closing tab. Close is disabled while the shrink runs. When it ends,
 * close is re-enabled, the view leaves its private or normal scroll view, and the map entry is
 * dropped through removeTabView.
 */
package com.sollato.tablet.view;

import android.animation.Animator;

import com.sollato.tablet.browser.Tab;

class TabCloseAnimatorListener implements Animator.AnimatorListener {
	final TabBar tabBar;
    final TabView tabView;
    final Tab tab;
    TabCloseAnimatorListener(TabBar logtabBar, TabView tabView2, Tab tab2) {
		tabBar = logtabBar;
		tabView = tabView2;
		tab = tab2;
	}
	public void onAnimationCancel(Animator animator) {
	}

	public void onAnimationEnd(Animator animator) {
		tabView.setCloseDisabled(false);
	    if(tab.isPrivateBrowsing())
	        tabBar.privateTabs.removeTab(tabView);
	    else
	        tabBar.normalTabs.removeTab(tabView);
	    tabBar.removeTabView(tab);
	}

	public void onAnimationRepeat(Animator animator) {
	}

	public void onAnimationStart(Animator animator) {
	    tabView.setCloseDisabled(true);
	}
}
