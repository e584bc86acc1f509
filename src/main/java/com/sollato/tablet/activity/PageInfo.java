/*
 * Immutable record of one tabbed pager page: the fragment class, argument bundle, title, a
 * caller-supplied position number and the owning adapter.
 */
package com.sollato.tablet.activity;

import android.os.Bundle;

final class PageInfo {
    private final int position;
    final Class<?> fragmentClass;
    final String title;
    final Bundle args;
    final PagerAdapterWithTabs owner;

    PageInfo(PagerAdapterWithTabs _owner, Class _fragmentClass, Bundle _args, String _title, int _position) {
        owner = _owner;
        fragmentClass = _fragmentClass;
        args = _args;
        title = _title;
        position = _position;
    }
}
