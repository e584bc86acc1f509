package com.sollato.tablet.bookmark;

import android.text.TextUtils;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

public class HtmlUtils {
    /**
     * Entity name to decimal character code. Only these five names are recognised by unescape, and
     * case must match.
     */
    private final static String[][] entities = {{ "quot", "34" }, // quotation
                                                                  // mark
            { "amp", "38" }, // ampersand
            { "lt", "60" }, // less-than
            { "gt", "62" }, // great-than
            { "apos", "39" },
    };

    /**
     * find entity code by name
     * 
     * @param name
     * @return -1 if not found
     */
    private static int findEntityCode(String name) {

        for (int i = 0; i < entities.length; i++) {
            if (entities[i][0].equals(name)) {
                return Integer.valueOf(entities[i][1]);
            }
        }

        return -1;
    }

    /**
     * evaluates a string and returns an escaped version. When escaping an html 
     * string, these characters should be escaped: &, <, >, ", and '
     *
     * @return string
     */
    public static String escape(String s) {
        // Null or empty input gives "".
        if (TextUtils.isEmpty(s)) {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        // Created a stringcharacteriterator to loop over s
        StringCharacterIterator iterator = new StringCharacterIterator(s);
        char c = iterator.current();        
        while (c != CharacterIterator.DONE) {
            if (c == '<') {
                sb.append("&lt;");
            } else if (c == '>') {
                sb.append("&gt;");
            } else if (c == '"') {
                sb.append("&quot;");
            } else if (c == '\'') {
                // Numeric form for the apostrophe. unescape decodes it through the '#' branch.
                sb.append("&#039;");
            } else if (c == '&') {
                sb.append("&amp;");
            } else {
                sb.append(c);
            }
            c = iterator.next();
        }
        return sb.toString();
    }

    /**
     * replace all html code.
     */
    public static String unescape(String s) {
        // s must not be null.
        int i = 0, len = s.length();
        char c;
        StringBuffer sb = new StringBuffer(len);
        while (i < len) {
            c = s.charAt(i);
            if (c == '&') {
                int j = s.indexOf(';', i+1);
                // An '&' with no later ';' is copied literally.
                if (j == -1) {
                    sb.append(c);
                    i++;
                    continue;
                }
                i++;
                String code = s.substring(i, j);
                int iCode;
                // An empty code as in "&;", or a bad number, is copied literally.
                if (code.length() > 1 && code.charAt(0) == '#') {
                    char c1 = code.charAt(1);
                    try {
                        if (c1 == 'x' || c1 == 'X') {
                            // "&#x41;" and "&#65;" both give 65, which is 'A'.
                            iCode = Integer.valueOf(code.substring(2), 16);
                        } else {
                            iCode = Integer.parseInt(code.substring(1));
                        }
                    } catch (NumberFormatException e) {
                        iCode = -1;
                    }
                } else {
                    iCode = findEntityCode(code);
                }

                if (iCode == -1) {
                    // Unknown names are kept verbatim, e.g. "&nbsp;" stays as written.
                    sb.append('&');
                    sb.append(code);
                    sb.append(';');
                } else {
                    // The cast keeps only 16 bits, so codes above 0xFFFF do not survive.
                    sb.append((char) iCode);
                }
                // i moves to the ';', and the i++ below steps past it.
                i = j;
            } else {
                sb.append(c);
            }
            i++;
        }
        return sb.toString();
    }
}
