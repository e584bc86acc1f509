package com.sollato.tablet.action;

public interface ActionProvider {
    /**
     * ActionManager treats a null return as an absent action and skips it.
     */
    Action getActionById(int id);
}
