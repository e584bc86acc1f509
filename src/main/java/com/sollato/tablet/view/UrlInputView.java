package com.sollato.tablet.view;

import android.content.Context;
import android.widget.AutoCompleteTextView;

public class UrlInputView extends AutoCompleteTextView {
    public UrlInputView(Context context) {
        super(context);
    }
}
