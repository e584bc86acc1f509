/*
 * Builds rows for a list of action types. Each item is an index into ButtonAnimation's label and
 * icon arrays. The right-hand icon shows a check when the widget already has a button for that
 * action. Rows are recycled, each keeping an ActionItemViewHolder in its tag, which
 * ActionItemClickListener reads back on a tap.
 */
package com.sollato.tablet.floatingwidget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sollato.tablet.R;

import java.util.List;

class ActionListAdapter extends ArrayAdapter<Integer> {
    final BoatFloatingWidget widget;

    ActionListAdapter(BoatFloatingWidget boatFloatingWidget, Context context, int textViewResourceId, List<Integer> objects) {
        super(context, textViewResourceId, objects);
        widget = boatFloatingWidget;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ActionItemViewHolder holder;
        // Only a new row is inflated; a recycled one already carries its holder.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(widget.activity);
            convertView = inflater.inflate(R.layout.floating_list_item, null);

            holder = new ActionItemViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.label);

            convertView.setTag(holder);
        } else {
            holder = (ActionItemViewHolder) convertView.getTag();
        }
        holder.label.setText(ButtonAnimation.LABEL_RES_IDS[getItem(position)]);
        Drawable icon = widget.getResources().getDrawable(ButtonAnimation.ICON_RES_IDS[getItem(position)]);
        boolean selected = widget.findButton(getItem(position)) != null;
        // Here selected means a button exists now; ActionItemClickListener uses the opposite
        // mapping because it tests before toggling.
        int stateId = selected ? R.drawable.abc_ic_cab_done_holo_light :
                    R.drawable.radio_button_normal;
        holder.label.setCompoundDrawablesWithIntrinsicBounds(icon, null,
                widget.getResources().getDrawable(stateId), null);

        return convertView;
    }
}
