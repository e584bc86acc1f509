/*
 * Orders gesture entries ascending by gesture id, using the difference of the ids; GestureManager
 * re-sorts its entry list with it after each load and addition.
 */
package com.sollato.tablet.gesture;

import java.util.Comparator;

final class GestureIdComparator implements Comparator {
    @Override
    public int compare(Object object1, Object object2) {
        GestureEntry e1 = (GestureEntry)object1;
        GestureEntry e2 = (GestureEntry)object2;

        return compareEntries(e1, e2);
    }

    public int compareEntries(GestureEntry object1, GestureEntry object2) {
        // ascending by gesture id
        return object1.getGestureId() - object2.getGestureId();
    }
}
