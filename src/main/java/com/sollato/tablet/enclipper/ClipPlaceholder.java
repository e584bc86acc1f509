/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.sollato.tablet.enclipper;

class ClipPlaceholder {
}
