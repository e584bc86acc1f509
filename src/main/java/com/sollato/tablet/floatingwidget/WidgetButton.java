/*
 * Shows one floating-widget action and moves it between the stack's base and its own slot by
 * animating its bottom margin. The slot offset and the two animators are computed lazily from the
 * icon height and the action's position, and stay cached until setPosition resets them.
 */
package com.sollato.tablet.floatingwidget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sollato.tablet.R;

public class WidgetButton extends ImageView implements ButtonAnimation {
    private WidgetAction actionInfo;
    /**
     * -1 means not yet computed, and prepareAnimators fills it on the next show, hide or
     * setPosition.
     */
    private int slideOffset = -1;
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;

    /**
     * Receives the animation callbacks, and BoatFloatingWidget sets itself here in addButton.
     */
    WidgetAnimationCallback listener;
    
    public WidgetButton(Context context) {
        super(context);
    }
    
    /**
     * A button built from XML starts hidden, like the ones addButton creates.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setVisibility(View.GONE);
    }
    
    public void setListener(WidgetAnimationCallback listener) {
        this.listener = listener;
    }

    public void show(boolean animate) {
        prepareAnimators();
        animateShow(animate);
    }

    /**
     * The button becomes visible first so the slide can be seen. Without animation, or at position
     * 0 where no animator exists, the margin jumps straight to the offset.
     */
    private void animateShow(boolean animate) {
        setVisibility(View.VISIBLE);
        if (animate && showAnimator != null) {
            showAnimator.start();
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
            params.bottomMargin = slideOffset;
            setLayoutParams(params);
        }
    }
    
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
    }

    /**
     * Without animation, or with no animator, the button drops to margin 0 and disappears at once.
     */
    public void hide(boolean animate) {
        prepareAnimators();
        if (animate && hideAnimator != null) {
            hideAnimator.start();
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
            params.bottomMargin = 0;
            setLayoutParams(params);
            setVisibility(View.GONE);
        }
    }
    
    /**
     * Clearing the cached offset makes prepareAnimators rebuild the offset and both animators for
     * the new slot.
     */
    public void setPosition(int position) {
        actionInfo.setPosition(position);
        slideOffset = -1;
        prepareAnimators();
    }

    /**
     * offset = (icon height + divider height) * position, so icon 60, divider 2 and position 3
     * give 186. The drawable must already be set, as addButton does, or the icon counts as 0. At
     * position 0 the offset is 0 and both animators are null, so show and hide take the direct
     * path.
     */
    private void prepareAnimators() {
        if (slideOffset < 0) {
            int iconHeight = (getDrawable()) == null ? 0 : getDrawable().getIntrinsicHeight();
            int pos = actionInfo.getPosition();
            slideOffset = (iconHeight + getResources().getDimensionPixelOffset(R.dimen.widget_divider_height)) * pos;
            if (slideOffset > 0) {
                // Show runs the margin from 0 up to the offset and hide runs it back, each over
                // 200 ms with accelerating speed.
                showAnimator = ObjectAnimator.ofInt(0, slideOffset);
                showAnimator.setDuration(200);
                showAnimator.setInterpolator(new AccelerateInterpolator());
                showAnimator.addUpdateListener(new MarginUpdateListener(this));
                showAnimator.addListener(new ShowAnimatorListener(this));
                hideAnimator = ObjectAnimator.ofInt(slideOffset, 0);
                hideAnimator.setDuration(200);
                hideAnimator.setInterpolator(new AccelerateInterpolator());
                hideAnimator.addUpdateListener(new BottomMarginUpdater(this));
                hideAnimator.addListener(new HideAnimatorListener(this));
            } else {
                showAnimator = null;
                hideAnimator = null;
            }
        }
    }

    public void setActionInfo(WidgetAction actionInfo) {
        this.actionInfo = actionInfo;
    }

    public WidgetAction getActionInfo() {
        return actionInfo;
    }
}
