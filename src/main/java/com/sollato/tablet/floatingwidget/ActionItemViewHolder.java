/*
 * Caches a recycled action row's label view in the row's tag.
 */
package com.sollato.tablet.floatingwidget;

import android.widget.TextView;

class ActionItemViewHolder {
    TextView label;
}
