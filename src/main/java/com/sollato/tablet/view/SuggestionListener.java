/*
 * Callbacks a suggestion row uses to report either a selected text or an action with a group and
 * extra.
 */
package com.sollato.tablet.view;

public interface SuggestionListener
{

    public abstract void onUrlSelected(String s);

    public abstract void onUrlAction(String s, int i, String s1);
}
