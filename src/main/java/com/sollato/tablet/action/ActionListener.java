/*
 * A type with no methods. Action views store it through their setActionListener.
 */
package com.sollato.tablet.action;

public interface ActionListener {
}
