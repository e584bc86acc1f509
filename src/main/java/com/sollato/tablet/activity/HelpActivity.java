/*
 * Help screen with three pages in a ViewAnimator: the help item list (child 0), the about page
 * (child 1) and a WebView showing a bundled help HTML asset (child 2). A list click either
 * switches page, finishes with a web address returned to the caller, opens the app's store listing
 * or starts an update. Back (header left button or back key) returns to the list from another page
 * unless webHelpOpen is set, and otherwise finishes with no URL. Launching with help_idx 3 opens
 * the web page directly and sets webHelpOpen, so back leaves the screen instead of showing the
 * list.
 */
package com.sollato.tablet.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.sollato.tablet.R;
import com.sollato.tablet.theme.BoatTheme;
import com.sollato.tablet.theme.ThemeManager;
import com.sollato.tablet.util.BrowserUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class HelpActivity extends BaseActivity {
    private ViewAnimator viewFlipper;

    private ListView helpList;
    private View aboutView;
    private WebView webView;
    private ArrayList<String> helpItems;

    private Animation slideInAnim;
    private Animation slideOutAnim;
    private Animation slideInReverseAnim;
    private Animation slideOutReverseAnim;

    /**
     * True only when the screen was launched straight into the web help page; goBack then finishes
     * instead of returning to the list.
     */
    private boolean webHelpOpen = false;

    /**
     * Position of the appended update row, or -1 when no update row exists, so no list position
     * can match it.
     */
    int update_index = -1;

    int accentColor;
    int contentPadding;
    Drawable termsIcon;
    Drawable privacyIcon;
    Drawable socialIcon;
    Drawable newBadgeIcon;

    @Override
    public void setupViews() {
        super.setupViews();

        titleView.setText(2131231145);

        ViewGroup.LayoutParams matchparams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        viewFlipper = new ViewAnimator(this);

        // help list
        createList();
        viewFlipper.addView(helpList, 0, matchparams);

        // about page
        createAboutView();
        viewFlipper.addView(aboutView, 1, matchparams);

        // web view
        BoatTheme theme = ThemeManager.getInstance().getCurrentTheme();
        webView = new WebView(this);
        webView.setScrollbarFadingEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        applyWebTheme(theme);
        // Children are added at fixed indices 0, 1 and 2, which setDisplayedChild and goBack rely
        // on.
        viewFlipper.addView(webView, 2, matchparams);

        contentFrame.addView(viewFlipper, matchparams);

        loadAnimations();
        
        Resources resources = getResources();
        contentPadding = resources.getDimensionPixelSize(2131427368);
        
        Intent intent = getIntent();
        // Without extras the animator keeps its first child; with extras but no help_idx the
        // default -1 also shows the list.
        if (intent != null && intent.getExtras() != null) {
            int helpIdx = intent.getIntExtra("help_idx", -1);
            switch (helpIdx) {
                case 3:
                {
                    webHelpOpen = true;
                    // Assumes the help string array has at least four entries, since index 3 names
                    // the web help page.
                    titleView.setText(helpItems.get(3));
                    loadHelpPage(webView);
                    viewFlipper.setDisplayedChild(2);
                }
                break;
                default:
                    viewFlipper.setDisplayedChild(0);
                    break;
            }
        }
        setupHeader();
    }

    private void loadHelpPage(WebView webView) {
        // The asset text is passed straight to loadData as UTF-8 HTML.
        String data = BrowserUtils.readAssetText(this, "help_translate.html");
        webView.loadData(data, "text/html", "utf-8");
    }

    private void setupHeader() {
        setButtons(2131230749,
                2130838026, true, 0, 0, false);
    }

    private void applyWebTheme(BoatTheme theme) {
        if (webView != null) {
            webView.setBackgroundColor(theme.getColor(2131361814));
        }
    }

    private void loadAnimations() {
        slideInAnim = AnimationUtils.loadAnimation(this, 2130968578);
        slideOutAnim = AnimationUtils.loadAnimation(this, 2130968579);
        slideInReverseAnim = AnimationUtils.loadAnimation(this, 2130968580);
        slideOutReverseAnim = AnimationUtils.loadAnimation(this, 2130968581);
    }

    private void createList() {
        helpList = new ListView(this);

        Resources r = getResources();
        helpItems = new ArrayList<String>(Arrays.asList(r
                .getStringArray(2131165302)));
        // The update row is appended after the fixed items, e.g. with seven array entries it lands
        // at position 7 and update_index becomes 7.
        if (BrowserUtils.isUpdateAvailable(this)) {
            update_index = helpItems.size();
            helpItems.add(r.getString(2131231153));
            newBadgeIcon = r.getDrawable(2130837765);
        }
        
        HelpListAdapter adapter = new HelpListAdapter(this, this,
                2130903111, R.id.title, helpItems);
        helpList.setAdapter(adapter);
        helpList.setOnItemClickListener(new HelpItemClickListener(this));

        BoatTheme theme = ThemeManager.getInstance().getCurrentTheme();
        applyListTheme(theme);
    }

    private void applyListTheme(BoatTheme theme) {
        if (helpList != null) {
            helpList.setBackgroundDrawable(theme.getDrawable(2130838386));
            helpList.setDivider(ThemeManager.applyTileMode(theme.getDrawable(2130837748)));
            helpList.setSelector(theme.getDrawable(2130838334));
            helpList.setCacheColorHint(theme.getColor(2131361810));

            // Refreshes the rows so they are redrawn with the icons and accent colour set in
            // onThemeChanged.
            BaseAdapter adapter = (BaseAdapter) helpList.getAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    private void createAboutView() {
        aboutView = LayoutInflater.from(this).inflate(2130903040, null);

        TextView tv = (TextView) aboutView.findViewById(R.id.version);
        int c = BrowserUtils.getVersionCode(this);
        Resources res = getResources();
        String f = BrowserUtils.getVersionName(this);
        // The version string is formatted from the version name and a " Build <code>" suffix, e.g.
        // name 2.1 and code 42 give the arguments "2.1" and " Build 42".
        tv.setText(res.getString(2131231154, f, " Build " + c));
        tv = (TextView) aboutView.findViewById(R.id.copyright);
        tv.setOnClickListener(new HelpClickListener(this));
        tv = (TextView)aboutView.findViewById(R.id.optional_message);
        final String om = res.getString(2131231151);
        // When the optional message resource is empty or null, its row is hidden.
        if (TextUtils.isEmpty(om)) {
            tv.setVisibility(View.GONE);
        }

        BoatTheme theme = ThemeManager.getInstance().getCurrentTheme();
        applyAboutTheme(theme);
    }

    private void applyAboutTheme(BoatTheme theme) {
        if (aboutView != null) {
            int textColor = theme.getColor(2131361813);
            TextView tv = null;
            
            tv = (TextView)aboutView.findViewById(R.id.version);
            tv.setTextColor(textColor);
            tv = (TextView)aboutView.findViewById(R.id.trademark);
            tv.setTextColor(textColor);
            tv = (TextView)aboutView.findViewById(R.id.trademark_sub);
            tv.setTextColor(textColor);
            tv = (TextView)aboutView.findViewById(R.id.copyright_sub);
            tv.setTextColor(textColor);
            tv = (TextView)aboutView.findViewById(R.id.copyright);
            tv.setTextColor(textColor);
            tv = (TextView)aboutView.findViewById(R.id.optional_message);
            tv.setTextColor(textColor);
        }
    }

    private void setTransition(boolean isBack) {
        if (isBack) {
            viewFlipper.setInAnimation(slideInReverseAnim);
            viewFlipper.setOutAnimation(slideOutReverseAnim);
        } else {
            viewFlipper.setInAnimation(slideInAnim);
            viewFlipper.setOutAnimation(slideOutAnim);
        }
    }

    @Override
    public void onLeftButtonClick() {
        super.onLeftButtonClick();
        goBack();
    }
    
    private void finishWithUrl(String url) {
        Intent i = new Intent();
        // An empty or null URL still returns RESULT_OK, but with no action and no url extra.
        if (!TextUtils.isEmpty(url)) {
            i.setAction(url);
            i.putExtra("url", url);
        }
        setResult(Activity.RESULT_OK, i);
        finish();
    }
    
    private void goBack() {
        // From the about or web page, reached through the list, this returns to the list and
        // restores the list title and header; from the list, or when the web page was opened
        // directly, it finishes.
        if (viewFlipper.getDisplayedChild() != 0 && !webHelpOpen) {
            setTransition(false);
            titleView.setText(2131231145);
            viewFlipper.setDisplayedChild(0);
            setupHeader();
        } else {
            finishWithUrl((String) null);
        }
    }

    @Override
    public void onRightButtonClick() {
        super.onRightButtonClick();
    }

    @Override
    public void onThemeChanged(BoatTheme theme) {
        super.onThemeChanged(theme);

        termsIcon = theme.getDrawable(2130838281);
        privacyIcon = theme.getDrawable(2130837763);
        socialIcon = theme.getDrawable(2130838366);
        accentColor = theme.getColor(2131361811);

        applyListTheme(theme);
        applyAboutTheme(theme);
        applyWebTheme(theme);
    }

    /**
     * Positions 0 and 3 switch pages inside this screen, 1, 2, 5 and 6 finish with a fixed web
     * address for the caller, 4 opens the store listing, and any other position starts an update
     * only when it equals update_index.
     */
    final void onHelpItemClick(AdapterView<?> parent, View view, int position, long id) {
        setTransition(true);
        switch (position) {
            case 0: {
                titleView.setText(helpItems.get(0));
                viewFlipper.setDisplayedChild(1);
            }
            break;
            
            case 1: {
                finishWithUrl("http://www.vendor.example/policy/terms.html");
            }
            break;
            
            case 2: {
                finishWithUrl("http://www.vendor.example/policy/privacy.html");
            }
            break;
            
            case 3: {
                titleView.setText(helpItems.get(3));
                loadHelpPage(webView);
                viewFlipper.setDisplayedChild(2);
            }
            break;
            
            case 4: {
                BrowserUtils.openUrlPreferringPlayStore(this, "market://details?id=com.sollato.tablet");
            }
            break;
            
            case 5: {
                finishWithUrl("http://facebook.com/examplevendor");
            }
            break;
            
            case 6: {
                finishWithUrl("http://twitter.com/ExampleVendor");
            }
            break;
            
            default: {
                if (position == update_index) {
                    BrowserUtils.startUpdate(this);
                }
            }
            break;
        }
        // Runs after every branch so the header keeps only the left button whichever item was
        // chosen.
        setupHeader();
    } 

    /**
     * The first back key-down starts tracking and is consumed, so the base class never handles
     * back itself.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                if (event.getRepeatCount() == 0) {
                    event.startTracking();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // goBack runs only for a tracked, non-cancelled back key-up.
                if (event.isTracking() && !event.isCanceled()) {
                    goBack();
                }
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
}
