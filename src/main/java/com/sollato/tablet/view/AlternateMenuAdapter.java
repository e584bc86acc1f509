/*
 * PagerAdapter for MainMenu with a single page, MainMenu.overflowPage. The pager adds that view
 * when page 0 is instantiated and removes it when the page is destroyed. The view itself serves as
 * the page key, and isViewFromObject matches it by identity.
 */
package com.sollato.tablet.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

class AlternateMenuAdapter extends PagerAdapter {

        final MainMenu menu;

        AlternateMenuAdapter(MainMenu mainmenu) {
            super();
            menu = mainmenu;
        }

        @Override
        public void destroyItem(ViewGroup viewgroup, int i, Object obj) {
            switch (i) {
            default:
                break;

            case 0:
                viewgroup.removeView(menu.overflowPage);
                break;
            }
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object instantiateItem(ViewGroup viewgroup, int i) {
            Object obj;
            switch (i) {
            default:
                // Positions other than 0 are never requested while getCount returns 1.
                obj = super.instantiateItem(viewgroup, i);
                break;

            case 0:
                viewgroup.addView(menu.overflowPage);
                obj = menu.overflowPage;
                break;
            }
            return obj;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == (View)obj;
        }
    }
