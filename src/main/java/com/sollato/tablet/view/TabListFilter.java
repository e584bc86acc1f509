/*
 * Android Filter behind the suggestion list. performFiltering runs on a worker thread: it queries
 * every suggestion source, gathers their rows up to the adapter's visible limit, stores them in
 * the adapter under its lock and builds a TabEntryList. publishResults installs that list as the
 * adapter's cache and notifies the adapter. Web suggestions run separately through SuggestionTask
 * when the setting is on.
 */
package com.sollato.tablet.view;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Filter;

import com.sollato.tablet.browser.BrowserSettings;
import com.sollato.tablet.search.SearchEngine;
import com.sollato.tablet.util.BrowserUtils;

import java.util.ArrayList;
import java.util.List;

class TabListFilter extends Filter {
    final SuggestionAdapter adapter;

    TabListFilter(SuggestionAdapter suggestionAdapter) {
        adapter = suggestionAdapter;
    }

    public CharSequence convertResultToString(Object resultValue) {
        TabEntry entry = (TabEntry) resultValue;
        // A null entry gives an empty string, and an entry without a title shows its URL.
        return entry == null ? "" : (entry.title != null ? entry.title : entry.url);
    }

    void startSearch(CharSequence constraint) {
        if (adapter.flagUnused)
            return;
        // From API 11, execute() runs tasks one after another, so the thread pool executor is
        // requested explicitly to let searches overlap.
        if (BrowserUtils.isSdkAtLeast11()) {
            new SuggestionTask(adapter).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new CharSequence[] {
                constraint
            });
        } else {
            new SuggestionTask(adapter).execute(new CharSequence[] {
                constraint
            });
        }
    }

    /**
     * An empty input is only worth a search when the current engine suggests for empty queries.
     */
    private boolean hasMatchingTabs() {
        SearchEngine engine = adapter.manager.getSearchEngine(adapter.context);
        return engine != null && engine.hasEmptyQuerySuggestions();
    }

    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        // When hasHistory() is true, this pass only calls clearHistory and returns zero results.
        if (adapter.hasHistory()) {
            adapter.clearHistory();
            results.count = 0;
            results.values = null;
        } else {
            // An empty query yields nothing unless the current engine suggests for empty queries.
            if (TextUtils.isEmpty(constraint) && !hasMatchingTabs()) {
                results.count = 0;
                results.values = null;
            } else {
                if (BrowserSettings.getInstance().isShowWebSuggestion()) {
                    startSearch(constraint);
                }
                ArrayList<TabEntry> list = new ArrayList<TabEntry>();
                // A null constraint reaches this point only when the engine allows empty queries;
                // the sources are then not queried, and the stored results become an empty list.
                if (constraint != null) {
                    for (SuggestionSource source : adapter.sources) {
                        source.runQuery(constraint);
                    }
                    collectEntries(list);
                }
                // The list is swapped in under adapter.lock because this code runs on the filter's
                // worker thread.
                synchronized (adapter.lock) {
                    adapter.searchResults = list;
                }
                TabEntryList entryList = adapter.buildSuggestionSet();
                // The count is the capped visible count, not the full number of entries.
                results.count = entryList.getCount();
                results.values = entryList;
            }
        }
        return results;
    }

    // Takes rows from each source in turn until the visible limit is used up.
    void collectEntries(List<TabEntry> list) {
        int limit = adapter.visibleCount();
        for (int i = 0; i < adapter.sources.size(); ) {
            SuggestionSource source = adapter.sources.get(i);
            // Example: a limit of 8 and sources with 5 and 6 rows take 5 and then 3. Once the
            // limit reaches 0, later sources are still visited but add nothing.
            int count = Math.min(source.getCount(), limit);
            limit -= count;
            for (int j = 0; j < count; j++) {
                list.add(source.nextSuggestion());
                source.moveToNextRow();
            }
            ++i;
        }
    }

    protected void publishResults(CharSequence constraint, FilterResults results) {
        // Null values from the empty branches leave the previous cache in place and do not notify.
        if (results.values instanceof TabEntryList) {
            adapter.cache = (TabEntryList) results.values;
            adapter.notifyDataSetChanged();
        }
    }
}
