/*
 * Empty package-private class; it declares no fields or methods.
 */
package com.sollato.tablet.bookmark;

class BookmarkPlaceholder {
}
