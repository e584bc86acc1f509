/*
 * Wraps an inflated progress layout that holds a percentage label, a progress bar and a cancel
 * button. It gives callers the root view to place, a hook for the cancel click, and one setter
 * that keeps the label and the bar in step.
 */
package com.sollato.tablet.enclipper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sollato.tablet.R;

public class ClipProgressView {
    private LinearLayout view;
    private TextView percentText;
    private ProgressBar progressBar;
    private Button cancelButton;

    public ClipProgressView(Context context) {
        // The layout is inflated with no parent, so the caller decides where the returned view is
        // attached.
        view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.clip_progress, null);
        findViews();
    }

    public View getView() {
        return view;
    }

    private void findViews() {
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        percentText = (TextView) view.findViewById(R.id.percent_text);
        cancelButton = (Button) view.findViewById(R.id.cancel_button);
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    /**
     * Updates the label and the bar together, so a value of 45 shows the text "45%" and sets the
     * bar's progress to 45.
     */
    public void setProgress(int percent) {
        percentText.setText(percent + "%");
        progressBar.setProgress(percent);
    }
}
