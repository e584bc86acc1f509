package com.sollato.tablet;

import android.view.View;

import com.sollato.tablet.browser.Browser;

class HomeClickListener implements View.OnClickListener {
    final MainController owner;

    HomeClickListener(MainController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // The clipper prompt closes before the store dialog for enclipperProduct opens.
        owner.dismissDialog(null);
        Browser.showStoreDialog(owner.activity, Browser.enclipperProduct);
    }
}
