/*
 * Holds one bookmark or folder record, built either field by field or from a JSON object whose
 * keys ("id", "deleted", "title", "bmkUri", "parentid", "type", "parentName", "children") are the
 * same ones toPayload writes back. Whether the type matches index 0 or index 1 of
 * BookmarkContract.TYPE_NAMES decides which fields get serialized, the form of the dedup key, and
 * whether children are compared. equalPayloads compares content field by field. copyWithGuid makes
 * a copy with a new guid and Android id, and gives it its own children array.
 */
package com.sollato.tablet.firefoxsync;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkRecord {

    /**
     * The JSON constructor rejects a missing or empty id, and toPayload writes it as "id" in every
     * case, deleted or not.
     */
    public String guid;
    public boolean deleted;

    /**
     * Long.MIN_VALUE means unset. The JSON constructor never fills this or parentId, so both keep
     * that value unless the full constructor or copyWithGuid sets them.
     */
    public long androidId = Long.MIN_VALUE;
    public String title;
    public String uri;
    public String parentGuid;
    public String parentName;
    public String type;
    public long parentId = Long.MIN_VALUE;
    public int position;

    /**
     * Child guids, read back as strings by equalPayloads and cloneChildren. Only folders serialize
     * or compare them.
     */
    public JSONArray children;
    private final long timestamp = Long.MIN_VALUE;

    public BookmarkRecord() {
    }

    public BookmarkRecord(String guid, boolean deleted, long androidId, String title,
            String bmkuri, String parentid, String parentName,
            String type, long parent, int position, long modified, JSONArray children) {
        this.guid = guid;
        this.deleted = deleted;

        this.androidId = androidId;
        this.title = title;
        this.uri = bmkuri;

        this.parentGuid = parentid;
        this.parentName = parentName;
        this.type = type;
        this.parentId = parent;
        this.position = position;

        this.children = children;

        this.modified = modified;
    }

    /**
     * toString shows this through SyncCrypto.formatTimestamp. equalPayloads ignores it, as it does
     * androidId, parentId and position.
     */
    public long modified;

    /**
     * getString throws JSONException when "id" is absent, and an empty id is rejected next. Every
     * other key is optional and leaves its field null when missing.
     */
    public BookmarkRecord(JSONObject json, long modified) throws JSONException {
        this.guid = json.getString("id");
        if(TextUtils.isEmpty(this.guid))
            throw new JSONException("empty guid of this record, error.");

        // Only a value that reads as the string "true" marks the record deleted. Anything else
        // leaves deleted false.
        if(json.has("deleted") &&
                "true".equals(json.getString(("deleted")))) {
            this.deleted = true;
        }

        if (json.has("title"))
            this.title = json.getString("title");

        if (json.has("bmkUri"))
            this.uri = json.getString("bmkUri");

        if(json.has("parentid"))
            this.parentGuid = json.getString("parentid");

        if (json.has("type"))
            this.type = json.getString("type");

        if(json.has("parentName"))
            this.parentName = json.getString("parentName");

        if (json.has("children"))
            this.children = json.getJSONArray("children");

        this.modified = modified;
    }

    public boolean isBookmark() {
        // Matches only the name at index 1 of BookmarkContract.TYPE_NAMES. A null type never
        // matches, and the same holds in isFolder for index 0.
        String bookmarkType = BookmarkContract.TYPE_NAMES[1];
        return ((type != null) && type.equals(bookmarkType));
    }

    public boolean isFolder() {
        String folderType = BookmarkContract.TYPE_NAMES[0];
        return ((type != null) && type.equals(folderType));
    }

    public boolean isRoot() {
        if(isFolder()) {
            // Only folders can be roots, and only when their guid equals one of
            // BookmarkContract.MOBILE_ROOT_GUIDS.
            for(String g : BookmarkContract.MOBILE_ROOT_GUIDS) {
                if(SyncCrypto.stringsEqual(g, guid))
                    return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("RecordBookmark: ").append("guid=")
            .append(this.guid).append(", ")
            .append("deleted=").append(this.deleted).append(", ")
            .append("type=").append(this.type).append(", ")
            .append("androidid=").append(this.androidId).append(", ")
            .append("title=").append(this.title).append(", ")
            .append("url=").append(this.uri).append(", ")
            .append("parent=").append(this.parentId).append("/")
                .append(this.parentGuid).append("/").append(this.parentName).append(", ")
            .append("position=").append(this.position).append(", ")
            .append("children=").append(this.children).append(", ")
            .append("modified=").append(SyncCrypto.formatTimestamp(this.modified));
        return sb.toString();
    }

    public String getDedupKey() {
        String dedupKey = null;
        // String concatenation turns a null parentName into "null/". Example: parentName "Menu",
        // uri "u1", title "T" gives "bMenu/u1:T" for a bookmark, and a folder titled "T" gives
        // "fMenu/T".
        String prefix = parentName + "/";
        if(isBookmark())
            dedupKey = "b" + prefix + uri + ":" + title;

        if(isFolder())
            dedupKey = "f" + prefix + title;
        // Null when the type matches neither name.
        return dedupKey;
    }

    public EncryptedRecord toPayload() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("id", guid);
        // A deleted record carries only its id and the deleted flag.
        if(deleted) {
            object.put("deleted", true);
        } else {
            // With org.json, putting a null value removes the key, so null fields are left out of
            // the payload rather than written as null.
            object.put("type", type);
            object.put("title", title);
            object.put("parentid", parentGuid);
            object.put("parentName", parentName);

            if(isFolder()) {
                object.put("children", children);
            } else if(isBookmark()) {
                object.put("bmkUri", uri);
                // Bookmarks are always sent with an empty tags array.
                object.put("tags", new JSONArray());
            }
        }

        return new EncryptedRecord(guid, object);
    }

    // Debug logging hook; does nothing.
    private void log(String message) {
    }

    /**
     * Identity checks (guid, deleted, type) run first, then folder children, then the four string
     * fields. The first mismatch returns false.
     */
    public boolean equalPayloads(BookmarkRecord o) {
        boolean output = false;
        log("Calling RecordBookmark.equalPayloads");
        if (o == null) {
            log("Records differ: other is null");
            return output;
        }
        if (!SyncCrypto.stringsEqual(guid, o.guid)) {
            log("Records differ: guid not match");
            return output;
        }
        if (deleted != o.deleted) {
            log("Records differ: deleted not match");
            return output;
        }
        if (!SyncCrypto.stringsEqual(type, o.type)) {
            log("Records differ: type not match");
            return output;
        }

        // Compare children
        if(isFolder() && (children != o.children)) {
            if (children == null && o.children != null) {
                log("Records differ: this children is null");
                return output;
            }
            if (children != null && o.children == null) {
                log("Records differ: other children is null");
                return output;
            }

            // Compare values, ensure both arrays are the same length...
            if (children.length() != o.children.length()) {
                log("Records differ: children arrays differ in size");
                return output;
            }

            // ...and contain the same items
            for (int i = 0; i < children.length(); i++) {
                String guidValue;
                try {
                    guidValue = (String) children.get(i);
                    if (!SyncCrypto.arrayContains(o.children, guidValue)) {
                        log("Records differ: child not found");
                        return output;
                    }
                } catch (JSONException e) {
                    return output;
                }
            }
        }

        log("Checking strings");
        boolean eq =
                SyncCrypto.stringsEqual(title, o.title) &&
                SyncCrypto.stringsEqual(uri, o.uri) &&
                SyncCrypto.stringsEqual(parentGuid, o.parentGuid) &&
                SyncCrypto.stringsEqual(parentName, o.parentName);
        output = eq;

        return output;
    }

    /**
     * Every field is copied except guid and androidId, which come from the arguments.
     */
    public BookmarkRecord copyWithGuid(String guid, long androidID) {
        BookmarkRecord clone = new BookmarkRecord();

        // New identity of the copy
        clone.guid = guid;
        clone.androidId = androidID;

        clone.deleted = this.deleted;
        clone.title = this.title;
        clone.uri = this.uri;

        // Structure data that must be preserved
        clone.parentGuid = this.parentGuid;
        clone.parentName = this.parentName;
        clone.type = this.type;
        clone.parentId = this.parentId;
        clone.position = this.position;

        clone.modified = this.modified;

        // Folder. Need to build our own JSONArray so the original
        // isn't mutated.
        clone.children = this.cloneChildren();

        return clone;
    }

    private JSONArray cloneChildren() {
        JSONArray kids = null;
        // Null children give null; if any entry can't be read, the whole result is null.
        if (this.children != null) {
            try {
                kids = new JSONArray();
                for (int i = 0; i < children.length(); i++) {
                    String g = children.getString(i);
                    if (kids == null) {
                        kids = new JSONArray();
                    }
                    kids.put(g);
                }
            } catch (Exception e) {
                e.printStackTrace();
                kids = null;
            }
        }
        return kids;
    }
}
