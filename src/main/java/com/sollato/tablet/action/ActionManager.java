/*
 * Keeps a list of entries for on-screen actions and pushes browser state into them: theme, back
 * and forward availability, copy and select enablement, and a numeric value. Each public update
 * finds matching actions by id through findActionsByInfo, which compares decimal id strings, and
 * then applies one per-action helper. Three theme colors are cached in fields. updateTheme
 * refreshes them, the getters load them lazily, and action views call the getters when they
 * recolor.
 */
package com.sollato.tablet.action;

import android.text.TextUtils;

import com.sollato.tablet.BrowserActivity;
import com.sollato.tablet.BrowserController;
import com.sollato.tablet.BrowserController2;
import com.sollato.tablet.browser.Tab;
import com.sollato.tablet.theme.ThemeManager;
import com.sollato.tablet.util.Logger;

import java.util.ArrayList;

public class ActionManager {
    private BrowserController controller;
    private BrowserController2 host;
    /**
     * Each entry resolves its Action through a provider on every access, so an entry can yield
     * null. The loops check for this before using the action.
     */
    private ArrayList<ActionEntry> entries;

    /**
     * Zero means not yet loaded. The getters fetch the color from ThemeManager when they see it.
     */
    private int primaryColor;
    private int secondaryColor;
    private int tertiaryColor;

    public ActionManager(BrowserController controller, BrowserController2 host) {
        
        this.entries = new ArrayList<ActionEntry>();
        this.controller = controller;
        this.host = host;
    }

    public void updateTheme() {
        // Colors are refreshed first because views recolor during setIcon and setTitle. MoreAction
        // reads the secondary and tertiary colors there, so it must see the new theme.
        loadColors();

        BrowserActivity r = host.getActivity();

        for (int i = 0; i < entries.size(); i++) {
            Action action = entries.get(i).getAction();
            ActionInfo actionInfo = action == null ? null : action.getActionInfo();
            if (null == actionInfo) {
                continue;
            }

            // update icon
            action.setIcon(actionInfo.getIcon(r));

            // For a non-default type getTitle returns null, so null is passed on rather than the
            // title being skipped.
            action.setTitle(actionInfo.getTitle(r));

            Logger.e("action", "updateActionTheme id = " + actionInfo.getId());

            // Only default-type actions get the state updates below. Other types keep just the
            // refreshed icon and title.
            if (actionInfo.getType() != 0) continue;

            switch (actionInfo.getId()) {
            case 29:
                // Bookmarking, like copying, needs a web page rather than the home page.
                setEnabledState(action, !controller.isCopyDisabled());
                break;

            case 11:
                updateRefreshAction(action);
                break;

            case 6:
                updateSimpleAction(action);
                break;

            case 8:
                setStopState(action, host.isLoading());
                break;

            case 9:
                // Enabled is the inverse of loading, but updateCopyState still forces false when
                // copying is disabled. For example, a page that is not loading, with copying
                // disabled, gives a disabled action.
                updateCopyState(action, !host.isLoading());
                break;
            }
        }
    }

    private void loadColors() {
        ThemeManager theme = ThemeManager.getInstance();
        primaryColor = theme.getColor(2131361844);
        secondaryColor = theme.getColor(2131361823);
        tertiaryColor = theme.getColor(2131361824);
    }

    public int getPrimaryColor() {
        // A theme color that is really 0 looks the same as unloaded, so it is fetched again on
        // every call.
        if (primaryColor == 0) {
            primaryColor = ThemeManager.getInstance().getColor(2131361844);
        }

        return primaryColor;
    }

    public int getSecondaryColor() {
        if (secondaryColor == 0) {
            secondaryColor = ThemeManager.getInstance().getColor(2131361823);
        }

        return secondaryColor;
    }

    public int getTertiaryColor() {
        if (tertiaryColor == 0) {
            tertiaryColor = ThemeManager.getInstance().getColor(2131361824);
        }

        return tertiaryColor;
    }

    private ArrayList<Action> findActionsById(int id) {
        // String.valueOf of an int is never empty, so this always returns a list, possibly empty.
        // For example, id 29 matches actions whose getIdString is "29".
        return findActionsByInfo(String.valueOf(id));
    }

    public ArrayList<Action> findActionsByInfo(String info) {
        ArrayList<Action> targets = null;
        // Null or empty info returns null instead of a list, so callers must check for null.
        if (TextUtils.isEmpty(info)) {
            return targets;
        }

        targets = new ArrayList<Action>();
        for (int i = 0; i < entries.size(); i++) {
            ActionEntry entry = entries.get(i);

            Action action = entry.getAction();
            String id = null;
            if (action != null) {
                id = action.getActionInfo().getIdString();
            }

            // Matching uses exact string equality. Several entries with the same id all land in
            // the result, in list order.
            if (!TextUtils.isEmpty(id) && id.equals(info)) {
                // getAction is called a second time here, so the provider is queried again for the
                // same entry.
                targets.add(entry.getAction());
            }
        }

        return targets;
    }

    /** Drops the entries when the UI goes; the manager is not used afterwards. */
    public void release() {
        clearEntries();
    }

    public void clearEntries() {
        // Afterwards every lookup returns an empty list and updateTheme does nothing until entries
        // exist again.
        entries.clear();
    }
    
    private void setEnabledState(Action action, boolean enabled) {
        action.setActionEnabled(enabled);
    }

    public void updateBookmarkState() {
        ArrayList<Action> actions = findActionsById(29);
        if (actions == null) {
            return;
        }

        for (int i = 0; i < actions.size(); i++) {
            // Each match is enabled exactly when the controller reports that copying is not
            // disabled.
            setEnabledState(actions.get(i), !controller.isCopyDisabled());
        }
    }

    private void updateBackState(Action action, Tab tab) {
        if (action == null) {
            return;
        }

        // With no tab, the action is disabled.
        if (tab == null) {
            action.setActionEnabled(false);
        } else {
            action.setActionEnabled(tab.canGoBack());
        }
    }

    public void updateForwardState(Action action, Tab tab) {
        if (action == null) {
            return;
        }

        // Same rule as updateBackState, but using canGoForward.
        if (tab == null) {
            action.setActionEnabled(false);
        } else {
            action.setActionEnabled(tab.canGoForward());
        }
    }

    /**
     * Refreshes the id 17 and id 18 actions from one tab. Passing null disables both.
     */
    public void updateTabActions(Tab tab) {
        // back actions
        ArrayList<Action> actions = findActionsById(17);
        if (actions != null) {
            for (int i = 0; i < actions.size(); i++) {
                updateBackState(actions.get(i), tab);
            }
        }

        // forward actions
        actions = findActionsById(18);
        if (actions != null) {
            for (int i = 0; i < actions.size(); i++) {
                updateForwardState(actions.get(i), tab);
            }
        }
    }
    
    public void updateSimpleAction(Action action) {
    }
    
    public void updateReloadState() {
        ArrayList<Action> actions = findActionsById(6);
        if (actions != null) {
            for (int i = 0; i < actions.size(); i++) {
                updateSimpleAction(actions.get(i));
            }
        }
    }
    
    private void setStopState(Action action, boolean enabled) {
    }

    public void updateStopState(boolean hasStop) {
        ArrayList<Action> actions = findActionsById(8);
        if (actions != null) {
            for (int i = 0; i < actions.size(); i++) {
                setStopState(actions.get(i), hasStop);
            }
        }
    }

    private void updateCopyState(Action action, boolean enabled) {
        Logger.e("action", "updateCopyState enabled = " + enabled);
        if (action != null) {
            // The copy setting overrides the caller. With isCopyDisabled true, the action is
            // disabled even when enabled is true.
            action.setActionEnabled(controller.isCopyDisabled() ? false : enabled);
        }
    }

    /**
     * Applies hasPaste to the id 9 actions through the copy rule, so the copy setting can still
     * force them off.
     */
    public void updatePasteState(boolean hasPaste) {
        ArrayList<Action> actions = findActionsById(9);
        if (actions != null) {
            for (int i = 0; i < actions.size(); i++) {
                updateCopyState(actions.get(i), hasPaste);
            }
        }

    }

    private void updateRefreshAction(Action action) {
    }

    public void updateRefreshState() {
        ArrayList<Action> actions = findActionsById(11);
        if (actions != null) {
            for (int i = 0; i < actions.size(); i++) {
                updateRefreshAction(actions.get(i));
            }
        }
    }

    /**
     * canSelect is applied as given to every id 27 action that is found.
     */
    public void updateSelectState(boolean canSelect) {
        ArrayList<Action> actions = findActionsById(27);
        if (actions != null) {
            for (int i = 0; i < actions.size(); i++) {
                updateSelectAction(actions.get(i), canSelect);
            }
        }
    }

    private void updateSelectAction(Action action, boolean canSelect) {
        if (action == null) {
            return;
        } else {
            action.setActionEnabled(canSelect);
        }
    }
    
    private void updateIntValue(Action action, int tabCount) {
        if (action != null) {
            action.setIntValue(tabCount);
        }
    }
    
    /**
     * Pushes tabCount to each id 20 action. ImageViewAction draws any value other than -1 as a
     * number over its icon.
     */
    public void updateIntValues( int tabCount ) {
        ArrayList<Action> actions = findActionsById(20);
        if (actions != null) {
            for (int i = 0; i < actions.size(); i++) {
                updateIntValue(actions.get(i), tabCount);
            }
        }
    }
}
