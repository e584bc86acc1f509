/*
 * Parses Netscape-format bookmark HTML into a tree of BookmarkNode objects under a folder titled
 * "ROOT". readTag splits the text into tokens that are either one whole tag or the text between
 * tags. parse walks these tokens with a stack of parents: each <A> or <H3> that follows a <DT>
 * creates a node, adds it to the current folder, pushes the current node and makes the new one
 * current, so the next text token becomes its title. </A> pops back at once, while a folder stays
 * current until its </DL>.
 */
package com.sollato.tablet.bookmark;

import com.sollato.tablet.util.Logger;

import java.util.Stack;

public class NetscapeBookmarkParser {
    private String html;
    private int position = 0;

    public NetscapeBookmarkParser(String html) {
        this.html = html;
    }

    public BookmarkNode parse() {
        if (html == null || html.length() == 0) {
            return null;
        }

        position = 0;

        boolean hasDT = false;
        boolean isTitle = false;

        Stack<BookmarkNode> stacks = new Stack<BookmarkNode>();
        BookmarkNode root = new BookmarkFolder();
        root.setTitle("ROOT");
        BookmarkNode cur = root;

        seekFirstTag();

        String s = readTag();
        // The first token must equal the doctype exactly, ignoring only case; otherwise parse
        // returns null.
        if (s == null || !s.equalsIgnoreCase("<!DOCTYPE NETSCAPE-Bookmark-file-1>")) {
            Logger.error("NetscapeBookmarkParser", "this file is not a netscape compatible bookmark file "
                             + " mHtml = " + html);
            return null;
        }

        while ((s = readTag()) != null) {

            Logger.debug("NetscapeBookmarkParser", "s=" + s);

            String tag = s.toUpperCase();

            if (tag.startsWith("<DL")) {
                Logger.debug("NetscapeBookmarkParser", 
                        "start create sub items for folder=" + cur.getTitle());
            } else if (tag.startsWith("</DL")) {
                Logger.debug("NetscapeBookmarkParser", 
                        "finish create sub items for folder=" + cur.getTitle());
                // The outermost </DL> finds the stack empty and leaves cur unchanged, which keeps
                // the root current.
                cur = stacks.size() > 0 ? stacks.pop() : cur; 
                hasDT = false;
            } else if (tag.startsWith("<DT")) {
                hasDT = true;
            } else if (tag.startsWith("<A")) {
                BookmarkNode nc = null;
                ExtendedBookmark bc = null;

                Logger.debug("NetscapeBookmarkParser", "create bookmark");

                // A link is created only after a <DT> seen since the start or the last </A>,
                // </DL>, <H3> or </H3>.
                if (!hasDT) {
                    Logger.error("NetscapeBookmarkParser", 
                            "source html grammar error, not allow to create sub item!!!");
                    continue;
                }

                if (null == cur) {
                    Logger.error("NetscapeBookmarkParser",
                            "warning, bookmark has no parent folder!!!");
                    continue;
                }

                bc = new ExtendedBookmark();
                nc = bc;

                // Attribute names are searched in the original, not upper-cased, token, so
                // lowercase names such as href are not found; a non-numeric date makes
                // Long.valueOf throw NumberFormatException out of parse.
                String sTmp = extractAttribute(s, "ADD_DATE=\"");
                if (sTmp != null)
                    nc.setDateAdded(Long.valueOf(sTmp).longValue());

                sTmp = extractAttribute(s, "LAST_MODIFIED=\"");
                if (sTmp != null)
                    nc.setDateModified(Long.valueOf(sTmp).longValue());

                sTmp = extractAttribute(s, "HREF=\"");
                if (sTmp != null)
                    bc.setSubtitle(sTmp);

                // Only a folder (type 1) takes children; otherwise the node is still created and
                // pushed but left unattached, so the matching </A> pop still restores this parent.
                if (1 == cur.getType()) {
                    BookmarkFolder folder = (BookmarkFolder) cur;
                    folder.addChild(nc);
                } else {
                    Logger.error("NetscapeBookmarkParser", "current item is NOT a folder. 1");
                }
                stacks.push(cur);

                cur = nc;

                isTitle = true;
            } else if (tag.startsWith("</A")) {
                cur = stacks.pop();
                isTitle = false;
                hasDT = false;
            } else if (tag.startsWith("<H3")) {
                Logger.debug("NetscapeBookmarkParser", "create folder");

                BookmarkNode nc = null;

                if (!hasDT) {
                    Logger.error("NetscapeBookmarkParser", 
                            "source html grammer error, not allow to create sub item");
                    continue;
                }

                if (cur == null) {
                    Logger.error("NetscapeBookmarkParser", 
                            "warning, folder has no parent folder!!!");
                    continue;
                }

                nc = new BookmarkFolder();

                String sTmp = extractAttribute(s, "ADD_DATE=\"");
                if (sTmp != null)
                    nc.setDateAdded(Long.valueOf(sTmp).longValue());

                sTmp = extractAttribute(s, "LAST_MODIFIED=\"");
                if (sTmp != null)
                    nc.setDateModified(Long.valueOf(sTmp).longValue());

                if (1 == cur.getType()) {
                    BookmarkFolder folder = (BookmarkFolder) cur;
                    folder.addChild(nc);
                } else {
                    Logger.error("NetscapeBookmarkParser", "current item is NOT a folder. 2");
                }
                stacks.push(cur);

                // The new folder stays current after </H3> so the following <DL> block fills it;
                // its </DL> pops back to the parent.
                cur = nc;

                hasDT = false;
                isTitle = true;
            } else if (tag.startsWith("</H3")) {
                hasDT = false;
                isTitle = false;
            } else {
                // Text, and any unrecognized tag, becomes the current node's title only between
                // <A> and </A> or <H3> and </H3>; e.g. "Docs &amp; Notes" is stored as "Docs &
                // Notes".
                if (isTitle) {
                    Logger.debug("NetscapeBookmarkParser", "eat this title=" + s);
                    cur.setTitle(HtmlUtils.unescape(s));
                } else {
                    Logger.debug("NetscapeBookmarkParser", "skip this text=" + s);
                }
            }
        }

        // the current node is the root once every folder has been closed
        return cur;
    }

    /**
     * extract attribute from the str
     * for instance, extractAttribute("ADD_DATE=\"1256916908\"", "ADD_DATE=\"")
     * will get "1256916908" 
     */
    private String extractAttribute(String str, String prefix) {

        if (null == str || null == prefix)
            return null;

        String result = null;
        int offset = 0;

        // Only the first occurrence of the prefix counts; a missing prefix or closing quote gives
        // null.
        offset = str.indexOf(prefix);
        if (-1 != offset) {
            offset += prefix.length();

            int end = str.indexOf("\"", offset);
            if (-1 != end) {
                result = str.substring(offset, end);
            }
        }

        return result;
    }

    // read the next tag <...>, or the text up to the next tag
    private String readTag() {

        StringBuilder sb = null;
        String retString = null;

        char tail = 0;
        boolean popback = false;
        boolean firstTime = true;

        while(position < html.length()) {
            char c = html.charAt(position++);

            // Line breaks are dropped everywhere, so text split across lines is joined with
            // nothing between.
            if ('\r' == c || '\n' == c) {
                continue;
            }

            if (firstTime) {
                sb = new StringBuilder();
                firstTime= false;

                // The first kept character decides the token kind: '<' reads through the closing
                // '>', anything else reads up to the next '<'.
                tail = c == '<' ? '>' : '<';
                sb.append(c);
            } else {
                if (c != tail) {
                    sb.append(c);
                } else {
                    if (c == '>') {
                        sb.append(c);
                    } else {
                        // The '<' that ends a text run is given back so the next call starts the
                        // tag with it.
                        popback = true;
                    }

                    break;
                }
            }
        }

        if (popback) {
            position--;
        }

        if (sb != null) {
            // sb is null only when nothing but line breaks remained, which marks end of input;
            // e.g. "<A HREF="x">Go</A>" yields "<A HREF="x">", "Go", "</A>", then null.
            retString = sb.toString();
        }

        return retString;
    }

    private void seekFirstTag() {
        // Only acts on a fresh read; with no '<' in html the position stays 0.
        if (0 == position) {
            position = html.indexOf('<');
            if (-1 == position) {
                position = 0;
            }
        }
    }
}
