/*
 * Builds a panel of quick controls: two seek bars for text zoom and window brightness, plus toggle
 * views for auto brightness, floating widget, fullscreen, user agent, plugin state and day/night
 * mode. After inflation, initViews binds the child views, loads the icon drawables and paints
 * every control from the current settings. show calls refresh, so the controls are re-read each
 * time the panel appears. onClick and onProgressChanged write changes back through settings and
 * the inherited controllers. updateIcons, updateTextZoom and updateBrightness draw the visual
 * state from settings alone. The drawable fields are loaded only in initViews, so applyTheme and
 * refresh depend on it having run first.
 */
package com.sollato.tablet.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sollato.tablet.R;
import com.sollato.tablet.util.Logger;

/**
 * Quick settings panel. Each control shows a value read from settings, and each click
 * updates its own icon right away, changes the setting, then logs one analytics event under the
 * "QuickSetting" category.
 */
public class QuickSettingMenu extends BaseMenuView implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    private SeekBar textZoomSeekBar;
    private TextView textZoomLabel;
    private SeekBar brightnessSeekBar;
    private TextView autoBrightnessView;
    private TextView floatingWidgetView;
    private TextView fullscreenView;
    private TextView uaSwitchView;
    private TextView flashSwitchView;
    private TextView dayNightView;

    private Drawable floatingOnIcon;
    private Drawable floatingOffIcon;
    private Drawable fullscreenOnIcon;
    private Drawable fullscreenOffIcon;
    private Drawable uaDesktopIcon;
    private Drawable uaMobileIcon;
    private Drawable flashOnIcon;
    private Drawable flashOffIcon;
    private Drawable dayNightOffIcon;
    private Drawable dayNightOnIcon;

    /**
     * Bottom-edge indicators shared by every toggle view: one marks the on state, the other the
     * off state.
     */
    private Drawable checkedIndicator;
    private Drawable uncheckedIndicator;

    public QuickSettingMenu(Context context) {
        super(context);
    }

    public QuickSettingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickSettingMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Child views exist only once inflation finishes, so lookups and listener wiring happen here
     * rather than in the constructors.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initViews();
    }

    /**
     * Order matters here. Views are looked up first. Each seek bar gets its initial max and
     * progress before its listener is attached. The icons are loaded before applyTheme, because
     * its updateIcons call reads those fields and would fail on nulls. The auto-brightness icons
     * are not cached here; updateBrightness and onClick fetch them each time.
     */
    private void initViews() {
        textZoomSeekBar = (SeekBar) findViewById(R.id.textzoomseekbar);
        textZoomLabel = (TextView) findViewById(R.id.textzoomLabel);

        brightnessSeekBar = (SeekBar) findViewById(R.id.brightnessseekbar);
        autoBrightnessView = (TextView) findViewById(R.id.brightness_auto);

        floatingWidgetView = (TextView)findViewById(R.id.open_floating);
        fullscreenView = (TextView)findViewById(R.id.open_fullscreen);
        uaSwitchView = (TextView)findViewById(R.id.ua_switch);
        flashSwitchView = (TextView)findViewById(R.id.flash_switch);
        dayNightView = (TextView)findViewById(R.id.day_night);

        updateTextZoom();
        textZoomSeekBar.setOnSeekBarChangeListener(this);

        updateBrightness();
        brightnessSeekBar.setOnSeekBarChangeListener(this);
        dayNightView.setOnClickListener(this);

        fullscreenView.setOnClickListener(this);
        uaSwitchView.setOnClickListener(this);
        flashSwitchView.setOnClickListener(this);
        autoBrightnessView.setOnClickListener(this);
        floatingWidgetView.setOnClickListener(this);

        Resources res = getContext().getResources();
        floatingOnIcon = res.getDrawable(R.drawable.ic_floating_open);
        floatingOffIcon = res.getDrawable(R.drawable.ic_floating_close);

        fullscreenOnIcon = res.getDrawable(R.drawable.ic_fullscreen_open);
        fullscreenOffIcon = res.getDrawable(R.drawable.ic_fullscreen_close);

        uaDesktopIcon = res.getDrawable(R.drawable.ic_ua_desktop);
        uaMobileIcon = res.getDrawable(R.drawable.ic_ua_mobile);

        flashOnIcon = res.getDrawable(R.drawable.ic_flash_open);
        flashOffIcon = res.getDrawable(R.drawable.ic_flash_close);
        dayNightOffIcon = res.getDrawable(R.drawable.ic_daynight_off);
        dayNightOnIcon = res.getDrawable(R.drawable.ic_daynight_on);

        checkedIndicator = res.getDrawable(R.drawable.ic_samll_open);
        uncheckedIndicator = res.getDrawable(R.drawable.ic_small_close);
        applyTheme();
    }

    private void updateTextZoom() {
        // The bar runs from 0 to 30, giving 31 steps. progressToZoom maps a step to the
        // percentage shown; the step is what is stored.
        textZoomSeekBar.setMax(30);
        // The stored value is the bar step, not the percentage: if settings returns 10, the bar
        // sits at step 10 and the label shows progressToZoom(10) with a "%" suffix.
        int progress = settings.getTextZoom();
        int textZoom = settings.progressToZoom(progress);
        textZoomSeekBar.setProgress(progress);
        textZoomLabel.setText(textZoom + "%");
    }

    private void updateBrightness() {
        // no stored brightness override means the current system brightness is shown.
        float brightness = settings.getScreenBrightness(getContext());
        // Runs before the bar is updated, so the window always takes the stored value.
        // BRIGHTNESS_OVERRIDE_NONE hands brightness back to the system.
        setScreenBrightness(brightness);

        brightnessSeekBar.setMax(100);
        // Brightness is a fraction scaled onto the 0 to 100 bar: a stored 0.45 becomes
        // Math.round(45.0) = 45.
        if (brightness != WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE) {
            brightnessSeekBar.setProgress(Math.round(100 * brightness));
        } else {
            brightness = settings.getSystemBrightness(activity);
            brightnessSeekBar.setProgress(Math.round(100 * brightness));
        }

        // While auto brightness is on, the bar cannot be dragged, so onProgressChanged writes no
        // manual value then.
        brightnessSeekBar.setEnabled(!settings.isAutoBrightness());

        if (settings.isAutoBrightness()) {
            Drawable leftDrawable = getContext().getResources().getDrawable(R.drawable.ic_auto_brightness_on);
            autoBrightnessView.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
        } else {
            Drawable leftDrawable = getContext().getResources().getDrawable(R.drawable.ic_auto_brightness_off);
            autoBrightnessView.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
        }
    }

    /**
     * Re-reads zoom, brightness and every toggle from settings, so the panel shows changes made
     * while it was hidden.
     */
    public void refresh() {
        updateTextZoom();
        updateBrightness();
        updateIcons();
    }

    /**
     * Resets the panel background and redraws the toggle icons from the drawables cached by
     * initViews.
     */
    public void applyTheme() {
        setBackgroundResource(R.drawable.quick_menu_background);

        updateIcons();
    }

    /**
     * Each toggle gets a top icon for its state and a bottom indicator from checkedIndicator or
     * uncheckedIndicator, chosen only from the current settings.
     */
    private void updateIcons() {
        if (settings.isFloatingWidget(activity)) {
            floatingWidgetView.setCompoundDrawablesWithIntrinsicBounds(null, floatingOnIcon, null, checkedIndicator);
        } else {
            floatingWidgetView.setCompoundDrawablesWithIntrinsicBounds(null, floatingOffIcon, null, uncheckedIndicator);
        }

        if (settings.isFullscreen(activity)) {
            fullscreenView.setCompoundDrawablesWithIntrinsicBounds(null, fullscreenOnIcon, null, checkedIndicator);
        } else {
            fullscreenView.setCompoundDrawablesWithIntrinsicBounds(null, fullscreenOffIcon, null, uncheckedIndicator);
        }

        // User agent 0 is drawn as mobile and unchecked; any other value is drawn as desktop and
        // checked.
        int uaType = settings.getUserAgent();
        if (uaType == 0) {
            uaSwitchView.setCompoundDrawablesWithIntrinsicBounds(null, uaMobileIcon, null, uncheckedIndicator);
        } else {
            uaSwitchView.setCompoundDrawablesWithIntrinsicBounds(null, uaDesktopIcon, null, checkedIndicator);
        }

        // Plugins count as on for "ON" or "ON_DEMAND" and as off for anything else. A null state
        // would throw here, since equals is called on it.
        String flashSetting = settings.getPluginsState();
        if (flashSetting.equals("ON_DEMAND") || flashSetting.equals("ON")) {
            flashSwitchView.setCompoundDrawablesWithIntrinsicBounds(null, flashOnIcon, null, checkedIndicator);
        } else {
            flashSwitchView.setCompoundDrawablesWithIntrinsicBounds(null, flashOffIcon, null, uncheckedIndicator);
        }

        // When isDnMode is false the view gets dayNightOnIcon with the unchecked indicator; when
        // true, dayNightOffIcon with the checked one.
        if (!settings.isDnMode()) {
            dayNightView.setCompoundDrawablesWithIntrinsicBounds(null, dayNightOnIcon, null, uncheckedIndicator);
        } else {
            dayNightView.setCompoundDrawablesWithIntrinsicBounds(null, dayNightOffIcon, null, checkedIndicator);
        }
    }

    /**
     * Clicks from views without a case fall through and do nothing. The auto brightness, floating
     * and day/night branches leave the panel open. The fullscreen, user agent and plugin branches
     * call dismiss(true) before acting.
     */
    @Override
    public void onClick(View v) {
        String analyticsCategory = "QuickSetting";
        switch (v.getId()) {
            case R.id.brightness_auto : {
                // The flag is flipped first, so the isAutoBrightness check below reads the new
                // value. updateBrightness then sets the same icon again, enables or disables the
                // bar and re-applies window brightness.
                settings.setAutoBrightness(mContext, !settings.isAutoBrightness());

                if (settings.isAutoBrightness()) {
                    Drawable leftDrawable = getContext().getResources().getDrawable(R.drawable.ic_auto_brightness_on);
                    autoBrightnessView.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
                } else {
                    Drawable leftDrawable = getContext().getResources().getDrawable(R.drawable.ic_auto_brightness_off);
                    autoBrightnessView.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
                }
                updateBrightness();

                secondController.trackEvent(analyticsCategory,
                        "brightness auto", "click brightness auto", Long.valueOf(-1));
                break;
            }
            case R.id.open_floating: {
                // The branch is chosen from the setting before it changes. When on, the widget is
                // hidden and false is stored; otherwise it is shown and true is stored.
                if (settings.isFloatingWidget(activity)) {
                    Logger.debug("QuickSettingMenu", "Close now");
                    floatingWidgetView.setCompoundDrawablesWithIntrinsicBounds(
                            null, floatingOffIcon, null, uncheckedIndicator);
                    controller.hideFloatingWidget();
                    settings.setFloatingWidgetEnabled(activity, false);
                } else {
                    Logger.debug("QuickSettingMenu", "Open now");
                    floatingWidgetView.setCompoundDrawablesWithIntrinsicBounds(
                            null, floatingOnIcon, null, checkedIndicator);
                    controller.showFloatingWidget();
                    settings.setFloatingWidgetEnabled(activity, true);
                }

                secondController.trackEvent(analyticsCategory,
                        "floating widget", "click floating widget", Long.valueOf(-1));
                break;
            }
            case R.id.open_fullscreen: {
                // This branch never writes the fullscreen setting itself; it only calls the
                // controller's exit or enter method after dismissing.
                dismiss(true);
                if (settings.isFullscreen(activity)) {
                    fullscreenView.setCompoundDrawablesWithIntrinsicBounds(
                            null, fullscreenOffIcon, null, uncheckedIndicator);
                    controller.exitFullscreen(true);
                } else {
                    fullscreenView.setCompoundDrawablesWithIntrinsicBounds(
                            null, fullscreenOnIcon, null, checkedIndicator);
                    controller.enterFullscreen(true);
                }

                secondController.trackEvent(analyticsCategory,
                        "fullscreen", "click fullscreen", Long.valueOf(-1));
                break;
            }
            case R.id.day_night: {
                // The icon is set from the current mode, then toggleDayNightMode flips the mode.
                if (!settings.isDnMode()) {
                    dayNightView.setCompoundDrawablesWithIntrinsicBounds(
                            null, dayNightOffIcon, null, checkedIndicator);
                } else {
                    dayNightView.setCompoundDrawablesWithIntrinsicBounds(
                            null, dayNightOnIcon, null, uncheckedIndicator);
                }

                controller.toggleDayNightMode(false);

                secondController.trackEvent(analyticsCategory,
                        "Day night mode", "click Day night mode", Long.valueOf(-1));

                break;
            }

            case R.id.ua_switch: {
                dismiss(true);
                // Only types 0 and 1 are handled. Any other stored value leaves the icon and
                // setting untouched, though the notifications below still run.
                int uaType = settings.getUserAgent();
                // toggles between the two user agent types 0 and 1
                switch(uaType) {
                    case 0:
                        uaSwitchView.setCompoundDrawablesWithIntrinsicBounds(
                                null, uaDesktopIcon, null, checkedIndicator);
                        settings.setUserAgent(activity, 1);
                        break;
                    case 1:
                        uaSwitchView.setCompoundDrawablesWithIntrinsicBounds(
                                null, uaMobileIcon, null, uncheckedIndicator);
                        settings.setUserAgent(activity, 0);
                        break;
                }
                // Listeners are notified only after the new type is written, and
                // onUserAgentChanged follows so it sees the new value.
                settings.notifySettingsChanged();

                secondController.onUserAgentChanged();

                secondController.trackEvent(analyticsCategory,
                        "ua switch", "click ua switch", Long.valueOf(-1));

                break;
            }

            case R.id.flash_switch: {
                dismiss(true);
                String flashSetting = settings.getPluginsState();
                // Both ON and ON_DEMAND become OFF. Any other state becomes ON_DEMAND, never ON.
                if (flashSetting.equals("ON_DEMAND") || flashSetting.equals("ON")) {
                    flashSwitchView.setCompoundDrawablesWithIntrinsicBounds(
                            null, flashOffIcon, null, uncheckedIndicator);
                    settings.setPluginState(activity, "OFF");
                } else {
                    flashSwitchView.setCompoundDrawablesWithIntrinsicBounds(
                            null, flashOnIcon, null, checkedIndicator);
                    settings.setPluginState(activity, "ON_DEMAND");
                }
                settings.notifySettingsChanged();

                secondController.onPluginStateChanged();

                secondController.trackEvent(analyticsCategory,
                        "flash switch", "click flash switch", Long.valueOf(-1));

                break;
            }
        }
    }

    /**
     * Only user drags are acted on. setProgress calls from updateTextZoom and updateBrightness
     * arrive with fromUser false and are ignored, so refreshing never writes settings back.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.textzoomseekbar:
                if (fromUser) {
                    int textZoom = settings.progressToZoom(progress);
                    // The current web view, if any, takes the new zoom at once. With none, the
                    // step is still stored and the label still updated.
                    BoatWebView webview = secondController.getCurrentWebView();
                    if (webview != null) {
                        webview.getSettings().setTextZoom(textZoom);
                    }
                    // The raw step is saved, not the percentage, matching what updateTextZoom
                    // reads back.
                    settings.setTextZoom(activity, progress);
                    textZoomLabel.setText(textZoom + "%");
                }
                break;
            case R.id.brightnessseekbar:
                if (fromUser) {
                    // keep a minimum brightness so the screen never goes dark
                    if (progress <= 6) {
                        progress = 6;
                    }
                    // A drag to 3 is raised to 6 and applied as 0.06. A drag to 80 is stored and
                    // applied as 0.8.
                    float brightness = progress / 100f;
                    settings.setBrightness(getContext(), brightness);
                    setScreenBrightness(brightness);
                }
                break;
        }
    }

    /**
     * Required by the listener interface; all seek bar handling happens per step in
     * onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Refreshing before the superclass shows the panel means it never opens with stale values.
     */
    @Override
    public void show() {
        refresh();
        super.show();
    }

    /**
     * Changes only this activity window's brightness, not the system setting. setAttributes pushes
     * the edited params back to the window.
     */
    private void setScreenBrightness(float brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = brightness;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Stores the new auto-brightness flag from a compound button and redraws the brightness
     * controls to match.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        settings.setAutoBrightness(activity, isChecked);
        updateBrightness();
    }
}
