package com.sollato.tablet.floating;

/**
 * Behaviour bits a StandOutWindow subclass returns from getFlags for each window.
 */
public final class WindowFlags {
    /** The window gets the base's decorations: a resize grip in its lower right corner. */
    public static final int DECORATED = 1;
    /** Dragging the title (onTouchHandleMove) moves the window. */
    public static final int MOVABLE = 1 << 1;
    /** The resize grip changes the window size, never below the params' minimum size. */
    public static final int RESIZABLE = 1 << 2;
    /** A tap on the title raises the window above the others. */
    public static final int BRING_TO_FRONT = 1 << 3;
    /** Moves and resizes keep the whole window on the screen. */
    public static final int EDGE_LIMITED = 1 << 4;
    /** The window may be hidden and shown again; without it, hiding closes the window. */
    public static final int HIDEABLE = 1 << 5;

    private WindowFlags() {
    }
}
