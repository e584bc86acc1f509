package com.sollato.tablet.view;

/**
 * Suggestion row. group sets its sort position in TabEntryList and must index groupCounts, so it
 * must be 0 to 4.
 */
public class TabEntry
{

	public String tag;
    public int group;
    public String title;
    public com.sollato.tablet.search.SearchEngineInfo info;
    public String url;
    /** The suggestion's own data (a search engine row keeps its index here), or null. */
    public String extra;
    final SuggestionAdapter owner;
    
    public TabEntry(SuggestionAdapter adapter,com.sollato.tablet.search.SearchEngineInfo searchengineinfo,String s,int g)
    {
        owner= adapter;
        info = searchengineinfo;
        url = s;
        group = g;
    }

    public TabEntry(SuggestionAdapter adapter, String t, String url1, int g)
    {
        owner= adapter;
        title= t;
        url = url1;
        group = g;
    }
}
