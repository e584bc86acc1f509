/*
 * Runs the sign-in screen. setupViews inflates one scroll view, binds its account, chooser and
 * recovery pages once, and themes each page as it is bound. The current page is recorded only by
 * the visibility of the three layouts. The chooser page owns an FxSyncSetupTask: showChooserPage
 * and onResume start it, and onPause, back navigation and the switch to recovery cancel it. The
 * account and recovery pages check that their trimmed fields are not empty, then start a LoginTask
 * or a SyncLoginTask, each limited to one at a time. Public builders supply dialog parameters
 * wired to listeners that hold this activity, and finishWithResult returns the outcome to the
 * caller.
 */
package com.sollato.tablet.firefoxsync;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sollato.tablet.R;
import com.sollato.tablet.StatsReporter;
import com.sollato.tablet.activity.BaseActivity;
import com.sollato.tablet.cloudcenter.CloudCenterHelpActivity;
import com.sollato.tablet.firefoxsync.account.LoginTask;
import com.sollato.tablet.theme.BoatTheme;
import com.sollato.tablet.theme.ThemeManager;
import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.util.Logger;
import com.sollato.tablet.widget.DialogParams;
import com.sollato.tablet.widget.PopupManager;
import com.sollato.tablet.widget.ProgressParams;

/**
 * Sign-in screen with three pages in one scroll view: account login, a chooser that shows a
 * recovery key from a setup task, and a recovery page that takes a three-part code.
 * onLeftButtonClick and onResume act on whichever page is visible.
 */
public class UILoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Bound in initRecoveryView. A click submits the three recovery code fields.
     */
    private Button signInButton;

    @Override
    public void setupViews() {
        super.setupViews();

        initTitle();
        initRootView();

        setButtons(R.string.label_fx_sync,
                R.drawable.theme_bracket_label_left,
                true,
                0,
                0,
                false);
        
        // Created here and released in onDestroy, so getProgressDialog returns null before
        // setupViews and after destruction.
        progressDialog = new PopupManager(this);
    }

    private void initTitle() {
        setTitleText(R.string.actionbar_title_sign_in);
    }

    private void initRootView() {
        // Inflates and binds only once, so a repeated setupViews does not add a second copy
        // to contentFrame.
        if (rootView == null) {
            // The view is inflated with no parent, so the LayoutParams passed to addView below set
            // its size.
            rootView = (ScrollView) LayoutInflater.from(this).inflate(R.layout.fxsync_login, null);
            
            // Each init looks up its page inside rootView, so all three must follow the inflate.
            initAccountView();
            initChooserView();
            initRecoveryView();

            // Index -1 appends the page after any children contentFrame already has.
            contentFrame.addView(rootView, -1, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) );
        }
    }
    
    private void initChooserView() {
        // Bound once. The theme is applied here because applyTheme skips any layout that is
        // still null.
        if (chooserLayout == null) {
            chooserLayout = (LinearLayout) rootView.findViewById(R.id.fxsync_chooser);
            chooserTitle = (TextView) chooserLayout.findViewById(R.id.chooser_title);
            helpLink = (TextView) chooserLayout.findViewById(R.id.help_link);
            chooserDescription = (TextView) chooserLayout.findViewById(R.id.recover_description);
            keyPart1 = (TextView) chooserLayout.findViewById(R.id.recover_key_part1);
            keyPart2 = (TextView) chooserLayout.findViewById(R.id.recover_key_part2);
            keyPart3 = (TextView) chooserLayout.findViewById(R.id.recover_key_part3);
            chooserButton = (Button) chooserLayout.findViewById(R.id.recover_button);
            
            // Only the help link and the recover button are clickable on the chooser page. The key
            // part views are for display only.
            helpLink.setOnClickListener(this);
            chooserButton.setOnClickListener(this);
            
            applyChooserTheme(ThemeManager.getInstance().getCurrentTheme());
        }
    }
    
    private void initRecoveryView() {
        if (recoveryLayout == null) {
            recoveryLayout = (LinearLayout) rootView.findViewById(R.id.fxsync_recover);
            recoveryTitle = (TextView) recoveryLayout.findViewById(R.id.recover_title);
            codePart1Input = (EditText) recoveryLayout.findViewById(R.id.recover_code_part1);
            codePart2Input = (EditText) recoveryLayout.findViewById(R.id.recover_code_part2);
            codePart3Input = (EditText) recoveryLayout.findViewById(R.id.recover_code_part3);
            signInButton = (Button) recoveryLayout.findViewById(R.id.sign_in_button);
            
            signInButton.setOnClickListener(this);
            
            applyRecoveryTheme(ThemeManager.getInstance().getCurrentTheme());
        }
    }

    private void initAccountView() {
        if (accountLayout == null) {
            accountLayout = (LinearLayout) rootView.findViewById(R.id.fxsync_account);
            accountEmailInput = (EditText) accountLayout.findViewById(R.id.account_email);
            accountPasswordInput = (EditText) accountLayout.findViewById(R.id.account_password);
            accountLoginButton = (Button) accountLayout.findViewById(R.id.account_sign_in_button);
            switchToChooserLink = (TextView) accountLayout.findViewById(R.id.switch_to_chooser_link);
            
            switchToChooserLink.setOnClickListener(this);
            accountLoginButton.setOnClickListener(this);
            
            applyAccountTheme(ThemeManager.getInstance().getCurrentTheme());
        }
    }

    PopupManager progressDialog;
    public PopupManager getProgressDialog() {
        return progressDialog;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismissAll();
            progressDialog = null;
        }
        
        // The setup task is already cancelled in onPause, which Android runs before onDestroy.
        // Here only the recovery task is cancelled.
        cancelRecoveryTask();
    }
    
    @Override
    public void onLeftButtonClick() {
        super.onLeftButtonClick();

        // Back on the account page ends the activity with a false login result.
        if (accountLayout.getVisibility() == View.VISIBLE) {
            finishWithResult(false);
        }
        
        // we are current on chooser page
        if (chooserLayout.getVisibility() == View.VISIBLE) {
            // Going back from the chooser returns to the account page and stops the setup task,
            // which runs only while the chooser shows.
            accountLayout.setVisibility(View.VISIBLE);
            chooserLayout.setVisibility(View.GONE);
            cancelSetupTask();
            
            recoveryLayout.setVisibility(View.GONE);
        } else if (recoveryLayout.getVisibility() == View.VISIBLE) {
            // Going back from recovery returns to the chooser, and showChooserPage starts the
            // setup task again.
            showChooserPage();
        }
    }

    @Override
    public void applyTheme(BoatTheme theme) {
        super.applyTheme(theme);

        // Each apply method skips a layout that is not bound yet, so a theme change may arrive
        // before setupViews.
        applyChooserTheme(theme);
        applyRecoveryTheme(theme);
        applyAccountTheme(theme);
    }
    
    private void applyChooserTheme(BoatTheme theme) {
        if (chooserLayout != null) {
            // The title and description share the link colour. The key part views keep their
            // layout colours.
            final int linkColor = theme.getColor(R.color.recover_link_text);
            chooserTitle.setTextColor(linkColor);
            chooserDescription.setTextColor(linkColor);
        }
    }

    private void applyRecoveryTheme(BoatTheme theme) {
        if (recoveryLayout != null) {
            final int linkColor = theme.getColor(R.color.recover_link_text);
            recoveryTitle.setTextColor(linkColor);

            // These are the same colour resources used for the account fields in
            // applyAccountTheme.
            final int highlightColor = theme.getColor(R.color.account_text_highlight_color);
            final int textColor = theme.getColor(R.color.account_text);

            codePart1Input.setTextColor(textColor);
            codePart1Input.setHighlightColor(highlightColor);
            codePart1Input.setBackgroundDrawable(theme.getDrawable(R.drawable.whitepanel_edittext_bg));
            
            codePart2Input.setTextColor(textColor);
            codePart2Input.setHighlightColor(highlightColor);
            codePart2Input.setBackgroundDrawable(theme.getDrawable(R.drawable.whitepanel_edittext_bg));
            
            codePart3Input.setTextColor(textColor);
            codePart3Input.setHighlightColor(highlightColor);
            codePart3Input.setBackgroundDrawable(theme.getDrawable(R.drawable.whitepanel_edittext_bg));
        }
    }
    
    private void applyAccountTheme(BoatTheme theme) {
        if (accountLayout != null) {
            final int highlightColor = theme.getColor(R.color.account_text_highlight_color);
            final int textColor = theme.getColor(R.color.account_text);
            accountEmailInput.setTextColor(textColor);
            accountEmailInput.setHighlightColor(highlightColor);
            accountEmailInput.setBackgroundDrawable(theme.getDrawable(R.drawable.whitepanel_edittext_bg));

            accountPasswordInput.setTextColor(textColor);
            accountPasswordInput.setHighlightColor(highlightColor);
            accountPasswordInput.setBackgroundDrawable(theme.getDrawable(R.drawable.whitepanel_edittext_bg));
        }
    }

    private ScrollView rootView;
    /**
     * accountLayout and chooserLayout are package-private. The visibility of the three page
     * layouts is the only record of which page is current.
     */
    LinearLayout accountLayout;
    private EditText accountEmailInput;
    private EditText accountPasswordInput;
    private Button accountLoginButton;

    LinearLayout chooserLayout;
    private TextView chooserTitle;
    private TextView helpLink;
    private TextView chooserDescription;
    private TextView keyPart1;
    private TextView keyPart2;
    private TextView keyPart3;
    private Button chooserButton;
    
    private LinearLayout recoveryLayout;
    private TextView recoveryTitle;
    private EditText codePart1Input;
    private EditText codePart2Input;
    private EditText codePart3Input;

    private TextView switchToChooserLink;

    /**
     * Splits a 12-character key into three groups of 4, so "abcdefghijkl" shows as "abcd", "efgh",
     * "ijkl". Any other length, including a null key read as empty, shows "..." in all three
     * views.
     */
    public void showRecoveryKey(String key) {
        if (key == null) {
            key = "";
        }
        
        String keyParts[] = {"...", "...", "..."};
        if (key.length() == 12) {
            for (int i=0; i<3; ++i) {
                keyParts[i] = key.substring(i*4, i*4+4);
            }
        }

        keyPart1.setText(keyParts[0]);
        keyPart2.setText(keyParts[1]);
        keyPart3.setText(keyParts[2]);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Requires setupViews to have bound chooserLayout. The setup task runs only while the
        // chooser page is showing and restarts each time the activity returns to the front.
        if (chooserLayout.getVisibility() == View.VISIBLE) {
            startSetupTask();
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        // The task is cancelled on every pause, whatever page is showing. onResume restarts it
        // only if the chooser is still visible.
        cancelSetupTask();
    }
    
    /**
     * Null until the first start and again after a cancel.
     */
    private FxSyncSetupTask setupTask;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    final void startSetupTask() {
        // Only one setup task runs at a time. A repeated call returns before it resets the key
        // display.
        if (BrowserUtils.isTaskRunning(setupTask)) {
            Logger.info("fxsync-login", "already have a fxscyn setup task running, skip");
            return;
        }
        
        // An AsyncTask instance can execute only once, so each start builds a new one.
        setupTask = new FxSyncSetupTask(this);
        final String setupUrl = SyncPreferences.getInstance().getSetupUrl();
        // When isSdkAtLeast11 holds, the thread pool executor keeps this task from queuing behind
        // other AsyncTasks on the default serial executor.
        if(BrowserUtils.isSdkAtLeast11()) {
            setupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, setupUrl);
        } else {
            setupTask.execute(setupUrl);
        }

        // Resets all three key views to "..." right after the start, since an empty key is not 12
        // characters long.
        showRecoveryKey("");

        if (BrowserUtils.isTaskRunning(loginTask)) {
            Logger.info("fxsync-login", "already have a fxscyn setup task running, skip");
            return;
        }
    }

    final void cancelSetupTask() {
        // Only a running task is cancelled and dropped. cancel(true) allows the worker thread to
        // be interrupted.
        if (BrowserUtils.isTaskRunning(setupTask)) {
            setupTask.cancel(true);
            setupTask = null;
        }
    }
    
    private LoginTask loginTask;
    
    /**
     * Starts a new task unless one is running, passing email and password in that order.
     */
    private void startLoginTask(String email, String passwd) {
        if (BrowserUtils.isTaskRunning(loginTask)) {
            return;
        }

        loginTask = new LoginTask(this);
        if(BrowserUtils.isSdkAtLeast11()) {
            loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, email, passwd);
        } else {
            loginTask.execute(email, passwd);
        }
    }

    /**
     * The sync is requested only after both the bookmark wipe and the sync-state clear have been
     * called.
     */
    public void resetSyncService() {
        BookmarkDatabaseWiper.wipe(this);
        BookmarkDatabaseWiper.clearSyncState(this);
        FirefoxSyncService.requestSync(this);
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Leaving the chooser for recovery cancels the setup task. onResume will not restart
            // it, because the chooser is now hidden.
            case R.id.recover_button:
                chooserLayout.setVisibility(View.GONE);
                recoveryLayout.setVisibility(View.VISIBLE);
                cancelSetupTask();
                break;
            case R.id.sign_in_button:
                submitRecoveryLogin();
                break;
            case R.id.help_link:
                openHelpActivity();
                break;
            case R.id.switch_to_chooser_link:
                showChooserPage();
                break;
            case R.id.account_sign_in_button:
                submitAccountLogin();
                break;
        }
    }
    
    final void showChooserPage() {
        // The chooser is made visible before startSetupTask, which keeps to onResume's rule that
        // the task runs only while the chooser shows.
        chooserLayout.setVisibility(View.VISIBLE);
        startSetupTask();

        accountLayout.setVisibility(View.GONE);
        recoveryLayout.setVisibility(View.GONE);
        
        hideInputMethod();
    }

    private void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        Logger.debug("fxsync-login", "hideInputMethod isActive=" + imm.isActive());
        // The token comes from codePart1Input, a view in this window. The null check covers a call
        // made before initRecoveryView.
        if (codePart1Input != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(codePart1Input.getWindowToken(), 0);
        }
    }

    final void submitAccountLogin() {
        // && stops at the first empty field, so only that field gets the error and the focus.
        if (validateNotEmpty(accountEmailInput) 
                && validateNotEmpty(accountPasswordInput)) {
            // Both values are trimmed, as in the check, so surrounding spaces never reach
            // LoginTask and a field of only spaces is rejected.
            startLoginTask(accountEmailInput.getText().toString().trim(), 
                    accountPasswordInput.getText().toString().trim());
        }
    }
    
    final void submitRecoveryLogin() {
        if (validateNotEmpty(codePart1Input)
                && validateNotEmpty(codePart2Input)
                && validateNotEmpty(codePart3Input)) {
            startRecoveryTask(codePart1Input.getText().toString().trim(), 
                    codePart2Input.getText().toString().trim(), 
                    codePart3Input.getText().toString().trim());
        }
    }

    private SyncLoginTask recoveryTask;
    private void startRecoveryTask(String part1, String part2, String part3) {
        if (BrowserUtils.isTaskRunning(recoveryTask)) {
            return;
        }
        
        recoveryTask = new SyncLoginTask(this);
        if(BrowserUtils.isSdkAtLeast11()) {
            // The three code parts go to the task in their on-screen order.
            recoveryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, part1, part2, part3);
        } else {
            recoveryTask.execute(part1, part2, part3);
        }
    }

    final void cancelRecoveryTask() {
        if (BrowserUtils.isTaskRunning(recoveryTask)) {
            recoveryTask.cancel(true);
            recoveryTask = null;
        }
    }
    
    /**
     * A cancelable progress dialog. Cancelling it goes to LoginCancelListener, which holds this
     * activity.
     */
    public ProgressParams buildConfirmDialogParams() {
        final ProgressParams p = new ProgressParams();
        p.message = getString(R.string.please_wait);
        p.cancelable = true;
        p.cancelListener = new LoginCancelListener(this);
        return p;
    }
    
    /**
     * An overwrite-warning dialog. Button clicks go to LoginClickListener, and a cancel goes to
     * LoginHideCancelListener.
     */
    public DialogParams buildFirstMenuEntry() {
        DialogParams p = new DialogParams();
        Resources res = getResources();
        p.title = res.getString(R.string.dlg_title);
        p.selectedIcon = res.getDrawable(R.drawable.boat_popup_dialog_icon);
        p.listMessage = res.getString(R.string.sync_download);
        p.positiveButtonTextId = 2;
        p.message = res.getString(R.string.sync_overwriting_warning);
        p.neutralButtonTextId = 1;
        p.neutralButtonText = res.getString(R.string.cancel);
        p.buttonClickListener = new LoginClickListener(this);
        p.cancelListener = new LoginHideCancelListener(this);
        return p;
    }
    
    /**
     * No button or cancel listener is set here. The custom view's message gets a clickable span
     * from setupLinkView.
     */
    public DialogParams buildCustomMenuEntry() {
        final DialogParams p = new DialogParams();
        final Resources res = getResources();
        p.title = res.getString(R.string.dlg_title);
        p.selectedIcon = res.getDrawable(R.drawable.boat_popup_dialog_icon);
        final LayoutInflater inflater = LayoutInflater.from(this);
        p.customView = inflater.inflate(R.layout.fxsync_login_dialog_alert_view, null);
        setupLinkView(p.customView);
        p.positiveButtonTextId = 1;
        p.message = res.getString(R.string.sync_download_and_cancel);
        return p;
    }
    
    /**
     * Makes the first occurrence of text in the view clickable, and a tap runs clickAction. If the
     * view text is "Update later or now" and text is "later", then start is 7 and end is 12. If
     * text is absent, nothing changes.
     */
    private void linkifyText(TextView view, String text, ClickAction clickAction) {
        final CharSequence orig = view.getText();
        final String origText = orig.toString();
        final ActionClickableSpan span = new ActionClickableSpan(this, clickAction);
        final int start = origText.indexOf(text);
        final int end = start + text.length();
        if (start == -1) {
            return;
        }
        
        // Text that is already spannable takes the span in place. Otherwise a SpannableString copy
        // gets the span and is set back on the view, since a plain string cannot hold spans.
        if (orig instanceof Spannable) {
            ((Spannable)orig).setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            final SpannableString ss  = SpannableString.valueOf(orig);
            ss.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setText(ss);
        }

        // LinkMovementMethod is what passes taps to clickable spans. If the view already has one,
        // it is kept.
        final MovementMethod m = view.getMovementMethod();
        if ((m == null) || !(m instanceof LinkMovementMethod)) {
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
    
    private void setupLinkView(View view) {
        // The message view is looked up in the dialog's custom layout, not in this activity's
        // views.
        final TextView msgView = (TextView) view.findViewById(R.id.dlg_msg);
        linkifyText(msgView, getString(R.string.sync_update_later), 
                new LinkClickAction(this));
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
    
    private void openHelpActivity() {
        // Opens CloudCenterHelpActivity with the boolean extra load_fxsync set to true.
        final Intent intent = new Intent(this, CloudCenterHelpActivity.class);
        intent.putExtra("load_fxsync", true);
        startActivity(intent);
    }

    /**
     * A stats event is reported only on success. The result code is RESULT_OK either way, so
     * callers read the outcome from the login_result extra.
     */
    public void finishWithResult(boolean ok) {
        if (ok) StatsReporter.reportEvent(this, "ff_sign_in_ok");
        
        final Intent data = new Intent();
        data.putExtra("login_result", ok);
        setResult(RESULT_OK, data);
        finish();
    }
}
