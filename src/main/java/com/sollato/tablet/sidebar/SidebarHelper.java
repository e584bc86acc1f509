/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.sollato.tablet.sidebar;

class SidebarHelper {
}
