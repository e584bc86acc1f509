/*
 * Base for suggestion sources that each hold one cursor. runQuery opens it, nextSuggestion reads
 * the current row, moveToNextRow advances and closeCursor releases it. getCount is 0 when there is
 * no cursor, while moveToNextRow needs one.
 */
package com.sollato.tablet.view;

import android.database.Cursor;

abstract class SuggestionSource
{

    final SuggestionAdapter adapter;
    Cursor cursor;

    SuggestionSource(SuggestionAdapter direct)
    {
        adapter = direct;
    }

    boolean moveToNextRow()
    {
        return cursor.moveToNext();
    }

    public int getCount()
    {
        return cursor == null ? 0 : cursor.getCount();
    }

    public void closeCursor()
    {
        if(cursor != null)
        {
            cursor.close();
        }
    }

    public abstract TabEntry nextSuggestion();

    public abstract void runQuery(CharSequence charsequence);
}
