/*
 * Declares a package-private class with no state and a do-nothing constructor.
 */
package com.sollato.tablet.browser;

class EmptyHolder{
    EmptyHolder() {

    }
}
