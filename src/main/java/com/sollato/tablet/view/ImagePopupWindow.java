/*
 * Shows a drawable in a popup placed at absolute coordinates over a BoatWebView's window. Callers
 * show it with showAt, move it with updatePosition while visible and remove it with hide;
 * setAnchor only changes which view's window a later showAt uses.
 */
package com.sollato.tablet.view;

import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

public class ImagePopupWindow {

	private PopupWindow popup;
	private BoatWebView anchorView;
	private ImageView arrowView;
	
	public ImagePopupWindow(BoatWebView anchor, int drawableId) {
		anchorView = anchor;
		arrowView = new ImageView(anchor.getContext());
		arrowView.setImageResource(drawableId);
		popup = new PopupWindow(arrowView);
		popup.setHeight(LayoutParams.WRAP_CONTENT);
		popup.setWidth(LayoutParams.WRAP_CONTENT);
		// Not touchable, so touches on it pass through to the page beneath.
		popup.setTouchable(false);
		popup.setFocusable(false);
		popup.setOutsideTouchable(true);
		popup.setClippingEnabled(true);
	}
	
	public void setAnchor(BoatWebView anchor) {
		anchorView = anchor;
	}
	
	public void showAt(int left, int top) {
		// A second showAt while visible is ignored; moving it needs updatePosition.
		if (!popup.isShowing()) {
			popup.showAtLocation(anchorView, Gravity.NO_GRAVITY, left, top);
		}
	}
	
	public boolean isShowing() {
		return popup != null ? popup.isShowing() : false;
	}
	
	public void updatePosition(int left, int top) {
		if (popup.isShowing())
			popup.update(left, top, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}
	
	public void hide() {
		if (popup.isShowing())
			popup.dismiss();
	}
}
