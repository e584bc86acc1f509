// Stand-in for com.evernote.client.oauth.android.EvernoteOAuthActivity of the Evernote Android SDK
// 1.0 (an apklib, served by no registry as a jar): the sign-in screen. It runs no OAuth; the user
// gives the note-store URL and the token a sign-in would yield, which it keeps in the session's
// settings. The result is RESULT_OK once both are given, RESULT_CANCELED when the screen is left.
package com.evernote.client.oauth.android;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class EvernoteOAuthActivity extends Activity implements View.OnClickListener {
    private EditText noteStoreUrl;
    private EditText authToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        noteStoreUrl = field(form, "Note store URL");
        noteStoreUrl.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        authToken = field(form, "Token");
        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(this);
        form.addView(signIn);
        setContentView(form);
        setResult(RESULT_CANCELED);
    }

    private EditText field(LinearLayout form, String hint) {
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setSingleLine();
        form.addView(field);
        return field;
    }

    @Override
    public void onClick(View v) {
        String url = noteStoreUrl.getText().toString().trim();
        String token = authToken.getText().toString().trim();
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(token)) {
            EvernoteSession.saveAuthentication(this, token, url);
            setResult(RESULT_OK);
            finish();
        }
    }
}
