/*
 * Feeds the theme list held by ThemeManager to the search engine dialog's ListView, one text row
 * per theme. Each row is tagged with its theme so the dialog's item click can read the pick back.
 * The row whose type id matches the dialog's selectedEngine gets the checked icon. The adapter
 * keeps no copy of the list; every call reads ThemeManager again.
 */
package com.sollato.tablet.view;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollato.tablet.R;
import com.sollato.tablet.theme.BoatTheme;
import com.sollato.tablet.theme.ThemeManager;

class SearchEngineAdapter extends BaseAdapter {

    final SearchEngineDialog dialog;

    public SearchEngineAdapter(SearchEngineDialog dialog) {
        this.dialog = dialog;
        // Loading here fills the list that getCount and getItem read, before the ListView asks for
        // any row.
        ThemeManager.getInstance().loadAllThemes();
    }

    @Override
    public int getCount() {
        return ThemeManager.getInstance().getThemes().size();
    }

    @Override
    public Object getItem(int p_index) {
        return ThemeManager.getInstance().getThemes().get(p_index);
    }

    @Override
    public long getItemId(int p_id) {
        return 0;
    }

    @Override
    public View getView(int p_position, View p_view, ViewGroup p_parent) {
        if (p_view == null) {
            // A row passed back by the ListView is reused, and bindView rewrites its text, tag and
            // icons, so a recycled row shows nothing stale.
            p_view = LayoutInflater.from(dialog.activity).inflate(R.layout.se_list_item, null);
        }
        bindView(p_view, p_position);

        return p_view;
    }

    private void bindView(View p_view, int p_position) {
        ThemeManager themeMgr = ThemeManager.getInstance();
        BoatTheme theme = (BoatTheme) themeMgr.getThemes().get(p_position);
        // SearchEngineDialog.onItemClick casts this tag back to BoatTheme.
        p_view.setTag(theme);
        
        
        Drawable icon = theme.getDrawable(R.drawable._v7_popupmenu_ic_theme_icon);
        int rightId = R.drawable._v7_popupmenu_ic_theme_check_off;
        // Matching by type id lets the check follow the selection after notifyDataSetChanged.
        if (theme.getTypeId() == dialog.selectedEngine.getTypeId()) {
            rightId = R.drawable._v7_popupmenu_ic_theme_check_on;
        }
        Drawable right = themeMgr.getDrawable(rightId);

        ((TextView) p_view).setText(theme.getThemeName());
        ((TextView) p_view).setCompoundDrawablesWithIntrinsicBounds(icon, null, right, null);
    }

}
