/*
 * Text ad from the config's color, content and url fields.
 */
package com.sollato.tablet.ads;

public class TextBoatAd extends BoatAd {
    public String color;
    public String content;
}
