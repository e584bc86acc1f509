/*
 * Receives the theme ThemeManager has just made current, when notification was requested.
 */
package com.sollato.tablet.theme;

public interface ThemeChangeListener {
    public void onThemeChanged(BoatTheme theme);

}
