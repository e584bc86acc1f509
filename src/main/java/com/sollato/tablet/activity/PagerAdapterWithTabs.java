/*
 * Pager adapter like its base class, but it keeps its own list of PageInfo records, which its
 * addPage fills along with a caller-supplied position. getCount, getItem and getPageTitle read
 * only this list, so pages added through the base class's addPage are not served. Pages appear in
 * the order they are added.
 */
package com.sollato.tablet.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

public class PagerAdapterWithTabs extends FragmentPagerAdapterBase {

    private final Context context;
    private final ArrayList<PageInfo> pages = new ArrayList<PageInfo>();
    private final ViewPager viewPager;

    public PagerAdapterWithTabs(Activity activity, ViewPager pager, android.support.v4.app.FragmentManager fm) {
        super(activity, pager, fm);
        context = activity;
        viewPager = pager;
        viewPager.setAdapter(this);
    }

    public void addPage(Class<?> fragmentClass, Bundle args, String title, int pos) {
        PageInfo page = new PageInfo(this, fragmentClass, args, title, pos);
        pages.add(page);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Fragment getItem(int position) {
        PageInfo pageInfo = pages.get(position);
        // Creates a new fragment of the stored class with the stored arguments. The pager asks for
        // one only when it holds no fragment for that position.
        return Fragment.instantiate(context, pageInfo.fragmentClass.getName(), pageInfo.args);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).title;
    }
}
