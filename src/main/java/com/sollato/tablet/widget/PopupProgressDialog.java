/*
 * Progress dialog built on PopupDialog. It takes its message, cancel behaviour and listeners from
 * a ProgressParams object and shows them in a content view that is inflated once and then reused.
 * Content is applied in onCreate, and again whenever setProgressParams swaps in new params; that
 * call first turns cancelling off and clears both listeners. The DialogParams accessors throw, so
 * callers must use setProgressParams.
 */
package com.sollato.tablet.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollato.tablet.R;
import com.sollato.tablet.theme.ThemeManager;

public class PopupProgressDialog extends PopupDialog {
    private ProgressParams progressParams;
    private LinearLayout contentView;
    private TextView messageView;

    public PopupProgressDialog(Context context, ProgressParams ps) {
        super(context);
        progressParams = ps;
    }

    /**
     * Throws, so a progress dialog never takes plain dialog params. The popup handler calls
     * setProgressParams instead.
     */
    @Override
    public void setParams(DialogParams ps) {
        throw new UnsupportedOperationException(
                "Cannot set popup dialog params to progress dialog");
    }

    @Override
    public DialogParams getParams() {
        throw new UnsupportedOperationException(
                "Cannot get popup dialog params to progress dialog");
    }

    /**
     * Resetting first means listeners from the previous params never fire for the new ones. A null
     * ps leaves the dialog reset with its content unchanged.
     */
    public void setProgressParams(ProgressParams ps) {
        reset();
        progressParams = ps;
        clearContent();
    }

    @Override
    public String getTag() {
        return (progressParams == null) ? null : progressParams.tag;
    }

    /**
     * Applies the params given to the constructor when the dialog is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clearContent();
    }

    private void reset() {
        progressParams = null;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setOnCancelListener(null);
        setOnDismissListener(null);
    }

    /**
     * Does nothing while progressParams is null. The content view is attached only when it has no
     * parent, so repeat calls update the same message view without adding it twice.
     */
    private void clearContent() {
        if (progressParams != null) {
            applyParams();
            if(contentView.getParent() == null) {
                setCustomView(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            setBackground(ThemeManager.getInstance().getDrawable(R.drawable.dialog_full_holo_dark_bg));

            messageView.setText(progressParams.message);

            setCancelable(progressParams.cancelable);
            setCanceledOnTouchOutside(progressParams.canceledOnTouchOutside);
            setOnCancelListener(progressParams.cancelListener);
            setOnDismissListener(progressParams.dismissListener);
        }
    }

    /**
     * Inflates the layout on first use and caches both views, so later calls return at once.
     */
    private void applyParams() {
        if (null == contentView) {
            contentView = (LinearLayout) LayoutInflater.from(getContext()).inflate(
                    R.layout.browser_progress_dialog, null, false);
            messageView = (TextView) contentView.findViewById(R.id.message);
        }
    }
}
