/*
 * Takes a new account password. setupViews binds the one-field layout once, hides the loading
 * indicator, creates the PopupManager and cancels the sync notification through SyncNotifier. A
 * non-empty trimmed password starts a single UpdatePasswordTask with the stored account name, the
 * new password and the stored account key. onDestroy dismisses the dialogs and cancels the task.
 * buildConfirmDialogParams and buildMenuEntry supply dialog settings wired to listeners that hold
 * this activity, and finishWithResult returns the outcome in the updatepass_result extra.
 */
package com.sollato.tablet.firefoxsync;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sollato.tablet.R;
import com.sollato.tablet.activity.BaseActivity;
import com.sollato.tablet.theme.BoatTheme;
import com.sollato.tablet.theme.ThemeManager;
import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.widget.DialogParams;
import com.sollato.tablet.widget.PopupManager;
import com.sollato.tablet.widget.ProgressParams;

public class UIUpdatePasswordActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void setupViews() {
        super.setupViews();

        initTitle();
        initRootView();
        
        hideLoadingIndicator();
        
        // Because progressDialog is created here and cleared in onDestroy, it is null before
        // setupViews and after destruction.
        progressDialog = new PopupManager(this);
        // Opening this screen cancels the sync notification.
        new SyncNotifier(this).cancelNotification();
    }

    private void initTitle() {
        setTitleText(R.string.actionbar_title_sign_in);
    }

    private void initRootView() {
        // Bound once. applyRootTheme must come after the title and password fields are found,
        // since it dereferences them.
        if (rootView == null) {
            rootView = (ScrollView) LayoutInflater.from(this).inflate(R.layout.fxsync_update_pwd, null);
            titleLabel = (TextView) rootView.findViewById(R.id.upgrade_title);
            newPasswordInput = (EditText) rootView.findViewById(R.id.upgrade_new_password);
            submitButton = (Button) rootView.findViewById(R.id.upgrade_button);

            submitButton.setOnClickListener(this);

            applyRootTheme(ThemeManager.getInstance().getCurrentTheme());
            contentFrame.addView(rootView, -1, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) );
        }
    }

    private void hideLoadingIndicator() {
        // loadingIndicator may be null, so it is hidden only when present.
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    public void applyTheme(BoatTheme theme) {
        super.applyTheme(theme);

        applyRootTheme(theme);
    }

    private void applyRootTheme(BoatTheme theme) {
        if (rootView != null) {
            final int linkColor = theme.getColor(R.color.recover_link_text);
            titleLabel.setTextColor(linkColor);

            final int highlightColor = theme.getColor(R.color.account_text_highlight_color);
            final int textColor = theme.getColor(R.color.account_text);

            newPasswordInput.setTextColor(textColor);
            newPasswordInput.setHighlightColor(highlightColor);
            newPasswordInput.setBackgroundDrawable(theme.getDrawable(R.drawable.whitepanel_edittext_bg));
        }
    }

    PopupManager progressDialog;
    private ScrollView rootView;
    private TextView titleLabel;
    private EditText newPasswordInput;
    private Button submitButton;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismissAll();
            progressDialog = null;
        }

        // The update task is cancelled after the dialogs are dismissed, and only while it is
        // running.
        cancelUpdateTask();
    }
    
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.upgrade_button:
                submitPassword();
                break;
        }
    }
    
    final void submitPassword() {
        // The password is trimmed, as in the check, so surrounding spaces never reach the task.
        if (validateNotEmpty(newPasswordInput)) {
            startUpdateTask(newPasswordInput.getText().toString().trim());
        }
    }

    private UpdatePasswordTask updateTask;

    private void startUpdateTask(String newPasswd) {
        // Only one update task runs at a time. A repeated submit while it runs does nothing.
        if (BrowserUtils.isTaskRunning(updateTask)) {
            return;
        }

        // The email and the stored sync key are read at submit time, not when the screen opens.
        String email = SyncPreferences.getInstance().getAccountName();
        String oldPasswd = SyncPreferences.getInstance().getAccountKey();
        
        updateTask = new UpdatePasswordTask(this, this);
        if(BrowserUtils.isSdkAtLeast11()) {
            // KeySyncTask reads email, password, sync key: the third argument is the stored sync
            // key, which the check of the new password needs.
            updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, email, newPasswd, oldPasswd);
        } else {
            updateTask.execute(email, newPasswd, oldPasswd);
        }
    }

    public void cancelUpdateTask() {
        // cancel(true) allows the worker thread to be interrupted, and the reference is dropped so
        // the next submit builds a new task.
        if (BrowserUtils.isTaskRunning(updateTask)) {
            updateTask.cancel(true);
            updateTask = null;
        }
    }
    
    /**
     * A cancelable progress dialog whose cancel goes to UpdatePasswordCancelListener.
     */
    final ProgressParams buildConfirmDialogParams() {
        final ProgressParams p = new ProgressParams();
        p.message = getString(R.string.please_wait);
        p.cancelable = true;
        p.cancelListener = new UpdatePasswordCancelListener(this);
        return p;
    }
    
    /**
     * Button clicks go to UpdatePasswordClickListener. No cancel listener is set.
     */
    final DialogParams buildMenuEntry() {
        DialogParams p = new DialogParams();
        Resources res = getResources();
        p.title = res.getString(R.string.dlg_title);
        p.selectedIcon = res.getDrawable(R.drawable.boat_popup_dialog_icon);
        p.listMessage = res.getString(R.string.sync_download);
        p.positiveButtonTextId = 1;
        p.message = res.getString(R.string.sync_overwriting_warning);
        p.neutralButtonTextId = 1;
        p.neutralButtonText = res.getString(R.string.cancel);
        p.buttonClickListener = new UpdatePasswordClickListener(this);
        return p;
    }

    /**
     * Whitespace-only text counts as empty. On an empty field it sets the required error, moves
     * focus there and returns false.
     */
    private boolean validateNotEmpty(EditText editText) {
        final String text = editText.getText().toString().trim();

        if (TextUtils.isEmpty(text)) {
            editText.setError(getString(R.string.required));
            editText.requestFocus();
            return false;
        }
        return true;
    }
    
    /**
     * The result code is RESULT_OK either way, so callers read the outcome from the
     * updatepass_result extra.
     */
    void finishWithResult(boolean ok) {
        final Intent data = new Intent();
        data.putExtra("updatepass_result", ok);
        setResult(RESULT_OK, data);
        finish();
    }
}
