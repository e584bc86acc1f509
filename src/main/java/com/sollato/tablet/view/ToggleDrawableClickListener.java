/*
 * Each click on the guide label flips the guide view's active flag. The label's left drawable is
 * then set to one image for active and another for inactive.
 */
package com.sollato.tablet.view;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

class ToggleDrawableClickListener implements View.OnClickListener {
    final GuidePagerAdapter adapter;
    final TextView label;

    ToggleDrawableClickListener(GuidePagerAdapter pagerAdapter, TextView textview) {
        super();
        adapter = pagerAdapter;
        label = textview;
    }

    @Override
    public void onClick(View view) {
        if(adapter.guideView.active) {
            adapter.guideView.active = false;
        } else {
            adapter.guideView.active = true;
        }
        int image;
        if(adapter.guideView.active) {
            image = 0x7f020354;
        } else {
            image = 0x7f020355;
        }
        Drawable activated = adapter.guideView.getResources().getDrawable(image);
        // Only the left compound drawable is set, and the other three sides are cleared.
        label.setCompoundDrawablesWithIntrinsicBounds(activated, null, null, null);
    }
}
