/*
 * Popup dialog that shows a list of strings and starts a web search for the one the user taps.
 * reset builds the list view with no adapter. setUrls installs one on its first call and
 * afterwards only refreshes it, so setUrls must run before the list shows any rows.
 */
package com.sollato.tablet.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sollato.tablet.BrowserActivity;
import com.sollato.tablet.R;
import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.widget.DialogParams;
import com.sollato.tablet.widget.PopupDialog;

import java.util.ArrayList;

public class UrlListDialog extends PopupDialog implements AdapterView.OnItemClickListener {
    private ListView listView2;
    /**
     * Replaced as a whole by setUrls; onItemClick reads it by row position.
     */
    ArrayList<String> urls = new ArrayList<String>();

    BrowserActivity activity;
    int contentWidth;
    private RecentItemsAdapter adapter;

    private View.OnClickListener closeListener = new DismissClickListener(this);

    public UrlListDialog(Context ctx)   {
        super(ctx);
        activity = (BrowserActivity)ctx;
        // Width in pixels, taken from the bottom panel dimension resource.
        contentWidth = activity.getResources().getDimensionPixelSize(R.dimen.bottom_panel_width);
        reset();
    }

    private void reset() {
        DialogParams params = new DialogParams();
        params.positiveButtonTextId = 1;
        params.positiveClickListener = closeListener;
        params.neutralButtonTextId = 1;
        params.message = activity.getString(R.string.heartbeat);
        params.neutralButtonText = activity.getString(R.string.cancel);
        params.selectedIcon = activity.getResources().getDrawable(R.drawable._v7_dialog_ic_heartbeat);
        params.title = activity.getString(R.string.heartbeat_dlg_msg_top);

        listView2 = new ListView(activity);
        listView2.setSelector(R.drawable._v7_listview_item_bg);
        listView2.setDivider(null);
        listView2.setCacheColorHint(0);
        listView2.setOnItemClickListener(this);

        params.customView = listView2;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.setParams(params);
    }

    public void setUrls(ArrayList<String> urls) {
        this.urls = urls;
        // The adapter is created once; later calls swap the list and call notifyDataSetChanged.
        if (adapter == null) {
            adapter = new RecentItemsAdapter(this);
            listView2.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> p_parent, View p_view, int p_position, long p_id) {
        // The dialog closes before the search starts, and the tapped position indexes the current
        // urls list.
        dismiss();
        BrowserUtils.startWebSearch(activity, urls.get(p_position));
    }
}
