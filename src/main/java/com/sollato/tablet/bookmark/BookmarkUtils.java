/*
 * Declares a package-private class with no members.
 */
package com.sollato.tablet.bookmark;

class BookmarkUtils {
}
