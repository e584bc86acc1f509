/*
 * A popup with two toggle rows, clear-on-exit and prompt-on-exit, whose choices live in
 * firstToggled and secondToggled until confirmed. The constructor builds the params and content
 * once through reset. The dialog is itself each row's click listener and flips that row's flag and
 * icon; the OK listener writes both flags to BrowserSettings, while the close listener just
 * dismisses. refreshToggleIcons reloads the first flag from BrowserSettings and resets the second.
 */
package com.sollato.tablet.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollato.tablet.BrowserActivity;
import com.sollato.tablet.R;
import com.sollato.tablet.browser.BrowserSettings;
import com.sollato.tablet.widget.DialogParams;
import com.sollato.tablet.widget.PopupDialog;

//==============================================================================
public class ToggleSettingsDialog extends PopupDialog implements View.OnClickListener {
    BrowserActivity activity;
    /**
     * Constant fields, so they can serve as switch case labels; they become the rows' view ids so
     * onClick can tell the rows apart.
     */
    private final int firstRowId = 0;
    private final int secondRowId = 1;
    private LinearLayout contentView4;
    private LinearLayout firstToggleRow;
    private LinearLayout secondToggleRow;
    /**
     * Package-visible because the OK listener reads both flags when saving.
     */
    boolean firstToggled;
    boolean secondToggled;
    /**
     * Field initializers run before the constructor body, so both listeners exist by the time
     * reset puts them into the params.
     */
    private View.OnClickListener okListener = new ToggleSettingsOkListener(this);
    private View.OnClickListener cancelListener = new ToggleSettingsCancelListener(this);


    //==============================================================================
    public ToggleSettingsDialog(Context context) {
        super(context);
        // The context has to be a BrowserActivity, otherwise this cast throws ClassCastException.
        activity = (BrowserActivity)context;
        reset();
    }

    //==============================================================================
    private void reset() {
        DialogParams params = new DialogParams();
        params.positiveClickListener = okListener;
        params.positiveButtonTextId = 2;
        params.message = activity.getString(R.string.default_dialog_yes);
        params.negativeButtonTextId = 0;
        params.neutralClickListener = cancelListener;
        params.neutralButtonTextId = 1;
        params.neutralButtonText = activity.getString(R.string.default_dialog_close);
        params.selectedIcon = activity.getResources().getDrawable(R.drawable.icon_dialog_advanced);
        params.title = activity.getString(R.string.preferences_general_title);

        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView4 = (LinearLayout)inflater.inflate(R.layout.dialog_confirm_yes_no, null);

        // Rows are taken by position: children 1 and 2 of the inflated layout must be LinearLayout
        // rows, each holding a cst_rowTxt text and a cst_iconSeletor image.
        firstToggleRow = (LinearLayout)contentView4.getChildAt(1);
        // Any id from the layout is replaced with 0 or 1 for the switch in onClick.
        firstToggleRow.setId(firstRowId);
        TextView tv = (TextView)(firstToggleRow.findViewById(R.id.cst_rowTxt));
        tv.setText(R.string.confirm_when_clearwhenexit);

        secondToggleRow = (LinearLayout)contentView4.getChildAt(2);
        secondToggleRow.setId(secondRowId);
        tv = (TextView)(secondToggleRow.findViewById(R.id.cst_rowTxt));
        tv.setText(R.string.confirm_when_exit);

        params.customView = contentView4;
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.WRAP_CONTENT;
        // Whole rows are clickable, not just their icons.
        firstToggleRow.setOnClickListener(this);
        secondToggleRow.setOnClickListener(this);

        setParams(params);
        // Icons are synced with the stored settings once when the dialog is constructed.
        refreshToggleIcons();
    }

    public void refreshToggleIcons() {
        // The second flag is not read from settings; it starts as true on every refresh.
        secondToggled = true;
        firstToggled = BrowserSettings.getInstance().isClearWhenExit();
        int iconId = (firstToggled ? R.drawable.cst_toggle_on : R.drawable.cst_toggle_off);
        ImageView icon1 = (ImageView)(firstToggleRow.findViewById(R.id.cst_iconSeletor));
        icon1.setImageResource(iconId);
        icon1 = (ImageView)(secondToggleRow.findViewById(R.id.cst_iconSeletor));
        icon1.setImageResource(R.drawable.cst_toggle_off);
    }

    //==============================================================================
    @Override
    public void onClick(View v) {
        // The clicked view is the row itself, so its own icon is found inside it.
        ImageView icon = (ImageView)((ViewGroup)v).findViewById(R.id.cst_iconSeletor);

        switch(v.getId()) {
            // First row: each click flips the flag, and the icon shows on when the flag is true.
            case firstRowId:
                if(firstToggled) {
                    icon.setImageResource(R.drawable.cst_toggle_off);
                    firstToggled = false;
                }
                else {
                    icon.setImageResource(R.drawable.cst_toggle_on);
                    firstToggled = true;
                }
                break;

            // Second row: each click flips secondToggled and swaps its icon.
            case secondRowId:
                if(secondToggled) {
                    icon.setImageResource(R.drawable.cst_toggle_on);
                    secondToggled = false;
                }
                else {
                    icon.setImageResource(R.drawable.cst_toggle_off);
                    secondToggled = true;
                }
                break;
        }
    }
}
