/*
 * Overlay view that, once inflated, sets the hidden tips text, hides the what's-new button and
 * attaches a WhatsNewViewClickListener to the tips. isShowing always returns false.
 */
package com.sollato.tablet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.sollato.tablet.R;

public class WhatsNewView extends BaseOverlayView {
    public WhatsNewView(Context context) {
        super(context);
    }

    public WhatsNewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WhatsNewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isShowing() {
        return false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        TextView hiddenTips = (TextView)findViewById(R.id.hidden_tips_view);
        hiddenTips.setText(2131230733);
        // INVISIBLE, unlike GONE, keeps the button's space in the layout.
        findViewById(R.id.whats_new_btn).setVisibility(View.INVISIBLE);
        hiddenTips.setOnClickListener(new WhatsNewViewClickListener(this));
    }
}
