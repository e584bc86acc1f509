/*
 * Reduces clipped HTML to a fixed whitelist of tags and per-tag attributes, and picks candidate
 * images out of HTML. purify parses the markup with jsoup and walks every node with a
 * DtdCleaningVisitor, which consults validTags, isKnownTag and isAllowedAttr to drop unknown nodes
 * and disallowed attributes. It then returns only the body's inner HTML. findClipImages collects
 * img elements whose explicit width and height both lie within 75..1000 pixels, recording each
 * size as smaller side then larger side, and pickLargestImage chooses among them by the smaller
 * side. The two static tables are shared mutable state, filled once in the static initializer.
 */
package com.sollato.tablet.enclipper;

import android.text.TextUtils;

import com.sollato.tablet.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.jsoup.select.NodeTraversor;

public class ClipHtmlFilter {

    /**
     * Node names that pass through untouched, attributes included: the document root, the
     * html/head/body skeleton and text nodes. Any other node must be a key of allowedAttrs to
     * survive.
     */
    public static ArrayList<String> validTags = new ArrayList<String>();
    /**
     * Maps each permitted tag name to the attribute names it may keep. The visitor removes a tag
     * missing here together with all its children, and strips any attribute not in the tag's
     * array.
     */
    public static HashMap<String, String[]> allowedAttrs = new HashMap<String, String[]>();

    static {
        // Names starting with '#' are jsoup's names for non-element nodes. Comments, doctypes and
        // data nodes are not listed, and they have no allowedAttrs entry, so the visitor removes
        // them.
        validTags.add("#document");
        validTags.add("html");
        validTags.add("head");
        validTags.add("body");
        validTags.add("#text");

        String[] attrs = null;

        // in alphabetical order
        attrs = new String[] {"style", "title", "lang", "xml:lang", "dir", "accesskey", "tabindex",
                "charset", "type", "name", "href", "hreflang", "rel", "rev", "shape", "coords", "target"};
        // Each put gets its own fresh array, so editing one tag's list never changes another's,
        // even where the contents are the same.
        allowedAttrs.put("a", attrs);
        attrs = new String[] {"style", "title", "lang", "xml:lang", "dir"};
        allowedAttrs.put("abbr", attrs);
        attrs = new String[] {"style", "title", "lang", "xml:lang", "dir"};
        allowedAttrs.put("acronym", attrs);
        attrs = new String[] {"style", "title", "lang", "xml:lang", "dir"};
        allowedAttrs.put("address", attrs);
        attrs = new String[] {"style", "title", "lang", "xml:lang", "dir",
                "accesskey", "tabindex", "shape", "coords", "href", "nohref", "alt", "target"};
        allowedAttrs.put("area", attrs);
        attrs = new String[] {"style", "title", "lang", "xml:lang", "dir"};
        allowedAttrs.put("b", attrs);
        attrs = new String[] {"style", "title", "lang", "xml:lang", "dir"};
        allowedAttrs.put("bdo", attrs);
        attrs = new String[] {"style", "title", "lang", "xml:lang", "dir"};
        allowedAttrs.put("big", attrs);
        attrs = new String[] {"style", "title", "lang", "xml:lang", "dir", "cite"};
        allowedAttrs.put("blockquote", attrs);
        attrs = new String[] {"style", "title", "clear"};
        allowedAttrs.put("br", attrs);
        attrs = new String[] {"style", "title", "lang", "xml:lang", "dir", "align"};
        allowedAttrs.put("caption", attrs);
        attrs = new String[] {"style", "title", "lang", "xml:lang", "dir"};
        allowedAttrs.put("center", attrs);
        attrs = new String[] {"style", "title", "lang", "xml:lang", "dir"};
        allowedAttrs.put("cite", attrs);
        attrs = new String[] {"style", "title", "lang", "xml:lang", "dir"};
        allowedAttrs.put("code", attrs);
        attrs = new String[] {"style", "title", "lang", "xml:lang", "dir", "align", "char", "charoff", "valign", "span", "width"};
        allowedAttrs.put("col", attrs);
        attrs = new String[] {"style", "title", "lang", "xml:lang", "dir", "align", "char", "charoff", "valign", "span", "width"};
        allowedAttrs.put("colgroup", attrs);
        attrs = new String[] {"style", "title", "lang", "xml:lang", "dir"};
        allowedAttrs.put("dd", attrs);
        attrs = new String[] {"style", "title", "lang", "xml:lang", "dir", "cite", "datetime"};
        allowedAttrs.put("del", attrs);
        attrs = new String[] {"style", "title", "lang", "xml:lang", "dir"};
        allowedAttrs.put("dfn", attrs);
        attrs = new String[] {"style", "title", "lang", "xml:lang", "dir", "align"};
        allowedAttrs.put("div", attrs);
        attrs = new String[] {"style", "title", "lang", "xml:lang", "dir", "compact"};
        allowedAttrs.put("dl", attrs);
        attrs = new String[] {"style", "title", "lang", "xml:lang", "dir"};
        allowedAttrs.put("dt", attrs);
        attrs = new String[] {"style", "title", "lang", "xml:lang", "dir"};
        allowedAttrs.put("em", attrs);
        attrs = new String[] {"style", "title", "lang", "xml:lang", "dir", "size", "color", "face"};
        allowedAttrs.put("font", attrs);
        attrs = new String[] {"style", "title", "lang", "xml:lang", "dir", "align"};
        allowedAttrs.put("h1", attrs);
        attrs = new String[] {"style", "title", "lang", "xml:lang", "dir", "align"};
        allowedAttrs.put("h2", attrs);
        attrs = new String[] {"style", "title", "lang", "xml:lang", "dir", "align"};
        allowedAttrs.put("h3", attrs);
        attrs = new String[] {"style", "title", "lang", "xml:lang", "dir", "align"};
        allowedAttrs.put("h4", attrs);
        attrs = new String[] {"style", "title", "lang", "xml:lang", "dir", "align"};
        allowedAttrs.put("h5", attrs);
        attrs = new String[] {"style", "title", "lang", "xml:lang", "dir", "align"};
        allowedAttrs.put("h6", attrs);
        attrs = new String[] {"style", "title", "lang", "xml:lang", "dir",
                "align", "noshade", "size", "width"};
        allowedAttrs.put("hr", attrs);
        attrs = new String[] {"style", "title", "lang", "xml:lang", "dir"};
        allowedAttrs.put("i", attrs);
        attrs = new String[] {"style", "title", "lang", "xml:lang", "dir", "src", "alt",
                "name", "longdesc", "height", "width", "usemap", "ismap", "align",
                "border", "hspace", "vspace"};
        allowedAttrs.put("img", attrs);
        attrs = new String[] {"style", "title", "lang", "xml:lang", "dir", "cite", "datetime"};
        allowedAttrs.put("ins", attrs);
        attrs = new String[] {"style", "title", "lang", "xml:lang", "dir"};
        allowedAttrs.put("kbd", attrs);
        attrs = new String[] {"style", "title", "lang", "xml:lang", "dir", "type", "value"};
        allowedAttrs.put("li", attrs);
        attrs = new String[] {"lang", "xml:lang", "dir", "title", "name"};
        allowedAttrs.put("map", attrs);
        attrs = new String[] {"style", "title", "lang", "xml:lang", "dir", "type", "compact", "start"};
        allowedAttrs.put("ol", attrs);
        attrs = new String[] {"style", "title", "lang", "xml:lang", "dir", "align"};
        allowedAttrs.put("p", attrs);
        attrs = new String[] {"style", "title", "lang", "xml:lang", "dir", "width"};
        allowedAttrs.put("pre", attrs);
        attrs = new String[] {"style", "title", "lang", "xml:lang", "dir", "cite"};
        allowedAttrs.put("q", attrs);
        attrs = new String[] {"style", "title", "lang", "xml:lang", "dir"};
        allowedAttrs.put("s", attrs);
        attrs = new String[] {"style", "title", "lang", "xml:lang", "dir"};
        allowedAttrs.put("samp", attrs);
        attrs = new String[] {"style", "title", "lang", "xml:lang", "dir"};
        allowedAttrs.put("small", attrs);
        attrs = new String[] {"style", "title", "lang", "xml:lang", "dir"};
        allowedAttrs.put("span", attrs);
        attrs = new String[] {"style", "title", "lang", "xml:lang", "dir"};
        allowedAttrs.put("strike", attrs);
        attrs = new String[] {"style", "title", "lang", "xml:lang", "dir"};
        allowedAttrs.put("strong", attrs);
        attrs = new String[] {"style", "title", "lang", "xml:lang", "dir"};
        allowedAttrs.put("sub", attrs);
        attrs = new String[] {"style", "title", "lang", "xml:lang", "dir"};
        allowedAttrs.put("sup", attrs);
        attrs = new String[] {"style", "title", "lang", "xml:lang", "dir",
                "summary", "width", "border", "cellspacing", "cellpadding", "align", "bgcolor"};
        allowedAttrs.put("table", attrs);
        attrs = new String[] {"style", "title", "lang", "xml:lang", "dir", "align", "char", "charoff", "valign"};
        allowedAttrs.put("tbody", attrs);
        attrs = new String[] {"style", "title", "lang", "xml:lang", "dir", "align", "char", "charoff", "valign",
                "abbr", "rowspan", "colspan", "nowrap", "bgcolor", "width", "height"};
        allowedAttrs.put("td", attrs);
        attrs = new String[] {"style", "title", "lang", "xml:lang", "dir", "align", "char", "charoff", "valign"};
        allowedAttrs.put("tfoot", attrs);
        attrs = new String[] {"style", "title", "lang", "xml:lang", "dir", "align", "char", "charoff", "valign",
                "abbr", "rowspan", "colspan", "nowrap", "bgcolor", "width", "height"};
        allowedAttrs.put("th", attrs);
        attrs = new String[] {"style", "title", "lang", "xml:lang", "dir", "align", "char", "charoff", "valign"};
        allowedAttrs.put("thead", attrs);
        attrs = new String[] {"style", "title", "lang", "xml:lang", "dir", "align", "char", "charoff", "valign", "bgcolor"};
        allowedAttrs.put("tr", attrs);
        attrs = new String[] {"style", "title", "lang", "xml:lang", "dir"};
        allowedAttrs.put("tt", attrs);
        attrs = new String[] {"style", "title", "lang", "xml:lang", "dir"};
        allowedAttrs.put("u", attrs);
        attrs = new String[] {"style", "title", "lang", "xml:lang", "dir", "type", "compact"};
        allowedAttrs.put("ul", attrs);
        attrs = new String[] {"style", "title", "lang", "xml:lang", "dir"};
        allowedAttrs.put("var", attrs);
    }

    /**
     * A tag counts as known only if it has an entry in allowedAttrs. The validTags names are not
     * keys there, so callers must check validTags first.
     */
    static boolean isKnownTag(String tag) {
        return allowedAttrs.containsKey(tag);
    }

    /**
     * Exact, case-sensitive match against the tag's array, and an unknown tag gives false for
     * every attribute. Example: ("img", "src") is true, while ("img", "onerror") and ("span",
     * "src") are false.
     */
    static boolean isAllowedAttr(String tag, String attr) {
        String[] attrs = allowedAttrs.get(tag);
        if (attrs != null) {
            for (String a : attrs) {
                if (a.equals(attr)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Needs non-null input. Anything outside body is discarded from the result, and the returned
     * string is the body's inner markup, not a whole document.
     */
    public static String purify(String htmlContent) {
        Logger.info("enmldtd", "purify clip result");
        Document doc = Jsoup.parse(htmlContent);
        DtdCleaningVisitor visitor = new DtdCleaningVisitor();
        // Cleaning happens in place on doc, so the serialisation below reflects the removed nodes
        // and attributes.
        NodeTraversor.traverse(visitor, doc);
        return doc.body().html();
    }

    /**
     * Returns an empty list, never null, when no image qualifies. Example: width="120px"
     * height="90" gives sizes 90 and 120 and is kept; width="50%" or a missing height parses to 0,
     * so the image is skipped.
     */
    static ArrayList<ClipImage> findClipImages(String htmlContent) {
        ArrayList<ClipImage> clipImages = new ArrayList<ClipImage>();
        Document doc = Jsoup.parse(htmlContent);
        if (doc == null) {
            Logger.error("enmldtd", "jsoup parse content, return empty doc");
            return clipImages;
        }
        Elements images = doc.getElementsByTag("img");
        for (Element image : images) {
            String url = image.attr("src");
            String widthStr = image.attr("width");
            String heightStr = image.attr("height");
            int width = parseDimension(widthStr);
            int height = parseDimension(heightStr);

            // An image needs a non-empty src and both dimensions inside the bounds. The src is not
            // resolved, so relative URLs are stored as written.
            if (!TextUtils.isEmpty(url) && isValidImageSize(width, height)) {
                ClipImage clipImage = new ClipImage();
                clipImage.imageUrl = url;
                clipImage.imageSize = new int[2];
                // Sorting the two sides makes orientation irrelevant: a 300x200 image and a
                // 200x300 image both become {200, 300}.
                clipImage.imageSize[0] = Math.min(width, height);
                clipImage.imageSize[1] = Math.max(width, height);
                clipImages.add(clipImage);
            }
        }

        return clipImages;
    }

    /**
     * Returns 0 for empty, missing or unparseable values, and isValidImageSize then rejects them.
     * Only a trailing "px" or "PX" is removed, so "100Px", "1.5em" or " 80" log an error and yield
     * 0.
     */
    private static int parseDimension(String ds) {
        int res = 0;
        try {
            if (!TextUtils.isEmpty(ds)) {
                int len = ds.length();
                if (ds.endsWith("px") || ds.endsWith("PX")) {
                    ds = ds.substring(0, len - 2);
                }
                res = Integer.valueOf(ds);
            }
        } catch (Exception e) {
            Logger.error("enmldtd", "parse image width or height failed", e);
        }

        return res;
    }

    /**
     * Both sides must lie between 75 and 1000 inclusive, so 75x1000 passes while 74x500 and
     * 80x1001 fail.
     */
    private static boolean isValidImageSize(int width, int height) {
        return (width >= 75 && height >= 75 && width <= 1000 && height <= 1000);
    }

    /**
     * Compares only the smaller side, imageSize[0]. Ties keep the earlier image, and an empty list
     * returns null. Example: for sizes {200,900}, {300,300} and {300,800} the second is selected,
     * since 300 beats 200 and the later 300 does not beat it.
     */
    static ClipImage pickLargestImage(ArrayList<ClipImage> clipImages) {
        ClipImage largestImage = null;
        for (ClipImage image : clipImages) {
            if (largestImage == null) {
                largestImage = image;
            } else if (largestImage.imageSize[0] >= image.imageSize[0]) {
                // keep the first image with the largest smaller side
                continue;
            } else {
                largestImage = image;
            }
        }

        return largestImage;
    }
}
