/*
 * Runs service work on the handler's thread, chosen by the message code. Code 1 backs up, 2
 * restores a given revision, 3 starts a download for an account, 4 loads the restore list, and 5
 * shows a toast. Unknown codes are ignored.
 */
package com.sollato.tablet.cloudcenter;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class DataServiceHandler extends Handler {

    final DataService service;

    DataServiceHandler(DataService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1: {
            // arg1 equal to 1 passes true to doBackup, and any other value passes false.
            service.doBackup(msg.arg1 == 1);
            break;
        }
        case 5: {
            String text = (String) msg.obj;
            // One Toast is kept on the service and its text replaced, so a new message updates the
            // shown toast instead of queuing another.
            if (service.toast == null) {
                service.toast = Toast.makeText(service.getApplicationContext(), text,
                        Toast.LENGTH_LONG);
            } else {
                service.toast.setText(text);
            }
            service.toast.show();
            break;
        }
        case 2: {
            // obj must be a DriveFileEntry naming the file, the revision and the auto flag.
            DriveFileEntry request = (DriveFileEntry) msg.obj;
            service.doRestore(request.fileId, request.revisionId, request.auto);
            break;
        }
        case 4: {
            service.doLoadRestoreFileList();
            break;
        }
        case 3: {
            // obj must be the account name as a String.
            String account = (String) msg.obj;
            service.startDownloadTask(account);
            break;
        }
        default:
            break;
        }
    }

}
