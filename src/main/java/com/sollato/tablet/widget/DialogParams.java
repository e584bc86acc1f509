package com.sollato.tablet.widget;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

/**
 * Mutable holder of dialog settings, read by the dialog and the click listeners in this package.
 */
public class DialogParams {
    public CharSequence title;
    /**
     * PopupDialog shows this as the positive button's text; the body text is listMessage.
     */
    public CharSequence message;
    public CharSequence listMessage;
    /**
     * PopupDialog uses icon as the window background and selectedIcon as the title icon.
     */
    public Drawable icon;
    public Drawable selectedIcon;
    public View customView;
    public CharSequence[] items;
    public CharSequence positiveButtonText;
    public int positiveButtonTextId;
    public View.OnClickListener positiveClickListener;
    /**
     * PopupDialog puts the negative* fields on its middle button and the neutral* fields on its
     * negative (cancel) button.
     */
    public CharSequence negativeButtonText;
    public int negativeButtonTextId;
    public View.OnClickListener negativeClickListener;
    public CharSequence neutralButtonText;
    public int neutralButtonTextId;
    public View.OnClickListener neutralClickListener;
    /**
     * Indexed by row position, so it should have one entry for every element of items.
     */
    public boolean[] checkedItems;
    public DialogInterface.OnCancelListener cancelListener;
    public DialogInterface.OnDismissListener dismissListener;
    public OnButtonClickListener itemClickListener;
    public DialogInterface.OnShowListener showListener;
    public DialogInterface.OnKeyListener keyListener;
    public DialogInterface.OnMultiChoiceClickListener multiChoiceListener;
    public DialogInterface.OnClickListener buttonClickListener;
    /**
     * PopupDialog reads this as "items form a single-choice list"; false gives a multi-choice list.
     */
    public boolean cancelable;
    /**
     * DialogItemClickListener overwrites this with the tapped row.
     */
    public int selectedIndex;
    /**
     * By default the dialog fills the width and sizes its height to its content.
     */
    public int width = ViewGroup.LayoutParams.MATCH_PARENT;
    public int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    public String tag;
}
