/*
 * Shows two overlay hints, an initial guide and an auto-hide hint, each filling the owner's
 * title_bar_body FrameLayout with a grow-and-fade-in animation. Each view field also acts as a
 * shown flag: the show methods return early while it is set, and the hide methods detach the
 * listeners, remove the view and null the field. autoHideStart records when the auto-hide hint
 * appeared, so isWithinGracePeriod can tell whether two seconds have passed.
 */
package com.sollato.tablet.floating;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sollato.tablet.R;
import com.sollato.tablet.util.Logger;

public class GuideWindow {
	private FloatingHost owner;
	private ViewGroup guideView;
	private ViewGroup autoHideView;
	/**
	 * Holds wall-clock milliseconds from when the auto-hide hint was shown, and 0 before that and
	 * after it is hidden.
	 */
	private long autoHideStart;

	public GuideWindow(FloatingHost owner) {
		this.owner = owner;
	}

	public void showGuide(View.OnClickListener itemListener, View.OnTouchListener touchListener) {
		Logger.debug("winguide", "show guide initial");
		if (guideView != null) {
			return;
		}
		
		Context context = owner.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated without a parent; it is sized when added to title_bar_body below.
		guideView = (ViewGroup)inflater.inflate(R.layout.screenshot_hint, null);
		
		((TextView)guideView.findViewById(R.id.screenshot_yesid)).setOnClickListener(itemListener);
		guideView.setOnTouchListener(touchListener);
		
		FrameLayout parent = (FrameLayout)owner.findViewById(R.id.title_bar_body);
		// With MATCH_PARENT on both sides, the hint covers the whole title bar body and takes its
		// touches.
		parent.addView(guideView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.fast_grow_fade_in_center);
        guideView.startAnimation(anim);
	}
	
	public void showAutoHideGuide(View.OnClickListener itemListener, View.OnTouchListener touchListener) {
		Logger.debug("winguide", "show guide auto hide");
		if (autoHideView != null) {
			return;
		}
		
		Context context = owner.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		// The timestamp is taken before inflation, so the grace period counts from the start of
		// the show call.
		autoHideStart = System.currentTimeMillis();
		autoHideView = (ViewGroup)inflater.inflate(R.layout.autohide_hint, null);
		
		((TextView)autoHideView.findViewById(R.id.autohide_hint)).setOnClickListener(itemListener);
		autoHideView.setOnTouchListener(touchListener);
		
		FrameLayout parent = (FrameLayout)owner.findViewById(R.id.title_bar_body);
		parent.addView(autoHideView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.fast_grow_fade_in_center);
        autoHideView.startAnimation(anim);
	}
	
	/**
	 * A view that other code has already removed from its parent counts as not showing, even while
	 * the field is still set.
	 */
	public boolean isGuideShowing() {
		return guideView != null && guideView.getParent() != null;
	}
	
	public boolean isAutoHideShowing() {
		return autoHideView != null && autoHideView.getParent() != null;
	}
	
	/**
	 * Math.abs also covers a clock set backwards. With a start of 10000 and now at 11500, the gap
	 * is 1500 and the result is true; at 12000 it is false. With a start of 0, the gap is the
	 * whole epoch time, so the result is false.
	 */
	public boolean isWithinGracePeriod() {
		return Math.abs(System.currentTimeMillis() - autoHideStart) < 2000;
	}
	
	/**
	 * Each half does nothing when its hint is not shown, so this can be called at any time.
	 */
	public void hideGuide() {
		Logger.debug("winguide", "hide guide");
		hideInitialGuide();
		hideAutoHideGuide();
	}
	
	private void hideInitialGuide() {
		Logger.debug("winguide", "hide guide initial");
		if (guideView != null) {
			((TextView)guideView.findViewById(R.id.screenshot_yesid)).setOnClickListener(null);
			guideView.setOnTouchListener(null);
			
			ViewGroup parent = (ViewGroup)guideView.getParent();
			if (parent != null) {
				parent.removeView(guideView);
			}
			guideView = null;
		}
	}
	
	private void hideAutoHideGuide() {
		Logger.debug("winguide", "hide guide auto hide titlebar");
		if (autoHideView != null) {
			// Resetting to 0 ends the grace period at once.
			autoHideStart = 0;
			
			((TextView)autoHideView.findViewById(R.id.autohide_hint)).setOnClickListener(null);
			autoHideView.setOnTouchListener(null);
			
			ViewGroup parent = (ViewGroup)autoHideView.getParent();
			if (parent != null) {
				parent.removeView(autoHideView);
			}
			autoHideView = null;
		}
	}
}
