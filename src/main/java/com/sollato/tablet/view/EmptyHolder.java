/*
 * Declares no members, so an instance carries no state.
 */
package com.sollato.tablet.view;

class EmptyHolder {
}
