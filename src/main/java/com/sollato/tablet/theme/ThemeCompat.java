/*
 * Grades a theme package's compatibility by comparing its declared SDK range with a fixed level of
 * 1. When the range's upper bound is below that level, a white list of package and version pairs
 * decides the grade.
 */
package com.sollato.tablet.theme;

public class ThemeCompat {
    public static int getCompatLevel(String packageName, int versionCode,
                                     int minSdk, int maxSdk) {
        // returns 0, 1 or 2
        int level = 1;
        // Example: minSdk 2 gives 1. minSdk 0 with maxSdk 1 gives 0. minSdk 0 with maxSdk 0 goes
        // to the white list.
        if (level >= minSdk) {
            if (level <= maxSdk) {
                return 0;
            }
            // test with white list
            String[] list = ThemeManager.getInstance().getThemeNames();
            // each entry: package|versionCode|versionCode...
            boolean comaptible = false;
            if (list != null) {
                for (String item : list) {
                    String[] tmp = item.split("\\|");
                    if (tmp != null && tmp.length >= 2) {
                        if (packageName.equals(tmp[0])) {
                            for (int i = 1; i < tmp.length; i++) {
                                // A non-numeric version field makes Integer.valueOf throw
                                // NumberFormatException. Example: entry "pkg|12|15" matches
                                // versionCode 15 and yields 2.
                                if (Integer.valueOf(tmp[i]) == versionCode) {
                                    comaptible = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (comaptible) {
                        break;
                    }
                }
            }
            return comaptible ? 2 : 0;
        }
        return 1;
    }

}
