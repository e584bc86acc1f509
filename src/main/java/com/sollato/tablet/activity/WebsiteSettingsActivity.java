/*
 * List screen for per-site settings, backed by a SiteSettingsAdapter that also handles item
 * clicks. The back key goes to the adapter first, which may consume it. The options menu appears
 * only when no site is selected and the list has entries. Its clear item asks for confirmation and
 * hands the adapter to SiteClearConfirmListener.
 */
package com.sollato.tablet.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;

import com.sollato.tablet.R;

public class WebsiteSettingsActivity extends ListActivity {
    String TAG = "WebsiteSettingsActivity";

    /**
     * Static, so the string is looked up once per process and shared by every instance; this class
     * does not apply it to the screen.
     */
    static String title = null;

    SiteSettingsAdapter adapter = null;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only back-key down events go to the adapter. When handleBackKey returns true the event
        // is consumed and the activity stays open.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (adapter != null && adapter.handleBackKey())
                return true;
            else
                return super.dispatchKeyEvent(event);
        } else {
            return super.dispatchKeyEvent(event);
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        if (title == null) {
            title = getString(R.string.privacy_security_settings);
        }
        adapter = new SiteSettingsAdapter(this, this,
                R.layout.preference_websites_category);
        this.setListAdapter(adapter);
        ListView list = getListView();
        list.setOnItemClickListener(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.site_settings_options_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false hides the menu, so it shows only while no site is selected and the list
        // is not empty. adapter is set in onCreate and is non-null here.
        return adapter.getCurrentSite() == null && adapter.getCount() > 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.clear_menu_id:
            new AlertDialog.Builder(WebsiteSettingsActivity.this)
                    .setTitle(R.string.website_clear_data_dialog_title)
                    .setMessage(R.string.website_clear_data_dialog_msg)
                    .setPositiveButton(R.string.label_ok,
                            new SiteClearConfirmListener(adapter, 0))
                    .setNegativeButton(R.string.label_cancel, null)
                    .setIcon(android.R.drawable.ic_dialog_alert).show();
            return true;
        }
        return false;
    }
}
