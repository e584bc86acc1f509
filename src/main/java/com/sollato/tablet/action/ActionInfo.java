/*
 * Holds an action's id, type and resource ids. It resolves the icon through the theme singleton
 * and gives a title only for the default type.
 */
package com.sollato.tablet.action;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.sollato.tablet.theme.ThemeManager;

public class ActionInfo {

    private int id;
    private int type;

    private int iconRes;
    private int titleRes;

    public Drawable getIcon(Context context) {
        ThemeManager theme = ThemeManager.getInstance();
        return theme.getDrawable(iconRes);
    }

    public String getTitle(Context context) {
        // Type 0 is the default type. Any other type yields a null title, which updateTheme passes
        // on to setTitle.
        return type == 0 ? context.getString(titleRes) : null;
    }

    public int getId() {
        return id;
    }
    
    public int getType() {
        return type;
    }

    public String getIdString() {
        return String.valueOf(getId());
    }
    
    public boolean isDefaultType() {
        return type == 0;
    }
}
