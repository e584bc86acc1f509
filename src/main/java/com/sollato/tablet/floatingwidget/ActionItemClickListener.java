/*
 * Toggles a floating-widget action when its row in the action list is tapped. An action that
 * already has a button is removed; any other action is stored through BrowserDb and added as a
 * button, unless the button cap is reached. After a change it redraws the row's check icon,
 * renumbers and saves every button's position, and then calls setExpanded(false).
 */
package com.sollato.tablet.floatingwidget;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.sollato.tablet.R;
import com.sollato.tablet.browser.BrowserDb;

class ActionItemClickListener implements AdapterView.OnItemClickListener {
    final BoatFloatingWidget widget;

    ActionItemClickListener(BoatFloatingWidget boatFloatingWidget) {
        widget = boatFloatingWidget;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int actionType = (Integer) parent.getAdapter().getItem(position);
        ActionItemViewHolder holder = (ActionItemViewHolder) view.getTag();
        Drawable icon = widget.getResources().getDrawable(ButtonAnimation.ICON_RES_IDS[actionType]);
        // This is the state before the tap, so the icon choice below is the reverse of the one in
        // ActionListAdapter.
        boolean selected = widget.findButton(actionType) != null;
        if (selected) {
            widget.removeButton(actionType);
        } else {
            // Example: with 3 buttons and resourceInt 4, the action is saved at position 3. With 4
            // buttons the toast is shown and nothing changes.
            if (widget.buttons.size() < widget.resourceInt) {
                final int pos = widget.buttons.size();
                int id2 = (int) BrowserDb.addFloatingWidget(widget.activity.getContentResolver(),
                        actionType, pos);
                // A -1 row id means the insert failed, so the row icon and the stored positions
                // are left as they were.
                if (id2 != -1) {
                    final WidgetAction action = new WidgetAction(id2, actionType, pos);
                    widget.addButton(action);
                } else {
                    return;
                }
            } else {
                widget.tabController.showToast(R.string.floating_max_text, Toast.LENGTH_SHORT);
                return;
            }
        }
        int stateId = selected ? R.drawable.radio_button_normal :
                R.drawable.abc_ic_cab_done_holo_light;

        holder.label.setCompoundDrawablesWithIntrinsicBounds(icon, null,
                widget.getResources().getDrawable(stateId), null);
        // Positions are rebuilt from list order after every change, so each button and its stored
        // row are numbered 0, 1, 2 and so on in list order.
        for (WidgetButton btn : widget.buttons) {
            btn.setPosition(widget.buttons.indexOf(btn));
            BrowserDb.updateFloatingWidgetPosition(widget.activity.getContentResolver(), btn.getActionInfo().getActionType(), widget.buttons.indexOf(btn));
        }
        widget.setExpanded(false);

    }
}
