package com.sollato.tablet.firefoxsync;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;

/**
 * The local side of bookmark sync, over FirefoxSyncProvider's table. Rows point at their folder by
 * _id while the server links records by guid; the roots of the server tree (parent "places") are
 * the rows with parent 0.
 * <p>
 * One download runs beginSync, then per record the lookups and writes, then finishSync. Records
 * may arrive before their folder, so a record whose folder is still unknown waits in "unfiled"
 * until finishSync moves it, and finishSync also applies the child order of every folder that
 * arrived. Rows written from the server keep the server's modified time and are left out of the
 * upload of the same sync.
 */
public class BookmarkDatabaseWiper {
    private static final String[] ROOT_GUIDS = {"mobile", "toolbar", "menu", "unfiled"};

    private final Context context;
    private final ContentResolver resolver;

    /** Guids stored from the server during this sync. */
    private final HashSet<String> incoming = new HashSet<String>();
    /** Server folder guid of each incoming record. */
    private final HashMap<String, String> incomingParents = new HashMap<String, String>();
    /** Server child order of each incoming folder. */
    private final HashMap<String, JSONArray> incomingChildren = new HashMap<String, JSONArray>();
    /** Folders whose children finishSync moves into place. */
    private final HashSet<String> relink = new HashSet<String>();
    /** Dedup key to guid of the local records, built on first use. */
    private HashMap<String, String> dedupKeys;

    public BookmarkDatabaseWiper(Context context) {
        this.context = context;
        this.resolver = context.getContentResolver();
    }

    /**
     * Deletes every synced bookmark row, the roots included; the next sync creates them again.
     */
    public static void wipe(Context context) {
        context.getContentResolver().delete(BookmarkContract.BOOKMARKS_URI, null, null);
    }

    /**
     * Forgets the sync times and ids, so the next sync downloads everything and uploads every row.
     */
    public static void clearSyncState(Context context) {
        SyncPreferences prefs = SyncPreferences.getInstance();
        prefs.setRemoteBookmarkTime(0);
        prefs.setLocalBookmarkTime(0);
        prefs.setMetaGlobalSyncId(null);
        prefs.setBookmarkSyncId(null);
    }

    /**
     * A record's modified time is written unless it is 0 (none given); then the provider stamps
     * the current time, which marks the row for upload.
     */
    public Uri insertRecord(BookmarkRecord record) {
        ContentValues values = toValues(record);
        values.put("parent", record.parentId);
        values.put("position", record.position);
        return resolver.insert(BookmarkContract.BOOKMARKS_URI, values);
    }

    private static ContentValues toValues(BookmarkRecord record) {
        ContentValues values = new ContentValues();
        values.put("guid", record.guid);
        values.put("title", record.title);
        values.put("url", record.uri);
        values.put("type", BookmarkContract.getTypeCode(record.type));
        values.put("deleted", record.deleted ? 1 : 0);
        if (record.modified != 0) {
            values.put("modified", record.modified);
        }
        return values;
    }

    /**
     * Stamps the row with the current time, so it is uploaded with its new children.
     */
    public void markModified(long id) {
        ContentValues values = new ContentValues();
        values.put("modified", System.currentTimeMillis());
        resolver.update(ContentUris.withAppendedId(BookmarkContract.BOOKMARKS_URI, id), values,
                null, null);
    }

    /**
     * Creates the missing root folders. They get modified time -1, older than any server copy and
     * than the sync time 0 of a first sync, so a root from the server replaces the local one and a
     * local root is uploaded only once its children change.
     */
    public void prepare() {
        Map<String, String> titles = BookmarkContract.getRootTitles(context);
        for (int i = 0; i < ROOT_GUIDS.length; i++) {
            if (idOf(ROOT_GUIDS[i]) < 0) {
                BookmarkRecord root = new BookmarkRecord();
                root.guid = ROOT_GUIDS[i];
                root.type = BookmarkContract.getTypeName(0);
                root.title = titles.get(root.guid);
                root.parentId = 0;
                root.position = i;
                root.modified = -1;
                insertRecord(root);
            }
        }
    }

    public void beginSync() {
        incoming.clear();
        incomingParents.clear();
        incomingChildren.clear();
        relink.clear();
        dedupKeys = null;
    }

    /**
     * Moves every incoming record under its server folder, then puts the children of the folders
     * to relink into that folder in the server's order. Row modified times are kept.
     */
    public void finishSync() {
        for (Map.Entry<String, String> entry : incomingParents.entrySet()) {
            setParent(entry.getKey(), resolveParent(entry.getValue()));
        }
        for (String folderGuid : relink) {
            JSONArray children = incomingChildren.get(folderGuid);
            long folderId = idOf(folderGuid);
            if (children == null || folderId < 0) {
                continue;
            }
            String[] guids = new String[children.length()];
            for (int i = 0; i < guids.length; i++) {
                guids[i] = children.optString(i);
                setParent(guids[i], folderId);
            }
            resolver.update(BookmarkContract.POSITION_URI, null, null, guids);
        }
    }

    /**
     * The record with this guid, deleted or not, with its folder and children; null if none.
     */
    public BookmarkRecord findByGuid(String guid) {
        Cursor c = resolver.query(BookmarkContract.BOOKMARKS_URI, BookmarkContract.COLUMNS,
                "guid = ?", new String[] {guid}, null);
        try {
            return c.moveToFirst() ? readRecord(c, true) : null;
        } finally {
            c.close();
        }
    }

    /**
     * The guid of a local record that has the same content and place as a record with this key
     * (see BookmarkRecord.getDedupKey), or null.
     */
    public String findGuidByDedupKey(String key) {
        if (dedupKeys == null) {
            dedupKeys = new HashMap<String, String>();
            Cursor c = resolver.query(BookmarkContract.BOOKMARKS_URI, BookmarkContract.COLUMNS,
                    "deleted = 0", null, null);
            try {
                HashMap<Long, String> titles = new HashMap<Long, String>();
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    titles.put(c.getLong(0), c.getString(1));
                }
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    BookmarkRecord record = readRecord(c, false);
                    if (record == null) {
                        continue;
                    }
                    record.parentName = (record.parentId == 0) ? "" : titles.get(record.parentId);
                    addDedupKey(record);
                }
            } finally {
                c.close();
            }
        }
        return dedupKeys.get(key);
    }

    private void addDedupKey(BookmarkRecord record) {
        String key = record.getDedupKey();
        if (dedupKeys != null && key != null) {
            dedupKeys.put(key, record.guid);
        }
    }

    /**
     * The server deleted the record: the row goes for good, since there is nothing to upload.
     */
    public void applyDeletion(BookmarkRecord incomingRecord, BookmarkRecord existing) {
        resolver.delete(ContentUris.withAppendedId(BookmarkContract.BOOKMARKS_URI,
                existing.androidId), null, null);
        incomingParents.remove(incomingRecord.guid);
    }

    public void trackIncoming(BookmarkRecord record) {
        incoming.add(record.guid);
        incomingParents.put(record.guid, record.parentGuid);
        if (record.children != null) {
            incomingChildren.put(record.guid, record.children);
        }
    }

    /**
     * Adds a new record from the server, for now in its folder if that is known.
     */
    public void insert(BookmarkRecord record) {
        record.parentId = resolveParent(record.parentGuid);
        Uri uri = insertRecord(record);
        if (uri != null) {
            record.androidId = ContentUris.parseId(uri);
            addDedupKey(record);
            if (record.isFolder()) {
                relinkChildren(record.guid);
            }
        }
    }

    /**
     * Writes the record over the row of its androidId and returns what the row held before. When
     * the local copy won the reconciliation (the modified time is unchanged) the row is uploaded
     * again and stays in its local folder.
     */
    public BookmarkRecord replace(BookmarkRecord record) {
        BookmarkRecord old = readById(record.androidId);
        ContentValues values = toValues(record);
        values.put("parent", resolveParent(record.parentGuid));
        resolver.update(ContentUris.withAppendedId(BookmarkContract.BOOKMARKS_URI,
                record.androidId), values, null, null);
        if (old != null && old.modified == record.modified) {
            incoming.remove(record.guid);
            incomingParents.remove(record.guid);
        }
        return old;
    }

    /**
     * Records still waiting for a folder by its old guid now wait for the new one.
     */
    public void replaceGuid(String oldGuid, BookmarkRecord record) {
        if (oldGuid == null || oldGuid.equals(record.guid)) {
            return;
        }
        for (Map.Entry<String, String> entry : incomingParents.entrySet()) {
            if (oldGuid.equals(entry.getValue())) {
                entry.setValue(record.guid);
            }
        }
    }

    /**
     * The replaced content no longer stands for a local record that an incoming one may match.
     */
    public void fixupReplaced(BookmarkRecord oldRecord) {
        if (dedupKeys != null && oldRecord != null) {
            dedupKeys.remove(oldRecord.getDedupKey());
        }
    }

    /**
     * Marks a folder whose children finishSync puts in place.
     */
    public void relinkChildren(String guid) {
        relink.add(guid);
    }

    /**
     * Rows changed after the given time, deletions included, in the COLUMNS order.
     */
    public Cursor queryChangesSince(long since) {
        return resolver.query(BookmarkContract.BOOKMARKS_URI, BookmarkContract.COLUMNS,
                "modified > ?", new String[] {String.valueOf(since)}, null);
    }

    /**
     * Reads the row at the cursor (COLUMNS order). With full set, the folder guid and name and,
     * for folders, the child guids in order are looked up as well. Rows without a guid give null.
     */
    public BookmarkRecord readRecord(Cursor c, boolean full) {
        BookmarkRecord record = new BookmarkRecord();
        record.androidId = c.getLong(0);
        record.title = c.getString(1);
        record.uri = c.getString(2);
        record.type = BookmarkContract.getTypeName(c.getInt(3));
        record.parentId = c.getLong(4);
        record.position = c.getInt(5);
        record.modified = c.getLong(7);
        record.guid = c.getString(8);
        record.deleted = c.getInt(9) != 0;
        if (TextUtils.isEmpty(record.guid)) {
            return null;
        }
        if (full) {
            readPlace(record);
        }
        return record;
    }

    private void readPlace(BookmarkRecord record) {
        if (record.parentId == 0) {
            record.parentGuid = "places";
            record.parentName = "";
        } else {
            Cursor c = resolver.query(ContentUris.withAppendedId(BookmarkContract.BOOKMARKS_URI,
                    record.parentId), new String[] {"guid", "title"}, null, null, null);
            try {
                if (c.moveToFirst()) {
                    record.parentGuid = c.getString(0);
                    record.parentName = c.getString(1);
                }
            } finally {
                c.close();
            }
        }
        if (record.isFolder()) {
            record.children = new JSONArray();
            Cursor c = resolver.query(BookmarkContract.BOOKMARKS_URI, new String[] {"guid"},
                    "parent = ? AND deleted = 0", new String[] {String.valueOf(record.androidId)},
                    "position ASC, _id ASC");
            try {
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    record.children.put(c.getString(0));
                }
            } finally {
                c.close();
            }
        }
    }

    private BookmarkRecord readById(long id) {
        Cursor c = resolver.query(ContentUris.withAppendedId(BookmarkContract.BOOKMARKS_URI, id),
                BookmarkContract.COLUMNS, null, null, null);
        try {
            return c.moveToFirst() ? readRecord(c, true) : null;
        } finally {
            c.close();
        }
    }

    /**
     * True for records that came from the server in this sync.
     */
    public boolean isExcludedFromUpload(String guid) {
        return incoming.contains(guid);
    }

    /**
     * Deletions made before this time have reached the server, so their rows are dropped.
     */
    public void setLastSyncTime(long time) {
        resolver.delete(BookmarkContract.BOOKMARKS_URI, "deleted = 1 AND modified <= ?",
                new String[] {String.valueOf(time)});
    }

    /**
     * The row id of a server folder guid: 0 for the tree's top ("places" or none), "unfiled" while
     * the folder has not arrived yet.
     */
    private long resolveParent(String parentGuid) {
        if (TextUtils.isEmpty(parentGuid) || "places".equals(parentGuid)) {
            return 0;
        }
        long id = idOf(parentGuid);
        if (id < 0) {
            id = Math.max(idOf("unfiled"), 0);
        }
        return id;
    }

    private long idOf(String guid) {
        Cursor c = resolver.query(BookmarkContract.BOOKMARKS_URI, new String[] {"_id"},
                "guid = ?", new String[] {guid}, null);
        try {
            return c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            c.close();
        }
    }

    /**
     * Moves the row without touching its modified time, which the provider would stamp otherwise.
     */
    private void setParent(String guid, long parentId) {
        Cursor c = resolver.query(BookmarkContract.BOOKMARKS_URI,
                new String[] {"_id", "parent", "modified"}, "guid = ?", new String[] {guid}, null);
        try {
            if (c.moveToFirst() && c.getLong(1) != parentId) {
                ContentValues values = new ContentValues();
                values.put("parent", parentId);
                values.put("modified", c.getLong(2));
                resolver.update(ContentUris.withAppendedId(BookmarkContract.BOOKMARKS_URI,
                        c.getLong(0)), values, null, null);
            }
        } finally {
            c.close();
        }
    }
}
