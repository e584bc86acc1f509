/*
 * Lets the user draw a gesture for a browser action, either creating a new gesture or replacing
 * one that is already stored. onCreate fills the id, action, URL, label and type from an existing
 * GestureEntry or from the intent, and setupViews builds the overlay and title bar from them. The
 * right button checks the drawn stroke's length and bounding box. recognizeGesture then compares
 * it with the gesture library and may stop at a confirm dialog, a toast or an overwrite dialog.
 * Otherwise saveGesture writes the gesture to the database and the library and finishes the
 * activity.
 */
package com.sollato.tablet.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.gesture.Gesture;
import android.gesture.GestureLibrary;
import android.gesture.GesturePoint;
import android.gesture.GestureUtils;
import android.gesture.OrientedBoundingBox;
import android.gesture.Prediction;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollato.tablet.R;
import com.sollato.tablet.browser.BrowserDb;
import com.sollato.tablet.gesture.GestureEntry;
import com.sollato.tablet.gesture.GestureManager;
import com.sollato.tablet.theme.BoatTheme;
import com.sollato.tablet.theme.ThemeManager;
import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.util.Logger;
import com.sollato.tablet.view.BoatGestureOverlayView;
import com.sollato.tablet.widget.DialogParams;
import com.sollato.tablet.widget.PopupDialog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class CreateGestureActivity extends BaseActivity {

    /**
     * One toast is reused by showToast, so a new message replaces the text of the old one instead
     * of stacking another toast.
     */
    private Toast toast;
    private int gestureType;
    /**
     * True when onCreate found a stored entry for gestureId; it switches setupViews,
     * onRightButtonClick, recognizeGesture and saveGesture into update mode.
     */
    boolean isEditing = false;
    /**
     * The stroke being checked and saved; while it is null, onRightButtonClick treats the screen
     * as having nothing drawn.
     */
    Gesture gesture;
    BoatGestureOverlayView gestureOverlay;
    /**
     * Yellow only until setupViews reads the resource colour; it is later passed to getIcon when
     * the overwrite dialog draws the existing gesture.
     */
    int color = Color.YELLOW;
    private TextView labelView;
    private int overlayPadding;
    private int textColor;
    GestureEntry boatGesture;
    private ImageView actionIcon;

    private int gestureId;
    private int actionId;
    private String gestureUrl;
    private String gestureLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent i = getIntent();
        gestureId = i.getIntExtra("gesture_id", 0);
        // A non-null result here means editing; otherwise every value comes from intent extras,
        // and a missing id or action extra becomes 0.
        boatGesture = GestureManager.getEntryByGestureId(gestureId);
        Logger.e("gestures", "CreateGestureActivity mGestureId = " + gestureId + " mBoatGesture = " + boatGesture);
        if (boatGesture != null) {
            actionId = boatGesture.getActionId();
            gestureUrl = boatGesture.getUrl();
            gestureLabel = boatGesture.getLabel();
            gestureType = boatGesture.getType();
        } else {
            actionId = i.getIntExtra("action_id", 0);
            gestureUrl = i.getStringExtra("gesture_url");
            gestureLabel = i.getStringExtra("gesture_label");
            // A new gesture's type is derived from its action id, not taken from the intent.
            gestureType = GestureManager.getActionType(actionId);
        }
        // These fields are set before super.onCreate. setupViews reads isEditing, gestureLabel and
        // boatGesture, so they must already hold values by the time it runs.
        isEditing = (boatGesture != null);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setupViews() {
        super.setupViews();
        color = getResources().getColor(R.color.gesture_stroke_color_default);
        overlayPadding = getResources().getDimensionPixelSize(R.dimen.gesture_overlay_padding);

        // The layout is inflated without a parent and then added with match_parent params, so it
        // fills contentFrame.
        ViewGroup root = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.create_gesture, null);
        contentFrame.addView(root, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        gestureOverlay = (BoatGestureOverlayView)root.findViewById(R.id.gestureOverlay);
        gestureOverlay.setIsBackgroundView(false);
        gestureOverlay.setGestureStrokeWidth(getResources().getDimension(R.dimen.gesture_stroke_width));

        labelView = (TextView) root.findViewById(R.id.label);
        gestureOverlay.addOnGestureListener(new GestureOverlayListener(this));
        // The same length threshold is applied again in onRightButtonClick, so a stroke the
        // overlay accepts can still be rejected there only by its bounding box.
        gestureOverlay.setGestureStrokeLengthThreshold(GestureManager.gestureBaseScore);
        gestureOverlay.setOnTouchListener(new GestureColorTouchListener(this));

        if (!isEditing) {
            titleView.setText(R.string.action_add_gesture);
            labelView.setText(gestureLabel);
        } else {
            titleView.setText(R.string.gesture_update_title);
            labelView.setText(boatGesture.getLabel());
            // The restore is posted to the overlay's queue rather than run now, so it happens
            // after the current layout pass instead of on an overlay that has not been measured.
            gestureOverlay.post(new GestureRestoreRunnable(this));
        }
        labelView.setTextColor(ThemeManager.getInstance().getCurrentTheme().getColor(R.color.bookmarks_folder_text_color));
        labelView.bringToFront();

        // The help button is INVISIBLE, not GONE, and disabled, so it still takes up its slot at
        // index 0 of the title bar while staying inert. actionIcon is appended at the end.
        Button help = (Button)LayoutInflater.from(this).inflate(
                R.layout.popup_title_btn_textonly, null);
        help.setText(R.string.dialog_help);
        help.setVisibility(View.INVISIBLE);
        help.setEnabled(false);
        help.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(R.drawable.popup_toast_button_background));
        help.setTextColor(ThemeManager.getInstance().getColorStateList(R.color.gesture_help_text_color));

        actionIcon = new ImageView(this);
        actionIcon.setImageResource(R.drawable.progress_bg_bw);
        actionIcon.setOnClickListener(new GestureClickListener(this));

        LinearLayout.LayoutParams wrapContent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ((ViewGroup)titleBar).addView(help, 0, wrapContent);
        ((ViewGroup)titleBar).addView(actionIcon, wrapContent);
    }

    /**
     * Only zero left or right padding is replaced by the default, and top and bottom are kept. For
     * example, with left 0, right 12 and a default of 8, the result is left 8, right 12.
     */
    private void applyPadding() {
        if (titleBar != null) {
            int defPadding = getResources().getDimensionPixelOffset(R.dimen.default_bar_padding);

            int paddingLeft = titleBar.getPaddingLeft();
            if (paddingLeft == 0)
                paddingLeft = defPadding;
            int paddingRight = titleBar.getPaddingRight();
            if (paddingRight == 0)
                paddingRight = defPadding;
            int paddingTop = titleBar.getPaddingTop();
            int paddingBottom = titleBar.getPaddingBottom();

            titleBar.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }

    final void openHelp() {
        Intent i = new Intent(this, GestureHelpActivity.class);
        startActivity(i);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The overlay is refreshed 300 ms after the configuration change, through
        // GestureApplyRunnable, instead of at once.
        gestureOverlay.postDelayed(new GestureApplyRunnable(this), 300);
    }

    @Override
    public void applyTheme(BoatTheme theme) {
        super.applyTheme(theme);

        textColor = theme.getColor(R.color.bookmarks_folder_text_color);

        // labelView is still null if a theme is applied before setupViews has run, so the colour
        // is kept in textColor and set only when the view exists.
        if (labelView != null)
            labelView.setTextColor(textColor);

        setButtons(2131230777, R.drawable.floatbar_button_bg, true,
          2131231167, R.drawable.floatbar_title_button_bg, true);

        // Padding is fixed after setButtons, so the title bar ends with the default side padding
        // wherever its own was 0.
        applyPadding();
    }

    @Override
    public void onLeftButtonClick() {
        // The left button clears the drawing and marks the view as touched. After that, pressing
        // the right button while editing with no gesture shows the invalid toast instead of
        // quietly finishing.
        gestureOverlay.clear(false);
        gestureOverlay.setViewTouched(true);
    }

    @Override
    public void onRightButtonClick() {
        // With no gesture, an edit that was never touched just closes and keeps the old gesture;
        // every other case shows the invalid toast.
        if (gesture == null) {
            if (isEditing && !gestureOverlay.isViewTouched()) {
                finish();
                return;
            }
            showToast(R.string.gesture_invalid, Toast.LENGTH_LONG);
            return;
        }

        // A stroke is rejected if it is shorter than gestureBaseScore or if GestureManager rejects
        // its bounding box; the overlay is then cleared so the user can redraw.
        if (gesture.getLength() < GestureManager.gestureBaseScore ||
            !GestureManager.isValidGestureRect(this, gesture.getBoundingBox())) {
            gestureOverlay.clear(false);
            showToast(R.string.gesture_invalid, Toast.LENGTH_LONG);
            return;
        }

        recognizeGesture(true);
    }

    /**
     * The library's predictions are walked in order, and the first one that trips a rule shows its
     * dialog or toast and returns without saving. Every prediction name must be numeric text,
     * because Integer.parseInt throws on anything else. delete gates only the -2000 case.
     */
    void recognizeGesture(boolean delete) {
        GestureLibrary library = GestureManager.getLibrary(this);
        ArrayList<Prediction> predictions = library.recognize(gesture);
        for (int index = 0; index < predictions.size(); ++index) {
            Prediction prediction = predictions.get(index);
            int gestureId = Integer.parseInt(prediction.name);
            float score = (float)prediction.score;
            GestureEntry exist = GestureManager.getEntryByGestureId(gestureId);
            int actionType = GestureManager.getActionType(gestureId);

            Logger.e("gestures", "recognizeGesture type = " + actionType + " gid = " + gestureId + " score = " + score);
            // -2000 and -1000 are reserved action types
            switch (actionType) {
            case -2000:
                // A -2000 match opens the confirm dialog only when delete is true and the score is
                // strictly above strokeScale; otherwise the loop moves to the next prediction.
                if (delete && score > GestureManager.strokeScale) {
                    showConfirmDialog();
                    return;
                }
                break;
            case -1000:
                // A -1000 match blocks saving with a toast once its score is strictly above
                // maxScale.
                if (score > GestureManager.maxScale) {
                    showToast(2131230990, Toast.LENGTH_LONG);
                    return;
                }
                break;
            default:
                // An ordinary stored gesture counts as a clash from minScale upward, inclusive.
                if (exist != null && score >= GestureManager.minScale) {
                    // When editing, a match with the same action id is the gesture being replaced.
                    // For example, editing action 5 and matching entry 5 continues, while matching
                    // action 7 asks about overwriting.
                    if (!isEditing || exist.getActionId() != actionId) {
                        showOverwriteDialog(exist);
                        return;
                    }
                }
                break;
            }
        }
        saveGesture();
    }

    /**
     * In edit mode, the existing entry and only its database threshold are updated. A new gesture
     * gets a database row and a GestureManager entry first. Both paths then store the gesture in
     * the library under the id's text, save it and finish.
     */
    final void saveGesture() {
        GestureLibrary library = GestureManager.getLibrary(this);
        if (isEditing) {
            // GestureLibrary keeps a list of gestures per name, so the old gesture is removed
            // first. Otherwise the name would hold both the old and the new stroke.
            library.removeEntry(String.valueOf(gestureId));
            boatGesture.clearIcon();
            boatGesture.setGesture(gesture);
            boatGesture.setThreshold(GestureManager.defaultThreshold);
            BrowserDb.updateGestureThreshold(getContentResolver(), boatGesture.getGestureId(), boatGesture.getThreshold());
        } else {
            BrowserDb.addGesture(getContentResolver(),
                                           gestureId, actionId, gestureUrl, gestureType, GestureManager.defaultThreshold);
            GestureManager.addGesture(this, gesture, gestureId, actionId, gestureUrl, gestureType, GestureManager.defaultThreshold);
        }
        library.addGesture(String.valueOf(gestureId), gesture);
        // save() writes the library to its storage, and the activity closes only after that call.
        library.save();
        finish();
    }

    /**
     * This padding is passed as the size argument to GestureEntry.getIcon.
     */
    public int getOverlayPadding() {
        return overlayPadding;
    }

    private void showConfirmDialog() {
        DialogParams dp = new DialogParams();
        final PopupDialog dialog = new PopupDialog(this, dp);
        // The positive button goes to GestureCancelDialogListener and the neutral button to
        // GestureClearDialogListener, each given the dialog.
        dp.positiveClickListener = new GestureCancelDialogListener(this, dialog);
        dp.positiveButtonTextId = 1;
        dp.message = getString(R.string.gesture_confirm_title);
        dp.neutralButtonTextId = 1;
        dp.neutralButtonText = getString(2131230984);
        dp.neutralClickListener = new GestureClearDialogListener(this, dialog);
        dp.title = getString(2131230981);
        dp.selectedIcon = getResources().getDrawable(R.drawable.progress_bg_bw);
        dp.listMessage = getString(R.string.gesture_confirm_summary);
        dialog.show();
    }

    private void showOverwriteDialog(final GestureEntry exist) {
        DialogParams dp = new DialogParams();
        final PopupDialog dialog = new PopupDialog(this, dp);
        // The existing entry is handed to the positive button's listener, and the neutral button
        // resets through GestureResetDialogListener.
        dp.positiveClickListener = new GestureDeleteDialogListener(this, dialog, exist);
        dp.positiveButtonTextId = 1;
        dp.message = getText(R.string.dialog_overwrite_gesture_title);
        dp.neutralClickListener = new GestureResetDialogListener(this, dialog);
        dp.neutralButtonTextId = 1;
        dp.neutralButtonText = getText(2131230984);
        dp.selectedIcon = getResources().getDrawable(R.drawable.quick_controls_bookmarks_alerticon);

        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout popupView = (LinearLayout) inflater.inflate(R.layout.popup_overwrite_title, null);
        TextView text = (TextView) popupView.findViewById(R.id.message);
        text.setTextColor(getResources().getColor(R.color.textHintColor));
        TextView warning = (TextView) popupView.findViewById(R.id.warning);
        warning.setText(getText(R.string.dialog_overwrite_gesture_message));
        warning.setTextColor(getResources().getColor(R.color.textHintColor));
        dp.customView = popupView;

        dp.title = getText(2131230981);
        // Params are applied after customView is assigned, so the dialog uses the inflated
        // layout.
        dialog.setParams(dp);

        text.setText(exist.getLabel());
        text.setCompoundDrawablesWithIntrinsicBounds(
                exist.getIcon(getOverlayPadding(), color), null, null, null);

        dialog.show();
    }

    /**
     * The first call creates the toast with msgId and duration. Later calls only swap the text, so
     * the first duration stays for the reused toast.
     */
    public void showToast(int msgId, int duration) {
        if(toast == null) {
            toast = Toast.makeText(getApplicationContext(), msgId, duration);
        } else {
            toast.setText(msgId);
        }
        toast.show();
    }

    /**
     * Gives the oriented bounding box of a point list. Above SDK 7 it uses the public
     * GestureUtils; below that it calls GestureUtilities.computeOrientedBoundingBox by reflection.
     * It returns null when a reflective step fails, after printing the stack trace.
     */
    public static OrientedBoundingBox computeBoundingBox(ArrayList<GesturePoint> points) {
        OrientedBoundingBox result = null;
        if (BrowserUtils.isSdkAbove7()) {
            result = GestureUtils.computeOrientedBoundingBox(points);
        } else {
            // Fall back to the hidden GestureUtilities class through reflection
            try {
                Class<?> cls = Class.forName("android.gesture.GestureUtilities");
                Method meth;
                try {
                    if (cls != null) {
                        meth = cls.getDeclaredMethod("computeOrientedBoundingBox",
                               new Class<?>[] { ArrayList.class });
                        meth.setAccessible(true);
                        if (meth != null) {
                            try {
                                // The method is invoked with the class object as receiver and the
                                // point list as its single ArrayList argument, matching the lookup
                                // above.
                                result = (OrientedBoundingBox)meth.invoke(cls, new Object[] { points });
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
