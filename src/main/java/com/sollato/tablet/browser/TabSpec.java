/*
 * Immutable holder that ties a tab to a code, a label and a count, all fixed at construction.
 */
package com.sollato.tablet.browser;

class TabSpec {
    final Tab tab;
    public final int code;
    public final String label;
    public final int count;

    TabSpec(Tab tab0, int code, String label, int count)
    {
        tab = tab0;
        this.code = code;
        this.label = label;
        this.count = count;
    }
}
