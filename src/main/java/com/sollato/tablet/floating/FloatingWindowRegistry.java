package com.sollato.tablet.floating;

import java.util.ArrayList;

/**
 * Every open floating window of the process, shown or hidden, in stacking order: the last entry
 * is the topmost. Only the main thread touches it.
 */
public final class FloatingWindowRegistry {
    private static final ArrayList<FloatingHost> windows = new ArrayList<FloatingHost>();

    private FloatingWindowRegistry() {
    }

    public static int getTotalWindowCount() {
        return windows.size();
    }

    public static int getWindowCount(Class<? extends StandOutWindow> cls) {
        int count = 0;
        for (FloatingHost window : windows) {
            if (window.cls == cls) count++;
        }
        return count;
    }

    static FloatingHost get(Class<? extends StandOutWindow> cls, int id) {
        for (FloatingHost window : windows) {
            if (window.cls == cls && window.id == id) return window;
        }
        return null;
    }

    /**
     * Returns the smallest id not in use by the class, so ids of closed windows are reused.
     */
    static int nextId(Class<? extends StandOutWindow> cls) {
        int id = 0;
        while (get(cls, id) != null) id++;
        return id;
    }

    /**
     * Adds a window on top of the others, or moves it there when it is already in.
     */
    static void moveToTop(FloatingHost window) {
        windows.remove(window);
        windows.add(window);
    }

    static void remove(FloatingHost window) {
        windows.remove(window);
    }

    /**
     * All windows of the class, bottom first. A copy, so callers may close windows while they go
     * through it.
     */
    static ArrayList<FloatingHost> list(Class<? extends StandOutWindow> cls) {
        ArrayList<FloatingHost> result = new ArrayList<FloatingHost>();
        for (FloatingHost window : windows) {
            if (cls == null || window.cls == cls) result.add(window);
        }
        return result;
    }
}
