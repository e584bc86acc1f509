/*
 * Fetches suggestions from the current search engine and turns the current cursor row into a
 * TabEntry, reading columns by name. For non-empty text, runQuery asks only an engine that
 * supports suggestions. For empty text it asks only an engine that offers empty-query suggestions.
 */
package com.sollato.tablet.view;

import android.text.TextUtils;

import com.sollato.tablet.search.SearchEngine;
import com.sollato.tablet.util.UrlUtils;

class SearchSuggestionSource extends SuggestionSource
{

    final SuggestionAdapter adapter3;

    SearchSuggestionSource(SuggestionAdapter direct)
    {
        super(direct);
        adapter3 = direct;
    }

    public TabEntry nextSuggestion() {
        String title = null;
        String url = null;
        String extra = null;

        if(cursor != null) {
            try {
                // suggest_text_1 gives the title. When there is no suggest_text_2_url column, the
                // title also serves as the URL.
                title = cursor.getString(cursor.getColumnIndex("suggest_text_1"));
                int urlIdx = cursor.getColumnIndex("suggest_text_2_url");
                if(urlIdx != -1) {
                    url = cursor.getString(urlIdx);
                } else {
                    url = title;
                }
                int group;
                // An empty URL, or one UrlUtils treats as a search term, gets group 2, and any
                // other gets group 4. For example, a row with no url column whose text is a search
                // term lands in group 2.
                if((TextUtils.isEmpty(url)) || (UrlUtils.isSearchTerm(url))) {
                    group = 2;
                } else {
                    group = 4;
                }
                TabEntry tabentry = new TabEntry(adapter3, title, url, group);
                // The optional extra column ends up in TabEntry.extra, which
                // SuggestionAdapter.onClick passes to onUrlAction.
                int extraIdx = cursor.getColumnIndex("suggest_intent_extra_data");
                if (extraIdx != -1) {
                    extra = cursor.getString(extraIdx);
                    tabentry.extra = extra;
                }
                return tabentry;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void runQuery(CharSequence charsequence)
    {
        if(cursor != null)
        {
            cursor.close();
        }
        SearchEngine searchengine = adapter3.manager.getSearchEngine(adapter3.context);
        // isEmpty is true for null as well as for zero length, so a null query takes the
        // empty-query branch.
        if(!TextUtils.isEmpty(charsequence))
        {
            if(searchengine == null || !searchengine.supportsSuggestions())
            {
                return;
            }
            cursor = searchengine.getSuggestions(adapter3.context, charsequence.toString());
        } else
        {
            // Without an engine offering empty-query suggestions, an empty query yields no rows.
            cursor = null;
            if(searchengine != null && searchengine.hasEmptyQuerySuggestions())
            {
                cursor = searchengine.getSuggestions(adapter3.context, "");
            }
        }
        if(cursor != null)
        {
            // Leaves the cursor on its first row so the caller can read it at once.
            cursor.moveToFirst();
        }
    }
}
