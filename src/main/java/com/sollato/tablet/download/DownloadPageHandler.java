/*
 * Carries dialog requests for a DownloadPage onto the Looper of the thread that built the handler.
 * Codes 1 and 2 show the alert or progress dialog from params in msg.obj, creating each dialog
 * once and then reusing it with new params. Codes 3 and 4 dismiss those dialogs through the page,
 * and any other code goes to the base Handler.
 */
package com.sollato.tablet.download;

import android.os.Handler;
import android.os.Message;

import com.sollato.tablet.widget.DialogParams;
import com.sollato.tablet.widget.PopupDialog;
import com.sollato.tablet.widget.PopupProgressDialog;
import com.sollato.tablet.widget.ProgressParams;

class DownloadPageHandler extends Handler {
    final DownloadPage page;

    DownloadPageHandler(DownloadPage dp) {
        page = dp;
    }
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // show the alert dialog
                DialogParams params = (DialogParams)msg.obj;
                // A null payload, or a dialog that is already showing, drops the request, so a
                // visible dialog keeps its current params.
                if (null != params && !PopupDialog.isDialogShowing(page.alertDialog)) {
                    if (null == page.alertDialog)
                        page.alertDialog = new PopupDialog(page, params);
                    else
                        page.alertDialog.setParams(params);
                    page.alertDialog.show();
                }
                break;

            case 2:
                // show the progress dialog
                ProgressParams progressParams = (ProgressParams)msg.obj;
                // Same rule for the progress dialog, which is kept in the page's menuDialog field.
                if (null != progressParams && !PopupDialog.isDialogShowing(page.menuDialog)) {
                    if (null == page.menuDialog)
                        page.menuDialog = new PopupProgressDialog(page, progressParams);
                    else
                        page.menuDialog.setProgressParams(progressParams);
                    page.menuDialog.show();
                }
                break;

            case 3:
                page.dismissAlertDialog();
                break;

            case 4:
                page.dismissMenuDialog();
                break;

            default:
                super.handleMessage(msg);
        }
    }

}
