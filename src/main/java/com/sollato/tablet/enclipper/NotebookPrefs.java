/*
 * Keeps the chosen notebook's GUID and name in a process-wide singleton and mirrors them to shared
 * preferences so the choice outlives the process. load fills the fields from storage,
 * saveSelectedNotebook writes both values together, and clearSelectedNotebook removes both. The
 * getters read only the in-memory fields, so they return null until load or a save has run.
 */
package com.sollato.tablet.enclipper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

public class NotebookPrefs {
    private static NotebookPrefs instance = null;
    
    private String selectedName = null;
    private String selectedGuid = null;
    
    protected NotebookPrefs() {}

    public static NotebookPrefs getInstance() {
        // Created on the first call and reused for the life of the process.
        if(null == instance) {
            instance = new NotebookPrefs();
        }
        return instance;
    }
    
    public void saveSelectedNotebook(Context context, String guid, String name) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(guid)) return; // we don't save a null or empty value

        // Memory is updated before the disk write, so the getters reflect the new choice at once.
        selectedGuid = guid;
        selectedName = name;

        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("selected_notebook_guid", guid);
        editor.putString("selected_notebook_name", name);
        // commit writes synchronously and blocks the calling thread until the values are stored.
        editor.commit();
    }

    /**
     * Reads back the notebook saveSelectedNotebook stored, e.g. by an earlier run.
     */
    public void load(Context context) {
        SharedPreferences prefs = getPreferences(context);
        // Keys that are missing leave the fields null.
        selectedGuid = prefs.getString("selected_notebook_guid", null);
        selectedName = prefs.getString("selected_notebook_name", null);
    }

    public String getSelectedGuid() {
        return selectedGuid;
    }

    public String getSelectedName() {
        return selectedName;
    }
    
    public void clearSelectedNotebook(Context context) {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("selected_notebook_guid");
        editor.remove("selected_notebook_name");
        editor.commit();

        selectedGuid = null;
        selectedName = null;
    }
    
    private SharedPreferences getPreferences(Context context) {
    	if (Build.VERSION.SDK_INT >= 11) {
    		// from Android 3.0 on, get SharedPreferences w/ MULTI_PROCESS mode
    		return context.getSharedPreferences("evernote.preferences", Context.MODE_MULTI_PROCESS);
    	} else {
    		return context.getSharedPreferences("evernote.preferences", Context.MODE_PRIVATE);
    	}
    }
}
