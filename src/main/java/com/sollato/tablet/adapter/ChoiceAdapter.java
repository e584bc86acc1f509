/*
 * Feeds a list view with text rows that carry either radio-style or checkbox-style icons,
 * depending on which item setter was called last. A caller loads items with setSingleChoiceItems
 * or setMultiChoiceItems and calls applyTheme to fill in the text color, row backgrounds and the
 * four icons. The list then calls getView, which reuses or inflates a row and hands it to
 * bindItem. Single-choice mode tracks one checked position, while multi-choice mode reads and
 * flips the caller's boolean array in place. After clear drops the items and icons, getCount
 * reports zero.
 */
package com.sollato.tablet.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollato.tablet.theme.BoatTheme;
import com.sollato.tablet.theme.ThemeManager;

public class ChoiceAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    /**
     * Resource ids of the first, middle and last row backgrounds. Zero is their value until
     * applyTheme runs, and it means bindItem leaves the row's background untouched.
     */
    private int defaultBackground;
    private int middleBackground;
    private int bottomBackground;
    private Drawable radioOnIcon;
    private Drawable radioOffIcon;
    private Drawable checkOnIcon;
    private Drawable checkOffIcon;
    private int textColor;
    private int selectedIndex;
    private int singleChoicePosition;
    private CharSequence[] items;
    /**
     * Held by reference, not copied, so toggleChecked changes the caller's array and
     * getCheckedStates returns that same array.
     */
    private boolean[] checkedStates;
    private int itemPaddingLeft;
    private boolean singleChoice;

    public ChoiceAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        itemPaddingLeft=context.getResources().getDimensionPixelSize(2131427368);
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * single choice
     */
    public void setSingleChoiceItems(CharSequence[] items, int checkedItem) {
        // Only the mode flag, items and position change here. A checkbox array from an earlier
        // multi-choice load stays in place but is not read while singleChoice is true.
        singleChoice=true;
        this.items = items;
        singleChoicePosition=checkedItem;
    }

    /**
     * multi choice
     */
    public void setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems) {
        singleChoice=false;
        this.items = items;
        checkedStates=checkedItems;
    }

    public void setSingleChoicePosition(int position) {
        singleChoicePosition = position;
    }

    /**
     * Flips one entry in place without notifying the list, so the row shows the new icon only
     * after it is bound again.
     */
    public void toggleChecked(int index) {
        boolean checked = checkedStates[index];
        checkedStates[index] = !checked;
    }

    public boolean[] getCheckedStates() {
        return checkedStates;
    }

    public boolean isSingleChoice() {
        return singleChoice;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a freshly inflated row has its title set to wrap over up to three lines; recycled
        // rows already carry that setting.
        if (convertView == null) {
            convertView = inflater.inflate(2130903111, parent, false);
            TextView titleView = (TextView) convertView.findViewById(2131558774);
            titleView.setSingleLine(false);
            titleView.setMaxLines(3);
        }
        bindItem(position, convertView);

        return convertView;
    }

    private void bindItem(int position, View view) {
        ThemeManager themeManager=ThemeManager.getInstance();
        // Position 0 takes the top background and the last position takes the bottom one. With
        // four items, for example, rows 1 and 2 get the middle background. A one-item list takes
        // the top background because position 0 is tested first.
        if(position==0){
            if(defaultBackground!=0){
                view.setBackgroundDrawable(themeManager.getDrawable(defaultBackground));
            }
        }else if(position==getCount()-1){
            if(bottomBackground!=0){
                view.setBackgroundDrawable(themeManager.getDrawable(bottomBackground));
            }
        }else{
            if(middleBackground!=0){
                view.setBackgroundDrawable(themeManager.getDrawable(middleBackground));
            }
        }

        TextView titleView = (TextView) view.findViewById(2131558774);
        if (titleView != null) {
            titleView.setTextColor(textColor);
            titleView.setText(items[position]);
            titleView.setPadding(itemPaddingLeft, 0, 0, 0);
            Drawable icon = null;
            if (singleChoice) {
                // The icon goes on the right of the title. A row gets the radio-on icon only when
                // its position equals singleChoicePosition, so a value matching no row leaves
                // every row off.
                if (position == singleChoicePosition) {
                    icon = radioOnIcon;
                } else {
                    icon = radioOffIcon;
                }
            } else {
                if (checkedStates[position]) {
                    icon = checkOnIcon;
                } else {
                    icon = checkOffIcon;
                }
            }
            titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
        }
    }

    public void applyTheme(BoatTheme theme){
        // Background ids are stored raw and resolved through ThemeManager at bind time, while the
        // text color and icons are fetched from the given theme now.
        textColor=theme.getColor(2131361830);
        defaultBackground=2130837673;
        middleBackground=2130837679;
        bottomBackground=2130837676;
        radioOnIcon=theme.getDrawable(2130838286);
        radioOffIcon=theme.getDrawable(2130838285);
        checkOnIcon=theme.getDrawable(2130837830);
        checkOffIcon=theme.getDrawable(2130837831);
    }

    public void clear(){
        items=null;
        radioOnIcon=null;
        radioOffIcon=null;
        checkOnIcon=null;
        checkOffIcon=null;
    }
}
