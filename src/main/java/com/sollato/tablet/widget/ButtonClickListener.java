package com.sollato.tablet.widget;

import android.view.View;

import com.sollato.tablet.R;

class ButtonClickListener implements View.OnClickListener {
    final PopupDialog dialog;

    ButtonClickListener(PopupDialog dlg) {
        dialog = dlg;
    }

    @Override
    public void onClick(View view) {
        /* dismiss the dialog before notifying the listener */
        dialog.dismiss();

        // dialog.params is dereferenced without a null check, so the dialog must have params
        // whenever one of its buttons is clicked.
        if(null != dialog.params.buttonClickListener) {
            // 0 for any other button, 1 for ok, 2 for cancel
            int which = 0;
            
            switch(view.getId()) {
            case R.id.ok_button:
                which = 1;
                break;
            case R.id.cancel_button:
                which = 2;
                break;
            }
            dialog.params.buttonClickListener.onClick(dialog, which);
        }
    }
}
