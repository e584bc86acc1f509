/*
 * Array adapter over the Bundles of closed tabs that fills each reopen history row with a title, a
 * URL and a favicon read from the saved state.
 */
package com.sollato.tablet.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollato.tablet.R;
import com.sollato.tablet.browser.HomeManager;

import java.util.List;

class ReopenListAdapter extends ArrayAdapter<Bundle> {
	final TabBar tabBar;

	ReopenListAdapter(TabBar tabBar1, Context context, int i, List<Bundle> list) {
		super(context, i, list);
		tabBar = tabBar1;
	}

	public View getView(int position, View view, ViewGroup viewgroup) {
		View reopenView;
		// A row is inflated only when no recycled view is passed in; otherwise the old row is
		// refilled.
		if (view == null)
			reopenView = LayoutInflater.from(tabBar.getContext()).inflate(
					R.layout.tablet_reopen_history_item, null);
		else
			reopenView = view;
		Bundle saveInfo = (Bundle) getItem(position);
		TextView textView = (TextView) reopenView.findViewById(R.id.titleLabel);
		TextView subTextView = (TextView) reopenView.findViewById(R.id.infoLabel);
		String url = saveInfo.getString("currentUrl");
		if (HomeManager.isHomeUrl(url))
			url = "boat://home";
		subTextView.setText(url);
		String title = saveInfo.getString("currentTitle");
		// A missing or empty title falls back to the displayed URL, so such a row shows the same
		// text twice.
		if (TextUtils.isEmpty(title))
			title = url;
		textView.setText(title);
		byte[] abyte0 = saveInfo.getByteArray("currentFavicon");
		// The favicon is decoded from the saved bytes again each time a row is bound; nothing is
		// cached.
		Bitmap bitmap = BitmapFactory.decodeByteArray(abyte0, 0, abyte0.length);
		ImageView imageView = (ImageView) reopenView.findViewById(R.id.favicon);
		imageView.setImageBitmap(bitmap);
		return reopenView;
	}
}
