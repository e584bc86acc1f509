package com.sollato.tablet;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.sollato.tablet.activity.BaseBrowserActivity;

/**
 * The launcher activity: the browser's main window. This first version shows an empty content
 * view and keeps the pause and exit state that the main controller reads.
 */
public class BrowserActivity extends BaseBrowserActivity {
    private boolean paused;
    private boolean exiting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }

    /**
     * Keeps the newest intent, so getIntent() returns it afterwards.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Lets the controller force the paused state around a call and then put the old value back.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isExiting() {
        return exiting;
    }

    /**
     * Marks the browser as closing, so a second close request is ignored.
     */
    public void onCloseBrowser() {
        exiting = true;
    }
}
