/*
 * Callback that is given a from and to index pair and answers with a boolean.
 */
package com.sollato.tablet.widget;

public interface IndexPairFilter {
    boolean onIndexPair(int from, int to);
}
