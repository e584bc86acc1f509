/*
 * Applies posted events to the activity's shared state on the handler's looper thread. It guards
 * waitingForAuth so that only one auth screen is launched at a time. It records the current task
 * in lastOperation for later cancel and retry logic and keeps pendingAction for replay after
 * sign-in. It also drives the progress dialog, message popups and section expansion. Most cases
 * match what CloudCenterCallback sends, and case 1000 is never sent by it.
 */
package com.sollato.tablet.cloudcenter;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.sollato.tablet.R;
import com.sollato.tablet.util.Logger;

class CloudCenterHandler extends Handler{
    final CloudCenterActivity activity;

    CloudCenterHandler(CloudCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1000:
            Logger.e("ds", "MSG_AUTH_INTENT mWaitingForAuth = " + activity.waitingForAuth);
            // waitingForAuth is set here and cleared by PasswordReinputCallback when the account
            // flow returns. obj is either an Intent, launched under request code 3, or a String
            // error passed to handlePasswordError.
            if (!activity.waitingForAuth) {
                if (msg.obj instanceof Intent) {
                    activity.startActivityForResult((Intent)msg.obj, 3);
                } else {
                    String msgStr = (String)msg.obj;
                    activity.handlePasswordError(msgStr);
                }
                activity.waitingForAuth = true;
            }
            return;

        case 10000:
            Logger.e("ds", "CB_RECOVERY_EX mWaitingForAuth = " + activity.waitingForAuth);
            // Uses the same guard as case 1000, but with request code 2. The progress dialog is
            // dismissed, and arg1 is kept as pendingAction even when no intent was launched
            // because one was already pending.
            if (!activity.waitingForAuth) {
                activity.startActivityForResult((Intent)msg.obj, 2);
                activity.waitingForAuth = true;
            }
            if (activity.progressDialog != null && activity.progressDialog.isShowing())
                activity.progressDialog.dismiss();
            activity.pendingAction = msg.arg1;
            return;

        case 10001:
            // Shows the dialog in mode 12 with its header and spinner hidden, only if no progress
            // dialog is already showing, so repeated start events don't stack dialogs.
            if (!activity.isProgressShowing()) {
                SyncProgressDialog progresser = activity.showProgressDialog(12);
                progresser.spinner.setVisibility(View.GONE);
                progresser.headerView.setVisibility(View.GONE);
                progresser.setMessageRes(R.string.tips_recovery_start);
            }
            break;

        case 10002:
            // Restores the header and spinner hidden in case 10001, so the reused dialog looks
            // normal the next time it is shown.
            if (activity.progressDialog != null) {
                activity.progressDialog.close(12);
                activity.progressDialog.headerView.setVisibility(View.VISIBLE);
                activity.progressDialog.spinner.setVisibility(View.VISIBLE);
            }
            switch (msg.arg1) {
            case -2:
                String warn_recovery = activity.getString(R.string.waru_file_not_found,
                        activity.getString(R.string.dlg_tips_title));
                activity.showMessage(warn_recovery);
                return;
            default:
                return;
            }

        case 10003:
            if (activity.progressDialog != null) {
                activity.progressDialog.close(12);
                activity.progressDialog.headerView.setVisibility(View.VISIBLE);
                activity.progressDialog.spinner.setVisibility(View.VISIBLE);
            }
            activity.setSectionExpanded(1);
            break;

        case 10004:
            // The values written to lastOperation here (6, 7, 8, 2, 3) are read by case 100013 and
            // by SyncProgressDialog's buttons to choose cancel and retry behaviour.
            activity.lastOperation = 6;
            break;

        case 10005:
            activity.lastOperation = 7;
            String status_string;
            switch (msg.arg1) {
            case -2:
                status_string = activity.getString(R.string.warning_backup_override,
                        activity.getString(R.string.dlg_tips_title));
                break;
            default:
                status_string = activity.getString(R.string.wait_backup);
                break;
            }
            // When the backup dialog (mode 6) is showing, the status replaces its message, cancel
            // is enabled, and confirm mode turns the action into retry. Otherwise the status is
            // shown as a plain message.
            if (activity.isProgressShowingFor(6)) {
                activity.progressDialog.setMessage(status_string);
                activity.progressDialog.setTaskCancelable(true);
                activity.progressDialog.setConfirmMode(true);
            } else {
                activity.showMessage(status_string);
            }
            return;

        case 10006:
            activity.lastOperation = 8;
            String backup_result;
            GoogleDriveResult result = (GoogleDriveResult) msg.obj;

            // A null result means failure, and any non-null result counts as success.
            if (result != null)
                backup_result = activity.getString(R.string.backup_succeed);
            else
                backup_result = activity.getString(R.string.backup_failed);

            if (activity.isProgressShowingFor(6))
                activity.progressDialog.close(6);

            activity.showMessage(backup_result);

            activity.updateSyncInfo();
            break;

        case 10007:
            activity.lastOperation = 2;
            break;

        case 10008:
            activity.lastOperation = 3;
            String warning_string;
            switch (msg.arg1) {
            case -2:
                warning_string = activity.getString(R.string.warning_recovery_override,
                        activity.getString(R.string.dlg_tips_title));
                break;
            default:
                warning_string = activity.getString(R.string.warning_recovery);
                break;
            }
            // Follows the same pattern as case 10005, but for the restore dialog in mode 2.
            if (activity.isProgressShowingFor(2)) {
                activity.progressDialog.setMessage(warning_string);
                activity.progressDialog.setTaskCancelable(true);
                activity.progressDialog.setConfirmMode(true);
            } else {
                activity.showMessage(warning_string);
            }
            return;

        case 10009:
            String result_string;
            GoogleDriveResult result2 = (GoogleDriveResult) msg.obj;

            if (result2 != null)
                result_string = activity.getString(R.string.recovery_succeed);
            else
                result_string = activity.getString(R.string.recovery_failed);

            if (activity.isProgressShowingFor(2))
                activity.progressDialog.close(2);

            activity.showMessage(result_string);

            activity.updateSyncInfo();
            break;

        case 100013:
            Logger.e("ds", "notify uncancelable mSyncState:" + activity.lastOperation);
            // Disables the cancel button once the task reports it can no longer be cancelled. This
            // happens only when the dialog for that last operation (2 or 6) is the one showing,
            // and any other state is ignored.
            switch (activity.lastOperation) {
            case 2:
                if (activity.isProgressShowingFor(2))
                    activity.progressDialog.setTaskCancelable(false);
                break;

            case 6:
                if (activity.isProgressShowingFor(6))
                    activity.progressDialog.setTaskCancelable(false);
                break;

            default:
                break;
            }
            return;

        case 100014:
            // Acts only if section 1 is the expanded one. It then resets expandedSection to 0 and
            // refreshes the sync info.
            if (activity.expandedSection == 1) {
                activity.collapseSection(1);
                activity.expandedSection = 0;
                activity.updateSyncInfo();
            }
            break;

        case 100015:
            // Saved before handlePasswordError so that PasswordReinputCallback can replay it
            // through handlePendingAction.
            activity.pendingAction = msg.arg1;
            String str_error = (String) msg.obj;
            activity.handlePasswordError(str_error);
            if (activity.progressDialog != null && activity.progressDialog.isShowing())
                activity.progressDialog.dismiss();
            break;

        default:
            break;
        }
    }

}
