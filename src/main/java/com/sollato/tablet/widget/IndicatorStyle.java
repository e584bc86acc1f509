/*
 * Three indicator styles, each with a fixed code: None is 0, Triangle is 1 and Underline is 2.
 */
package com.sollato.tablet.widget;

public enum IndicatorStyle {
    None(0), Triangle(1), Underline(2);
    public final int code;

    IndicatorStyle(int n) {
        code = n;
    }
}
