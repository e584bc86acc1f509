/*
 * Binds an id to the provider that resolves it. The Action is looked up again on every getAction
 * call rather than held.
 */
package com.sollato.tablet.action;

public class ActionEntry {

    private ActionProvider actionRef;

    public int id;

    public ActionEntry(ActionProvider actionRef, int id) {
        this.actionRef = actionRef;
        this.id = id;
    }

    public Action getAction() {
        return actionRef.getActionById(id);
    }

}
