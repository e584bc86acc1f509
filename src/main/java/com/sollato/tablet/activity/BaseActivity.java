package com.sollato.tablet.activity;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sollato.tablet.R;
import com.sollato.tablet.theme.BoatTheme;
import com.sollato.tablet.theme.ThemeManager;

/**
 * Base of the app's secondary screens. The views are built in code, top to bottom:
 * <ul>
 * <li>titleBar: left button, titleView, loadingIndicator, right button;</li>
 * <li>contentFrame: empty, subclasses add their page to it in setupViews;</li>
 * <li>footer: holds a single stretching spacer, so a view added at index 0 sits at the left end
 * and one appended sits at the right end. Left like that it is an empty bar; screens that want
 * none hide it.</li>
 * </ul>
 * onCreate builds these, runs setupViews, then passes the current theme to onThemeChanged, so a
 * subclass that sets its buttons in onThemeChanged or applyTheme gets them on the first frame too.
 */
public class BaseActivity extends BaseBrowserActivity {
    protected LinearLayout titleBar;
    protected TextView titleView;
    /**
     * Small spinner in the title bar. Hidden until a subclass shows it.
     */
    protected ProgressBar loadingIndicator;
    protected FrameLayout contentFrame;
    protected LinearLayout footer;

    private TextView leftButton;
    private TextView rightButton;
    /**
     * Icon ids last passed to setButtons, kept so a theme change can resolve them again.
     */
    private int leftIconId;
    private int rightIconId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar is drawn by this class, so the window's own one is dropped. This has to
        // come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initContentView();
        onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
    }

    /**
     * Builds the screen and runs setupViews. It does this once; later calls do nothing.
     */
    public void initContentView() {
        if (contentFrame != null) {
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        titleBar = new LinearLayout(this);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        int buttonPadding = getResources().getDimensionPixelOffset(R.dimen.default_bar_padding);
        leftButton = createBarButton(buttonPadding);
        rightButton = createBarButton(buttonPadding);
        titleView = new TextView(this);
        titleView.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        loadingIndicator = new ProgressBar(this, null, android.R.attr.progressBarStyleSmall);
        loadingIndicator.setIndeterminate(true);
        loadingIndicator.setVisibility(View.GONE);
        LinearLayout.LayoutParams wrap = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleBar.addView(leftButton, wrap);
        titleBar.addView(titleView, new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        titleBar.addView(loadingIndicator, wrap);
        titleBar.addView(rightButton, wrap);
        root.addView(titleBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        contentFrame = new FrameLayout(this);
        contentFrame.setOnClickListener(new VisibleViewClickListener(this));
        root.addView(contentFrame, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        footer = new LinearLayout(this);
        footer.setOrientation(LinearLayout.HORIZONTAL);
        footer.setGravity(Gravity.CENTER_VERTICAL);
        footer.addView(new View(this), new LinearLayout.LayoutParams(0, 0, 1));
        root.addView(footer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        setupViews();
    }

    private TextView createBarButton(int padding) {
        TextView button = new TextView(this);
        button.setGravity(Gravity.CENTER);
        button.setPadding(padding, padding, padding, padding);
        button.setCompoundDrawablePadding(padding);
        button.setVisibility(View.INVISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == leftButton) {
                    onLeftButtonClick();
                } else {
                    onRightButtonClick();
                }
            }
        });
        return button;
    }

    /**
     * Runs once from onCreate, after the bars and contentFrame exist and before the theme is
     * applied. Subclasses add their page to contentFrame here.
     */
    public void setupViews() {
    }

    public void setTitleText(int resId) {
        titleView.setText(resId);
    }

    public void setTitleText(CharSequence text) {
        titleView.setText(text);
    }

    /**
     * Sets up both title bar buttons. A text or icon id of 0 leaves that part empty. A hidden
     * button stays invisible rather than gone, so the title keeps its place.
     */
    public void setButtons(int leftTextId, int leftIconId, boolean leftVisible,
            int rightTextId, int rightIconId, boolean rightVisible) {
        this.leftIconId = leftIconId;
        this.rightIconId = rightIconId;
        setBarButton(leftButton, leftTextId, leftIconId, leftVisible);
        setBarButton(rightButton, rightTextId, rightIconId, rightVisible);
    }

    /**
     * The name PreferencesActivity uses for setButtons.
     */
    public void showClearDialogTitle(int leftTextId, int leftIconId, boolean leftVisible,
            int rightTextId, int rightIconId, boolean rightVisible) {
        setButtons(leftTextId, leftIconId, leftVisible, rightTextId, rightIconId, rightVisible);
    }

    private void setBarButton(TextView button, int textId, int iconId, boolean visible) {
        if (textId != 0) {
            button.setText(textId);
        } else {
            button.setText(null);
        }
        setBarIcon(button, iconId, ThemeManager.getInstance().getCurrentTheme());
        button.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void setBarIcon(TextView button, int iconId, BoatTheme theme) {
        Drawable icon = iconId != 0 ? theme.getDrawable(iconId) : null;
        button.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
    }

    public void onLeftButtonClick() {
    }

    public void onRightButtonClick() {
    }

    /**
     * Called for a tap on contentFrame itself, outside any child that takes the tap.
     */
    public void onContentClick() {
    }

    @Override
    public void applyTheme(BoatTheme theme) {
        super.applyTheme(theme);
        titleBar.setBackgroundDrawable(
                ThemeManager.applyTileMode(theme.getDrawable(R.drawable.title_bg_gradient)));
        titleView.setTextColor(theme.getColor(R.color.theme_text_color));
        ColorStateList buttonColors = theme.getColorStateList(R.color.selector_theme_text_color);
        leftButton.setTextColor(buttonColors);
        rightButton.setTextColor(buttonColors);
        setBarIcon(leftButton, leftIconId, theme);
        setBarIcon(rightButton, rightIconId, theme);
        contentFrame.setBackgroundDrawable(theme.getDrawable(R.drawable.bg_body_blank));
        footer.setBackgroundDrawable(theme.getDrawable(R.drawable.bg_toolbar));
    }
}
