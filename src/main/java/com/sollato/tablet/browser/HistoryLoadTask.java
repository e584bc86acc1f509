/*
 * Loads the visited URLs from the browser database on a background thread and hands them to the
 * given callback on the UI thread.
 */
package com.sollato.tablet.browser;

import android.os.AsyncTask;
import android.webkit.ValueCallback;

 class HistoryLoadTask extends AsyncTask<Void, Void, String[]>{
    final TabChromeClient owner;
    final ValueCallback callback;

    HistoryLoadTask(TabChromeClient owner0, ValueCallback callback0) {
        owner = owner0;
        callback = callback0;
    }

     @Override
     protected String[] doInBackground(Void... params) {

         return loadHistoryUrls(params);

     }

     @Override
     protected void onPostExecute(String[] result) {

         deliverResult(result);
     }

     public String[] loadHistoryUrls(Void... params) {
         String[] vals = null;
         // Any failure in the query leaves vals null, so the callback then receives null rather
         // than an array.
         try {
             vals = BrowserDb.getVisitedUrls(owner.tab.activity.getContentResolver());
         } catch (Exception e) {

         }

         return vals;
     }

     public void deliverResult(String[] value) {

         callback.onReceiveValue(value);
     }
 }
