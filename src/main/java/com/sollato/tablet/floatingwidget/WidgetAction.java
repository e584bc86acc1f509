/*
 * Describes one button row: its database id, action type and stack position, with an icon looked
 * up by type. Type -1 marks a divider and gets no icon, no label and all flags false. Type 0 is
 * the primary button, and every other type is secondary.
 */
package com.sollato.tablet.floatingwidget;

import android.graphics.drawable.Drawable;

import com.sollato.tablet.theme.ThemeManager;

public class WidgetAction {
    
    private boolean isStateful;
    private boolean isFirstState;
    private boolean isDefaultAction;
    private int iconRes;
    private int labelRes;
    private int actionType;
    private int position;
    private int actionId;
    
    public WidgetAction(int actionId, int actionType, int position) {
        this.actionId = actionId;
        this.actionType = actionType;
        this.position = position;
        if (!isDivider()) {
            // The action type indexes both ICON_RES_IDS and LABEL_RES_IDS, so it must be a valid
            // index into each.
            iconRes = ButtonAnimation.ICON_RES_IDS[actionType];
            labelRes = ButtonAnimation.LABEL_RES_IDS[actionType];
            // action type 0 is the floating widget button itself
            if (this.actionType == 0) {
                isFirstState = false;
                isStateful = false;
                isDefaultAction = true;
            } else {
                isFirstState = true;
                isStateful = true;
                isDefaultAction = false;
            }
        }
    }
    
    public boolean isDivider() {
        return actionType == -1;
    }
    
    /**
     * Resolved through ThemeManager on every call rather than cached here.
     */
    public Drawable getIcon() {
        return ThemeManager.getInstance().getDrawable(iconRes);
    }
    
    public int getActionType() {
        return actionType;
    }
    
    public boolean isPrimary() {
        return isDefaultAction;
    }
    
    public boolean isSecondary() {
        return isStateful;
    }
    
    public int getPosition() {
        return position;
    }
    
    /**
     * Changing the position alone does not move a button. WidgetButton.setPosition also resets its
     * cached offset.
     */
    public void setPosition(int position) {
        this.position = position;
    }
}
