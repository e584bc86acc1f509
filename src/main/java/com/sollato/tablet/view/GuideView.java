/*
 * A LinearLayout that, once its XML children are inflated, wires a close view and an optional
 * action text view to click listeners that receive this view. A caller can register a listener via
 * setClickAction, which triggerClick later invokes with the close view as the source.
 */
package com.sollato.tablet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollato.tablet.R;

public class GuideView extends LinearLayout {

    /**
     * Reported by isGuideVisible; starts true and nothing in this class changes it.
     */
    boolean guideVisible = true;
    OnClickListener clickListener;
    private boolean clickOnDismiss;

    public GuideView(Context context) {
        super(context);
    }

    public GuideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The flag decides whether triggerClick will call the listener at all.
     */
    public void setClickAction(OnClickListener clickListener, boolean clickOnDismiss) {
        this.clickListener = clickListener;
        this.clickOnDismiss = clickOnDismiss;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // set close
        findViewById(R.id.close).setOnClickListener(new CloseClickListener(this));

        TextView actionTv = (TextView) findViewById(R.id.btn_turn_on);
        if (null != actionTv) {
            actionTv.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.icon_arrow), null, null, null);
            actionTv.setOnClickListener(new ActionClickListener(this, actionTv));
        }
    }

    public boolean isGuideVisible() {
        return guideVisible;
    }

    /**
     * Returns true only when clickOnDismiss is set and a listener exists; otherwise nothing is
     * called.
     */
    public boolean triggerClick() {
        if (clickOnDismiss && clickListener != null) {
            clickListener.onClick(findViewById(R.id.close));
            return true;
        } else {
            return false;
        }
    }
}
