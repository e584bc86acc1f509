package com.sollato.tablet;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final MainController owner;

    DismissClickListener(MainController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // "Not now": the clipper prompt only closes.
        owner.dismissDialog(null);
    }
}
