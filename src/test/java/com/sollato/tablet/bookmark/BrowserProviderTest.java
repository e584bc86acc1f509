/*
 * Inserts bookmark rows through the app's ContentResolver and checks how the provider handles row
 * URIs, the search suggestion URI with and without a limit parameter, and a URI that names no
 * table. add returns the new row's URI, which the first test uses as a row address. urls reads the
 * url column of whatever a query returns.
 */
package com.sollato.tablet.bookmark;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.sollato.tablet.browser.BrowserDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules of the browser's provider that bookmarks, history and the address suggestions rest
 * on: row addresses, the suggestion query and its limit, unknown addresses.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserProviderTest {
    private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

    private Uri add(String url, int visits) {
        ContentValues v = new ContentValues();
        v.put("url", url);
        v.put("visits", visits);
        v.put("bookmark", 1);
        // Each row is flagged as a bookmark and given a visit count, which the suggestion test
        // uses for ordering.
        return cr.insert(BrowserDb.bookmarksUri, v);
    }

    private List<String> urls(Uri uri, String selection, String... args) {
        Cursor c = cr.query(uri, new String[] {"url"}, selection, args, null);
        List<String> urls = new ArrayList<String>();
        while (c.moveToNext()) {
            urls.add(c.getString(0));
        }
        // The cursor is used without a null check, so a null query result would throw at
        // moveToNext above.
        c.close();
        return urls;
    }

    @Test
    public void aRowAddressReachesThatRowOnlyAndKeepsTheCallersSelection() {
        Uri a = add("http://a.example/", 0);
        Uri b = add("http://b.example/", 0);
        ContentValues v = new ContentValues();
        v.put("url", "http://a2.example/");
        // The row URI of a combined with a selection that matches only b updates 0 rows. Without a
        // selection, the row URI alone updates a, so 1 row.
        assertEquals(0, cr.update(a, v, "url = ?", new String[] {"http://b.example/"}));
        assertEquals(1, cr.update(a, v, null, null));
        // Deleting by b's row URI removes only that row, which leaves the renamed a.
        assertEquals(1, cr.delete(b, null, null));
        assertEquals(Arrays.asList("http://a2.example/"), urls(BrowserDb.bookmarksUri, null));
    }

    @Test
    public void suggestionsMatchAnywhereInTheUrlMostVisitedFirstUpToTheLimit() {
        add("http://shop.example/", 1);
        add("http://other.test/", 7);
        add("http://www.example.org/", 9);
        Uri suggest = BrowserDb.bookmarksUri.buildUpon().appendPath("search_suggest_query").build();
        assertEquals(Arrays.asList("http://www.example.org/", "http://shop.example/"),
                urls(suggest, "url LIKE ?", "example"));
        Uri one = suggest.buildUpon().appendQueryParameter("limit", "1").build();
        // limit=1 keeps only the most visited match.
        assertEquals(Arrays.asList("http://www.example.org/"), urls(one, "url LIKE ?", "example"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void anAddressOfNoTableIsRefused() {
        // A path under the authority that names no table is expected to throw
        // IllegalArgumentException.
        cr.query(Uri.withAppendedPath(BrowserDb.authorityUri, "nothing"), null, null, null, null);
    }
}
