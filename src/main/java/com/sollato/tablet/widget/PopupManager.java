/*
 * Entry point for showing and hiding one dialog, one progress dialog, one toast and one anchored
 * popup for an activity. Each request becomes a message on a private handler, and the dialog
 * requests are sent 100 ms later. The handler creates or reuses the widget stored in this object's
 * package-private fields, which it shares with this class. dismissAll nulls all four fields, so
 * the next request builds new instances.
 */
package com.sollato.tablet.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.sollato.tablet.util.Logger;

public class PopupManager {
    /**
     * Context the handler uses to build dialogs, and whose application context backs the toast.
     */
    Activity activity;
    /**
     * Anchor the handler requires before it will build or show a popup panel.
     */
    View anchorView;
    PopupDialog dialog;
    PopupProgressDialog progressDialog;
    PopupPanel popup;
    Toast toast;

    // message codes: 1 show dialog, 2 show progress dialog, 3 show toast,
    // 4 show popup, 5 dismiss dialog, 6 dismiss popup, 7 dismiss progress dialog
    private Handler handler = new PopupHandler(this);

    public PopupManager(Activity act) {
        activity = act;
    }

    /**
     * The tag is not read. If a dismiss is already queued, the call does nothing.
     */
    public void scheduleDismissDialog(String tag) {
        if (handler.hasMessages(5)) {
            return;
        }

        // When the dialog is visible, its dismissal is queued 100 ms later. When it is not, queued
        // show requests are removed instead, so a show sent just before this call never appears.
        if (PopupDialog.isDialogShowing(dialog)) {
            Message msg = handler.obtainMessage(5);
            handler.sendMessageDelayed(msg, 100);
        } else {
            // removeMessages clears every matching message at once, so the loop normally runs a
            // single time and logs one warning.
            while (handler.hasMessages(1)) {
                Logger.warn("popup", "pending msg to show popup dialog exists, remove them");
                handler.removeMessages(1);
            }
        }
    }

    final void hideDialog() {
        if (PopupDialog.isDialogShowing(dialog)) {
            dialog.dismiss();
        }
    }

    /**
     * Returns false and drops ps when a show request is already queued, so only the first of
     * several calls made before the handler runs takes effect. The tag is unused.
     */
    public boolean showDialog(String tag, DialogParams ps) {
        if (handler.hasMessages(1)) {
            return false;
        }

        Message msg = handler.obtainMessage(1, ps);
        handler.sendMessageDelayed(msg, 100);

        return true;
    }

    public boolean isDialogShowing() {
        return PopupDialog.isDialogShowing(dialog);
    }

    /**
     * Same scheme as scheduleDismissDialog, using code 7 to dismiss and code 2 for pending shows
     * of the progress dialog.
     */
    public void scheduleDismissProgressDialog(String tag) {
        if (handler.hasMessages(7)) {
            return;
        }

        if (PopupDialog.isDialogShowing(progressDialog)) {
            Message msg = handler.obtainMessage(7);
            handler.sendMessageDelayed(msg, 100);
        } else {
            while (handler.hasMessages(2)) {
                Logger.warn("popup", "pending msg to show progress dialog exists, remove them");
                handler.removeMessages(2);
            }
        }
    }

    final void hideProgressDialog() {
        if (PopupDialog.isDialogShowing(progressDialog)) {
            progressDialog.dismiss();
        }
    }

    /**
     * Same as showDialog for the progress dialog: it returns false while a request is still
     * queued, and otherwise sends ps after 100 ms.
     */
    public boolean showProgressDialog(String tag, ProgressParams ps) {
        if (handler.hasMessages(2)) {
            return false;
        }

        Message msg = handler.obtainMessage(2, ps);
        handler.sendMessageDelayed(msg, 100);

        return true;
    }

    /**
     * Unlike the dialog requests, toasts are sent at once and are never de-duplicated, so the
     * result is always true.
     */
    public boolean showToast(String tag, String str) {
        Message msg = handler.obtainMessage(3, str);
        handler.sendMessage(msg);

        return true;
    }

    final void hidePopup() {
        if (null != popup) {
            if (popup.isShowing()) {
                popup.dismiss();
            }
        }
   }

    /**
     * Runs directly on the calling thread and does not remove queued messages. A show request
     * still pending can therefore create a fresh instance after this returns.
     */
    public void dismissAll() {
        if (null != progressDialog) {
            hideProgressDialog();
            progressDialog = null;
        }

        if (null != dialog) {
            hideDialog();
            dialog = null;
        }

        if (null != popup) {
            hidePopup();
            // Releasing clears the panel's content views and dismiss listener after it is hidden.
            popup.release();
            popup = null;
        }

        if (null != toast) {
            toast.cancel();
            toast = null;
        }
    }
    
}
