/*
 * Settings read by a progress dialog: message text, the two cancel flags, cancel and dismiss
 * listeners, and a tag returned from getTag.
 */
package com.sollato.tablet.widget;

import android.content.DialogInterface;

public class ProgressParams {
    public CharSequence message;
    public boolean cancelable;
    public boolean canceledOnTouchOutside;
    public DialogInterface.OnCancelListener cancelListener;
    public DialogInterface.OnDismissListener dismissListener;
    public String tag;
}
