/*
 * Page listener for MainMenu. Each selected page applies the second controller's current tab to
 * the menu again. If toolbarIcon is still visible, it is hidden and the first-show setting is
 * cleared. Scroll events are ignored.
 */
package com.sollato.tablet.view;

import android.view.View;

import com.sollato.tablet.browser.BrowserSettings;

class MenuPageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener {
    final MainMenu menu;

    MenuPageChangeListener(MainMenu mainmenu) {
        menu = mainmenu;
    }

    @Override
    public void onPageScrolled(int i, float f, int j) {
    }

    @Override
    public void onPageSelected(int i) {
        menu.applyTab(menu.secondController.getCurrentTab());
        if (menu.toolbarIcon.getVisibility() == View.VISIBLE) {
            BrowserSettings.getInstance().setFirstShowMainMenu(menu.activity, false);
            menu.toolbarIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int j) {
    }
}
