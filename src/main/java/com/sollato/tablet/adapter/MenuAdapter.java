/*
 * Backs a fixed seven-row menu whose labels are read from string resources once, in the
 * constructor. Row 4 uses a toggle layout whose button shows the value from
 * BrowserSettings.isDefaultBrowser, and every other row is a plain text row. applyTheme sets the
 * text color and icons. Row backgrounds are taken from the current theme at bind time, and each
 * view's tag records the theme already applied to it. refresh re-reads the toggle state and
 * redraws the list.
 */
package com.sollato.tablet.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollato.tablet.browser.BrowserSettings;
import com.sollato.tablet.theme.BoatTheme;
import com.sollato.tablet.theme.ThemeManager;
import com.sollato.tablet.widget.YesOrNoButton;

public class MenuAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private String[] labels;

    private Drawable leftIcon;
    private Drawable rightIcon;
    private int textColor;

    private boolean buttonStatus;

    private int paddingHorizontal;
    private int paddingVertical;

    public MenuAdapter(final Context context) {
        inflater = LayoutInflater.from(context);
        final Resources res = context.getResources();
        // The label order sets the menu order. Index 4 must be the toggled entry, because
        // getItemViewType and bindSwitchItem both rely on that position.
        labels = new String[7];
        labels[0] = res.getString(2131230907);
        labels[1] = res.getString(2131230779);
        labels[2] = res.getString(2131230886);
        labels[3] = res.getString(2131230837);
        labels[4] = res.getString(2131230912);
        labels[5] = res.getString(2131231152);
        labels[6] = res.getString(2131230799);
        paddingHorizontal=res.getDimensionPixelSize(2131427368);
        paddingVertical=res.getDimensionPixelSize(2131427369);

        // Read here and again only in refresh, so a change made elsewhere appears only after
        // refresh is called.
        buttonStatus=BrowserSettings.isDefaultBrowser(context);
    }

    @Override
    public int getCount() {
        return labels == null ? 0 : labels.length;
    }

    @Override
    public Object getItem(int position) {
        return labels == null ? null : labels[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two pools of recycled rows: type 0 for text rows and type 1 for the single toggle row at
        // position 4.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return (4==position)?1:0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(getItemViewType(position)==0){
            if (convertView == null) {
                convertView = inflater.inflate(2130903111, parent, false);
            }
            bindTextItem(position, convertView);
        }else{
            if (convertView == null) {
                convertView = inflater.inflate(2130903128, parent, false);
            }
            bindSwitchItem(convertView);
        }

        return convertView;
    }

    private void bindTextItem(int position, View view) {
        BoatTheme theme=ThemeManager.getInstance().getCurrentTheme();
        // The view tag is set to the theme's package name after loading the background. Later
        // binds compare it through isNotSameTheme, so the drawable is reloaded only when that
        // check reports a different theme.
        if(ThemeManager.isNotSameTheme(theme, view.getTag())){
            view.setBackgroundDrawable(theme.getDrawable(2130837682));
            view.setTag(theme.getPackageName());
        }
        if (labels == null || position >= labels.length) {
            return;
        }

        final String lbl = labels[position];

        TextView titleView = (TextView) view.findViewById(2131558774);
        if (titleView != null) {
            titleView.setText(lbl);
            titleView.setTextColor(textColor);
            // Rows 0 to 4 are left-aligned with both icons, and rows 5 and 6 are centered with no
            // icons and the constructor's padding. Row 4 never reaches this method because it uses
            // the toggle layout.
            if(position<5){
                titleView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
                titleView.setCompoundDrawablesWithIntrinsicBounds(leftIcon, null, rightIcon, null);
                titleView.setPadding(0, 0, 0, 0);
            }else{
                titleView.setGravity(Gravity.CENTER);
                titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                titleView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
            }
        }
    }

    private void bindSwitchItem(View view) {
        BoatTheme theme=ThemeManager.getInstance().getCurrentTheme();
        if(ThemeManager.isNotSameTheme(theme, view.getTag())){
            view.setBackgroundDrawable(theme.getDrawable(2130837682));
            view.setTag(theme.getPackageName());
        }
        TextView titleView = (TextView) view.findViewById(2131558714);
        if (titleView != null) {
            titleView.setTextColor(textColor);
            titleView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
            // Unlike the text rows, the toggle row shows only the left icon.
            titleView.setCompoundDrawablesWithIntrinsicBounds(leftIcon, null, null, null);
            titleView.setPadding(0, 0, 0, 0);
            if(labels!=null){
                // The title is always label 4, whatever position getView was given.
                titleView.setText(labels[4]);
            }
        }

        YesOrNoButton btn = (YesOrNoButton) view.findViewById(2131558715);
        if(btn!=null){
            btn.setStatus(buttonStatus);
            // The button is always enabled, and unlike the toggle rows in EntryAdapter, no
            // listener is attached here.
            btn.setYesNoEnabled(true);
            if(ThemeManager.isNotSameTheme(theme, btn.getTag())){
                btn.applyTheme(theme);
            }
        }
    }

    public void applyTheme(BoatTheme theme){
        leftIcon=theme.getDrawable(2130838282);
        textColor=theme.getColor(2131361830);
        rightIcon=theme.getDrawable(2130838281);
    }

    /**
     * After release, getCount returns zero, but the text color and button state remain.
     */
    public void release(){
        labels=null;
        leftIcon=null;
        rightIcon=null;
    }

    /**
     * Re-reads the default-browser flag and notifies the list, so the toggle row is bound again
     * with the new state.
     */
    public void refresh(Context context) {
        buttonStatus=BrowserSettings.isDefaultBrowser(context);
        notifyDataSetChanged();

    }
}
