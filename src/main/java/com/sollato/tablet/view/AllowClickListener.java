/*
 * Click handler for the allow button of a GeolocationPermissionsPrompt; a tap answers the prompt
 * with respond(true). DenyClickListener does the same with false.
 */
package com.sollato.tablet.view;

import android.view.View;

class AllowClickListener implements View.OnClickListener {
    final GeolocationPermissionsPrompt owner;
    final GeolocationPermissionsPrompt prompt;

    AllowClickListener(GeolocationPermissionsPrompt geolocationpermissionsprompt, GeolocationPermissionsPrompt geolocationpermissionsprompt1) {
        owner = geolocationpermissionsprompt;
        prompt = geolocationpermissionsprompt1;
    }

    @Override
    public void onClick(View view) {
        prompt.respond(true);
    }
}
