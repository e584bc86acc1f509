/*
 * Adapter that turns a list of WebView history items into rows showing title, URL and favicon,
 * inflated with the title bar's activity. setItems swaps the list and refreshes the rows. items
 * must be non-null because getCount reads its size.
 */
package com.sollato.tablet.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebHistoryItem;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollato.tablet.R;
import com.sollato.tablet.browser.HomeManager;

import java.util.ArrayList;

class WebHistoryAdapter  extends BaseAdapter {
    final TitleBar titleBar;

    ArrayList<WebHistoryItem> items;
    
    /**
     * Takes a raw ArrayList that must hold WebHistoryItem objects, since getView casts each
     * element.
     */
    public WebHistoryAdapter(TitleBar titleBar, ArrayList items) {
        this.titleBar = titleBar;
        this.items = items;
    }
    
    public void setItems(ArrayList<WebHistoryItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(titleBar.activity)
            .inflate(R.layout.fav_history_item, null);
        }
        
        WebHistoryItem item = (WebHistoryItem)getItem(position);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView url = (TextView) convertView.findViewById(R.id.url);
        
        String urlValue = item.getUrl();
        if (HomeManager.isHomeUrl(urlValue)) {
            urlValue = "boat://home";
        }

        url.setText(urlValue);
        
        String titleValue = item.getTitle();
        // An empty or null title falls back to the URL text, which for home pages is already the
        // replaced address.
        if (TextUtils.isEmpty(titleValue)) {
            titleValue = urlValue;
        }
        title.setText(titleValue);

        Bitmap bm = item.getFavicon();
        // A missing favicon is replaced by the bitmap of the default favicon drawable, so each row
        // shows an icon.
        if (bm == null) {
            BitmapDrawable bd = (BitmapDrawable)titleBar.activity.getResources().getDrawable(R.drawable.default_favicon);
            bm = bd.getBitmap();
        }
        
        ImageView favicon = (ImageView) convertView.findViewById(R.id.favicon);
        favicon.setImageBitmap(bm);

        return convertView;
    }

}
