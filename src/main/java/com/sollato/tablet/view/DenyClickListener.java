/*
 * Click handler for the deny button of a GeolocationPermissionsPrompt; a tap answers the prompt
 * with respond(false), the counterpart of AllowClickListener.
 */
package com.sollato.tablet.view;

import android.view.View;

class DenyClickListener implements View.OnClickListener {
    final GeolocationPermissionsPrompt owner;
    final GeolocationPermissionsPrompt prompt;

    DenyClickListener(GeolocationPermissionsPrompt geolocationpermissionsprompt, GeolocationPermissionsPrompt geolocationpermissionsprompt1) {
        owner = geolocationpermissionsprompt;
        prompt = geolocationpermissionsprompt1;
    }

    @Override
    public void onClick(View view) {
        prompt.respond(false);
    }
}
