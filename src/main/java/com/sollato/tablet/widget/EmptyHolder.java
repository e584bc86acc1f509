/*
 * Class with no fields or methods, so its instances carry no state.
 */
package com.sollato.tablet.widget;

class EmptyHolder {
}
