/*
 * Shows a themed dialog whose content comes from a DialogParams object. onCreate inflates the
 * outer layout once and finds the title, message, content container and three buttons. applyParams
 * then pushes title, icon, button texts and listeners, a message, a list or a custom view, and the
 * dialog listeners into those views. refresh applies ThemeManager colours, backgrounds and list
 * selector. setParams lets one instance be reused: reset clears views and listeners before the new
 * params go in, and onStart sizes the dialog to the screen and registers a configuration-change
 * receiver that onStop unregisters.
 */
package com.sollato.tablet.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollato.tablet.R;
import com.sollato.tablet.browser.Browser;
import com.sollato.tablet.theme.ThemeManager;
import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.util.Logger;

public class PopupDialog extends Dialog {
    /**
     * The source of all content. The setOn…Listener overrides copy their listener into it so a
     * later applyParams reinstalls it, which needs it to be non-null when they run.
     */
    DialogParams params;
    ListView listView;
    /**
     * The buttons are found in onCreate and are null before it, which is why every view setter
     * checks for null.
     */
    protected TextView positiveButton;
    protected TextView neutralButton;
    protected TextView negativeButton;
    protected ImageView buttonDivider;
    protected RelativeLayout buttonLayout;
    private BroadcastReceiver configChangeReceiver;
    private ButtonClickListener defaultClickListener;
    /**
     * Keeps the receiver from being registered or unregistered twice.
     */
    private boolean configReceiverRegistered;
    private Context context;
    /**
     * Static: the first instance reads it from resources, and all later instances and
     * computeDialogWidth share it.
     */
    private static int maxDialogWidth = 0;
    /**
     * Estimated row height for computeListHeight, taken from the list item background's intrinsic
     * height, which Drawable reports as -1 when it has none.
     */
    private int itemHeight;
    private LinearLayout titleLayout;
    private ImageView iconView;
    private TextView titleView;
    private FrameLayout customContainer;
    private TextView messageView;
    /**
     * Stays null until onCreate; once it is set, onCreate skips inflation.
     */
    private ViewGroup contentView;


    /**
     * Starts with an empty DialogParams.
     */
    public PopupDialog(Context context) {
        super(context, R.style.CustomDialogTheme);
        defaultClickListener = new ButtonClickListener(this);
        configChangeReceiver = new ConfigChangeReceiver(this);
        params = new DialogParams();
        init(context);
    }

    /**
     * Keeps the caller's params object as is; onCreate applies it.
     */
    public PopupDialog(Context context, DialogParams params) {
        super(context, R.style.CustomDialogTheme);
        defaultClickListener = new ButtonClickListener(this);
        configChangeReceiver = new ConfigChangeReceiver(this);
        this.params = params;
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        Resources r = context.getResources();
        Drawable itemBackground = r.getDrawable(R.drawable.dialog_list_item_bg);
        itemHeight = itemBackground.getIntrinsicHeight();

        if (maxDialogWidth == 0) {
            maxDialogWidth = r.getDimensionPixelSize(R.dimen.dialog_max_width);
        }
    }

    /**
     * Order matters. reset clears the old title, content, button listeners and dialog listeners.
     * applyParams skips a null item list, custom view or dialog listener and would otherwise leave
     * the old ones in place.
     */
    public void setParams(DialogParams p) {
        reset();
        params = p;
        applyParams();
        refresh();
    }

    public DialogParams getParams() {
        return params;
    }

    public String getTag() {
        return params == null ? null : params.tag;
    }

    /**
     * Calls the super listener setters because this class's overrides write into params, which is
     * null at this point.
     */
    private void reset() {
        params = null;
        setIcon((Drawable)null);
        setTitleText((CharSequence)null);
        clearContent();
        if (positiveButton != null) {
            positiveButton.setOnClickListener(null);
        }
        if (neutralButton != null) {
            neutralButton.setOnClickListener(null);
        }
        if (negativeButton != null) {
            negativeButton.setOnClickListener(null);
        }
        if (listView != null) {
            listView.setAdapter(null);
            listView = null;
        }

        super.setOnDismissListener(null);
        super.setOnCancelListener(null);
        if (BrowserUtils.isSdkAbove7()) {
            super.setOnShowListener(null);
        }
        super.setOnKeyListener(null);
    }

    /**
     * Hides the message and container and removes the container's children, any list included;
     * only reset clears the listView field.
     */
    private void clearContent() {
        Logger.debug("popupdialog", "clear content");
        if (messageView != null) {
            messageView.setVisibility(View.GONE);
        }
        if (customContainer != null) {
            customContainer.setVisibility(View.GONE);
            customContainer.removeAllViews();
        }
    }

    /**
     * The positive button takes params.message as its text. The neutral button takes the negative*
     * fields and the negative button the neutral* fields. A null button listener falls back to
     * defaultClickListener.
     */
    private void applyParams() {
        if (params != null) {
            setIcon(params.selectedIcon);
            setTitleText(params.title);
            if (params.selectedIcon == null && params.title == null) {
                if (titleLayout != null) {
                    titleLayout.setVisibility(View.GONE);
                }
            } else {
                if (titleLayout != null) {
                    titleLayout.setVisibility(View.VISIBLE);
                }
            }
            if (positiveButton != null) {
                if (params.positiveClickListener != null) {
                    setPositiveButton(params.message, params.positiveClickListener, params.positiveButtonTextId);
                } else {
                    setPositiveButton(params.message, defaultClickListener, params.positiveButtonTextId);
                }
            }
            if (neutralButton != null) {
                if (params.negativeClickListener != null) {
                    setNeutralButton(params.negativeButtonText, params.negativeClickListener, params.negativeButtonTextId);
                } else {
                    setNeutralButton(params.negativeButtonText, defaultClickListener, params.negativeButtonTextId);
                }
            }
            if (negativeButton != null) {
                if (params.neutralClickListener != null) {
                    setNegativeButton(params.neutralButtonText,
                        params.neutralClickListener, params.neutralButtonTextId);
                } else {
                    setNegativeButton(params.neutralButtonText,
                        defaultClickListener, params.neutralButtonTextId);
                }
            }
            // The button bar and its divider hide when all three button texts are null.
            // buttonDivider must exist whenever buttonLayout does.
            if (params.message == null && params.negativeButtonText == null && params.neutralButtonText == null) {
                if (buttonLayout != null) {
                    buttonDivider.setVisibility(View.GONE);
                    buttonLayout.setVisibility(View.GONE);
                }
            } else {
                if (buttonLayout != null) {
                    buttonDivider.setVisibility(View.VISIBLE);
                    buttonLayout.setVisibility(View.VISIBLE);
                }
            }
            // The list message is set first, so items or a custom view, which both call
            // clearContent, hide it again. If both are set, the custom view replaces the list.
            if (params.listMessage != null) {
                setMessage(params.listMessage);
            }
            if (customContainer != null) {
                if (params.items != null) {
                    setListItems(params.items, params.cancelable, params.selectedIndex,
                        params.checkedItems, params.itemClickListener, params.multiChoiceListener);
                }
                if (params.customView != null) {
                    setCustomView(params.customView, params.width, params.height);
                }
            }
            // Dialog listeners are installed only when non-null; reset has already cleared the old
            // ones.
            if (params.cancelListener != null) {
                super.setOnCancelListener(params.cancelListener);
            }
            if (params.showListener != null && BrowserUtils.isSdkAbove7()) {
                super.setOnShowListener(params.showListener);
            }
            if (params.dismissListener != null) {
                super.setOnDismissListener(params.dismissListener);
            }
            if (params.keyListener != null) {
                super.setOnKeyListener(params.keyListener);
            }
        }
    }

    /**
     * Also stores the listener in params, so setParams or onCreate reinstalls it.
     */
    public void setOnCancelListener(OnCancelListener cancelListener) {
        super.setOnCancelListener(cancelListener);
        params.cancelListener = cancelListener;
    }

    public void setOnDismissListener(OnDismissListener dismissListener) {
        super.setOnDismissListener(dismissListener);
        params.dismissListener = dismissListener;
    }

    public void setOnKeyListener(OnKeyListener keyListener) {
        super.setOnKeyListener(keyListener);
        params.keyListener = keyListener;
    }
    
    /**
     * The listener is kept in params even when it is not passed on to Dialog.
     */
    @Override
    public void setOnShowListener(OnShowListener showListener) {
        if (BrowserUtils.isSdkAbove7()) {
            super.setOnShowListener(showListener);
        }
        params.showListener = showListener;
    }

    /**
     * A view can have only one parent, so v is detached first. width and height are layout-param
     * values such as WRAP_CONTENT or pixels.
     */
    public void setCustomView(View v, int width, int height) {
        Logger.debug("popupdialog", "set content v=" + v);
        clearContent();
        if (customContainer != null) {
            customContainer.setVisibility(View.VISIBLE);
            if (v.getParent() != null) {
                ViewParent parent = v.getParent();
                if (parent instanceof ViewGroup) {
                    ViewGroup tmp = (ViewGroup)parent;
                    tmp.removeView(v);
                }
            }
            customContainer.addView(v, width, height);
        }
    }

    /**
     * The message and custom content are exclusive, because clearContent hides the container.
     */
    public void setMessage(CharSequence message) {
        clearContent();
        if (messageView != null) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }
    }

    /**
     * Builds a new list on each call and makes it the listView field. A selectedIndex of -1 or
     * lower leaves no row checked. The list's height comes from computeListHeight, which counts
     * params.items, not the items argument.
     */
    private void setListItems(CharSequence[] items, boolean cancelable, int selectedIndex,
        final boolean[] checkedItems, final OnButtonClickListener itemClickListener,
        final DialogInterface.OnMultiChoiceClickListener multiChoiceListener) {
        clearContent();
        if (customContainer != null) {
            listView = new ListView(getContext());
            listView.setBackgroundDrawable(null);
            Drawable divider = getContext().getResources().getDrawable(R.drawable.dialog_list_divideline);
            listView.setDivider(divider);
            listView.setSelector(R.drawable.dialog_list_selector);
            int padding = getContext().getResources()
                    .getDimensionPixelOffset(R.dimen.dialog_list_padding);
            listView.setPadding(padding, 0, padding, 0);
            // the flag selects a single-choice list; otherwise items are multi-choice
            if (cancelable) {
                ArrayAdapter adapter = new ArrayAdapter(getContext(), R.layout.dialog_list_item,
                        R.id.txt_item, (Object[]) items);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new DialogItemClickListener(this, itemClickListener));
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                if (selectedIndex > -1) {
                    listView.setItemChecked(selectedIndex, true);
                }
            } else {
                CheckedItemAdapter adapter = new CheckedItemAdapter(this, getContext(),
                        R.layout.dialog_list_multiitem, R.id.txt_multiitem, items, checkedItems);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(
                        new MultiChoiceItemClickListener(this, checkedItems, multiChoiceListener));
                listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            }
            customContainer.setVisibility(View.VISIBLE);
            customContainer.addView(listView, ViewGroup.LayoutParams.FILL_PARENT, computeListHeight());
        }
    }

    /**
     * Replaces the list selector with the theme's selected-item drawable, overriding the one set
     * in setListItems.
     */
    private void applyThemeSelector() {
       if (listView != null) {
           ThemeManager theme = ThemeManager.getInstance();
           listView.setSelector(theme.getDrawable(R.drawable.dialog_item_selected));
       }
    }

    /**
     * With items, the height is WRAP_CONTENT unless itemHeight times the item count exceeds half
     * the display height, which then caps it. Example: itemHeight 60 and display 1000, so 5 items
     * give 300 and WRAP_CONTENT, while 10 items give 600 > 500 and thus 500. Without items, a
     * custom view uses params.height, and otherwise WRAP_CONTENT. context must be an Activity for
     * the cast.
     */
    private int computeListHeight() {
        int resizeHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (params != null && params.items != null) {
           Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
           int maxHeight = Browser.displayHeight(display) / 2;
           int itemsHeight = itemHeight * params.items.length;
           if (itemsHeight > maxHeight) {
               resizeHeight = maxHeight;
           }
        } else if (params.customView != null) {
            resizeHeight = params.height;
        }
        return resizeHeight;
    }

    public void setPositiveButton(CharSequence text, View.OnClickListener listener, int buttonTextEnabled) {
        setButton(0, text, listener, buttonTextEnabled);
    }

    public void setNegativeButton(CharSequence text, View.OnClickListener listener, int buttonTextEnabled) {
        setButton(2, text, listener, buttonTextEnabled);
    }

    public void setNegativeText(CharSequence text) {
        if (negativeButton != null) {
            negativeButton.setText(text);
        }
    }

    public void setNeutralButton(CharSequence text, View.OnClickListener listener, int buttonTextEnabled) {
        setButton(1, text, listener, buttonTextEnabled);
    }

    /**
     * whichButton 0 is positive, 1 neutral and 2 negative; other values change nothing. Null text
     * hides the button, drops its listener and leaves it enabled. Otherwise a buttonTextEnabled of
     * 0 disables it. Example: id 2 gives an enabled button, which updateButtonColors styles blue.
     */
    private void setButton(int whichButton, CharSequence text, View.OnClickListener listener, int buttonTextEnabled) {
        TextView button = null;
        switch (whichButton) {
            case 0:
                button = positiveButton;
                break;
            case 2:
                button = negativeButton;
                break;
            case 1:
                button = neutralButton;
                break;
        }
        if (null != button) {
            if (null == text) {
                button.setVisibility(View.GONE);
                button.setOnClickListener(null);
                button.setEnabled(true);
            } else {
                button.setVisibility(View.VISIBLE);
                button.setText(text);
                button.setOnClickListener(listener);
                button.setEnabled(buttonTextEnabled != 0);
            }
        }
    }

    public void setIcon(Drawable icon) {
        if (iconView != null) {
            iconView.setImageDrawable(icon);
        }
    }

    public void setTitleText(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setBackground(Drawable background) {
        applyWindowBackground(background);
    }

    /**
     * Inflation and view lookup happen only on the first create. applyParams and refresh run each
     * time, so params set in the meantime appear.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setGravity(Gravity.CENTER);
        if (contentView == null) {
            contentView = (ViewGroup)getLayoutInflater().inflate(R.layout.popup_dialog_outer, null, false);
            ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            setContentView(contentView, p);
            setCanceledOnTouchOutside(false);
            titleLayout = (LinearLayout) contentView.findViewById(R.id.dialog_title_container);
            iconView = (ImageView) titleLayout.findViewById(R.id.dialog_icon);
            titleView = (TextView) titleLayout.findViewById(R.id.dialog_title);
            customContainer = (FrameLayout) contentView.findViewById(R.id.list_container);
            messageView = (TextView) contentView.findViewById(R.id.dialog_message);
            buttonDivider = (ImageView) contentView.findViewById(R.id.btns_divide_line);
            buttonLayout = (RelativeLayout) contentView.findViewById(R.id.dialog_btns_container);
            positiveButton = (TextView) buttonLayout.findViewById(R.id.positive_btn);
            neutralButton = (TextView) buttonLayout.findViewById(R.id.neutral_btn);
            negativeButton = (TextView) buttonLayout.findViewById(R.id.negative_btn);
            // Must follow the lookups because it dereferences the buttons.
            adjustButtonLayout();
        }
        applyParams();
        refresh();
    }

    // moves the negative button to the left edge and the positive button to the right edge
    private void adjustButtonLayout() {
        // Only when the platform puts positive on the right, as it does from Android 4.0 (API 14).
        // The opposite rule is cleared first because a child aligned to both parent edges
        // stretches across.
        if (BrowserUtils.isSdkAtLeast14() && buttonLayout != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) negativeButton.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            negativeButton.setLayoutParams(params);
            params = (RelativeLayout.LayoutParams) positiveButton.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            positiveButton.setLayoutParams(params);
        }
    }

    /**
     * Reapplies the theme-dependent parts: button colours, the window background from params.icon,
     * and the list selector.
     */
    public void refresh() {
        updateButtonColors();
        if (params != null) {
            applyWindowBackground(params.icon);
        }
        applyThemeSelector();
    }

    /**
     * Acts only while the button bar is visible. Id 2 gives the restore background with blue text,
     * and 1 the default background with white text; any other value leaves the current styling.
     * The neutral button follows negativeButtonTextId and the negative button neutralButtonTextId,
     * matching applyParams.
     */
    private void updateButtonColors() {
        if (buttonLayout != null && buttonLayout.getVisibility() == View.VISIBLE) {
            ThemeManager theme = ThemeManager.getInstance();
            if (positiveButton != null) {
                if (params.positiveButtonTextId == 2) {
                    positiveButton.setBackgroundResource(R.drawable.dialog_restore_btn);
                    positiveButton.setTextColor(theme.getColorStateList(R.color.dialog_btn_txt_blue));
                } else if (params.positiveButtonTextId == 1) {
                    positiveButton.setBackgroundResource(R.drawable.dialog_default_btn);
                    positiveButton.setTextColor(theme.getColorStateList(R.color.dialog_btn_txt_white));
                }
            }
            if (negativeButton != null) {
                if (params.neutralButtonTextId == 2) {
                    negativeButton.setBackgroundResource(R.drawable.dialog_restore_btn);
                    negativeButton.setTextColor(theme.getColorStateList(R.color.dialog_btn_txt_blue));
                } else if (params.neutralButtonTextId == 1) {
                    negativeButton.setBackgroundResource(R.drawable.dialog_default_btn);
                    negativeButton.setTextColor(theme.getColorStateList(R.color.dialog_btn_txt_white));
                }
            }
            if (neutralButton != null) {
                 if (params.negativeButtonTextId == 2) {
                     neutralButton.setBackgroundResource(R.drawable.dialog_restore_btn);
                     neutralButton.setTextColor(theme.getColorStateList(R.color.dialog_btn_txt_blue));
                 } else if (params.negativeButtonTextId == 1) {
                     neutralButton.setBackgroundResource(R.drawable.dialog_default_btn);
                     neutralButton.setTextColor(theme.getColorStateList(R.color.dialog_btn_txt_white));
                 }
            }
        }
    }

    /**
     * A null drawable selects the theme's dark dialog background, passed through applyTileMode.
     * Each call reloads the title background from the theme and resets the content padding to 0.
     */
    private void applyWindowBackground(Drawable backgroundDrawable) {
        Window window = getWindow();
        if (null != window) {
            ThemeManager theme = ThemeManager.getInstance();
            if (null == backgroundDrawable) {
               Drawable bgDrawable = theme.getDrawable(R.drawable.dialog_full_holo_dark_bg);
               window.setBackgroundDrawable(ThemeManager.applyTileMode(bgDrawable));
            } else {
                window.setBackgroundDrawable(backgroundDrawable);
            }
            Drawable titleBgDrawable = theme.getDrawable(R.drawable.dialog_title_bg);
            if (null != titleLayout) {
                titleLayout.setBackgroundDrawable(titleBgDrawable);
            }
            if (null != contentView) {
                contentView.setPadding(0, 0, 0, 0);
            }

        }
    }

    /**
     * Exceptions from Dialog.show are printed and swallowed, so callers never see a failure.
     */
    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerConfigReceiver() {
        if (!configReceiverRegistered) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED);
            getContext().registerReceiver(configChangeReceiver, filter);
            configReceiverRegistered = true;
        }
    }

    private void unregisterConfigReceiver() {
        if (configReceiverRegistered) {
            getContext().unregisterReceiver(configChangeReceiver);
            configReceiverRegistered = false;
        }
    }

    /**
     * resizeToScreen needs contentView, which onCreate has set, since Dialog runs onCreate before
     * onStart.
     */
    protected void onStart() {
        super.onStart();
        resizeToScreen();
        registerConfigReceiver();
    }

    /**
     * Unregisters before the dialog stops, pairing with onStart.
     */
    protected void onStop() {
        unregisterConfigReceiver();
        super.onStop();
    }

    /**
     * Repeats the sizing done in onStart for subclasses or callers that trigger a resize.
     */
    protected void onResize() {
        resizeToScreen();
    }

    /**
     * Width comes from computeDialogWidth. Layout params change only when the size differs, which
     * avoids a needless relayout. While the content container is visible, its height follows
     * computeListHeight.
     */
    private void resizeToScreen() {
        int resizeWidth = computeDialogWidth(context);
        if (contentView.getWidth() != resizeWidth) {
            ViewGroup.LayoutParams params = contentView.getLayoutParams();
            params.width = resizeWidth;
            contentView.setLayoutParams(params);
        }
        View container = (View)contentView.findViewById(R.id.list_container);
        if (container.getVisibility() == View.VISIBLE) {
            int resizeHeight = computeListHeight();
            if (customContainer.getHeight() != resizeHeight) {
                ViewGroup.LayoutParams p = customContainer.getLayoutParams();
                p.height = resizeHeight;
                customContainer.setLayoutParams(p);
            }
        }
    }

    /**
     * Returns false for a null dialog instead of failing.
     */
    public static boolean isDialogShowing(Dialog dialog) {
        boolean showing = false;
        if (dialog != null) {
            showing = dialog.isShowing();
        }
        return showing;
    }

    /**
     * Width is 85% of the display width, or 65% when rotation is 90 or 270, capped by
     * maxDialogWidth. Example: width 1280 at ROTATION_90 gives 832, then the smaller of that and
     * the cap. context must be an Activity.
     */
    public static int computeDialogWidth(Context context) {
        Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
        int maxWidth = Browser.displayWidth(display);
        int orientation = Browser.displayOrientation(display);
        float ratio = 0.85f;
        if (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270) {
            ratio = 0.65f;
        }
        return Math.min((int)(maxWidth * ratio), maxDialogWidth);
    }
}
