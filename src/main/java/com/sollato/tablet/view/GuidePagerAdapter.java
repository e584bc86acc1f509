/*
 * Supplies the four pages of the new-user guide to a pager. Each page inflates the same
 * full-screen layout with its own background drawable and is kept in its own field, which
 * destroyItem later uses to remove it. Only the fourth page is wired up. It shows the previous
 * control and a toggleable label, and its next and skip controls both call the guide view's done
 * listener.
 */
package com.sollato.tablet.view;

import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollato.tablet.R;

public class GuidePagerAdapter extends PagerAdapter {
    final NewUserGuideView guideView;
    /**
     * Each field holds the page last built for its position, and a later instantiateItem for that
     * position replaces it.
     */
    private View firstPage;
    private View secondPage;
    private View thirdPage;
    private View fourthPage;

    public GuidePagerAdapter(NewUserGuideView ngv) {
        guideView = ngv;
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key object, so checking identity is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        switch (position) {
            case 0:
                // A PagerAdapter's instantiateItem must add its own page to the container. The
                // layout is therefore inflated without a parent and then added explicitly.
                firstPage = LayoutInflater.from(guideView.getContext()).inflate(R.layout.new_user_guide_full, null);
                container.addView(firstPage);
                firstPage.setBackgroundResource(R.drawable.new_user_guide_1);
                return firstPage;
            case 1:
                secondPage = LayoutInflater.from(guideView.getContext()).inflate(R.layout.new_user_guide_full, null);
                container.addView(secondPage);
                secondPage.setBackgroundResource(R.drawable.new_user_guide_2);
                return secondPage;
            case 2:
                thirdPage = LayoutInflater.from(guideView.getContext()).inflate(R.layout.new_user_guide_full, null);
                container.addView(thirdPage);
                thirdPage.setBackgroundResource(R.drawable.new_user_guide_3);
                return thirdPage;
            case 3:
                fourthPage = LayoutInflater.from(guideView.getContext()).inflate(R.layout.new_user_guide_full, null);
                container.addView(fourthPage);
                View vLeft = fourthPage.findViewById(R.id.previous);
                vLeft.setVisibility(View.VISIBLE);
                fourthPage.setBackgroundResource(R.drawable.new_user_guide_4);
                // The label starts with the checked drawable. ToggleDrawableClickListener then
                // flips guideView.active and swaps the drawable on each click.
                TextView label = (TextView) fourthPage.findViewById(R.id.guide_first);
                label.setVisibility(View.VISIBLE);
                Drawable checked = guideView.getResources().getDrawable(R.drawable.check_solid);
                label.setCompoundDrawablesWithIntrinsicBounds(checked, null, null, null);
                label.setOnClickListener(new ToggleDrawableClickListener(this, label));
                View vRight = fourthPage.findViewById(R.id.next);
                vRight.setOnClickListener(new GuideNextClickListener(this));
                View hide = fourthPage.findViewById(R.id.guide_skip);
                hide.setOnClickListener((new GuideSkipClickListener(this)));
                return fourthPage;
            default:
                // getCount of 4 limits positions to 0 through 3, so this branch is reached only if
                // that count changes.
                return super.instantiateItem(container, position);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view stored for the position rather than the passed object. The two are the
        // same page when each position was built once before being destroyed.
        switch (position) {
            case 0:
                container.removeView(firstPage);
                break;
            case 1:
                container.removeView(secondPage);
                break;
            case 2:
                container.removeView(thirdPage);
                break;
            case 3:
                container.removeView(fourthPage);
                break;
        }
    }
}
