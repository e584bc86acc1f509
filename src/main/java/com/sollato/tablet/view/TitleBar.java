package com.sollato.tablet.view;

import android.content.Context;
import android.widget.LinearLayout;

public class TitleBar extends LinearLayout {
    public TitleBar(Context context) {
        super(context);
    }
}
