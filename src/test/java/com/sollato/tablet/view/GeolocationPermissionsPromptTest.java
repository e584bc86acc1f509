/*
 * Shows a GeolocationPermissionsPrompt for an origin, checks the panel and its message, then
 * presses deny and checks what reaches the callback: the origin unchanged, allow false and retain
 * true, with the panel hidden again.
 */
package com.sollato.tablet.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.widget.Button;
import android.widget.TextView;

import com.sollato.tablet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GeolocationPermissionsPromptTest {

    @Test
    public void promptInflatesItsLayoutAndAnswersTheSite() {
        Context context = RuntimeEnvironment.getApplication();
        GeolocationPermissionsPrompt prompt = new GeolocationPermissionsPrompt(context);
        final List<Object> answer = new ArrayList<Object>();

        prompt.show("http://maps.example.org", new GeolocationPermissions.Callback() {
            public void invoke(String origin, boolean allow, boolean retain) {
                answer.add(origin);
                answer.add(allow);
                answer.add(retain);
            }
        });

        View panel = prompt.findViewById(R.id.geolocation_prompt_panel);
        TextView message = (TextView) prompt.findViewById(R.id.geolocation_prompt_message);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The message names the host without the scheme, while the callback below gets the full
        // origin string.
        assertEquals("maps.example.org wants to know your location.", message.getText().toString());

        ((Button) prompt.findViewById(R.id.geolocation_prompt_deny)).performClick();

        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(3, answer.size());
        assertEquals("http://maps.example.org", answer.get(0));
        assertEquals(Boolean.FALSE, answer.get(1));
        // Deny answers with retain set, so the refusal is kept for the origin.
        assertTrue((Boolean) answer.get(2));
    }
}
