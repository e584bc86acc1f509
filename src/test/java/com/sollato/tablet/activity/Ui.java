package com.sollato.tablet.activity;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import org.robolectric.Shadows;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives the screens of this package as a user does: reads what is shown, taps rows and texts.
 */
public final class Ui {
    private Ui() {
    }

    /**
     * Robolectric's own shadow of ViewAnimator does not wrap setDisplayedChild as the platform
     * does, so the first page added to a ViewAnimator stays hidden. With this one the platform's
     * code runs.
     */
    @Implements(ViewAnimator.class)
    public static class PlatformViewAnimator extends ShadowViewGroup {
    }

    /** Lets posted work, animations included, run for ms of clock time. */
    static void idle(long ms) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 800);
    }

    /** The texts of the visible text views under root, laid out as on a 1280x800 screen. */
    static List<String> texts(View root) {
        layout(root);
        List<String> texts = new ArrayList<String>();
        find(root, null, texts);
        return texts;
    }

    /**
     * Collects the visible texts under view into texts and returns the first visible text view
     * showing text, or null.
     */
    private static View find(View view, String text, List<String> texts) {
        View found = null;
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
                found = ((TextView) view).getText().toString().equals(text) ? view : null;
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                View child = find(((ViewGroup) view).getChildAt(i), text, texts);
                found = found != null ? found : child;
            }
        }
        return found;
    }

    /** Taps the visible view under root that shows text; a list row is tapped as a row. */
    static void tapText(View root, String text) {
        layout(root);
        View view = find(root, text, new ArrayList<String>());
        if (view == null) {
            throw new AssertionError("nothing shows \"" + text + "\" in " + texts(root));
        }
        View row = view;
        while (row.getParent() instanceof View && !(row.getParent() instanceof AbsListView)) {
            row = (View) row.getParent();
        }
        if (row.getParent() instanceof AbsListView) {
            AbsListView list = (AbsListView) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        idle(500);
    }

    /** The dialog shown last, or null when it is not showing. */
    static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
    }
}
