/*
 * Holds the shared names for the bookmark store: its content URIs, the bookmark table's columns,
 * the root folder guids, and the link between integer bookmark types and their names. getTypeName
 * and getTypeCode convert between a stored type code and its name, and getRootTitles gives
 * localized display titles for root folders by guid.
 */
package com.sollato.tablet.firefoxsync;

import android.content.Context;
import android.net.Uri;

import com.sollato.tablet.R;

import java.util.HashMap;
import java.util.Map;

public class BookmarkContract {
    public static final Uri BOOKMARKS_URI = Uri
            .parse("content://com.sollato.tablet.firefoxsync/bookmark");
    public static final Uri POSITION_URI = Uri
            .parse("content://com.sollato.tablet.firefoxsync/bookmark/position");

    /**
     * Every desktop guid also appears in the mobile list, which adds mobile, menu, toolbar and
     * unfiled.
     */
    public static final String[] DESKTOP_ROOT_GUIDS = {
            "desktop",
            "places",
            "readinglist",
            "pinned",
            "tags"
    };

    public static final String[] MOBILE_ROOT_GUIDS = {
            "mobile",
            "places",
            "menu",
            "tags",
            "toolbar",
            "unfiled",
            "readinglist",
            "desktop",
            "pinned"
    };

    /**
     * Same names and order as the columns that BookmarkDbHelper creates.
     */
    public static final String[] COLUMNS = new String[] {
            "_id",
            "title",
            "url",
            "type",
            "parent",
            "position",
            "created",
            "modified",
            "guid",
            "deleted"
    };

    public static final String[] TYPE_NAMES = new String[]{
            "folder",
            "bookmark",
            "separator",
            "livemark",
            "query"
    };

    /**
     * Equals 4, the last valid index into TYPE_NAMES.
     */
    private static final int MAX_TYPE_INDEX = BookmarkContract.TYPE_NAMES.length - 1;

    /**
     * The inverse of TYPE_NAMES: each code is the name's index there, so the two tables must
     * change together.
     */
    public static final Map<String, Integer> TYPE_CODES = new HashMap<String, Integer>();
    static {
        TYPE_CODES.put("folder", 0);
        TYPE_CODES.put("bookmark", 1);
        TYPE_CODES.put("separator", 2);
        TYPE_CODES.put("livemark", 3);
        TYPE_CODES.put("query", 4);
    }

    /**
     * Out-of-range codes return null; for example 1 gives "bookmark", while 5 or -1 give null.
     */
    public static String getTypeName(int typeIndex) {
        if (typeIndex >= 0 && typeIndex <= MAX_TYPE_INDEX) {
            return BookmarkContract.TYPE_NAMES[typeIndex];
        }
        return null;
    }

    /**
     * Unknown names and null both miss the map and yield -1.
     */
    public static int getTypeCode(String name) {
        Integer code = BookmarkContract.TYPE_CODES.get(name);
        return code == null ? -1 : code.intValue(); // return invalid Code if can't find
    }

    /**
     * Builds a new map on each call. Only five root guids get a title, so a lookup for "tags" or
     * "pinned" returns null.
     */
    public static Map<String, String> getRootTitles(Context context) {
        Map<String, String> rootTitles = new HashMap<String, String>();
        rootTitles.put("mobile", context.getString(R.string.root_mobile_bookmarks));
        rootTitles.put("menu", context.getString(R.string.root_desktop_bookmarksMenu));
        rootTitles.put("places", context.getString(R.string.root_desktop_bookmarks));
        rootTitles.put("toolbar", context.getString(R.string.root_desktop_bookmarksToolbar));
        rootTitles.put("unfiled", context.getString(R.string.root_desktop_bookmarksUnfiled));
        return rootTitles;
    }
    
}
