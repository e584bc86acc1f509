package com.sollato.tablet.enclipper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.sollato.tablet.BrowserController;
import com.sollato.tablet.R;
import com.sollato.tablet.BrowserController2;
import com.sollato.tablet.browser.Tab;
import com.sollato.tablet.util.Logger;
import com.sollato.tablet.widget.DialogParams;
import com.evernote.client.oauth.android.EvernoteSession;

public class EvernoteClipper implements ClipListener, SaverCallback {
    private static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
    private static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
    private static final String EvernoteSite = "www.evernote.com";

    /**
     * These fields are package-private so the listener classes in this package can reach them.
     */
    Activity activity;
    EvernoteSaver saver;
    /**
     * Set in onSelectionReady and read by onFailure on code 0; cleared by onSaverClosed and at the
     * end of each clip.
     */
    private EvernoteSelection pendingClip;
    ClipProgressView progressWidget;
    PageClipper jsInterface;
    BrowserController2 host;
    /**
     * Held from detectInterface until handleClipUrl sees the script's answer, then passed to
     * startClip or dropped.
     */
    private String pendingTags;

    public EvernoteClipper(Activity activity, BrowserController2 host) {
        this.activity = activity;
        this.host = host;
    }

    /**
     * Returns true when no logged-in session was found and sign-in was attempted, even if the
     * sign-in screen could not be launched; when already logged in, it returns false and does
     * nothing more.
     */
    public boolean startEvernoteLogin() {
        boolean result = false;

        // The session is set up on each call and its auth result is refreshed from the activity
        // before the login check.
        EvernoteSession es = EvernoteSession.init(activity,
                CONSUMER_KEY, CONSUMER_SECRET, EvernoteSite, null);
        es.refreshAuthenticationResult(activity);
        if (!es.isLoggedIn()) {
            Intent intent = new Intent();
            intent.setClassName(activity,
                    "com.evernote.client.oauth.android.EvernoteOAuthActivity");
            intent.putExtra("CONSUMER_KEY", CONSUMER_KEY);
            intent.putExtra("CONSUMER_SECRET", CONSUMER_SECRET);
            intent.putExtra("EVERNOTE_HOST", EvernoteSite);
            // the sign-in screen comes with the note service's SDK and may be missing
            try {
                // The outcome comes back to the activity's onActivityResult under request code 15.
                activity.startActivityForResult(intent, 15);
            } catch (ActivityNotFoundException e) {
                Logger.error("eh", "no evernote sign-in activity", e);
                Toast.makeText(activity, R.string.signin_failed, Toast.LENGTH_LONG).show();
            }
            result = true;
        }

        return result;
    }

    /**
     * Returns null when there is no host or no current tab; otherwise returns the current tab's
     * top WebView, which may itself be null.
     */
    private WebView getCurrentWebView() {
        Tab maintab = null;
        if (host != null) {
            maintab = host.getCurrentTab();
        } else {
            return null;
        }
        if (maintab != null) {
            return maintab.getTopWebView();
        }
        return null;
    }

    /**
     * Stops with a toast when the page address is not a web link or loading is not at 100 percent;
     * only after both checks does it keep the tags and inject the detector script.
     */
    public void detectInterface(String contextTags) {
        WebView currentWebView = getCurrentWebView();
        if(currentWebView == null) {
            return;
        }

        String currentUrl = currentWebView.getUrl();
        if (!ClipUtils.isWebLink(activity, currentUrl)) {
            Toast.makeText(activity, R.string.invalid_web_url, Toast.LENGTH_LONG).show();
            return;
        }

        if (currentWebView.getProgress() != 100) {
            Toast.makeText(activity, R.string.webpage_not_loading, Toast.LENGTH_LONG).show();
            return;
        }

        pendingTags = contextTags;
        // Runs the asset's text in the page through a javascript: URL.
        currentWebView.loadUrl("javascript: " + ClipUtils.readAsset(activity,
                "JsInterfaceDetector.js"));
    }

    public boolean handleClipUrl(WebView view, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        // The false answer shows a warning whose button 0 reloads the current tab through
        // InterfaceDialogClickListener, and it drops the pending tags.
        if (url.equals("enclipper://inject.interface/false")) {
            DialogParams dp = new DialogParams();
            Resources res = activity.getResources();
            dp.selectedIcon = res.getDrawable(R.drawable.ic_input_dialog);
            dp.title = res.getString(R.string.popup_title_waring);
            dp.listMessage = res.getString(R.string.popup_choice_generic);
            dp.message = res.getString(R.string.popup_message_confirm_interface);
            dp.positiveButtonTextId = 2;
            dp.neutralButtonText = res.getString(R.string.cancel);
            dp.neutralButtonTextId = 1;
            dp.buttonClickListener = new InterfaceDialogClickListener(this);

            // The dialog is shown through the host activity's BrowserController; if that is null,
            // no dialog appears but the tags are still cleared.
            BrowserController bc = host.getActivity().getBrowserController();
            if (bc != null) {
                bc.showDialog(null, dp);
            }
            pendingTags = null;
            return true;
        } else if (url.equals("enclipper://inject.interface/true")) {
            // The true answer starts the clip with the tags kept by detectInterface, then clears
            // them so a later answer cannot reuse them.
            startClip(pendingTags);
            pendingTags = null;
            return true;
        }

        return false;
    }

    /**
     * Registers the bridge of the lazily made PageClipper under a fixed JavaScript name.
     */
    public void addJavascriptInterface(WebView webview, String contextTags) {
        if (webview == null)
            return;

        webview.addJavascriptInterface(getJsInterface().getBridge(),
                "com_sollato_free_addon_en_boatwebclipper");
    }

    /**
     * Opens the save form only when a session is logged in and there is a current WebView; it
     * passes the page title, the tags, true for showing the link, and this object as callback.
     */
    private void startClip(String contextTags) {
        EvernoteSession session = EvernoteSession.getSession();
        if (session != null && session.isLoggedIn()) {
            WebView currentWebView = getCurrentWebView();
            if (currentWebView == null || currentWebView == null)
                return;

            saver = new EvernoteSaver();
            saver.startSave(activity, session, currentWebView.getTitle(), contextTags,
                    true, this);
        } else {
            Logger.error("eh", "trigger evernote, invalid session");
        }
    }

    /**
     * Made on first use and then reused, so the retry listeners that call jsInterface.cancel reach
     * the same instance that onSelectionReady started.
     */
    private PageClipper getJsInterface() {
        if (jsInterface == null) {
            jsInterface = new PageClipper();
        }
        return jsInterface;
    }

    /**
     * Wraps the saver's view in a host dialog; cancelling the dialog goes to SaverCancelListener,
     * which calls cancelSave.
     */
    @Override
    public void showSaverView(ViewGroup saverView) {
        DialogParams dp = new DialogParams();
        dp.customView = saverView;
        dp.cancelListener = new SaverCancelListener(this);
        dp.icon = activity.getResources().getDrawable(R.drawable.app_icon);

        host.showDialog(null, dp);
    }

    /**
     * Drops the saver and any pending selection and closes the host dialog. SaverClickListener
     * calls this before onSelectionReady, so the new selection is set after this reset.
     */
    @Override
    public void onSaverClosed() {
        saver = null;
        pendingClip = null;
        host.dismissDialog((String)null);
    }

    /**
     * Refuses with a toast while the upload service runs, so a new clip does not start during an
     * upload.
     */
    @Override
    public boolean canStartClip() {
        if (ClipUtils.isUploadServiceRunning(activity)) {
            Toast.makeText(activity, R.string.clip_is_running, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * When needsUpload is set, shows a progress dialog and starts PageClipper on the current page;
     * otherwise saves the selection directly and reports it saved.
     */
    @Override
    public void onSelectionReady(EvernoteSelection sel) {
        if (sel == null) {
            return;
        }
        WebView wv = getCurrentWebView();
        if (wv == null)
            return;

        // Overwrites notebookGuid with the page's address before the selection is kept.
        sel.notebookGuid = wv.getUrl();
        pendingClip = sel;

        if (pendingClip.needsUpload) {
            DialogParams dp = new DialogParams();
            progressWidget = new ClipProgressView(activity);
            // The widget's cancel control and a cancel of the dialog both stop PageClipper through
            // jsInterface.cancel.
            progressWidget.setCancelListener(new JsRetryClickListener(this));
            dp.customView = progressWidget.getView();
            dp.cancelListener = new JsRetryCancelListener(this);
            dp.icon = activity.getResources().getDrawable(R.drawable.app_icon);

            host.showDialog(null, dp);

            getJsInterface().startClip(activity, wv, this);
        } else {
            ClipUtils.saveClip(activity, pendingClip, null, 1);
            pendingClip = null;
            Toast.makeText(activity, R.string.clip_is_saved, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Does nothing without a logged-in session; otherwise asks for confirmation, and
     * LogoutClickListener logs out on button 0.
     */
    @Override
    public void onLogoutRequested() {
        EvernoteSession session = EvernoteSession.getSession();
        if (session == null || !session.isLoggedIn())
            return;

        DialogParams dp = new DialogParams();
        dp.selectedIcon = activity.getResources().getDrawable(R.drawable.ic_input_dialog);
        dp.title = activity.getString(R.string.en_logout);
        dp.listMessage = activity.getString(R.string.clip_logout_message);
        dp.positiveButtonTextId = 2;
        dp.message = activity.getString(R.string.en_logout);
        dp.neutralButtonTextId = 1;
        dp.neutralButtonText = activity.getString(R.string.cancel);
        dp.buttonClickListener = new LogoutClickListener(this, session);

        host.showDialog(null, dp);
    }

    /**
     * Sets the bar to 10 when a progress widget exists, calling the widget directly.
     */
    @Override
    public void onStart() {
        Logger.info("eh", "onClipStart");
        if (progressWidget != null) {
            progressWidget.setProgress(10);
        }
    }

    /**
     * Posts the value to the UI thread through ProgressUpdateRunnable, because views may only be
     * changed on that thread.
     */
    @Override
    public void onProgress(int progress) {
        Logger.info("eh", "onClipProgressChanged progress=" + progress);
        activity.runOnUiThread(new ProgressUpdateRunnable(this, progress));
    }

    /**
     * Ends each clip. Code 0 saves the selection with info and shows the saved toast, code 10 ends
     * with no toast, and any other code shows the failure toast. In every case the dialog closes
     * and the widget and selection are cleared.
     */
    @Override
    public void onFailure(int code, String info) {
        Logger.info("eh", "onClipFinished, code=" + code);
        if (code == 0) {
            Logger.info("eh", "clip successfully");
            ClipUtils.saveClip(activity, pendingClip, info, 1);
            Toast.makeText(activity, R.string.clip_is_saved, Toast.LENGTH_LONG).show();
        } else if (10 != code) {
            Logger.info("eh", "err=" + info);
            Toast.makeText(activity, R.string.clip_failed, Toast.LENGTH_LONG).show();
        }
        host.dismissDialog((String)null);
        progressWidget = null;
        pendingClip = null;
    }
}
