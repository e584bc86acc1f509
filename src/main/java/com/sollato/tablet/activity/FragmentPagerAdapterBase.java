/*
 * Pager adapter that serves fragments from a list of page descriptions. The constructor attaches
 * the adapter to the given ViewPager. addPage appends a description and notifies the pager, and
 * getItem builds a fresh fragment from the stored class name and arguments. Pages appear in the
 * order of the addPage calls.
 */
package com.sollato.tablet.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

public class FragmentPagerAdapterBase extends android.support.v4.app.FragmentPagerAdapter {

    private final Context context;
    private final ArrayList<PageEntry> pages = new ArrayList<PageEntry>();
    private final ViewPager viewPager;

    public FragmentPagerAdapterBase(Activity activity, ViewPager pager, android.support.v4.app.FragmentManager fm) {
        super(fm);
        context = activity;
        viewPager = pager;
        viewPager.setAdapter(this);
    }

    public void addPage(Class<?> fragmentClass, Bundle args, String title) {
        PageEntry page = new PageEntry(this, fragmentClass, args, title);
        pages.add(page);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Fragment getItem(int position) {
        PageEntry pageInfo = pages.get(position);
        // Fragment.instantiate needs a public no-argument constructor on the class. The stored
        // args become the fragment's arguments bundle.
        return Fragment.instantiate(context, pageInfo.fragmentClass.getName(), pageInfo.args);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).title;
    }
}
