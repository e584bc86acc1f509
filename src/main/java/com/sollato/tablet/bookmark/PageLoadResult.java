package com.sollato.tablet.bookmark;

import android.database.Cursor;
import android.util.SparseArray;

import java.util.ArrayList;

// Result of the history cursor load task
class PageLoadResult {
    /**
     * Filled by HistoryAdapter.queryHistory; PageLoadTask copies each field into the matching
     * adapter field.
     */
    int totalCount;
    Cursor cursor;
    ArrayList<Integer> childIds;
    ArrayList<Integer> pendingIds;
    SparseArray<String> titles;
}
