/*
 * Animator listener for an opening tab. When the grow animation starts, it disables the tab's
 * close and inserts the view into the private or normal scroll view at the stored position. When
 * it ends, close is re-enabled.
 */
package com.sollato.tablet.view;

import android.animation.Animator;

import com.sollato.tablet.browser.Tab;
import com.sollato.tablet.util.Logger;

class TabOpenAnimatorListener
    implements android.animation.Animator.AnimatorListener
{

	final TabBar tabBar;
	final TabView tabView;
	final int position;
	final Tab tab;

    TabOpenAnimatorListener(TabBar tabBar1, TabView tabView1, int position1, Tab tab1)
    {
        tabBar = tabBar1;
        tabView = tabView1;
        position = position1;
        tab = tab1;
    }

    public void onAnimationCancel(Animator animator)
    {
    }

    public void onAnimationEnd(Animator animator)
    {
        tabView.setCloseDisabled(false);
    }

    public void onAnimationRepeat(Animator animator)
    {
    }

    public void onAnimationStart(Animator animator)
    {
        tabView.setCloseDisabled(true);
        Logger.e("TB", "animateTabIn == tabPosition == " + position);
        // The view joins its strip only here, so it is not in any scroll view until the animation
        // begins.
        if(tab.isPrivateBrowsing())
            tabBar.privateTabs.addTab(tabView, position);
        else
            tabBar.normalTabs.addTab(tabView, position);
    }
}
