/*
 * EditText that reports each text change as a String, or null for null text, to one optional
 * MenuActions listener.
 */
package com.sollato.tablet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class AddSdEditText extends EditText {

    private MenuActions textChangeListener;

    public AddSdEditText(Context context) {
        super(context);
    }

    public AddSdEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddSdEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefor,
            int lengthAfter) {
        // The listener hears the change before the base class handles it; changes made while no
        // listener is set are not forwarded, and setting a new listener replaces the old one.
        if (textChangeListener != null)
            textChangeListener.onEditTextChanged(
                (text == null) ? null : text.toString());
        super.onTextChanged(text, start, lengthBefor, lengthAfter);
    }

    public void setEditTextChangeListener(MenuActions listener) {
        textChangeListener = listener;
    }

}
