/*
 * Declares a package-private class with no members and no behavior.
 */
package com.sollato.tablet.enclipper;

class EmptyEnclipperHelper {
}
