package com.sollato.tablet.floating;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.sollato.tablet.R;
import com.sollato.tablet.util.Logger;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Base of a service that shows floating windows over other apps. Requests come as intents (show,
 * hide, close...) so any context can make them; the service adds, moves, resizes and removes the
 * windows through the WindowManager, keeps them in FloatingWindowRegistry, gives the keyboard
 * focus to one of them and lets the subclass fill each window. While windows are hidden, a
 * notification brings them back.
 */
public abstract class StandOutWindow extends Service {
    private static final String ACTION_SHOW = "com.sollato.tablet.floating.action.SHOW";
    private static final String ACTION_HIDE = "com.sollato.tablet.floating.action.HIDE";
    private static final String ACTION_CLOSE = "com.sollato.tablet.floating.action.CLOSE";
    private static final String ACTION_HIDE_ALL = "com.sollato.tablet.floating.action.HIDE_ALL";
    private static final String ACTION_RESTORE_ALL = "com.sollato.tablet.floating.action.RESTORE_ALL";
    private static final String ACTION_APPLY_PREFERENCES = "com.sollato.tablet.floating.action.APPLY_PREFERENCES";
    private static final String NOTIFICATION_CHANNEL = "floating_windows";
    private static final int NOTIFICATION_ID = 3300;

    /**
     * Window type for the windows and for dialogs shown from a service over other apps. The
     * overlay type replaces the phone and system alert types from SDK 26 on.
     */
    @SuppressWarnings("deprecation")
    public static final int OVERLAY_TYPE = Build.VERSION.SDK_INT >= 26
            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            : WindowManager.LayoutParams.TYPE_PHONE;

    /** Display density, set when a service is created; sizes in dp are multiplied by it. */
    static float density = 1f;

    /** The window that has the keyboard focus, or null. */
    private static FloatingHost focusedWindow;

    private WindowManager windowManager;

    /** Title of the notification that restores hidden windows. */
    public abstract String getAppName();

    /** Icon of the notification that restores hidden windows. */
    public abstract int getAppIcon();

    /** Size, position and minimum size of a new window. */
    public abstract StandOutLayoutParams getParams(int id, FloatingHost window);

    /** WindowFlags bits of a window. */
    public abstract int getFlags(int id);

    /**
     * Fills a new window. frame is the window body; uri and state come from the show request
     * (either may be null).
     */
    public abstract void createAndAttachView(FloatingHost window, FrameLayout frame, Uri uri, Bundle state);

    /** The window is about to be removed for good. */
    public abstract void onClose(FloatingHost window);

    /** The window was raised above the others. */
    public abstract void onBringToFront(FloatingHost window);

    /** A key event for a focused window; true consumes it. */
    public abstract boolean onKeyEvent(FloatingHost window, KeyEvent event);

    /** Shared preferences changed; every window should apply them. */
    public abstract void onPreferencesChanged();

    /**
     * Shows the window id, or a new window when id is -1. An existing window comes back if hidden
     * and is raised; uri and state only fill a new window.
     */
    public static void show(Context context, Class<? extends StandOutWindow> cls, int id, Uri uri, Bundle state) {
        Intent intent = new Intent(context, cls).setAction(ACTION_SHOW).putExtra("id", id);
        intent.setData(uri);
        if (state != null) intent.putExtra("state", state);
        context.startService(intent);
    }

    public static Intent getHideIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
        return new Intent(context, cls).setAction(ACTION_HIDE).putExtra("id", id);
    }

    public static Intent getCloseIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
        return new Intent(context, cls).setAction(ACTION_CLOSE).putExtra("id", id);
    }

    public static void hideAll(Context context, Class<? extends StandOutWindow> cls) {
        context.startService(new Intent(context, cls).setAction(ACTION_HIDE_ALL));
    }

    /**
     * Asks the running service to apply changed preferences to all its windows. Does nothing when
     * no window is open, since new windows read the preferences themselves.
     */
    public static void sendPreferencesChanged(Context context, Class<? extends StandOutWindow> cls) {
        if (FloatingWindowRegistry.getWindowCount(cls) != 0) {
            context.startService(new Intent(context, cls).setAction(ACTION_APPLY_PREFERENCES));
        }
    }

    public static boolean hasForegroundWindow() {
        for (FloatingHost window : FloatingWindowRegistry.list(null)) {
            if (window.shown) return true;
        }
        return false;
    }

    public static FloatingHost getFocusedWindow() {
        return focusedWindow;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        density = getResources().getDisplayMetrics().density;
    }

    @Override
    public void onDestroy() {
        closeAll();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        int id = intent == null ? -1 : intent.getIntExtra("id", -1);
        if (ACTION_SHOW.equals(action)) {
            show(id, intent.getData(), intent.getBundleExtra("state"));
        } else if (ACTION_HIDE.equals(action)) {
            hide(getWindow(id));
        } else if (ACTION_CLOSE.equals(action)) {
            close(getWindow(id));
        } else if (ACTION_HIDE_ALL.equals(action)) {
            for (FloatingHost window : FloatingWindowRegistry.list(getClass())) hide(window);
        } else if (ACTION_RESTORE_ALL.equals(action)) {
            for (FloatingHost window : FloatingWindowRegistry.list(getClass())) {
                if (!window.shown) show(window.id, null, null);
            }
        } else if (ACTION_APPLY_PREFERENCES.equals(action)) {
            onPreferencesChanged();
        }
        if (FloatingWindowRegistry.getWindowCount(getClass()) == 0) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    public final Set<Integer> getExistingIds() {
        Set<Integer> ids = new LinkedHashSet<Integer>();
        for (FloatingHost window : FloatingWindowRegistry.list(getClass())) ids.add(window.id);
        return ids;
    }

    public final FloatingHost getWindow(int id) {
        return FloatingWindowRegistry.get(getClass(), id);
    }

    private void show(int id, Uri uri, Bundle state) {
        FloatingHost window = id == -1 ? null : getWindow(id);
        if (window == null) {
            if (id == -1) id = FloatingWindowRegistry.nextId(getClass());
            window = new FloatingHost(this, id);
            FloatingWindowRegistry.moveToTop(window);
            createAndAttachView(window, (FrameLayout) window.findViewById(R.id.body), uri, state);
        }
        if (!window.shown) {
            try {
                windowManager.addView(window, window.getLayoutParams());
                window.shown = true;
            } catch (RuntimeException e) {
                // Without the overlay permission the window cannot appear: it is dropped and the
                // user is sent to the screen that grants the permission.
                Logger.error("standout", "cannot add floating window " + id, e);
                close(window);
                if (Build.VERSION.SDK_INT >= 23) {
                    startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                return;
            }
        }
        bringToFront(id);
        updateNotification();
    }

    private void hide(FloatingHost window) {
        if (window == null || !window.shown) return;
        if ((window.flags & WindowFlags.HIDEABLE) == 0) {
            close(window);
            return;
        }
        unfocus(window);
        windowManager.removeView(window);
        window.shown = false;
        updateNotification();
    }

    private void close(FloatingHost window) {
        if (window == null) return;
        onClose(window);
        saveBounds(window);
        unfocus(window);
        if (window.shown) windowManager.removeView(window);
        window.shown = false;
        FloatingWindowRegistry.remove(window);
        updateNotification();
    }

    private void closeAll() {
        for (FloatingHost window : FloatingWindowRegistry.list(getClass())) close(window);
    }

    /**
     * Returns a task that closes the window; it may run on any thread.
     */
    public final Runnable getCloseRunnable(final int id) {
        final Context context = this;
        return new Runnable() {
            @Override
            public void run() {
                context.startService(getCloseIntent(context, StandOutWindow.this.getClass(), id));
            }
        };
    }

    /**
     * Raises the window above the others (re-adding it is the only way to restack overlay
     * windows), gives it the focus and tells the subclass.
     */
    public final void bringToFront(int id) {
        FloatingHost window = getWindow(id);
        if (window == null) return;
        if (window.shown && !window.isOnTop()) {
            windowManager.removeViewImmediate(window);
            windowManager.addView(window, window.getLayoutParams());
        }
        FloatingWindowRegistry.moveToTop(window);
        focus(window);
        onBringToFront(window);
    }

    /**
     * Lets the window take key input; the window that had the focus gives it up.
     */
    final void focus(FloatingHost window) {
        if (focusedWindow == window || !window.shown) return;
        if (focusedWindow != null) unfocus(focusedWindow);
        focusedWindow = window;
        window.getLayoutParams().flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        updateViewLayout(window);
    }

    final void unfocus(FloatingHost window) {
        if (focusedWindow != window) return;
        focusedWindow = null;
        window.getLayoutParams().flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        updateViewLayout(window);
    }

    final void updateViewLayout(FloatingHost window) {
        if (window.shown) windowManager.updateViewLayout(window, window.getLayoutParams());
    }

    /**
     * Drags the window by the touched view. A tap that does not move raises the window when it
     * has BRING_TO_FRONT. A maximized window does not move.
     */
    public boolean onTouchHandleMove(int id, FloatingHost window, View view, MotionEvent event) {
        StandOutLayoutParams params = window.getLayoutParams();
        FloatingHost.TouchInfo touch = window.touchState;
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            touch.firstX = touch.lastX = rawX;
            touch.firstY = touch.lastY = rawY;
            touch.moving = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (!touch.moving && (Math.abs(rawX - touch.firstX) >= params.threshold
                    || Math.abs(rawY - touch.firstY) >= params.threshold)) {
                touch.moving = true;
            }
            if (touch.moving && event.getPointerCount() == 1 && !params.maximized
                    && (window.flags & WindowFlags.MOVABLE) != 0) {
                window.edit(false).setPosition(params.x + rawX - touch.lastX, params.y + rawY - touch.lastY).commit();
            }
            touch.lastX = rawX;
            touch.lastY = rawY;
            break;
        case MotionEvent.ACTION_UP:
            if (!touch.moving && (window.flags & WindowFlags.BRING_TO_FRONT) != 0) {
                bringToFront(id);
            }
            touch.moving = false;
            break;
        case MotionEvent.ACTION_CANCEL:
            touch.moving = false;
            break;
        }
        return true;
    }

    /**
     * Resizes the window by its corner grip, keeping the top left corner in place.
     */
    final boolean onTouchHandleResize(FloatingHost window, MotionEvent event) {
        StandOutLayoutParams params = window.getLayoutParams();
        FloatingHost.TouchInfo touch = window.touchState;
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            touch.lastX = rawX;
            touch.lastY = rawY;
            touch.moving = true;
            break;
        case MotionEvent.ACTION_MOVE:
            if (!params.maximized && (window.flags & WindowFlags.RESIZABLE) != 0) {
                window.edit(false).setSize(params.width + rawX - touch.lastX,
                        params.height + rawY - touch.lastY).commit();
            }
            touch.lastX = rawX;
            touch.lastY = rawY;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            touch.moving = false;
            break;
        }
        return true;
    }

    /**
     * Bounds of the last closed window, for placing the next one; empty when none was saved.
     */
    public final Rect getSavedBounds() {
        SharedPreferences prefs = getSharedPreferences("floating_window", MODE_PRIVATE);
        return new Rect(prefs.getInt("left", 0), prefs.getInt("top", 0),
                prefs.getInt("right", 0), prefs.getInt("bottom", 0));
    }

    private void saveBounds(FloatingHost window) {
        StandOutLayoutParams params = window.getLayoutParams();
        // a maximized window is saved at the size it has when restored
        Rect bounds = params.maximized
                ? new Rect(params.savedX, params.savedY, params.savedX + params.savedWidth, params.savedY + params.savedHeight)
                : window.getBounds();
        getSharedPreferences("floating_window", MODE_PRIVATE).edit()
                .putInt("left", bounds.left).putInt("top", bounds.top)
                .putInt("right", bounds.right).putInt("bottom", bounds.bottom).apply();
    }

    /**
     * Shows how many windows are hidden, with a tap that brings them all back, or removes the
     * notification when none is hidden.
     */
    @SuppressWarnings("deprecation")
    private void updateNotification() {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        int hidden = 0;
        for (FloatingHost window : FloatingWindowRegistry.list(getClass())) {
            if (!window.shown) hidden++;
        }
        if (hidden == 0) {
            nm.cancel(NOTIFICATION_ID);
            return;
        }

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL, getAppName(),
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, NOTIFICATION_CHANNEL);
        } else {
            builder = new Notification.Builder(this);
        }
        Intent restore = new Intent(this, getClass()).setAction(ACTION_RESTORE_ALL);
        builder.setSmallIcon(getAppIcon())
                .setContentTitle(getAppName())
                .setContentText(getString(R.string.restore_floating_tab))
                .setNumber(hidden)
                .setOngoing(true)
                .setContentIntent(PendingIntent.getService(this, 0, restore,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        nm.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Layout of a floating window: absolute position from the top left corner of the screen, not
     * focusable until focused, told about touches outside. Also keeps the minimum size, the drag
     * threshold and the maximized state with the size and position to restore.
     */
    public static class StandOutLayoutParams extends WindowManager.LayoutParams {
        public int minWidth;
        public int minHeight;
        public int threshold;
        public boolean maximized;
        public int savedWidth;
        public int savedHeight;
        public int savedX;
        public int savedY;

        public StandOutLayoutParams(int id, int w, int h, int xpos, int ypos, int minWidth, int minHeight) {
            super(w, h, OVERLAY_TYPE, FLAG_NOT_TOUCH_MODAL | FLAG_WATCH_OUTSIDE_TOUCH | FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            gravity = Gravity.TOP | Gravity.LEFT;
            x = xpos;
            y = ypos;
            this.minWidth = minWidth;
            this.minHeight = minHeight;
            threshold = (int) (10 * density);
            setTitle("floating window " + id);
        }
    }
}
