package com.sollato.tablet;

import android.view.View;

class ClearSearchClickListener implements View.OnClickListener {
    final MainController owner;

    ClearSearchClickListener(MainController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // The clipper prompt closes; startEnClipper then goes on to the next step, since the
        // prompt time is already stored.
        owner.dismissDialog(null);
        owner.startEnClipper();
    }
}
