/*
 * A popup that shows the bundled whatsnew.txt asset as HTML in a full-size WebView. The buttons
 * depend on purchase state: owners of the premium product get a single negative button that
 * dismisses, others get a purchase message with a buy button and a close button. Link taps inside
 * the page go to WhatsNewWebViewClient instead of loading in that WebView.
 */
package com.sollato.tablet.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;

import com.sollato.tablet.BrowserActivity;
import com.sollato.tablet.R;
import com.sollato.tablet.browser.Browser;
import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.widget.DialogParams;
import com.sollato.tablet.widget.PopupDialog;

//==============================================================================
public class WhatsNewDialog extends PopupDialog {
    /**
     * Package-visible so the listeners and the web client can reach the activity and its
     * controller.
     */
    BrowserActivity activity;
    /**
     * Field initializers run before the constructor body, so reset already sees both listeners.
     */
    private View.OnClickListener buyProListener = new WhatsNewBuyProListener(this);
    private View.OnClickListener dismissListener = new WhatsNewDismissListener(this);


    //==============================================================================
    public WhatsNewDialog(Context context) {
        super(context);
        // The context has to be a BrowserActivity, otherwise this cast throws ClassCastException.
        this.activity = (BrowserActivity)context;
        reset();
    }

    //==============================================================================
    private void reset() {
        DialogParams params = new DialogParams();

        if(Browser.isProductOwned(Browser.premiumProduct)) {
            params.negativeClickListener = dismissListener;
            params.negativeButtonTextId = 2;
            params.negativeButtonText = activity.getString(R.string.default_dialog_yes);
        }
        else {
            params.positiveClickListener = buyProListener;
            params.positiveButtonTextId = 2;
            params.message = activity.getString(R.string.new_version_whatnew_purchase);
            params.neutralClickListener = dismissListener;
            params.neutralButtonTextId = 1;
            params.neutralButtonText = activity.getString(R.string.default_dialog_close);
            params.selectedIcon = activity.getResources().getDrawable(R.drawable.icon_dialog_bookmarks);
        }

        params.title = activity.getString(R.string.menu_whatsnew);
        WebView wv = new WebView(activity);
        wv.setWebViewClient(new WhatsNewWebViewClient(this));
        String txt = BrowserUtils.readAssetText(activity, "whatsnew.txt");
        // The asset text itself is passed as the page data, so it is rendered as HTML with UTF-8
        // encoding.
        wv.loadData(txt, "text/html", "utf-8");

        params.customView = wv;
        params.width = LayoutParams.MATCH_PARENT;
        // The WebView fills the dialog both ways so the notes get all available room.
        params.height = LayoutParams.MATCH_PARENT;

        setParams(params);
    }
}
