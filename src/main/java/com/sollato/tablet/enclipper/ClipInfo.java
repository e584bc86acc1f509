/*
 * Plain holder pairing a clip's title with its URL.
 */
package com.sollato.tablet.enclipper;

public class ClipInfo {
    public String clipTitle;
    public String clipUrl;
}
