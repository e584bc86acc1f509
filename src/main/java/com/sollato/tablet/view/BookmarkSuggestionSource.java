/*
 * Queries the bookmarks provider for rows matching the typed text and turns the current cursor row
 * into a TabEntry. runQuery must run first: it closes any earlier cursor and opens a new one on
 * its first row. nextSuggestion reads that row without moving, so the caller advances with
 * moveToNextRow. Rows whose fourth column is 1 get group 0, and all others get group 1.
 */
package com.sollato.tablet.view;

import android.content.ContentResolver;
import android.net.Uri;
import android.text.TextUtils;

import com.sollato.tablet.browser.BrowserDb;
import com.sollato.tablet.util.BrowserUtils;

class BookmarkSuggestionSource extends SuggestionSource
{

    final SuggestionAdapter adapter2;

    BookmarkSuggestionSource(SuggestionAdapter direct)
    {
        super(direct);
        adapter2 = direct;
    }

    public TabEntry nextSuggestion()
    {
        // Returns null once the rows are used up or when no query has opened a cursor.
        if(cursor == null || cursor.isAfterLast())
        {
            return null;
        }
        String s = cursor.getString(1);
        String s1 = cursor.getString(2);
        boolean flag = false;
        if(cursor.getInt(3) == 1)
        {
            flag = true;
        }
        // Column 1 is passed as the title and column 2 as the URL. titleOf and urlOf decide which
        // one shows where.
        TabEntry direct = new TabEntry(adapter2, titleOf(s, s1), urlOf(s, s1), flag ? 0 : 1);
        return direct;
    }

    public void runQuery(CharSequence charsequence)
    {
        if(cursor != null)
        {
            cursor.close();
        }
        String s;
        // A null query is searched as an empty string rather than skipped.
        if(charsequence == null)
        {
            s = "";
        } else
        {
            s = charsequence.toString();
        }
        Uri.Builder builder = BrowserDb.bookmarksUri.buildUpon();
        builder.appendPath("search_suggest_query");
        // The limit is the larger of the adapter's two counts, which is 5 given the 4 and 5 set in
        // the SuggestionAdapter constructor.
        builder.appendQueryParameter("limit", Integer.toString(Math.max(adapter2.expandedCount, adapter2.collapsedCount)));
        ContentResolver contentresolver = adapter2.context.getContentResolver();
        Uri uri = builder.build();
        String columns[] = BrowserDb.bookmarkColumns;
        String selectionArgs[] = new String[1];
        selectionArgs[0] = s;
        // Folders are left out. A row qualifies when it is bookmarked or user-entered and its url
        // matches the text as a LIKE pattern.
        cursor = contentresolver.query(uri, columns, "url LIKE ? AND (bookmark = 1 or user_entered = 1) AND is_folder = 0", selectionArgs, null);
        if(cursor != null)
        {
            // Moves to the first row so that nextSuggestion can read straight away.
            cursor.moveToFirst();
        }
    }

    /**
     * Uses the URL, stripped of its http prefix, as the title when the title is empty or only
     * whitespace.
     */
    private String titleOf(String s, String s1)
    {
        if(TextUtils.isEmpty(s) || TextUtils.getTrimmedLength(s) == 0)
        {
            return BrowserUtils.stripHttpPrefix(s1);
        } else
        {
            return s;
        }
    }

    /**
     * Gives no URL when the title was blank, because titleOf already shows the URL then. It also
     * gives none when the URL would only repeat the title.
     */
    private String urlOf(String s, String s1)
    {
        if(TextUtils.isEmpty(s) || TextUtils.getTrimmedLength(s) == 0 || s.equals(s1))
        {
            return null;
        } else
        {
            return BrowserUtils.stripHttpPrefix(s1);
        }
    }
}
