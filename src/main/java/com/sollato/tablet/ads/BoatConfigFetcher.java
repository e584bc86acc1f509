/*
 * Single shared loader of the remote ad configuration. scheduleLoad posts LOAD_CONFIG, and
 * FetcherHandler turns it into startLoad. startLoad runs a LoadBoatAdTask that fills textAd,
 * interstitialAd and onlineConfig, then notifies the listeners, retries, or gives up and calls
 * stopLoading. setParams must come before the first load, because both the client and the URL read
 * params. loadSavedConfig seeds onlineConfig from the preferences file that the task writes.
 */
package com.sollato.tablet.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.util.Logger;

public class BoatConfigFetcher {
    /**
     * Failed attempts; LoadBoatAdTask retries while the count after a failure is below 3, and
     * nothing in this class resets it.
     */
    int fetchCount = 0;

    private static BoatConfigFetcher instance;

    private AdRequestParams params;

    /**
     * Built in the field initializer, so LOAD_CONFIG runs on the looper of the thread that first
     * called getInstance.
     */
    Handler handler = new FetcherHandler(this);

    TextBoatAd textAd;

    InterstitialBoatAd interstitialAd;

    /**
     * Empty until the saved or fetched values arrive, so callers can always read it.
     */
    OnlineConfigure onlineConfig = new OnlineConfigure();

    /**
     * Notified in list order; a listener added twice is notified twice.
     */
    ArrayList<BoatAdListener> listeners = new ArrayList<BoatAdListener>();

    /**
     * Created by startLoad, used by the task's requestUrl, and closed and nulled by stopLoading.
     */
    CloseableHttpClient httpClient;

    /**
     * The application context of the last scheduleLoad, kept for the retries, which carry none.
     */
    private Context appContext;

    private LoadBoatAdTask loadTask;

    public OnlineConfigure getOnlineConfig() {
        return onlineConfig;
    }

    private BoatConfigFetcher() {

    }

    public void loadSavedConfig(Context context) {
        SharedPreferences sp = context.getSharedPreferences("onlineconfigure.preferences",
                Context.MODE_PRIVATE);
        Map<String, ?> kvs = sp.getAll();
        Iterator<String> iter = kvs.keySet().iterator();
        // A new object, so an OnlineConfigure returned earlier by getOnlineConfig keeps its old
        // values.
        onlineConfig = new OnlineConfigure();

        while (iter.hasNext()) {
            String k = iter.next();
            // parseOnlineConfig stores only strings in this file, and this cast relies on that.
            String v = (String) kvs.get(k);
            if (!TextUtils.isEmpty(k) && !TextUtils.isEmpty(v)) {
                onlineConfig.put(k, v);
            }
        }
    }

    public static BoatConfigFetcher getInstance() {
        if (instance == null) {
            instance = new BoatConfigFetcher();
        }

        return instance;
    }

    public void setParams(AdRequestParams params) {
        this.params = params;
    }

    public void scheduleLoad(Context context) {
        // Any pending message, including a delayed retry, is replaced by one sent now with this
        // context.
        if (handler.hasMessages(FetcherHandler.LOAD_CONFIG)) {
            handler.removeMessages(FetcherHandler.LOAD_CONFIG);
        }

        Message msg = handler.obtainMessage(FetcherHandler.LOAD_CONFIG, context);
        handler.sendMessage(msg);
    }

    final void startLoad(Context context) {
        Logger.debug("boatconfigfetcher", "startLoadAd");
        if (context != null) {
            appContext = context.getApplicationContext();
        }

        // A load that is already running absorbs this one; this request is not queued.
        if (BrowserUtils.isTaskRunning(loadTask)) {
            Logger.warn("boatconfigfetcher", "load boat ad task is running, skip");
        } else {
            // start http client
            if (httpClient == null) {
                // The client keeps the user agent of the params present when it was created, until
                // stopLoading closes it.
                String ua = params.userAgent == null ? "Android/1.0" : params.userAgent;
                // The classic client: its socket factories are the ones the platform carries.
                DefaultHttpClient client = new DefaultHttpClient();
                HttpProtocolParams.setUserAgent(client.getParams(), ua);
                httpClient = client;
            }

            // start new task
            loadTask = new LoadBoatAdTask(this, appContext);
            // From SDK 11 on, plain execute runs tasks one at a time, so the thread pool keeps
            // this fetch from waiting behind other AsyncTasks.
            if (BrowserUtils.isSdkAtLeast11()) {
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            } else {
                loadTask.execute(params);
            }
        }
    }

    final void stopLoading() {
        Logger.debug("boatconfigfetcher", "boat configure fetcher, stop loading");

        if (BrowserUtils.isTaskRunning(loadTask)) {
            // A cancelled task gets no onPostExecute, so it neither notifies listeners nor
            // retries.
            loadTask.cancel(true);
            loadTask = null;
        }

        handler.removeMessages(FetcherHandler.LOAD_CONFIG);

        if (httpClient != null) {
            try {
                httpClient.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            httpClient = null;
        }
    }

    public void addListener(BoatAdListener listener) {
        listeners.add(listener);
    }

    private void clearListeners() {
        listeners.clear();
    }

    /**
     * Only the listeners are removed; a running or pending load still finishes and notifies
     * nobody.
     */
    public void cleanUp() {
        Logger.debug("boatconfigfetcher", "boat configure fetcher, clean up");
        clearListeners();
    }

}
