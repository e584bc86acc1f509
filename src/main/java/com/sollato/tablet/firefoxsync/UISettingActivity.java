/*
 * Shows the signed-in account and lets the user switch automatic sync on or off, or sign out.
 * setupViews binds the layout once, fills the email from SyncPreferences according to the stored
 * version, and sets the toggle from the auto-sync flag. Each toggle change reaches onStateChanged
 * and is written straight back to preferences. The logout button opens a confirmation dialog with
 * SettingsClickListener through a PopupManager that is created on first use and released in
 * onDestroy.
 */
package com.sollato.tablet.firefoxsync;

import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sollato.tablet.R;
import com.sollato.tablet.activity.BaseActivity;
import com.sollato.tablet.theme.BoatTheme;
import com.sollato.tablet.theme.ThemeManager;
import com.sollato.tablet.widget.DialogParams;
import com.sollato.tablet.widget.OnStateChangeListener;
import com.sollato.tablet.widget.PopupManager;
import com.sollato.tablet.widget.YesOrNoButton;

import org.json.JSONException;
import org.json.JSONObject;

public class UISettingActivity extends BaseActivity 
        implements View.OnClickListener, OnStateChangeListener {

    @Override
    public void setupViews() {
        super.setupViews();

        setTitleText(R.string.actionbar_title_setting);
        initRootView();
        
        // loadingIndicator may be null, so it is hidden only when present.
        hideLoadingIndicator();

        SyncPreferences pref = SyncPreferences.getInstance();
        String email = "";
        final int version = pref.getVersion();
        // Version 1 stores the email as the account name, and version 2 keeps it under "email" in
        // a JSON account state. Any other version, or a JSON error such as a missing key, leaves
        // the label empty.
        switch (version) {
            case 1:
                email = pref.getAccountName();
                break;
            case 2:
                final String json = pref.getAccountState();
                try {
                    final JSONObject o = new JSONObject(json);
                    email = o.getString("email");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
        emailLabel.setText(email);
        final boolean enabled = pref.isAutoSync();
        syncToggle.setStatus(enabled);
    }
    
    private void hideLoadingIndicator() {
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(View.GONE);
        }
    }

    private void initRootView() {
        // Bound once. applyRootTheme runs only after every view is found, because it dereferences
        // all of them.
        if (rootView == null) {
            rootView = (ScrollView) LayoutInflater.from(this).inflate(R.layout.fxsync_setting, null);
            emailLabel = (TextView) rootView.findViewById(R.id.setting_account_email);
            syncToggleLayout = (LinearLayout) rootView.findViewById(R.id.sync_auto_toggle);
            syncToggleLabel = (TextView) syncToggleLayout.findViewById(R.id.auto_sync_label);
            syncToggle = (YesOrNoButton) syncToggleLayout.findViewById(R.id.auto_sync_toggle);
            syncToggle.setYesNoEnabled(true);
            syncToggle.setYesOrNoListener(this);
            logoutButton = (TextView) rootView.findViewById(R.id.logout_button);

            // A click anywhere on the row calls syncToggle.toggle through onClick.
            syncToggleLayout.setOnClickListener(this);
            logoutButton.setOnClickListener(this);
            
            applyRootTheme(ThemeManager.getInstance().getCurrentTheme());
            contentFrame.addView(rootView, -1, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) );
        }
    }
    
    @Override
    public void applyTheme(BoatTheme theme) {
        super.applyTheme(theme);
        
        applyRootTheme(theme);
    }

    private void applyRootTheme(BoatTheme theme) {
        if (rootView != null) {
            final int labelColor = theme.getColor(R.color.recover_link_text);
            emailLabel.setTextColor(labelColor);
            
            // The row and the logout button share the rounded background, and the toggle label and
            // the button share the setting colour.
            syncToggleLayout.setBackgroundDrawable(theme.getDrawable(R.drawable.tw_actionbar_round_bg));
            
            final int settingColor = theme.getColor(R.color.setting_label);
            syncToggleLabel.setTextColor(settingColor);
            syncToggle.applyTheme(theme);

            logoutButton.setTextColor(settingColor);
            logoutButton.setBackgroundDrawable(theme.getDrawable(R.drawable.tw_actionbar_round_bg));
        }
    }
    
    private PopupManager progressDialog;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // progressDialog stays null unless the logout confirmation was shown, hence the check.
        if (progressDialog != null) {
            progressDialog.dismissAll();
            progressDialog = null;
        }
    }

    private ScrollView rootView;
    private TextView emailLabel;
    private LinearLayout syncToggleLayout;
    private TextView syncToggleLabel;
    private YesOrNoButton syncToggle;
    private TextView logoutButton;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sync_auto_toggle:
                syncToggle.toggle();
                break;
            case R.id.logout_button:
                showLogoutConfirm();
                break;
        }
    }
    
    private void showLogoutConfirm() {
        final DialogParams p = new DialogParams();
        Resources res = getResources();
        p.title = res.getString(R.string.logout_title);
        p.selectedIcon = res.getDrawable(R.drawable.boat_popup_dialog_icon);
        p.listMessage = res.getString(R.string.notify_logout);
        p.buttonClickListener = new SettingsClickListener(this);
        p.message = res.getString(R.string.logout_title);
        p.positiveButtonTextId = 1;
        p.neutralButtonText = res.getString(R.string.cancel);
        p.neutralButtonTextId = 1;
        getOrCreateProgressDialog().showDialog(null, p);        
    }

    /**
     * Created lazily, so a PopupManager exists only once a dialog is needed.
     */
    private PopupManager getOrCreateProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new PopupManager(this);
        }
        return progressDialog;
    }
    
    @Override
    public void onStateChanged(View view, Boolean newState) {
        // Each state change is saved at once; the screen has no separate save step.
        SyncPreferences.getInstance().setAutoSync(newState);
    }

    /**
     * The result code is RESULT_OK either way, so callers read the outcome from the logout_result
     * extra.
     */
    void finishWithLogoutResult(boolean ok) {
        final Intent data = new Intent();
        data.putExtra("logout_result", ok);
        setResult(RESULT_OK, data);
        finish();
    }
}
