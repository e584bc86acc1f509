/*
 * Runs the show and dismiss requests a popup manager has queued, on this handler's looper thread.
 * It reads and replaces the manager's dialog, progress dialog, toast and popup fields directly. A
 * show request creates the widget on first use, and after that reuses the instance by swapping in
 * the new params. A show request that arrives while that instance is already showing is dropped.
 * Dismiss requests delegate to the manager's hide methods.
 */
package com.sollato.tablet.widget;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class PopupHandler extends Handler{
    final PopupManager manager;

    PopupHandler(PopupManager pm) {
        super();
        manager = pm;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1: // show dialog
            DialogParams dps = (DialogParams) msg.obj;
            // While the dialog is visible the new params are not applied and are not requeued, so
            // that request is lost.
            if (null != dps && !PopupDialog.isDialogShowing(manager.dialog)) {
                if (null == manager.dialog) {
                    manager.dialog = new PopupDialog(manager.activity, dps);
                } else {
                    manager.dialog.setParams(dps);
                }
                manager.dialog.show();
            }
            break;

        case 5: // dismiss dialog
            manager.hideDialog();
            break;

        case 2: // show progress dialog
            ProgressParams pps = (ProgressParams) msg.obj;
            if (null != pps && !PopupDialog.isDialogShowing(manager.progressDialog)) {
                if(null == manager.progressDialog) {
                    manager.progressDialog = new PopupProgressDialog(manager.activity, pps);
                } else {
                    manager.progressDialog.setProgressParams(pps);
                }
                manager.progressDialog.show();
            }
            break;

        case 7: // dismiss progress dialog
            manager.hideProgressDialog();
            break;

        case 3: // show toast
            // Payloads that are not Strings are ignored.
            if(null == msg.obj || !(msg.obj instanceof String)) {
                break;
            }
            String str = (String)msg.obj;
            if(null == manager.toast) {
                manager.toast = Toast.makeText(manager.activity.getApplicationContext(), str, Toast.LENGTH_SHORT);
            } else {
                // The previous toast is cancelled before its text changes, so rapid requests
                // replace the message rather than queueing more toasts.
                manager.toast.cancel();
                manager.toast.setText(str);
            }
            manager.toast.show();
            break;

        case 4: // show popup
            PopupParams pps2 = (PopupParams)msg.obj;
            if(null != pps2) {
                if(null == manager.popup || !manager.popup.isShowing()) {
                    // Without an anchor view no panel can be built or placed, so the request is
                    // dropped.
                    if(null == manager.anchorView) {
                     break;
                    }
                    if(null == manager.popup) {
                        manager.popup = new PopupPanel(manager.anchorView, pps2);
                    } else {
                        manager.popup.setParams(pps2);
                    }
                    manager.popup.showAnchored();
                }
            }
            break;

        case 6: // dismiss popup
            manager.hidePopup();
            break;

        default:
            super.handleMessage(msg);
        }
    }
}
