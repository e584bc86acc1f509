/*
 * Popup dialog that lets the user pick one of ThemeManager's themes from a list. It remembers the
 * theme current at construction and a selectedEngine that row clicks update, and its adapter
 * redraws the rows so the check mark moves. The confirm listener then applies selectedEngine,
 * while the cancel listener only dismisses; both read these package fields directly.
 */
package com.sollato.tablet.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sollato.tablet.BrowserActivity;
import com.sollato.tablet.R;
import com.sollato.tablet.theme.BoatTheme;
import com.sollato.tablet.theme.ThemeManager;
import com.sollato.tablet.widget.DialogParams;
import com.sollato.tablet.widget.PopupDialog;

public class SearchEngineDialog extends PopupDialog implements AdapterView.OnItemClickListener{

    /**
     * Theme current when the dialog was built; ConfirmClickListener compares the pick with it.
     */
    BoatTheme currentEngine;
    /**
     * Starts equal to currentEngine and changes on each row click.
     */
    BoatTheme selectedEngine;
    BrowserActivity activity;
    private SearchEngineAdapter adapter;

    private View.OnClickListener confirmListener = new ConfirmClickListener(this);
    private View.OnClickListener cancelListener = new CancelClickListener(this);

    public SearchEngineDialog(Context ctx)   {
        super(ctx);
        activity = (BrowserActivity)ctx;
        ThemeManager themeMgr = ThemeManager.getInstance();
        currentEngine = themeMgr.getCurrentTheme();
        selectedEngine = currentEngine;
        // buildView runs after both fields are set because the adapter reads selectedEngine when
        // it binds rows.
        buildView();
    }

    public void buildView() {
        ListView listView = (ListView) LayoutInflater.from(activity)
        .inflate(R.layout.se_list, null);
        adapter = new SearchEngineAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        
        DialogParams params = new DialogParams();
        params.positiveClickListener = confirmListener;
        params.positiveButtonTextId = 2;
        params.message = activity .getString(R.string.menu_select_theme_done);
        params.neutralClickListener = cancelListener;
        params.neutralButtonTextId = 1;
        params.neutralButtonText = activity.getString(R.string.cancel);
        params.selectedIcon = activity.getResources().getDrawable(R.drawable._v7_dialog_ic_engine);
        params.title = activity.getString(R.string.menu_select_theme);
        params.customView = listView;
        
        setParams(params);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's tag holds its theme, set by the adapter in bindView; refreshing the adapter
        // moves the check to this row.
        selectedEngine = (BoatTheme) view.getTag();
        adapter.notifyDataSetChanged();
    }
}
