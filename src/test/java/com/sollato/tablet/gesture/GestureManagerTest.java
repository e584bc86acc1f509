/*
 * Checks that GestureManager runs each action id's controller call and then names that action in
 * its tip. For every row, getLabel supplies the label, a dynamic proxy stands in for
 * WebViewController and records what is called on it, and onGestureAction runs once. The first
 * recorded call must be the action's method and the second the tip text built from the expected
 * label.
 */
package com.sollato.tablet.gesture;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.sollato.tablet.WebViewController;
import com.sollato.tablet.browser.BrowserSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GestureManagerTest {

    /**
     * The name a gesture's action is listed under is the one the tip shows after the gesture ran
     * that action: each action id with the controller call it makes and the label it should carry.
     */
    @Test
    public void eachActionIsListedUnderTheNameOfWhatItDoes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Gesture tips are turned on so every action is followed by the tip message checked below.
        BrowserSettings.getInstance().setGestureTips(activity, true);
        Object[][] actions = {
            {1, "closeTab", "Close tab"},
            {100006, "restoreTab", "Restore closed tab"},
            {100008, "loadHomePage", "Home page"},
            {100009, "openDownloads", "Downloads"},
            {100010, "openPreferences", "Settings"},
            {100017, "openHelp", "Help"},
            {100021, "switchTab", "Switch to left tab"},
        };
        for (Object[] action : actions) {
            int actionId = (Integer) action[0];
            String label = GestureManager.getLabel(activity, actionId,
                    GestureManager.getActionType(actionId), null);
            final List<String> calls = new ArrayList<String>();
            // The proxy records showToastMessage by its text and every other call by method name,
            // skipping getters and trackEvent, so index 0 is the action and index 1 the tip.
            WebViewController ctrl = (WebViewController) Proxy.newProxyInstance(
                    WebViewController.class.getClassLoader(), new Class<?>[] {WebViewController.class},
                    new InvocationHandler() {
                        public Object invoke(Object proxy, Method m, Object[] args) {
                            if (m.getName().equals("showToastMessage")) {
                                calls.add((String) args[0]);
                            } else if (!m.getName().startsWith("get") && !m.getName().equals("trackEvent")) {
                                calls.add(m.getName());
                            }
                            // Methods returning primitive boolean get FALSE, because a null there
                            // would fail when unboxed; every other method returns null.
                            return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
                        }
                    });
            GestureEntry entry = new GestureEntry(activity, null, 5, actionId, null, 2f,
                    GestureManager.getActionType(actionId), label);

            GestureManager.onGestureAction(activity, entry, ctrl, null);

            assertEquals(action[1], calls.get(0));
            assertEquals("Gesture detected: " + action[2], calls.get(1));
        }
    }
}
