/*
 * Handler that, for message code 0 carrying an EditText, asks the activity to show the soft
 * keyboard for that field. Other codes are ignored.
 */
package com.sollato.tablet.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

class EditTextHandler extends Handler {
    final PreferencesActivity activity;

    EditTextHandler(PreferencesActivity a) {
        activity = a;
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
        case 0:
            // A missing or non-EditText payload drops the message instead of failing the cast.
            if (msg.obj == null || !(msg.obj instanceof EditText)) {
                return;
            }
            EditText et = (EditText) msg.obj;
            activity.showKeyboard(et);
            break;
        }
    }
}
