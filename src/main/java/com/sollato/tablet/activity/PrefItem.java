package com.sollato.tablet.activity;

import java.util.ArrayList;

/**
 * One row of the preferences screen.
 */
public class PrefItem {
    /**
     * The BrowserSettings key the row edits, or null for a row that only opens something.
     */
    public String key;
    /**
     * The row's kind, which picks its layout and what a click does: 0 is a switch, 4 a title-only
     * row, the others a title with a summary.
     */
    public int type;
    public boolean enabled;
    /**
     * Where the row sits in its card, which picks its background: 0 first, 1 middle, 2 last.
     */
    public int group;
    public String title;
    /**
     * The text under the title, or the Boolean state of a switch row.
     */
    public Object summary;
    /**
     * The choices shown for a list row, or null.
     */
    public String[] entries;
    /**
     * The row's current setting values, such as the chosen index or the on/off state.
     */
    public ArrayList<Object> values;
    /**
     * Raised when the row's own page (download folder, text zoom) edited a value that is saved
     * only on leaving that page.
     */
    public boolean changed;
}
