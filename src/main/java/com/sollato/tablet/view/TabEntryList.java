/*
 * Holds suggestion entries ordered by group and counts the entries in each group. getCount caps
 * the number shown with a limit taken from the owning adapter.
 */
package com.sollato.tablet.view;

import java.util.ArrayList;

class TabEntryList
{
    final SuggestionAdapter owner;
    ArrayList<TabEntry> entries;
    int groupCounts[];

    TabEntryList(SuggestionAdapter adapter)
    {
        owner = adapter;
        entries = new ArrayList<TabEntry>(24);
        groupCounts = new int[5];
    }

    // Keeps entries sorted by group, appending after existing entries of the same group.
    void addEntry(TabEntry entry)
    {
        // Example: with groups [0, 0, 2] and a new group-0 entry, the scan stops at index 2, so
        // the new entry lands after both zeros.
        int insertBefore = 0;
        for (; insertBefore < entries.size()
                && entry.group >= ((TabEntry) entries.get(insertBefore)).group; ++insertBefore)
            ;
        entries.add(insertBefore, entry);
        // groupCounts has 5 slots, so the group must be 0 to 4.
        groupCounts[entry.group]++;
    }

    int getCount()
    {
        // Uses expandedCount when owner.compactMode is set and collapsedCount otherwise, and never
        // exceeds the number of entries.
        return Math.min(((owner.compactMode) ? owner.expandedCount : owner.collapsedCount), entries.size());
    }

    public String toString()
    {
        String s1 = null;
        if (entries == null)
            return null;
        if (entries.size() == 0)
        {
            s1 = "[]";
        } else
        {
            StringBuilder stringbuilder = new StringBuilder();
            for (int i = 0; i < entries.size();)
            {
                TabEntry entry = (TabEntry) entries.get(i);
                stringbuilder.append(entry.group + ": " + entry.title);
                if (i < entries.size() - 1)
                    stringbuilder.append(", ");
                i++;
            }

            s1 = stringbuilder.toString();
        }
        return s1;
    }
}
