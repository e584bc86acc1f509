/*
 * Shows a group of preference entries and picks one of three row layouts per entry from its type
 * code: a title-and-summary row, a title row with a yes/no toggle button, or a padded single-title
 * row. setItems stores the entries and a group id, and applyTheme must run before binding so that
 * colors and background ids are set. getView then picks the layout through getItemViewType and
 * calls the matching bind method. Each row's background is chosen by the entry's group number from
 * four drawables resolved through ThemeManager. All toggle rows share the one listener passed to
 * setYesOrNoListener.
 */
package com.sollato.tablet.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollato.tablet.activity.PrefItem;
import com.sollato.tablet.theme.BoatTheme;
import com.sollato.tablet.theme.ThemeManager;
import com.sollato.tablet.widget.OnStateChangeListener;
import com.sollato.tablet.widget.YesOrNoButton;

import java.util.ArrayList;

public class EntryAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private int groupId;
    private ArrayList<PrefItem> items;

    /**
     * Title color for enabled entries; disabled entries use dimTextColor instead, and the two
     * summary colors follow the same split.
     */
    private int primaryTextColor;
    private int dimTextColor; //primaryTextColor with the top alpha bit cleared

    private int secondaryTextColor;
    private int secondaryDimTextColor; //secondaryTextColor with the top alpha bit cleared

    /**
     * Drawable ids for groups 0 to 3, set by applyTheme and resolved on each bind by resolveIcon.
     */
    private int iconDefault;
    private int iconSecond;
    private int iconThird;
    private int iconFourth;

    private int paddingHorizontal;
    private int paddingVertical;

    private Drawable trailingIcon;

    /**
     * Handed to every toggle button as it is bound, so one listener receives changes from all
     * toggle rows.
     */
    private OnStateChangeListener yesNoListener;

    public EntryAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        final Resources res = context.getResources();
        paddingHorizontal=res.getDimensionPixelSize(2131427368);
        paddingVertical=res.getDimensionPixelSize(2131427369);
    }

    /**
     * The list is kept by reference, so later changes to it appear only after the adapter reports
     * that its data changed.
     */
    public void setItems(int groupId, ArrayList<PrefItem> items) {
        this.groupId = groupId;
        this.items = items;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setYesOrNoListener(OnStateChangeListener listener){
        yesNoListener=listener;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Maps the entry's type code to a layout. Code 0 gives the toggle row (1), code 4 gives
        // the padded row (2), and codes 1, 2, 3, 5, 6, 12 and 20 give the summary row (0). Any
        // other code, or a position past the end, returns -1.
        if(items!=null && position<items.size()){
            switch(items.get(position).type){
                case 0:
                    return 1;
                case 1:
                case 2:
                case 3:
                case 5:
                case 6:
                case 12:
                case 20:
                    return 0;
                case 4:
                    return 2;
                default:
                    break;
            }
        }
        return -1;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the three layout values 0, 1 and 2 that getItemViewType returns, so the list
        // keeps a separate pool of recycled rows for each.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view=null;
        // A non-null convertView comes from the pool for this same view type, so each case can
        // bind it without checking which layout it was inflated from.
        final int viewType = getItemViewType(position);
        final PrefItem prefItem = (PrefItem)getItem(position);
        switch(viewType){
            case 0:
                if (convertView == null) {
                    convertView = inflater.inflate(2130903129, parent, false);
                }
                bindDefaultItem(convertView, prefItem);
                view=convertView;
                break;

            case 1:
                if (convertView == null) {
                    convertView = inflater.inflate(2130903128, parent, false);
                }
                bindSwitchItem(convertView, prefItem);
                view=convertView;
                break;

            case 2:
                if (convertView == null) {
                    convertView = inflater.inflate(2130903111, parent, false);
                }
                bindPaddedItem(convertView, prefItem);
                view=convertView;
                break;

            default: ;
        }
        return view;
    }

    private void bindDefaultItem(View view, final PrefItem prefItem) {
        if(view==null || prefItem==null) {
            return;
        }
        
        // The group number picks the background. Groups outside 0 to 3 yield null, and the row
        // then keeps whatever background it already had, possibly from the entry it showed before
        // recycling.
        Drawable drawable=resolveIcon(prefItem.group);
        if(drawable!=null){
            view.setBackgroundDrawable(drawable);
        }

        TextView titleView = (TextView) view.findViewById(2131558826);
        if (titleView != null) {
            if(prefItem.enabled){
                titleView.setTextColor(primaryTextColor);
            }else{
                titleView.setTextColor(dimTextColor);
            }
            titleView.setText(prefItem.title);
        }

        TextView summaryView = (TextView) view.findViewById(2131558827);
        if (summaryView != null) {
            if(prefItem.enabled){
                summaryView.setTextColor(secondaryTextColor);
            }else{
                summaryView.setTextColor(secondaryDimTextColor);
            }
            // For these types the summary must hold a String, while toggle rows keep a Boolean in
            // the same field.
            summaryView.setText((String)prefItem.summary);
            if(trailingIcon != null)
            summaryView.setCompoundDrawablesWithIntrinsicBounds(null, null, trailingIcon, null);
        }
    }

    private void bindPaddedItem(View view, final PrefItem prefItem) {
        if(view==null || prefItem==null) {
            return;
        }

        Drawable drawable=resolveIcon(prefItem.group);
        if(drawable!=null){
            view.setBackgroundDrawable(drawable);
        }

        TextView titleView = (TextView) view.findViewById(2131558774);
        if (titleView != null) {
            if(prefItem.enabled){
                titleView.setTextColor(primaryTextColor);
            }else{
                titleView.setTextColor(dimTextColor);
            }
            titleView.setText(prefItem.title);
            // Horizontal and vertical padding come from the two dimensions read in the
            // constructor.
            titleView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        }
    }

    private void bindSwitchItem(View view, PrefItem prefItem) {
        if(view==null || prefItem==null) {
            return;
        }
        Drawable drawable=resolveIcon(prefItem.group);
        if(drawable!=null){
            view.setBackgroundDrawable(drawable);
        }

        TextView titleView = (TextView) view.findViewById(2131558714);
        if (titleView != null) {
            if(prefItem.enabled){
                titleView.setTextColor(primaryTextColor);
            }else{
                titleView.setTextColor(dimTextColor);
            }
            titleView.setText(prefItem.title);
        }

        YesOrNoButton btn = (YesOrNoButton) view.findViewById(2131558715);
        // The toggle is bound only when summary holds a Boolean, which becomes the button's on/off
        // state. Otherwise the button keeps the state it had from the entry that last used this
        // row.
        if(btn!=null && ((prefItem.summary instanceof Boolean))){
            btn.setStatus((Boolean)prefItem.summary);
            btn.setYesNoEnabled(prefItem.enabled);
            btn.setYesOrNoListener(yesNoListener);
            // The button is re-themed only when ThemeManager.isNotSameTheme returns true for the
            // current theme and the button's tag.
            BoatTheme theme=ThemeManager.getInstance().getCurrentTheme();
            if(ThemeManager.isNotSameTheme(theme, btn.getTag())){
                btn.applyTheme(theme);
            }
        }

    }

    /**
     * Returns null for group numbers other than 0 to 3, and the bind methods treat null as leaving
     * the background alone.
     */
    private Drawable resolveIcon(int idx){
        Drawable drawable=null;
        final ThemeManager themeManager=ThemeManager.getInstance();
        switch(idx){
            case 0:
                drawable=themeManager.getDrawable(iconDefault);
                break;

            case 1:
                drawable=themeManager.getDrawable(iconSecond);
                break;

            case 2:
                drawable=themeManager.getDrawable(iconThird);
                break;

            case 3:
                drawable=themeManager.getDrawable(iconFourth);
                break;

            default:
                ;
        }

        return drawable;
    }

    public void applyTheme(BoatTheme theme){
        iconDefault=2130837673;
        iconSecond=2130837679;
        iconThird=2130837676;
        iconFourth=2130837682;

        primaryTextColor=theme.getColor(2131361830);
        // Clearing the top bit of the alpha byte roughly halves the opacity. For example,
        // 0xFF336699 & 0x7FFFFFFF gives 0x7F336699, so disabled text draws at about half opacity.
        dimTextColor=primaryTextColor&0x7FFFFFFF;
        secondaryTextColor=theme.getColor(2131361831);
        secondaryDimTextColor=secondaryTextColor&0x7FFFFFFF;

        trailingIcon=theme.getDrawable(2130838281);
    }

    /**
     * Drops only the items and the trailing icon. Colors, background ids and the listener remain,
     * and getCount returns zero until setItems is called again.
     */
    public void clear(){
        items=null;
        trailingIcon=null;
    }
}
