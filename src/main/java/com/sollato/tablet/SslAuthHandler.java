package com.sollato.tablet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.text.InputType;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.text.DateFormat;

/**
 * The main controller's certificate and login dialogs: the certificate of a page with an SSL
 * error, opened from the tab's SSL warning, and the user name and password a site asks for
 * (HTTP authentication).
 */
class SslAuthHandler {
    private final BrowserActivity activity;
    private final MainController controller;

    private AlertDialog authDialog;
    private HttpAuthHandler authHandler;
    private String authHost;
    private String authRealm;
    private EditText usernameEdit;
    private EditText passwordEdit;

    SslAuthHandler(BrowserActivity activity, MainController controller) {
        this.activity = activity;
        this.controller = controller;
    }

    /**
     * Shows the certificate of the page: to whom and by whom it was issued and how long it is
     * valid. Continue lets the page load in spite of the error; cancel stops it.
     */
    void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        SslCertificate cert = error.getCertificate();
        StringBuilder text = new StringBuilder(error.getUrl() == null ? "" : error.getUrl());
        if (cert != null) {
            DateFormat format = DateFormat.getDateInstance();
            text.append("\n\n").append(cert.getIssuedTo().getDName())
                .append("\n").append(cert.getIssuedBy().getDName());
            if (cert.getValidNotBeforeDate() != null && cert.getValidNotAfterDate() != null) {
                text.append("\n").append(format.format(cert.getValidNotBeforeDate()))
                    .append(" - ").append(format.format(cert.getValidNotAfterDate()));
            }
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.ssl_certificate)
                .setIcon(R.drawable.ic_dialog_browser_certificate_partially_secure)
                .setMessage(text)
                .setPositiveButton(R.string.ssl_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.proceed();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        handler.cancel();
                    }
                })
                .show();
    }

    /**
     * Asks for the user name and password of the realm. The ones entered are kept by the web view
     * for the host and realm, so the next request of the site reuses them.
     */
    void onReceivedHttpAuthRequest(HttpAuthHandler handler, String host, String realm,
            String username, String password, String type, int nonceCount) {
        reset();
        authHandler = handler;
        authHost = host;
        authRealm = realm;
        showAuthDialog(username, password);
    }

    private void showAuthDialog(String username, String password) {
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        usernameEdit = new EditText(activity);
        usernameEdit.setHint(R.string.username);
        usernameEdit.setSingleLine();
        usernameEdit.setText(username);
        passwordEdit = new EditText(activity);
        passwordEdit.setHint(R.string.password);
        passwordEdit.setSingleLine();
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEdit.setText(password);
        form.addView(usernameEdit);
        form.addView(passwordEdit);

        authDialog = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.sign_in_to, authHost, authRealm))
                .setView(form)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String user = usernameEdit.getText().toString();
                        String pass = passwordEdit.getText().toString();
                        controller.setHttpAuthCredentials(authHost, authRealm, user, pass);
                        HttpAuthHandler handler = authHandler;
                        clearAuth();
                        handler.proceed(user, pass);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelAuth();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancelAuth();
                    }
                })
                .show();
    }

    private void cancelAuth() {
        HttpAuthHandler handler = authHandler;
        clearAuth();
        if (handler != null) {
            handler.cancel();
        }
    }

    private void clearAuth() {
        authDialog = null;
        authHandler = null;
        usernameEdit = null;
        passwordEdit = null;
    }

    boolean hasPendingAuth() {
        return authHandler != null;
    }

    /** Closes a login dialog that is still open and cancels its request. */
    void reset() {
        if (authDialog != null) {
            AlertDialog dialog = authDialog;
            authDialog = null;
            dialog.setOnCancelListener(null);
            dialog.dismiss();
        }
        cancelAuth();
    }

    /** Forgets the SSL errors the user let pages pass in this session. */
    void clearState() {
        WebView view = controller.getCurrentWebView();
        if (view != null) {
            view.clearSslPreferences();
        }
    }

    /**
     * A login dialog is built again for the new screen, keeping what was typed.
     */
    void onConfigurationChanged(Configuration newConfig) {
        if (authDialog != null) {
            String username = usernameEdit.getText().toString();
            String password = passwordEdit.getText().toString();
            authDialog.setOnCancelListener(null);
            authDialog.dismiss();
            showAuthDialog(username, password);
        }
    }
}
