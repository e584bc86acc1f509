/*
 * A single no-argument callback that ActionClickableSpan runs on click.
 */
package com.sollato.tablet.firefoxsync;

public interface ClickAction {

    public void onClick();

}
