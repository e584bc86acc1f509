package com.sollato.tablet.floating;

import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sollato.tablet.R;
import com.sollato.tablet.floating.StandOutWindow.StandOutLayoutParams;

import java.util.ArrayList;

/**
 * One floating window: the root view a StandOutWindow adds to the WindowManager. It holds the
 * window's id, its service class and layout params, puts the subclass content into its body and
 * hands touches and keys back to the service.
 */
public class FloatingHost extends FrameLayout {
    public final int id;
    public final Class<? extends StandOutWindow> cls;
    final int flags;
    /** True while the view is added to the WindowManager, false while hidden. */
    boolean shown;
    /** Drag state of the touch that moves or resizes the window. */
    final TouchInfo touchState = new TouchInfo();

    private final StandOutWindow service;
    private final StandOutLayoutParams params;
    private boolean longPressEnabled;

    static class TouchInfo {
        int firstX, firstY, lastX, lastY;
        boolean moving;
    }

    FloatingHost(StandOutWindow service, int id) {
        super(service);
        this.service = service;
        this.id = id;
        this.cls = service.getClass();
        this.flags = service.getFlags(id);
        this.params = service.getParams(id, this);
        setLayoutParams(params);

        FrameLayout body = new FrameLayout(service);
        body.setId(R.id.body);
        addView(body, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        if ((flags & WindowFlags.DECORATED) != 0 && (flags & WindowFlags.RESIZABLE) != 0) {
            ImageView corner = new ImageView(service);
            corner.setId(R.id.corner);
            corner.setImageResource(R.drawable.ic_floatingtab_window_corner_nor);
            corner.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return FloatingHost.this.service.onTouchHandleResize(FloatingHost.this, event);
                }
            });
            addView(corner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.RIGHT));
        }
    }

    @Override
    public StandOutLayoutParams getLayoutParams() {
        return params;
    }

    public Editor edit(boolean maximized) {
        return new Editor(maximized);
    }

    public void setLongPressEnabled(boolean enabled) {
        longPressEnabled = enabled;
    }

    boolean isLongPressEnabled() {
        return longPressEnabled;
    }

    /**
     * True when this window is shown and no shown window lies above it.
     */
    boolean isOnTop() {
        ArrayList<FloatingHost> windows = FloatingWindowRegistry.list(null);
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (windows.get(i).shown) return windows.get(i) == this;
        }
        return false;
    }

    /**
     * True when a shown window above this one overlaps it, so part of it is out of sight.
     */
    boolean isCovered() {
        ArrayList<FloatingHost> windows = FloatingWindowRegistry.list(null);
        Rect bounds = getBounds();
        for (int i = windows.indexOf(this) + 1; i > 0 && i < windows.size(); i++) {
            FloatingHost above = windows.get(i);
            if (above.shown && Rect.intersects(bounds, above.getBounds())) return true;
        }
        return false;
    }

    Rect getBounds() {
        return new Rect(params.x, params.y, params.x + params.width, params.y + params.height);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A touch inside takes the keyboard focus; one outside gives it back to the app below.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            service.unfocus(this);
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            service.focus(this);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return service.onKeyEvent(this, event) || super.dispatchKeyEvent(event);
    }

    /**
     * Changes size and position in one layout update. Sizes never go below the params' minimum;
     * with EDGE_LIMITED the window is kept on the screen. A maximized window is pinned to the
     * top left corner.
     */
    public class Editor {
        private final boolean maximized;

        Editor(boolean maximized) {
            this.maximized = maximized;
        }

        public Editor setSize(int width, int height) {
            params.width = Math.max(width, params.minWidth);
            params.height = Math.max(height, params.minHeight);
            return this;
        }

        public Editor setPosition(int x, int y) {
            params.x = x;
            params.y = y;
            return this;
        }

        public void commit() {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            if (maximized) {
                params.x = 0;
                params.y = 0;
            } else if ((flags & WindowFlags.EDGE_LIMITED) != 0) {
                params.width = Math.min(params.width, dm.widthPixels);
                params.height = Math.min(params.height, dm.heightPixels);
                params.x = Math.min(Math.max(0, params.x), dm.widthPixels - params.width);
                params.y = Math.min(Math.max(0, params.y), dm.heightPixels - params.height);
            }
            service.updateViewLayout(FloatingHost.this);
        }
    }
}
