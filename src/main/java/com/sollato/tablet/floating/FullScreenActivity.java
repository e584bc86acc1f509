/*
 * Reports this activity's lifecycle to a FullScreenHandler. Pausing posts message 3301 after 200
 * ms unless one is already queued, and resuming removes it, so the message is delivered only when
 * no resume follows within that delay. A dismiss receiver is registered in onCreate and released
 * in onDestroy.
 */
package com.sollato.tablet.floating;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.sollato.tablet.util.Logger;

public class FullScreenActivity extends Activity {
    private Handler handler;
    private DismissReceiver dismissReceiver;
    /**
     * Reset to 0 on register and unregister, so after onCreate it is 1 and each onNewIntent adds
     * 1; a second launch into the running activity makes it 2.
     */
    int launchCount;
    
    public FullScreenActivity() {
        handler = new FullScreenHandler(this);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("fullactivity", "full screen onCreate");
        registerDismissReceiver();
        launchCount++;
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	Logger.debug("fullactivity", "full screen onNewIntent");
    	launchCount++;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug("fullactivity", "full screen onResume");
        handler.removeMessages(3301);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        Logger.debug("fullactivity", "full screen onPause");
        if (!handler.hasMessages(3301)) {
            handler.sendEmptyMessageDelayed(3301, 200);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug("fullactivity", "full screen onDestroy");
        unregisterDismissReceiver();
    }
    
    private void registerDismissReceiver() {
        // The null check keeps a repeated call from registering a second receiver.
        if (dismissReceiver == null) {
            dismissReceiver = new DismissReceiver(this);
            IntentFilter filter = new IntentFilter("com.sollato.tablet.floating.action.DISMISS_FULLSCREEN_ACTIVITY");
            // From SDK 33 on a receiver must say whether other apps may reach it; this one only
            // hears the app's own broadcast.
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(dismissReceiver, filter, RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(dismissReceiver, filter);
            }
            launchCount = 0;
        }
    }
    
    private void unregisterDismissReceiver() {
        // Unregistering only an existing receiver avoids the exception unregisterReceiver throws
        // for one never registered.
        if (dismissReceiver != null) {
            unregisterReceiver(dismissReceiver);
            dismissReceiver = null;
            launchCount = 0;
        }
    }
}
