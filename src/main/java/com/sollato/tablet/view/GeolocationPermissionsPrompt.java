/*
 * An inline panel that asks the user whether a web origin may use geolocation. show stores the
 * origin and the WebView callback, fills in the message and reveals the panel. A tap on Allow or
 * Deny goes through respond, which hides the panel, may toast the remembered choice and hands the
 * answer to the stored callback. show must run before either button is tapped, because respond
 * uses the callback it saved.
 */
package com.sollato.tablet.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollato.tablet.R;

public class GeolocationPermissionsPrompt extends LinearLayout {
    private TextView messageView;
    private CheckBox rememberCheckBox;
    private Button allowButton;
    private Button denyButton;
    private LinearLayout promptLayout;
    private String origin;
    private GeolocationPermissions.Callback callback;
    private boolean visible = false;
    
    public GeolocationPermissionsPrompt(Context context) {
        this(context, null);
    }

    public GeolocationPermissionsPrompt(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.geolocation_permissions_prompt, this);
        promptLayout = (LinearLayout) findViewById(R.id.geolocation_prompt_panel);
        messageView = (TextView) findViewById(R.id.geolocation_prompt_message);
        allowButton = (Button) findViewById(R.id.geolocation_prompt_allow);
        denyButton = (Button) findViewById(R.id.geolocation_prompt_deny);
        rememberCheckBox = (CheckBox) findViewById(R.id.geolocation_prompt_remember);
        // Listeners are bound once here; later calls to show only replace the origin and callback
        // they act on.
        bindListeners();
    }

    public void show(String origin, GeolocationPermissions.Callback callback) {
        this.origin = origin;
        this.callback = callback;
        String hostName = origin;
        if ("http".equals(Uri.parse(origin).getScheme())) {
            hostName = origin.substring("http://".length());
        }
        setMessage(hostName);
        // The box is reset to checked on every show, so by default the answer is kept.
        rememberCheckBox.setChecked(true);
        setPromptVisible(true);
    }

    public void hide() {
        setPromptVisible(false);
    }

    private void bindListeners() {
        allowButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                respond(true);
            }
        });
        denyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                respond(false);
            }
        });
    }

    final void respond(boolean allow) {
        // The checkbox is read before the panel hides. The same flag decides both the toast and
        // the retain argument of the callback.
        boolean remember = rememberCheckBox.isChecked();
        setPromptVisible(false);
        if (remember) {
            Toast message = Toast.makeText(getContext().getApplicationContext(),
                    allow ? R.string.geolocation_settings_page_allowed : R.string.geolocation_settings_page_disallowed,
                    Toast.LENGTH_LONG);
            message.setGravity(Gravity.BOTTOM, 0, 0);
            message.show();
        }
        // With remember true, WebView is asked to keep this decision for the origin instead of
        // asking again.
        callback.invoke(origin, allow, remember);
    }

    private void setMessage(CharSequence hostName) {
        // The format string gets the host name as its only argument.
        String message = String.format(getResources().getString(R.string.js_dialog_location_message_fmt), hostName);
        messageView.setText(message);
    }

    private void setPromptVisible(boolean visible) {
        this.visible = visible;
        promptLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

}
