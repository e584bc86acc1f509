/*
 * Screen for the Google Drive backup: a two-page ViewAnimator with an auto-backup toggle, a
 * backup-now button, a menu and a list of backup files. onCreate binds DataService through the
 * application context, and the buttons then drive the service through remote calls whose
 * RemoteException is only printed. viewState tracks which animator page is shown and decides what
 * Back does. Choosing a list entry ends the screen with that entry's file and revision ids as its
 * result, and the toggle's state is stored as the service's auto mode.
 */
package com.sollato.tablet.cloudcenter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.sollato.tablet.R;
import com.sollato.tablet.activity.BaseActivity;
import com.sollato.tablet.theme.BoatTheme;
import com.sollato.tablet.theme.ThemeManager;
import com.sollato.tablet.util.Logger;
import com.sollato.tablet.widget.DialogParams;
import com.sollato.tablet.widget.OnStateChangeListener;
import com.sollato.tablet.widget.PopupDialog;
import com.sollato.tablet.widget.YesOrNoButton;
import com.google.android.gms.auth.GoogleAuthUtil;

public class GoogleDriveActivity extends BaseActivity
        implements OnClickListener, OnItemClickListener, OnStateChangeListener {

    String title;
    IDataService service;
    Toast toast;
    boolean connected = false;

    /**
     * Index of the animator page on screen: 0 is the first page, 1 the second; handleBackPressed
     * finishes the activity from 0 and returns to 0 from 1.
     */
    private int viewState = 0;
    private ViewAnimator animator;
    private Animation backInAnimation;
    private Animation backOutAnimation;
    private Animation forwardInAnimation;
    private Animation forwardOutAnimation;
    private View headerRow;
    TextView titleView;
    private YesOrNoButton syncToggle;
    private TextView backupButton;
    private TextView menuButton;

    ListView fileList;
    DriveFileAdapter fileAdapter;
    
    /**
     * These three are built at construction and are given this activity, so they exist before
     * onCreate binds the service.
     */
    private ServiceConnection serviceConnection = new DriveServiceConnection(this);
    IDataCallback dataCallback = new DriveCallbackForwarder(this);
    Handler uiHandler = new DriveMessageHandler(this);
    /**
     * Created on first use by ensureAccountDialog and reused after that.
     */
    LogoutDialog accountDialog = null;
    
    int accentColor;

    private Drawable arrowDrawable;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Bound through the application context, so the binding is not tied to this activity and
        // onDestroy has to unbind it on that same context.
        getApplicationContext().bindService(
                new Intent(getApplicationContext(), DataService.class),
                serviceConnection, Context.BIND_AUTO_CREATE);

        loadAnimations();

        applyCurrentTheme();

        // syncToggle is assigned only in setupViews, so that must have run before this point or
        // these calls throw.
        syncToggle.setEnabled(true);
        syncToggle.setYesNoEnabled(true);
        // The toggle reads as on exactly when the stored auto mode is 0, matching onStateChanged,
        // which stores 0 for on and 2 for off.
        syncToggle.setStatus(DataService.getAutoMode(this) == 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Logger.e("ds", "onDestroy mConnected = "+connected);
        // Unbinding and callback removal happen only while connected is true; the callback is
        // unregistered through the service reference still held in the field after unbindService.
        if (connected) {
            getApplicationContext().unbindService(serviceConnection);
            try {
                service.unregisterCallback(dataCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Only request code 2 with RESULT_OK starts a sync, and only when service is non-null;
            // all other results are ignored.
            if (requestCode == 2 
                    && resultCode == Activity.RESULT_OK &&
                    service != null) {
                service.startSync();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setupViews() {
        super.setupViews();

        setTitleText(R.string.google_drive_title);

        resetViews();

        // Inflated without a parent and appended to contentFrame at index -1, filling it in both
        // directions; child 0 is shown first to match the initial viewState of 0.
        animator = (ViewAnimator) LayoutInflater.from(this).inflate(R.layout.google_drive_view, null);
        animator.setDisplayedChild(0);
        contentFrame.addView(animator, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        footer.setVisibility(View.GONE);
        
        titleView = (TextView)animator.findViewById(R.id.google_drive_name);
        headerRow = animator.findViewById(R.id.google_drive_header_row);
        syncToggle = (YesOrNoButton) animator.findViewById(R.id.toggle);
        backupButton = (TextView) animator.findViewById(R.id.backup_now);
        menuButton = (TextView) animator.findViewById(R.id.menu_btn);
        
        headerRow.setOnClickListener(this);
        backupButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        syncToggle.setYesOrNoListener(this);

        fileList = (ListView)animator.findViewById(R.id.file_list);
        fileList.setOnItemClickListener(this);
        
        // A title already stored in the field is copied into titleView once it exists; with null,
        // the layout's own text stays.
        if (title != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void applyCurrentTheme() {
        super.applyCurrentTheme();
        BoatTheme theme = ThemeManager.getInstance().getCurrentTheme();
        accentColor = theme.getColor(R.color.end_sync_android_fg);
        int textColor = theme.getColor(R.color.share_folder_area_text);

        Drawable d;
        d = theme.getDrawable(R.drawable.google_drive_header_row_bg);
        Rect p = new Rect();
        d.getPadding(p);
        
        // headerRow is null until setupViews runs, so only the colours are computed and no view is
        // styled.
        if (headerRow != null) {
            TextView headerText = (TextView)findViewById(R.id.google_drive_header);
            headerText.setTextColor(textColor);
            titleView.setTextColor(textColor);
            backupButton.setTextColor(textColor);
            menuButton.setTextColor(textColor);
            headerRow.setBackgroundDrawable(theme.getDrawable(R.drawable.google_drive_header_row_bg));
            backupButton.setBackgroundDrawable(theme.getDrawable(R.drawable.backup_now_btn_bg));
            menuButton.setBackgroundDrawable(theme.getDrawable(R.drawable.input_btn_bg));
            
            syncToggle.applyTheme(theme);
            
            // The drop-down arrow is drawn at the right end of the backup button and is reloaded
            // from the theme on each call, so a theme switch replaces it.
            arrowDrawable = theme.getDrawable(R.drawable.menu_arrow_drop_down);
            backupButton.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null);
            
            fileList.setBackgroundDrawable(theme.getDrawable(R.drawable.toast_list_view_bg));
            fileList.setDivider(
                    ThemeManager.applyTileMode(theme.getDrawable(R.drawable.divider_horizontal_menu)));
            fileList.setSelector(theme.getDrawable(R.drawable.list_item_bg));
            // The cache colour hint follows the theme's list background colour so the list does
            // not flash another colour while scrolling.
            fileList.setCacheColorHint(theme.getColor(R.color.end_toast_list_bg_color));
        }
    }

    public void showMessageRes(int resId) {
        showMessage(getString(resId));
    }

    /**
     * Posts a ToastRunnable through runOnUiThread, so it may be called from any thread; on the
     * main thread it runs at once.
     */
    public void showMessage(String s) {
        runOnUiThread(new ToastRunnable(this, s));
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key release; when handleBackPressed returns false, the key goes to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && handleBackPressed()) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Returns true when it handled Back: page 0 finishes the activity, and page 1 returns to page
     * 0 with immediate set to true, which in setViewState selects the backward slide animations;
     * any other state is left to the caller.
     */
    private boolean handleBackPressed() {
        boolean handled = true;
        switch (viewState) {
            case 0:
                finish();
                break;

            case 1:
                this.setViewState(0, true, 1);
                break;

            default:
                handled = false;
                break;
        }

        return handled;
    }

    @Override
    public void onClick(View view) {
        try {
            switch(view.getId()) {
            case R.id.google_drive_header_row:
                // Tapping the header row flips the same toggle as tapping the toggle itself.
                this.syncToggle.toggle();
                break;
                
            case R.id.backup_now:
                // Backup now does nothing until service is set. When
                // CloudCenterActivity.isAccountAvailable rejects the service's account name, it
                // resets the account instead of syncing, and it syncs only while connected is
                // true.
                if (service == null) {
                    break;
                } else if (!CloudCenterActivity.isAccountAvailable(this, service.getAccountName())) {
                    DataService.resetAccount(this);
                } else if (connected) {
                    service.startSync();
                }
                break;
                
            case R.id.menu_btn:
                PopupDialog menuDialog = new PopupDialog(this);
                DialogParams menuDialogParams = new DialogParams();
                menuDialogParams.listMessage = getString(R.string.tablet_input_method_numkey);
                menuDialogParams.selectedIcon = getResources().getDrawable(
                    R.drawable.eq_dialog_title_icon);
                menuDialogParams.title = getString(R.string.google_drive_menu_dialog_title);
                menuDialogParams.neutralClickListener = null;
                menuDialogParams.neutralButtonTextId = 1;
                menuDialogParams.neutralButtonText = getString(R.string.google_drive_menu_dialog_cancel);
                menuDialogParams.positiveButtonTextId = 1;
                menuDialogParams.message = getString(R.string.google_drive_menu_dialog_logout);
                // Only the positive button gets a listener, and ExitClickListener is given the
                // dialog itself.
                menuDialogParams.positiveClickListener = new ExitClickListener(this, menuDialog);
                menuDialog.setParams(menuDialogParams);
                menuDialog.show();
                break;
            
            default:
                break;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    String formatTimestamp(long date) {
        // Formats a millisecond timestamp as full month name, two-digit day, four-digit year and a
        // 12-hour time with an AM/PM marker.
        return DateFormat.format("MMMM dd, yyyy h:mmaa", date).toString();
    }

    /**
     * Does nothing when the page is already shown; otherwise it records the page, sets the title
     * resource for page 0 or 1, picks the animation pair and flips the animator.
     */
    final void setViewState(int position, boolean immediate, int type) {
        if (viewState == position) {
            return;
        }

        viewState = position;
        switch (viewState) {
            case 0:
                setTitleText(R.string.google_drive_title_history);
                break;

            case 1:
                setTitleText(R.string.google_drive_title_revision);
                break;

            default:
                break;
        }

        // immediate is inverted here: false selects the forward slide pair and true the backward
        // pair, so every change animates; this must run before setDisplayedChild for the pair to
        // apply to this change.
        updateAnimations(!immediate);
        animator.setDisplayedChild(position);
    }
    
    private void loadAnimations() {
        backInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
        backOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
        forwardInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
        forwardOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
    }

    private void updateAnimations(boolean animate) {
        // Skips silently when setupViews has not yet created the animator.
        if (animator != null) {
            if (animate) {
                animator.setInAnimation(forwardInAnimation);
                animator.setOutAnimation(forwardOutAnimation);
            } else {
                animator.setInAnimation(backInAnimation);
                animator.setOutAnimation(backOutAnimation);
            }
        }
    }
    
    private void resetViews() {
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The chosen entry is read from the row view's tag, which must hold a GoogleDriveFile, and
        // not from the position.
        GoogleDriveFile file = (GoogleDriveFile) view.getTag();
        
        Intent result = new Intent();
        result.putExtra("file_id", file.fileId);
        result.putExtra("revision_id", file.revisionId);
        // The caller receives file_id and revision_id with RESULT_OK; finishing right after
        // delivers them.
        this.setResult(Activity.RESULT_OK, result);
        
        finish();
    }
    
    private void ensureAccountDialog() {
        if (accountDialog == null) {
            accountDialog = new LogoutDialog(this, this);
        }
    }
    
    final LogoutDialog showAccountDialog() {
        ensureAccountDialog();
        accountDialog.show();
        return accountDialog;
    }

    @Override
    public void onStateChanged(View view, Boolean enableWifi) {
        // Listener for the toggle: on stores auto mode 0 and off stores 2.
        DataService.saveAutoMode(this, enableWifi ? 0 : 2);
    }

    void handlePasswordError(String account) {
        Logger.e("ds", "handlePasswordErrorEx.......account = " + account);
        
        AccountManager mgr = AccountManager.get(this);
        Account[] accounts = mgr.getAccountsByType(GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
        // Each Google account whose name matches gets a credential update through
        // AccountUpdateCallback; the new Handler binds to the calling thread's Looper, so this
        // must be called on a thread that has one.
        for (int i = 0; i < accounts.length; ++i) {
            if (accounts[i].name.equals(account)) {
                Bundle options = new Bundle();
                AccountManagerCallback<Bundle> callback = new AccountUpdateCallback(this);
                mgr.updateCredentials(accounts[i], GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE,  options, this, callback, new Handler());
            }
        }
    }
}
