package com.sollato.tablet.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sollato.tablet.R;
import com.sollato.tablet.browser.BrowserDb;
import com.sollato.tablet.browser.BrowserSettings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * ComboActivity started as its callers start it, and driven by its views: list rows, buttons,
 * popup dialogs and long-press menus.
 */
final class ComboScreen {
    final ActivityController<ComboActivity> controller;
    final ComboActivity activity;

    private ComboScreen(Intent intent) {
        controller = Robolectric.buildActivity(ComboActivity.class, intent).setup();
        activity = controller.get();
        settle();
    }

    /**
     * The app's settings live in a process-wide object that outlives a test's application, so
     * each test starts as a fresh install does: default bookmarks not yet added, root list shown.
     */
    static void firstRun() {
        Context app = RuntimeEnvironment.getApplication();
        BrowserSettings settings = BrowserSettings.getInstance();
        settings.setSyncBookmark(app, true);
        settings.setAddAskBookmark(app, true);
        settings.setCurrentFolder(app, 0L, 0);
    }

    /** As MainController.showBookmarks/showHistory/openOfflineReading start it. */
    static ComboScreen open(int page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComboActivity.class);
        intent.putExtra("page", page);
        return new ComboScreen(intent);
    }

    static ComboScreen open(Intent intent) {
        return new ComboScreen(intent);
    }

    /** As BrowserDb.startAddBookmark starts it. */
    static ComboScreen openInsert(String title, String url) {
        Intent intent = new Intent(Intent.ACTION_INSERT, BrowserDb.bookmarksUri);
        intent.setClass(RuntimeEnvironment.getApplication(), ComboActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        return new ComboScreen(intent);
    }

    /**
     * Lets the background loads end and the delayed messages (popups come 100 ms after their
     * request) run, then draws a frame, which is when the pager scrolls.
     */
    void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (i >= 10 && pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                    && shadowOf(Looper.getMainLooper()).isIdle()) {
                break;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                Bitmap.Config.ARGB_8888)));
        ShadowLooper.idleMainLooper();
    }

    /** Presses and releases the back key. */
    void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /** Drags a row by its drag handle and drops it on the row at position to (below from). */
    void drag(ListView list, int from, int to) {
        View src = list.getChildAt(from - list.getFirstVisiblePosition());
        View handle = src.findViewById(R.id.bookmark_drag_handle);
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float half = src.getHeight() / 2f;
        float y = src.getTop() + half;
        // The list places the dropped row by its top edge, raised 32 px above the finger's row.
        float ty = list.getChildAt(to - list.getFirstVisiblePosition()).getTop() + half + 32;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, ty, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, ty, 0));
        settle();
    }

    /** The shown list inside the view with this id. */
    ListView list(int containerId) {
        ListView list = find(activity.findViewById(containerId), ListView.class);
        assertNotNull("no list shown", list);
        return list;
    }

    /** The texts each row of the list shows. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(texts(adapter.getView(i, null, list)));
        }
        return rows;
    }

    static int indexOf(ListView list, String text) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                return i;
            }
        }
        throw new AssertionError(text + " not in " + rows);
    }

    void tap(ListView list, String text) {
        int pos = indexOf(list, text);
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos,
                list.getAdapter().getItemId(pos));
        settle();
    }

    void click(int id) {
        View v = activity.findViewById(id);
        assertNotNull(v);
        v.performClick();
        settle();
    }

    /** Long-presses the row that shows text and picks the menu entry with this id. */
    void longPress(ListView list, String text, int itemId) {
        int pos = indexOf(list, text);
        View row = list.getChildAt(pos - list.getFirstVisiblePosition());
        assertNotNull("row not laid out", row);
        list.showContextMenuForChild(row);
        settle();
        ListView items = inDialog(ListView.class);
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("menu has no item " + itemId);
    }

    /** The dialog in front. */
    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        return d;
    }

    /** The first shown view of this type in the dialog in front. */
    static <T extends View> T inDialog(Class<T> type) {
        return find(dialog().getWindow().getDecorView(), type);
    }

    void clickInDialog(int id) {
        dialog().findViewById(id).performClick();
        settle();
    }

    static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            b.append(((TextView) v).getText()).append(' ');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                b.append(texts(g.getChildAt(i)));
            }
        }
        return b.toString().trim();
    }

    static <T extends View> T find(View v, Class<T> type) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T t = find(g.getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
