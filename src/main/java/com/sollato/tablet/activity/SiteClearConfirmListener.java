package com.sollato.tablet.activity;

import android.content.DialogInterface;

/**
 * The OK button of a website-settings confirmation: clears what the dialog asked about (see
 * SiteSettingsAdapter.clearData).
 */
class SiteClearConfirmListener implements DialogInterface.OnClickListener {
    final SiteSettingsAdapter adapter;
    final int what;

    SiteClearConfirmListener(SiteSettingsAdapter adapter, int what) {
        this.adapter = adapter;
        this.what = what;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        adapter.clearData(what);
    }
}
