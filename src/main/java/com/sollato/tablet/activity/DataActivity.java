/*
 * Hosts three pager pages, backup, restore and import, under a themed header with tab labels, a
 * cancel button and an action button. currentPage is the shared state: it sets which tab is styled
 * as selected, which icon and text the action button shows, and which fragment the action button
 * calls. Fragments are found by tags stored through the three page-tag setters, and a null lookup
 * is skipped everywhere. Theme changes re-skin the header and are passed to each fragment found.
 * Theme listener and IAB are set up in onCreate and released in onDestroy, stats are reported in
 * onResume and onPause, and EasyTracker is started and stopped in onStart and onStop.
 */
package com.sollato.tablet.activity;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollato.tablet.R;
import com.sollato.tablet.StatsReporter;
import com.sollato.tablet.browser.Browser;
import com.sollato.tablet.theme.BoatTheme;
import com.sollato.tablet.theme.ThemeChangeListener;
import com.sollato.tablet.theme.ThemeManager;
import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.widget.DialogParams;
import com.sollato.tablet.widget.PopupDialog;
import com.sollato.tablet.widget.PopupProgressDialog;
import com.sollato.tablet.widget.ProgressParams;
import com.google.analytics.tracking.android.EasyTracker;

public class DataActivity extends FragmentActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener, ThemeChangeListener {

    /**
     * Indexed by currentPage for the action button's text, so its order must match the order in
     * which pages are added in onCreate.
     */
    public static final int[] tabTitleIds = new int[] {
        R.string.backup_findTag,
        R.string.restore_findTag,
        R.string.import_findTag
    };

    private View headerLayout;
    private ImageView logoView;
    private TextView firstTab;
    private TextView secondTab;
    private TextView thirdTab;
    private ImageView firstTabIcon;
    private ImageView secondTabIcon;
    private ViewPager pager;
    private View contentContainer;
    private ImageView shadowView;
    private TextView actionButton;
    private TextView cancelButton;
    private int activeColor;

    private Drawable selectedTabDrawable;
    private Drawable secondaryDrawable;
    private Drawable tertiaryDrawable;

    private String pageTag0;
    private String pageTag1;
    private String pageTag2;

    /**
     * Holds 0, 1 or 2. Any other value leaves the tab styles and the action dispatch untouched.
     */
    private int currentPage = 0;

    private Toast toast;
    /**
     * Both dialogs are created once and then reused with new params.
     */
    private PopupDialog alertDialog;
    private PopupProgressDialog popupDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseBrowserActivity.initBrowserState(this);

        // Android requires a window feature to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This registration is paired with removeListener in onDestroy.
        ThemeManager.getInstance().addListener(this);
        setContentView(R.layout.data_activity);
        headerLayout = findViewById(R.id.data_header_container);
        logoView = (ImageView)findViewById(R.id.data_tab_logo);

        firstTab = (TextView)findViewById(R.id.first_tab);
        secondTab = (TextView)findViewById(R.id.second_tab);
        thirdTab = (TextView)findViewById(R.id.third_tab);

        firstTab.setOnClickListener(this);
        secondTab.setOnClickListener(this);
        thirdTab.setOnClickListener(this);

        firstTabIcon = (ImageView)findViewById(R.id.tab_icon_first);
        secondTabIcon = (ImageView)findViewById(R.id.tab_icon_second);

        pager = (ViewPager)findViewById(R.id.data_view_pager);
        contentContainer = findViewById(R.id.tab_content_container);
        shadowView = (ImageView)findViewById(R.id.data_tab_shadow);
        cancelButton = (TextView)findViewById(R.id.data_header_cancel_button);
        actionButton = (TextView)findViewById(R.id.data_header_action_button);
        cancelButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);

        // Page order here is 0 backup, 1 restore, 2 import; the switches in onClick,
        // onPageSelected and applyTabStyles assume it.
        FragmentPagerAdapterBase adapter = new FragmentPagerAdapterBase(this, pager, getSupportFragmentManager());
        adapter.addPage(BackupFragment.class, null, getResources().getString(R.string.backup_findTag));
        adapter.addPage(RestoreFragment.class, null, getResources().getString(R.string.restore_findTag));
        adapter.addPage(ImportFragment.class, null, getResources().getString(R.string.import_findTag));

        pager.setCurrentItem(currentPage);
        // The listener is attached after page 0 is selected, so the first page does not go through
        // onPageSelected. applyCurrentTheme sets the page-0 icon and tab styles instead.
        pager.setOnPageChangeListener(this);

        // The theme is applied only after every view is found, because applyTheme dereferences
        // them without null checks.
        applyCurrentTheme();

        Browser.initIab(this);
    }

    /**
     * Stats start is reported before the superclass resume, and stop before the superclass pause.
     */
    @Override
    protected void onResume() {
        StatsReporter.reportStart(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        StatsReporter.reportStop(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // IAB is released and the theme listener removed, undoing what onCreate set up.
        Browser.releaseIab(this);
        ThemeManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * Until a page stores its tag, lookups by tag return no fragment and the callers skip it.
     */
    public void setFirstPageTag(String tag) {
        pageTag0 = tag;
    }

    public void setSecondPageTag(String tag) {
        pageTag1 = tag;
    }

    public void setThirdPageTag(String tag) {
        pageTag2 = tag;
    }

    public void applyCurrentTheme() {
        applyTheme(ThemeManager.getInstance().getCurrentTheme());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Re-skins the header, tabs, buttons and pager from the theme, then forwards the theme to
     * whichever of the three fragments are found.
     */
    private void applyTheme(BoatTheme theme) {
        Drawable bgTile = theme.getDrawable(R.drawable.title_bg_gradient);

        Drawable titleDrawable = theme.getDrawable(R.drawable.data_header_bg);
        headerLayout.setBackgroundDrawable(titleDrawable);

        activeColor = theme.getColor(R.color.tab_selected_text_color);
        firstTab.setTextColor(activeColor);
        secondTab.setTextColor(activeColor);
        thirdTab.setTextColor(activeColor);

        Drawable icon = theme.getDrawable(R.drawable.tab_divider_icon);
        firstTabIcon.setImageDrawable(icon);
        secondTabIcon.setImageDrawable(icon);

        Drawable bgContainer = theme.getDrawable(R.drawable.data_bg);
        contentContainer.setBackgroundDrawable(bgContainer);
        // The content container is given match_parent width and wrap_content height each time a
        // theme is applied.
        contentContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Drawable cancelIcon = theme.getDrawable(R.drawable.quick_controls_settings_cross);
        cancelButton.setCompoundDrawablesWithIntrinsicBounds(null, cancelIcon, null, null);

        // Page 0 gets the export-backup icon; pages 1 and 2 both get the restore icon.
        Drawable actionIcon = theme.getDrawable(currentPage == 0
                ? R.drawable.quick_controls_headerbar_export_backup
                : R.drawable.quick_controls_headerbar_restore);
        actionButton.setCompoundDrawablesWithIntrinsicBounds(null, actionIcon, null, null);

        logoView.setBackgroundDrawable(ThemeManager.applyTileMode(theme.getDrawable(R.drawable.data_tab_logo)));
        shadowView.setBackgroundDrawable(ThemeManager.applyTileMode(theme.getDrawable(R.drawable.data_tab_shadow)));

        Drawable bg = ThemeManager.applyTileMode(theme.getDrawable(R.drawable.data_tab_bg));
        pager.setBackgroundDrawable(bg);

        // The pager takes the tiled background's own padding when it has any, and otherwise has
        // its padding reset to zero, so no padding from a previous theme remains.
        Rect padding = new Rect();
        if (bg.getPadding(padding)) {
            pager.setPadding(padding.left, padding.top, padding.right, padding.bottom);
        } else {
            pager.setPadding(0, 0, 0, 0);
        }

        selectedTabDrawable = theme.getDrawable(R.drawable.data_tab_selected);
        secondaryDrawable = theme.getDrawable(R.drawable.data_tab_secondary);
        tertiaryDrawable = theme.getDrawable(R.drawable.data_tab_bg_press);
        applyTabStyles(theme);

        // Each fragment is themed only if its tag resolves. A page not yet created picks the theme
        // up another way or not at all.
        final BackupFragment df0 = (BackupFragment)getSupportFragmentManager().findFragmentByTag(pageTag0);
        if (df0 != null)
            df0.applyTheme(theme);

        final RestoreFragment df1 = (RestoreFragment)getSupportFragmentManager().findFragmentByTag(pageTag1);
        if (df1 != null)
            df1.applyTheme(theme);

        final ImportFragment df2 = (ImportFragment)getSupportFragmentManager().findFragmentByTag(pageTag2);
        if (df2 != null)
            df2.applyTheme(theme);
    }

    /**
     * The current tab gets the selected drawable and full activeColor; the other two get the
     * indicator background and activeColor with the top bit cleared. For example, 0xFF336699
     * becomes 0x7F336699, about half opacity. A colour whose alpha is already below 0x80 is
     * unchanged.
     */
    private void applyTabStyles(BoatTheme theme) {
        final Drawable selectedDrawable = theme.getDrawable(2130837522);

        switch (currentPage) {
        case 0:
            firstTab.setBackgroundDrawable(selectedDrawable);
            secondTab.setBackgroundDrawable(theme.getDrawable(R.drawable.tab_indicator_bg));
            thirdTab.setBackgroundDrawable(theme.getDrawable(R.drawable.tab_indicator_bg));

            firstTab.setTextColor(activeColor);
            secondTab.setTextColor(activeColor & 0x7FFFFFFF);
            thirdTab.setTextColor(activeColor & 0x7FFFFFFF);
            break;
        case 1:
            secondTab.setBackgroundDrawable(selectedDrawable);
            firstTab.setBackgroundDrawable(theme.getDrawable(R.drawable.tab_indicator_bg));
            thirdTab.setBackgroundDrawable(theme.getDrawable(R.drawable.tab_indicator_bg));

            secondTab.setTextColor(activeColor);
            firstTab.setTextColor(activeColor & 0x7FFFFFFF);
            thirdTab.setTextColor(activeColor & 0x7FFFFFFF);
            break;
        case 2:
            thirdTab.setBackgroundDrawable(selectedDrawable);
            secondTab.setBackgroundDrawable(theme.getDrawable(R.drawable.tab_indicator_bg));
            firstTab.setBackgroundDrawable(theme.getDrawable(R.drawable.tab_indicator_bg));

            thirdTab.setTextColor(activeColor);
            secondTab.setTextColor(activeColor & 0x7FFFFFFF);
            firstTab.setTextColor(activeColor & 0x7FFFFFFF);
            break;
        }
    }

    @Override
    public void onClick(View v) {
        // Tab taps scroll the pager with animation, and tab state then changes through
        // onPageSelected.
        if (v == firstTab) {
            pager.setCurrentItem(0, true);
        } else if (v == secondTab) {
            pager.setCurrentItem(1, true);
        } else if (v == thirdTab) {
            pager.setCurrentItem(2, true);
        } else if (v == actionButton) {
            // The action depends on the page. Backup and restore run only when ensureSignedIn
            // passes, while import runs without that check.
            switch (currentPage) {
                case 0:
                    if (ensureSignedIn()) {
                        final BackupFragment df0 = (BackupFragment)getSupportFragmentManager().findFragmentByTag(pageTag0);
                        if (df0 != null)
                            df0.startBackup();
                    }
                    break;
                case 1:
                    if (ensureSignedIn()) {
                        final RestoreFragment df1 = (RestoreFragment)getSupportFragmentManager().findFragmentByTag(pageTag1);
                        if (df1 != null)
                            df1.startRestore();
                    }
                    break;
                case 2:
                    final ImportFragment df2 = (ImportFragment)getSupportFragmentManager().findFragmentByTag(pageTag2);
                    if (df2 != null)
                        df2.startImport();
                    break;
            }
        } else if (v == cancelButton) {
            finish();
        }
    }

    /**
     * Returns true only when external storage is mounted; otherwise it shows the prompt from
     * createSignInPrompt and returns false.
     */
    private boolean ensureSignedIn() {
        if (!BrowserUtils.isExternalStorageMounted(this)) {
            showInfoDialog(createSignInPrompt());
            return false;
        }
        return true;
    }

    private DialogParams createSignInPrompt() {
        Resources res = getResources();
        DialogParams dp = new DialogParams();

        dp.selectedIcon = res.getDrawable(R.drawable.backup_sign_in_account_icon);
        dp.title = res.getString(R.string.dialog_mount_storage_title);
        dp.listMessage = res.getString(R.string.dialog_mount_storage_message);
        dp.message = res.getString(R.string.dialog_sign_in);
        // Only the positive button field is set, with no click listener.
        dp.positiveButtonTextId = 1;

        return dp;
    }

    @Override
    public void onThemeChanged(BoatTheme theme) {
        applyTheme(theme);
    }

    public void showToastResource(int strRes) {
        showToastText(getString(strRes));
    }

    public void showToastText(String str) {
        if (toast == null) {
            toast = Toast.makeText(getApplicationContext(), str, Toast.LENGTH_LONG);
        } else {
            toast.setText(str);
        }
        toast.show();
    }

    /**
     * Ignored while the progress dialog is showing. Otherwise one instance is created on first use
     * and later has its params replaced before showing.
     */
    public void showPopupDialog(ProgressParams pp) {
        if (!PopupDialog.isDialogShowing(popupDialog)) {
            if (popupDialog == null) {
                popupDialog = new PopupProgressDialog(this, pp);
            } else {
                popupDialog.setProgressParams(pp);
            }
            popupDialog.show();
        }
    }

    public void dismissPopupDialog() {
        if (PopupDialog.isDialogShowing(popupDialog)) {
            popupDialog.dismiss();
        }
    }

    /**
     * A null dp, or a call while the alert is already up, shows nothing, so a second prompt never
     * replaces one on screen.
     */
    public void showInfoDialog(DialogParams dp) {
        if (dp != null && !PopupDialog.isDialogShowing(alertDialog)) {
            if (alertDialog == null) {
                alertDialog = new PopupDialog(this, dp);
            } else {
                alertDialog.setParams(dp);
            }
            alertDialog.show();
        }
    }

    public Drawable getSelectedTabDrawable() {
        return selectedTabDrawable;
    }

    public Drawable getSecondaryDrawable() {
        return secondaryDrawable;
    }

    @Override
    public void onPageScrollStateChanged(int pos) {
    }

    @Override
    public void onPageScrolled(int pos, float offset, int length) {
    }

    /**
     * Each page change stores the position, restyles the tabs, and updates the action icon and
     * text. It then enables the button for restore, or lets the backup or import fragment refresh
     * the activity's state.
     */
    @Override
    public void onPageSelected(int pos) {
        currentPage = pos;
        final BoatTheme theme = ThemeManager.getInstance().getCurrentTheme();
        applyTabStyles(theme);
        Drawable actionIcon = theme.getDrawable(currentPage == 0
                ? R.drawable.quick_controls_headerbar_export_backup
                : R.drawable.quick_controls_headerbar_restore);
        actionButton.setCompoundDrawablesWithIntrinsicBounds(null, actionIcon, null, null);
        // pos indexes tabTitleIds directly, so it must be 0, 1 or 2.
        actionButton.setText(tabTitleIds[currentPage]);
        switch (currentPage) {
        case 0:
            final BackupFragment df0 = (BackupFragment)getSupportFragmentManager().findFragmentByTag(pageTag0);
            if (df0 != null)
                df0.updateActivityState();
            break;
        case 1:
            // Restore always enables the action button; the other pages leave that decision to
            // their fragment.
            setNextEnabled(true);
            break;
        case 2:
            final ImportFragment df2 = (ImportFragment)getSupportFragmentManager().findFragmentByTag(pageTag2);
            if (df2 != null)
                df2.updateActivityState();
            break;
        }
    }

    /**
     * Toggles only the action button; the cancel button and tabs stay enabled.
     */
    public void setNextEnabled(boolean enabled) {
        actionButton.setEnabled(enabled);
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Paired with activityStop in onStop, each after the superclass call.
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }
}
