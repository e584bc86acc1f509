/*
 * Root layout of a folder with an editable title. A tap on the title goes to
 * FolderRootClickListener. While the FolderCallback reports the folder showing, touches on the
 * root are consumed, either clearing the title's focus when editing or hiding the folder. setTitle
 * stores the committed title that hasTitleChanged compares against.
 */
package com.sollato.tablet.draggable;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollato.tablet.R;

public class SpeedialFolderRoot extends LinearLayout {

    private String title;
    private TextView titleView;
    private boolean editing;

    FolderCallback folderListener;

    public SpeedialFolderRoot(Context context) {
        super (context);
    }

    public SpeedialFolderRoot(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpeedialFolderRoot(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The title view may be missing from the layout, but setTitle, hasTitleChanged and the
        // other title methods use it without a check.
        titleView = (TextView) findViewById(R.id.title);
        if (titleView != null) {
            titleView.setSelectAllOnFocus(true);
            titleView.setOnClickListener(new FolderRootClickListener(this));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent focused) {
        boolean retValue = false;

        // Touches fall through to the normal LinearLayout handling only when no listener is set or
        // the folder is hidden.
        if (null != folderListener && folderListener.isShowing()) {
            if (editing) {
                titleView.clearFocus();
            } else {
                folderListener.hide();
            }
            retValue = true;
        } else {
            retValue = super.onTouchEvent(focused);
        }

        return retValue;
    }

    public void setFolderListener(FolderCallback listener) {
        folderListener = listener;
    }

    public void setTitle(String title) {
        this.title = title;
        titleView.setText(this.title);
        titleView.clearFocus();
    }

    /**
     * Needs setTitle first so title is non-null. Example: stored "Work" with text " Work " trims
     * to equal and gives false; empty text gives false; "Play" gives true.
     */
    public boolean hasTitleChanged() {
        String t = titleView.getText().toString().trim();
        if (TextUtils.isEmpty(t) || title.equals(t))
            return false;
        else
            return true;
    }

    public String getNewTitle() {
        // Returns the text untrimmed, unlike the comparison in hasTitleChanged.
        return titleView.getText().toString();
    }

    public int getTitleViewHeight() {
        // Measure specs of 0 are UNSPECIFIED, so this returns the title's natural height.
        titleView.measure(0, 0);
        return titleView.getMeasuredHeight();
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        if (null != titleView) {
            // Keeps the title drawn above children added later.
            titleView.bringToFront();
        }
    }
}
