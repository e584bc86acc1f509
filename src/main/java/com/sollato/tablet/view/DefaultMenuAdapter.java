/*
 * Two-page PagerAdapter for MainMenu: position 0 is mainPage and position 1 is toolsPage. The
 * pages are the menu's existing views, added to the pager on instantiate and removed on destroy.
 * Each view also serves as its page key and is matched by identity in isViewFromObject.
 * AlternateMenuAdapter is the one-page variant that holds overflowPage.
 */
package com.sollato.tablet.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

class DefaultMenuAdapter extends PagerAdapter {

        final MainMenu menu;

        DefaultMenuAdapter(MainMenu mainmenu) {
            super();
            menu = mainmenu;
        }

        @Override
        public void destroyItem(ViewGroup viewgroup, int i, Object obj) {
            switch (i) {
            case 0:
                viewgroup.removeView(menu.mainPage);
                break;

            case 1:
                viewgroup.removeView(menu.toolsPage);
                break;
            default:
                break;
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup viewgroup, int i) {
            Object obj;
            switch (i) {
        	case 0:
        		viewgroup.addView(menu.mainPage);
        		obj = menu.mainPage;
        		break;

        	case 1:
        		viewgroup.addView(menu.toolsPage);
        		obj = menu.toolsPage;
        		break;

            default:
            	// Not requested while getCount returns 2.
            	obj = super.instantiateItem(viewgroup, i);
                break;
            }
            return obj;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == (View)obj;
        }
    }
