/*
 * Immutable record of one pager page, holding the fragment class, its argument bundle, the tab
 * title and the adapter that created it.
 */
package com.sollato.tablet.activity;

import android.os.Bundle;

final class PageEntry {
    final Class<?> fragmentClass;
    final String title;
    final Bundle args;
    final FragmentPagerAdapterBase owner;

    PageEntry(FragmentPagerAdapterBase _owner, Class _fragmentClass, Bundle _args, String _title) {
        owner = _owner;
        fragmentClass = _fragmentClass;
        args = _args;
        title = _title;
    }
}
