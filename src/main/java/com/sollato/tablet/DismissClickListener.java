package com.sollato.tablet;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final MainController owner;

    DismissClickListener(MainController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // The only action is copyToClipboard with null.
        owner.copyToClipboard(null);
    }
}
