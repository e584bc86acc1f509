/*
 * Dialog that offers to install voice search, with an optional toggle row above its buttons. The
 * content view is inflated once in the constructor. Each show rebuilds the dialog params,
 * resetting the title, the toggle row's visibility and the collapsed state from firstRowEnabled
 * and the stored dismiss listener. Tapping the toggle row swaps the buttons between an
 * install/cancel pair and a single OK button.
 */
package com.sollato.tablet.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollato.tablet.BrowserActivity;
import com.sollato.tablet.R;
import com.sollato.tablet.widget.DialogParams;
import com.sollato.tablet.widget.PopupDialog;

public class VoiceSearchDialog extends PopupDialog implements View.OnClickListener {
    private LinearLayout contentView3;
    private LinearLayout toggleRow;
    private LinearLayout detailRow;
    private TextView headerText;
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * Read only in clearContent, so a change takes effect at the next show.
     */
    private boolean firstRowEnabled = true;
    /**
     * Whether the toggle row is in its expanded state; reset to false on every show.
     */
    private boolean expanded = false;

    private View.OnClickListener installListener = new VoiceSearchInstallClickListener(this);
    private View.OnClickListener cancelListener = new VoiceSearchCancelClickListener(this);

    BrowserActivity activity;

    public VoiceSearchDialog(Context ctx) {
        super(ctx);
        activity = (BrowserActivity)ctx;
        reset();
    }

    public void setFirstRowEnabled(boolean enable) {
        firstRowEnabled = enable;
    }

    @Override
    public void show() {
        // Params are rebuilt before showing, so settings changed since the last show apply.
        clearContent();
        super.show();
    }

    private void reset() {
        LinearLayout view = (LinearLayout) ((LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.short_dialog_view, null);
        contentView3 = view;
        headerText = (TextView) contentView3.findViewById(R.id.short_dialog_header);
        headerText.setText(R.string.voice_search_dialog_msg_top);

        // Rows are taken by child position in the inflated layout, so reordering the layout
        // changes which view is which.
        toggleRow = (LinearLayout) contentView3.getChildAt(1);
        toggleRow.setOnClickListener(this);
        detailRow = (LinearLayout) contentView3.getChildAt(2);
        // The detail row starts hidden.
        detailRow.setVisibility(View.GONE);
        headerText.setVisibility(View.VISIBLE);

        TextView firstText = (TextView) toggleRow.findViewById(R.id.text);
        firstText.setText(R.string.incognito_dialog_msg_research_title);
    }

    private void clearContent() {
       expanded = false;

       // reset short dialog
       if (!firstRowEnabled) {
           toggleRow.setVisibility(View.GONE);
       } else {
           toggleRow.setVisibility(View.VISIBLE);
       }

       DialogParams params = new DialogParams();
       // The dismiss listener is copied into the fresh params on each show, which is why
       // setOnDismissListener keeps it in a field.
       params.dismissListener = dismissListener;
       params.positiveClickListener = installListener;
       params.positiveButtonTextId = 1;
       params.message = activity.getString(R.string.voice_search_dlg_dlg_install);
       params.neutralClickListener = cancelListener;
       params.neutralButtonTextId = 1;
       params.neutralButtonText = activity.getString(R.string.cancel);
       params.selectedIcon = activity.getResources().getDrawable(R.drawable._v7_dialog_ic_search);
       // The title depends on whether the toggle row is shown.
       if (!firstRowEnabled) {
           params.title = activity.getString(R.string.voice_search_dialog_msg_bottom);
       } else {
           params.title = activity.getString(R.string.voice_search_dialog_msg);
       }
       params.customView = contentView3;
       params.width = ViewGroup.LayoutParams.MATCH_PARENT;
       params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
       
       this.setParams(params);

       ImageView toggleImageView = (ImageView) toggleRow.findViewById(R.id.short_dialog_toggle);
       toggleImageView.setImageResource(R.drawable._v7_dialog_ic_expand);
    }

    @Override
    public void onClick(View v) {
        // v is the toggle row, the only view this listener is set on, so the icon is looked up
        // inside it.
        ImageView toggleImageView = (ImageView) ((ViewGroup)v).findViewById(R.id.short_dialog_toggle);

        // Collapsing restores the install and cancel buttons. Expanding replaces them with an OK
        // button that still runs the install listener and removes the negative button.
        if (expanded) {
           this.setNegativeButton(activity
                    .getString(R.string.cancel), cancelListener, 1);
           this.setPositiveButton(activity .getString(R.string.voice_search_dlg_dlg_install), installListener,
                    1);
           toggleImageView.setImageResource(R.drawable._v7_dialog_ic_expand);
        } else {
           this.setPositiveButton(activity.getString(R.string.ok), installListener,
                    1);
           this.setNegativeButton(null, null, 0);
           toggleImageView.setImageResource(R.drawable._v7_dialog_ic_expand);
        }

        expanded = !expanded;
    }


    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // Stored so clearContent can put it into new params, and registered on the dialog right
        // away as well.
        dismissListener = listener;
        super.setOnDismissListener(listener);
    }
}
