/*
 * Declares what every toolbar or menu control implements so ActionManager can retheme it, enable
 * it and set its number without knowing its view type. It also holds int tables that all
 * implementers share.
 */
package com.sollato.tablet.action;

import android.graphics.drawable.Drawable;

public interface Action {
    /**
     * updateTheme skips an action whose info is null. The other lookups read its id string
     * directly.
     */
    public ActionInfo getActionInfo();

    public void setIcon(Drawable id);
    public void setTitle(String id);
    public void setIntValue(int value);

    /**
     * ActionManager calls this whenever tab, loading, copy or select state changes. Implementers
     * also recolor their views here.
     */
    public void setActionEnabled(boolean enabled);

    /**
     * A field in an interface is implicitly public static final, so this table is shared by every
     * implementer without an instance. Its values are used as given.
     */
    public static final int actionIds[] = new int[] {
        29,
        27,
        28,
        0,
        1,
        2,
        4,
        5,
        6,
        7,
        8,
        9,
        10,
        11,
        12,
        13,
        14,
        15,
        16,
        17,
        18,
        19,
        20,
        22,
        24,
        25,
        26
    };

    public static final int iconIds[] = new int[] {
        2130838148,
        2130838148,
        2130838148,
        2130838147,
        2130838148,
        2130838148,
        2130838152,
        2130838148,
        2130838148,
        2130838148,
        2130838148,
        2130838148,
        2130838148,
        2130838148,
        2130838148,
        2130838148,
        2130838135,
        2130838143,
        2130838139,
        2130838148,
        2130838148,
        2130838148,
        2130837504,
        2130838148,
        2130838148,
        2130838148,
        2130838148,
        2130838148,
        2130838148};

    public static final int titleIds[] = new int[] {
        2131231004,
        2131231149,
        2131231148,
        2131231137,
        2131230762,
        2131231142,
        2131230778,
        2131230748,
        2131230767,
        2131231139,
        2131231141,
        2131230888,
        2131230852,
        2131231145,
        2131230761,
        2131230964,
        2131230749,
        2131230750,
        2131230760,
        2131230726,
        2131231210,
        2131231144,
        2131230909,
        2131231147,
        2131231146,
        2131231165,
        2131230725,
        2131231163,
        2131231215,
    };

    /**
     * It has no elements, so a loop over it does nothing.
     */
    public static final int emptyIds[] = new int[] {
    };
}
