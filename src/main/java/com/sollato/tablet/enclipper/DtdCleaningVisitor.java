/*
 * Cleans a jsoup tree in place during a depth-first traversal, acting only when a node is entered.
 * Nodes named in ClipHtmlFilter.validTags pass untouched, and any other node whose name has no
 * allowedAttrs entry is removed with its subtree. Known elements keep only whitelisted attributes,
 * and whitelisted URL attributes are removed when their value starts with a script scheme.
 */
package com.sollato.tablet.enclipper;

import com.sollato.tablet.util.Logger;

import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Node;
import org.jsoup.select.NodeVisitor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class DtdCleaningVisitor implements NodeVisitor {

    @Override
    public void head(Node node, int depth) {
        String tagName = node.nodeName();
        if (ClipHtmlFilter.validTags.contains(tagName)) {
            return;
        }

        if (!ClipHtmlFilter.isKnownTag(tagName)) {
            Logger.info("enmldtd", "remove invalid tag=" + tagName);
            node.remove();
        } else {
            Attributes attrs = node.attributes();
            // The attributes are copied first, so removing them does not modify the collection
            // being iterated.
            List<Attribute> attrList = new ArrayList<Attribute>();
            for (Attribute attr : attrs) {
                attrList.add(attr);
            }
            for (Attribute attr : attrList) {
                String attrName = attr.getKey();
                if (!ClipHtmlFilter.isAllowedAttr(tagName, attrName)) {
                    Logger.info("enmldtd", "DTD error, remove tag=" + tagName + ", attr=" + attrName);
                    node.removeAttr(attrName);
                } else if (isUrlAttr(attrName) && isScriptUrl(attr.getValue())) {
                    Logger.info("enmldtd", "remove script url, tag=" + tagName + ", attr=" + attrName);
                    node.removeAttr(attrName);
                }
            }
        }
    }

    @Override
    public void tail(Node node, int depth) {
    }

    private static boolean isUrlAttr(String attrName) {
        return "href".equals(attrName) || "src".equals(attrName) || "cite".equals(attrName)
                || "longdesc".equals(attrName) || "usemap".equals(attrName);
    }

    /**
     * Every character at or below the space character is dropped before comparing, so "
     * Java\nScript:x" normalises to "javascript:x" and matches. Null gives false.
     */
    private static boolean isScriptUrl(String value) {
        if (value == null) {
            return false;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c > ' ') {
                sb.append(c);
            }
        }
        String normalized = sb.toString().toLowerCase(Locale.US);
        return normalized.startsWith("javascript:") || normalized.startsWith("vbscript:");
    }
}
