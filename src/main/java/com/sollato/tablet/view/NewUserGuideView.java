/*
 * A paged guide screen. After inflation it holds a ViewPager and a page indicator. setup attaches
 * a GuidePagerAdapter built from this view, links the indicator to the pager and records the done
 * listener. The back key closes the guide only when setup marked it dismissable.
 */
package com.sollato.tablet.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.sollato.tablet.R;

public class NewUserGuideView extends FrameLayout {
    
    private CirclePageIndicator pageIndicator;
    private ViewPager pager;
    View.OnClickListener doneListener;
    private boolean dismissable;

    boolean active = true;

    public NewUserGuideView(Context context) {
        super(context);
    }
        
    public NewUserGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewUserGuideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // setup depends on these lookups, so it must be called after inflation finishes.
        pager = (ViewPager) findViewById(R.id.pager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.pager_indicator);
    }

    public boolean isActive() {
        return active;
    }

    public boolean handleBackPressed() {
        if (dismissable && doneListener != null) {
            // Back is handled by calling the done listener as if the done button had been clicked,
            // passing that button; returning true tells the caller the key was consumed.
            doneListener.onClick(findViewById(R.id.guide_done));
            return true;
        }
        return false;
    }

    public void setup(View.OnClickListener doneListener, boolean dismissable) {
        this.doneListener = doneListener;
        this.dismissable = dismissable;
        GuidePagerAdapter adapter = new GuidePagerAdapter(this);
        pageIndicator.setVisibility(View.VISIBLE);
        pager.setAdapter(adapter);
        pageIndicator.setViewPager(pager);
    }
}
