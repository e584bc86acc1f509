/*
 * Answers whether an action can be handled for the given activity and controller. It returns false
 * for every input.
 */
package com.sollato.tablet.action;

import com.sollato.tablet.BrowserActivity;
import com.sollato.tablet.BrowserController2;

public class ActionHelper {

    public static boolean canHandle(BrowserActivity r, BrowserController2 controller,
            Action action) {
        return false;
    }
}
