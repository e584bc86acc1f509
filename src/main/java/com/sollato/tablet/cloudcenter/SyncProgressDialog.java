/*
 * Progress popup for backup and restore tasks, built on PopupDialog with a custom layout.
 * showInMode records the task it serves in syncState, and isShowingMode lets CloudCenterHandler
 * check that before changing the message, the cancel button or retry mode. Its two buttons read
 * the activity's lastOperation to decide what a click does. The cancel button changes service
 * settings, and the action button retries a backup or restore, or just closes.
 */
package com.sollato.tablet.cloudcenter;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollato.tablet.R;
import com.sollato.tablet.util.Logger;
import com.sollato.tablet.widget.DialogParams;
import com.sollato.tablet.widget.PopupDialog;

public class SyncProgressDialog extends PopupDialog
    implements View.OnClickListener {

    protected TextView messageView2;
    protected TextView positiveButton2;
    protected TextView actionButton;
    protected View spinner;
    protected View headerView;
    protected View actionRow;
    protected ViewGroup contentView2;
    /**
     * Holds the mode passed to showInMode, which isShowingMode compares against.
     */
    protected int syncState;

    /**
     * Null unless the dialog was constructed with a CloudCenterActivity context.
     */
    private CloudCenterActivity activity;

    public SyncProgressDialog(Context context) {
        super(context);
        if (context instanceof CloudCenterActivity)
            activity = (CloudCenterActivity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With setCancelable(false), the back key does not cancel the dialog, so it closes only
        // through close or dismiss calls.
        setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        contentView2 = (ViewGroup) inflater.inflate(R.layout.dlg_progress2, null);
        // The views are looked up once here, and the setters below rely on onCreate having run
        // first, since these fields are null until then.
        messageView2 = (TextView) contentView2.findViewById(R.id.message);
        positiveButton2 = (TextView) contentView2.findViewById(R.id.one_off);
        actionButton = (TextView) contentView2.findViewById(R.id.btn_action);
        spinner = contentView2.findViewById(R.id.progress);
        headerView = contentView2.findViewById(R.id.header_dlg_common);
        actionRow = contentView2.findViewById(R.id.team_action);
        positiveButton2.setOnClickListener(this);
        actionButton.setOnClickListener(this);

        DialogParams params = new DialogParams();
        params.customView = contentView2;
        setParams(params);
    }

    @Override
    public void refresh() {
        // Clears the window background so that only the custom layout's own background shows.
        getWindow().setBackgroundDrawableResource(R.drawable.clear_background);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Closes the dialog first, then maps lastOperation to a service setting: 1 and 2 turn
        // Wi-Fi-only on or off, and 5 and 6 turn auto sync on or off. Nothing is sent when
        // dataService is null, and a RemoteException is printed and ignored.
        case R.id.one_off:
            close(syncState);
            if (activity.dataService != null) {
                switch (activity.lastOperation) {
                case 1:
                    try {
                        activity.dataService.setWifiOnly(true);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;

                case 2:
                    try {
                        activity.dataService.setWifiOnly(false);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;

                case 5:
                    try {
                        activity.dataService.setAutoSync(true);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;

                case 6:
                    try {
                        activity.dataService.setAutoSync(false);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
                }
            }
            break;

        case R.id.btn_action:
            switch (activity.lastOperation) {
            // 7 follows a backup error and 3 a restore error; each retries its own task.
            case 7:
                activity.startBackup();
                break;

            case 3:
                activity.startRestore();
                break;

            // These operations just close the dialog, and values with no case do nothing.
            case 1:
            case 2:
            case 5:
            case 6:
                close(syncState);
                break;
            }
            break;

        }
    }

    public void setMessage(String message) {
        messageView2.setText(message);
    }

    public void setMessageRes(int resId) {
        messageView2.setText(resId);
    }

    public void setTaskCancelable(boolean cancelable) {
        Logger.e("ds", "setTaskCancelable cancelable = " + cancelable);
        // The enabled state and the text colour change together, and the disabled colour is the
        // same grey with a lower alpha byte.
        positiveButton2.setEnabled(cancelable);
        if (cancelable)
            positiveButton2.setTextColor(0xFF666666);
        else
            positiveButton2.setTextColor(0x7f666666);
    }

    public void setConfirmMode(boolean on) {
        // Confirm mode hides the action row but keeps its space (INVISIBLE, not GONE) and relabels
        // the action button as retry. Turning it off restores the row and the cancel label.
        if (on)
            actionRow.setVisibility(View.INVISIBLE);
        else
            actionRow.setVisibility(View.VISIBLE);
        actionButton.setText(on ? R.string.btn_one_off_retry : R.string.btn_sync_cancel);
    }

    public void showInMode(int mode) {
        super.show();
        // Each show makes the action row visible again, which undoes any earlier confirm mode.
        actionRow.setVisibility(View.VISIBLE);
        syncState = mode;
    }

    public boolean isShowingMode(int mode) {
        // Returns true only when the dialog serves that mode and is currently showing.
        if (mode == syncState)
            return super.isShowing();
        else
            return false;
    }

    public void close(int mode) {
        // Dismisses the dialog whatever mode is passed, and syncState keeps its value until the
        // next showInMode.
        super.dismiss();
    }
}
