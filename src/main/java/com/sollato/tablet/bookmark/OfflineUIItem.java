/*
 * Offline-page list row with thumbnail, name, URL and date views that are looked up in
 * onFinishInflate, so it must be inflated from a layout before the setters run; the adapter fills
 * it through the package-private setters.
 */
package com.sollato.tablet.bookmark;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollato.tablet.R;

public class OfflineUIItem extends LinearLayout {
    private ImageView thumbnail;
    private TextView nameView;
    private TextView urlView;
    private TextView dateView;
    /**
     * Holds the row id set by the adapter; it is not displayed.
     */
    private long historyId;


    OfflineUIItem(Context context) {
        super(context);
    }

    public OfflineUIItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public OfflineUIItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        thumbnail = (ImageView) findViewById(R.id.thumbnail);
        nameView = (TextView) findViewById(R.id.name);
        urlView = (TextView) findViewById(R.id.url);
        dateView = (TextView) findViewById(R.id.date);
    }

    long getHistoryId() {
        return historyId;
    }

    void setHistoryId(long val) {
        historyId = val;
    }

    TextView getNameTextView() {
        return nameView;
    }

    void setName(String name) {
        nameView.setText(name);
    }

    void setUrl(String url) {
        urlView.setText(url);
    }

    void setDate(String date) {
        dateView.setText(date);
    }

    void setThumbnail(Bitmap bmp) {
        // A null bitmap shows the offline_thumbnail color resource instead, so a reused row never
        // keeps the previous item's image.
        if (bmp != null) {
            thumbnail.setImageBitmap(bmp);
        }
        else {
            thumbnail.setImageResource(R.color.offline_thumbnail);
        }
    }
}
