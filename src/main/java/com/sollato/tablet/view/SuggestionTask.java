/*
 * Loads search-engine suggestions for queries[0] on a background thread. On the main thread it
 * then replaces adapter.suggestions, rebuilds the cache and notifies the list. The untyped
 * doInBackground and onPostExecute overrides only cast their arguments and hand off to the typed
 * versions.
 */
package com.sollato.tablet.view;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

class SuggestionTask
    extends AsyncTask
{

    final SuggestionAdapter adapter;

    SuggestionTask(SuggestionAdapter direct)
    {
        super();
        adapter = direct;
    }

    @Override
    protected Object doInBackground(Object params[])
    {
        return doInBackground((CharSequence[])params);
    }

    @Override
    protected void onPostExecute(Object obj)
    {
        onPostExecute((List)obj);
    }

    protected List doInBackground(CharSequence queries[])
    {
        SearchSuggestionSource searchsuggestionsource = new SearchSuggestionSource(adapter);
        searchsuggestionsource.runQuery(queries[0]);
        ArrayList arraylist = new ArrayList();
        // Reads one entry per row and moves on after each. An entry can be null if its row failed
        // to read.
        for(int i = 0; i < searchsuggestionsource.getCount(); i++)
        {
            arraylist.add(searchsuggestionsource.nextSuggestion());
            searchsuggestionsource.moveToNextRow();
        }

        searchsuggestionsource.closeCursor();
        return arraylist;
    }

    protected void onPostExecute(List list)
    {
        adapter.suggestions = list;
        adapter.cache = adapter.buildSuggestionSet();
        adapter.notifyDataSetChanged();
    }
}
