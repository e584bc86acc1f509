/*
 * Copies every in-memory gesture entry into the browser database on a background thread, stamping
 * each with the current time as its last-used time. loadPresetGestures starts it once the preset
 * entries are sorted, and it reads GestureManager.entries directly by index.
 */
package com.sollato.tablet.gesture;

import android.content.Context;

import com.sollato.tablet.browser.BrowserDb;

import java.util.Date;

final class GestureSaveThread extends Thread {
    final Context context;
    
    GestureSaveThread(Context ctx) {
        context = ctx;
    }
    
    @Override
    public void run() {
        //Store entries in the database
        for (int i = 0; i < GestureManager.entries.size(); i++) {
            GestureEntry entry = GestureManager.entries.get(i);
            entry.setLastUsedTime(new Date().getTime());
            BrowserDb.addGesture(context.getContentResolver(), entry.getGestureId(), entry.getActionId(), entry.getUrl(), entry.getType(), entry.getThreshold());
        }
    }
}
