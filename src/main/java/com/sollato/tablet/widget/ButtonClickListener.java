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
            // 0 for the positive button, 1 for the middle one, 2 for cancel (the negative_btn view
            // shows the neutral* fields, the neutral_btn view the negative* ones)
            int which = 0;
            
            switch(view.getId()) {
            case R.id.neutral_btn:
                which = 1;
                break;
            case R.id.negative_btn:
                which = 2;
                break;
            }
            dialog.params.buttonClickListener.onClick(dialog, which);
        }
    }
}
