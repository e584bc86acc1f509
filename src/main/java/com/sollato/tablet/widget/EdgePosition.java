/*
 * Two edge choices, each carrying a fixed integer code: Bottom is 0 and Top is 1.
 */
package com.sollato.tablet.widget;

public enum EdgePosition { Bottom(0), Top(1);
    public final int code;
    EdgePosition(int n)
    {
        code = n;
    }
}
