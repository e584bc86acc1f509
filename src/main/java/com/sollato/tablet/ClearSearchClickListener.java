package com.sollato.tablet;

import android.view.View;

class ClearSearchClickListener implements View.OnClickListener {
    final MainController owner;

    ClearSearchClickListener(MainController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // copyToClipboard(null) runs before the buy-pro dialog opens.
        owner.copyToClipboard(null);
        owner.showBuyProDialog();
    }
}
