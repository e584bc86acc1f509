/*
 * Backs a suggestion list that has two modes. While historyItems has entries, it shows one
 * search-engine choice per name in a string array resource and marks the engine currently
 * selected. Otherwise it shows the cached TabEntryList that buildSuggestionSet makes from
 * searchResults followed by suggestions. SuggestionTask fills suggestions in the background and
 * rebuilds that cache. Clicks on row controls report the entry's display text to the
 * SuggestionListener.
 */
package com.sollato.tablet.view;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollato.tablet.R;
import com.sollato.tablet.browser.BrowserSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SuggestionAdapter extends BaseAdapter implements View.OnClickListener, Filterable
{

    /**
     * When set, visibleCount starts from expandedCount. Otherwise it starts from collapsedCount.
     */
    boolean compactMode;
    final int collapsedCount;
    final int expandedCount;
    /**
     * buildSuggestionSet puts searchResults before suggestions, and skips either one when it is
     * null.
     */
    List<TabEntry> searchResults;
    List<TabEntry> suggestions;
    /**
     * getCount and getSuggestion show this list outside history mode. Null means there are no
     * rows.
     */
    TabEntryList cache;
    final Filter filter;
    List<SuggestionSource> sources;
    final Context context;
    final SuggestionListener listener;
    BrowserSettings manager;

    /**
     * buildSuggestionSet reads both list references under this lock, so it always works on one
     * pair.
     */
    final Object lock = new Object();

    boolean flagUnused = false;

    /**
     * While this list is non-empty, getCount, getSuggestion, getItemViewType and bindView all
     * switch to engine-choice mode.
     */
    ArrayList<com.sollato.tablet.search.SearchEngineInfo> historyItems = new ArrayList<com.sollato.tablet.search.SearchEngineInfo>();


    @Override
    public Object getItem(int position) {
        return getSuggestion(position);
    }

    boolean hasHistory(){
        return historyItems.size() > 0;
    }

    /**
     * Clears the list before filling it, so calling this twice does not duplicate rows.
     */
    void loadHistory(){
        String[] history = context.getResources().getStringArray(R.array.history);

        historyItems.clear();
        for(int i = 0; i < history.length; ++i){
            com.sollato.tablet.search.SearchEngineInfo info = new com.sollato.tablet.search.SearchEngineInfo(context, history[i]);
            historyItems.add(info);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Notifies observers only when something was actually removed.
     */
    void clearHistory(){
        if(hasHistory()){
            historyItems.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Starts with the bookmark source only, and fixes the display counts at 4 collapsed and 5
     * expanded.
     */
    public SuggestionAdapter(Context ctx, SuggestionListener adapter)
    {
        context = ctx;
        manager = BrowserSettings.getInstance();
        listener = adapter;
        collapsedCount = 4;
        expandedCount = 5;
        filter = new TabListFilter(this);
        addSource(new BookmarkSuggestionSource(this));
    }

    public int getViewTypeCount()
    {
        return 2;
    }

    /**
     * The type depends on the mode, not on the position, so all rows share one type at a time.
     * Having two types keeps recycled history rows and suggestion rows apart.
     */
    public int getItemViewType(int i)
    {
        if(hasHistory()){
            return 0;
        }else{
            return 1;
        }
    }

    public void setCompact(boolean flag)
    {
        compactMode = flag;
        notifyDataSetChanged();
    }

    /**
     * Creates the list on first use, with room for five sources.
     */
    public void addSource(SuggestionSource source)
    {
        if(sources == null)
        {
            sources = new ArrayList<SuggestionSource>(5);
        }
        sources.add(source);
    }

    public int getCount()
    {
        if(hasHistory()){
            return historyItems.size();
        }else{
            if(cache == null)
            {
                return 0;
            } else
            {
                return cache.getCount();
            }
        }
    }

    /**
     * In history mode this builds a new group-5 entry whose extra is the position as text, so
     * position 2 gives "2". Otherwise it returns the cached entry, or null when the cache is
     * empty.
     */
    public TabEntry getSuggestion(int i)
    {
        if(hasHistory()){
            TabEntry entry;
            entry = new TabEntry(this, historyItems.get(i), null, 5);
            entry.extra = Integer.toString(i);
            return entry;
        }else{
            if(cache == null || cache.entries.size() == 0)
            {
                return null;
            } else
            {
                return (TabEntry)cache.entries.get(i);
            }
        }
    }

    public long getItemId(int i)
    {
        return (long)i;
    }

    public View getView(int i, View view, ViewGroup viewgroup)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = null;
        // A recycled view is reused as it is. getItemViewType makes sure it comes from the same
        // mode.
        if(view == null) {
            if(getItemViewType(i) == 0){
                layout = inflater.inflate(R.layout.history_row, viewgroup, false);
            }else{
                layout = inflater.inflate(R.layout.suggestion_row, viewgroup, false);
            }
        }
        else {
            layout = view;
        }
        bindView(layout, getSuggestion(i));
        return layout;
    }

    private void bindView(View view, TabEntry entry)
    {
        // The entry is stored as the tag so that onClick can find it again from a child view
        // through its parent.
        view.setTag(entry);
        if(hasHistory()){
            // A history row is the TextView itself. Its right-hand drawable shows whether this
            // engine is the one currently chosen in settings.
            TextView vEngineName = (TextView)view;
            vEngineName.setText(entry.info.getTitle());

            com.sollato.tablet.search.SearchEngine engine = BrowserSettings.getInstance()
                    .getSearchEngine(context);
            int id;
            if(entry.info.getId().equals(engine.getId())){
                id = 0x7f02030e;
            }else{
                id = 0x7f02030d;
            }
            vEngineName.setCompoundDrawablesWithIntrinsicBounds(entry.info.getIcon(), 0, id, 0);
        }else{
            TextView title = (TextView)view.findViewById(0x1020014);
            TextView subtitle = (TextView)view.findViewById(0x1020015);
            ImageView icon = (ImageView)view.findViewById(0x7f0d0014);
            View move = view.findViewById(0x7f0d0017);
            View cut = view.findViewById(0x7f0d001b);
            title.setText(Html.fromHtml(entry.title));
            // With no url, the subtitle is hidden (visibility 8) and the title may wrap to two
            // lines. With a url, the subtitle shows it and the title stays on one line.
            if(TextUtils.isEmpty(entry.url))
            {
                subtitle.setVisibility(8);
                title.setMaxLines(2);
            } else
            {
                subtitle.setVisibility(0);
                subtitle.setText(entry.url);
                title.setMaxLines(1);
            }
            int i = -1;
            // Groups 0 to 5 each pick an icon. Any other group leaves whatever image the view
            // already had.
            switch(entry.group)
            {
            case 0:
                i = 0x7f02025f;
                break;
            case 1:
                i = 0x7f020261;
                break;
            case 2:
                i = 0x7f020260;
                break;
            case 3:
            case 4:
            case 5:
                i = 0x7f020262;
                break;
            }
            if(i != -1)
            {
                icon.setImageDrawable(context.getResources().getDrawable(i));
            }
            int flag;
            // The move and cut controls are visible (0) only for groups 3, 4 and 5, and gone (8)
            // otherwise. Cut simply copies move's visibility.
            if(4 == entry.group || 3 == entry.group || 5 == entry.group)
            {
                flag = 0;
            } else
            {
                flag = 8;
            }
            move.setVisibility(flag);
            cut.setVisibility(move.getVisibility());
            // Both controls send their clicks to onClick, which tells them apart by view id.
            move.setOnClickListener(this);
            view.findViewById(0x7f0d01fb).setOnClickListener(this);
        }
    }

    /**
     * Takes both references under lock, then adds entries outside it: all searchResults first,
     * then suggestions. A null list adds nothing.
     */
    TabEntryList buildSuggestionSet()
    {
        TabEntryList tablist = new TabEntryList(this);
        List list;
        List list1;
        synchronized(lock)
        {
            list = searchResults;
            list1 = suggestions;
        }
        if(list != null) {
            TabEntry direct;
            Iterator iterator;
            iterator = list.iterator();
            while(iterator.hasNext())
            {
                direct = (TabEntry)iterator.next();
                tablist.addEntry(direct);
            }
        }

        if(list1 != null) {
            TabEntry direct;
            for(Iterator iterator1 = list1.iterator(); iterator1.hasNext(); tablist.addEntry(direct))
            {
                direct = (TabEntry)iterator1.next();
            }
        }
        return tablist;
    }

    /**
     * When web suggestions are shown, the count is halved and rounded up, so compact gives 5 to 3
     * and normal gives 4 to 2. Without web suggestions the full count is returned.
     */
    final int visibleCount()
    {
        int i;
        if(compactMode)
        {
            i = expandedCount;
        } else
        {
            i = collapsedCount;
        }
        return BrowserSettings.getInstance().isShowWebSuggestion() ? (int)Math.ceil((double)i / 2D) : i;
    }

    public void invalidateSuggestions()
    {
        searchResults = null;
        suggestions = null;
        notifyDataSetInvalidated();
    }

    /**
     * The clicked view must be a direct child of the row root, because the TabEntry tag set in
     * bindView sits on the parent. The move control selects the text. Any other control asks for
     * the action, passing the group and extra.
     */
    public void onClick(View view)
    {
        TabEntry direct = (TabEntry)((View)view.getParent()).getTag();
        if(0x7f0d0017 == view.getId())
        {
            listener.onUrlSelected(displayText(direct));
        } else
        {
            listener.onUrlAction(displayText(direct), direct.group, direct.extra);
        }
    }

    /**
     * Strips HTML markup from the title by passing it through Html.fromHtml. A null title gives
     * null.
     */
    static String textOf(TabEntry direct)
    {
        Spanned spanned1;
        Spanned spanned = null;
        String s = null;
        if(direct.title != null)
        {
            spanned1 = Html.fromHtml(direct.title);
        } else
        {
        spanned1 = spanned;
        }
        if(spanned1 != null)
        {
            s = spanned1.toString();
        }
        return s;
    }

    /**
     * Uses the url, and falls back to the plain-text title when the url is null or empty.
     */
    static String displayText(TabEntry direct)
    {
        if(TextUtils.isEmpty(direct.url))
        {
            return textOf(direct);
        } else
        {
            return direct.url;
        }
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

}
