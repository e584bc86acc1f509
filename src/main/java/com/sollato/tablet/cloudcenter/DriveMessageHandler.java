/*
 * Carries out, on its looper thread, the UI steps for messages posted by DriveCallbackForwarder.
 * Each message code picks one action on the activity. These are launching a sign-in Intent,
 * prompting for login, reporting an error or a failed load, showing the loaded file list, or
 * finishing. Codes it does not know are ignored.
 */
package com.sollato.tablet.cloudcenter;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.sollato.tablet.R;

import java.util.List;

/**
 * The no-argument Handler constructor binds to the looper of the thread that constructs it, so
 * messages are handled on that thread.
 */
class DriveMessageHandler extends Handler {

    final GoogleDriveActivity activity;

    DriveMessageHandler(GoogleDriveActivity googleDriveActivity) {
        activity = googleDriveActivity;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 10000:
                // The dialog is closed before the Intent starts. The request code is always 2, and
                // the sender's arg1 is not used.
                if (activity.accountDialog != null && activity.accountDialog.isShowing())
                    activity.accountDialog.dismiss();
                activity.startActivityForResult((Intent) message.obj, 2);
                break;
            case 10010:
                // Shows the account dialog with the login prompt and lets the user cancel it.
                LogoutDialog logoutdialog = activity.showAccountDialog();
                logoutdialog.setMessageRes(R.string.drive_login);
                logoutdialog.setTaskCancelable(true);
                break;
            case 10005:
                if (activity.accountDialog != null && activity.accountDialog.isShowing()) {
                    activity.accountDialog.dismiss();
                }

                activity.handlePasswordError((String) message.obj);
                break;
            case 10011:
                activity.accountDialog.dismiss();
                activity.showMessage(activity.getString(R.string.load_files_failed,
                        activity.getString(R.string.google_drive)));
                break;
            case 100012:
                activity.accountDialog.dismiss();
                List<GoogleDriveFile> list = (List<GoogleDriveFile>) message.obj;
                // A null or empty list shows the no-files hint and leaves the current list and
                // view state unchanged.
                if (list == null || list.size() == 0) {
                    activity.showMessageRes(R.string.no_file_hint);
                    break;
                }

                // The adapter is created and attached only for the first non-empty list; later
                // lists reuse it.
                if (activity.fileAdapter == null) {
                    activity.fileAdapter = new DriveFileAdapter(activity);
                    activity.fileList.setAdapter(activity.fileAdapter);
                }

                activity.fileAdapter.setFiles(list);
                activity.setViewState(1, false, 100012);
                break;
            case 100014:
                activity.finish();
                break;
        }
    }
}
