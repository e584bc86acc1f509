/*
 * Empty marker interface that declares nothing for implementers to provide.
 */
package com.sollato.tablet.widget;

public interface DialogMarker {

}
