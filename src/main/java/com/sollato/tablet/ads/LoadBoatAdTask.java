/*
 * Background fetch of the ad configuration for BoatConfigFetcher. doInBackground builds the
 * request URL from the endpoint preference and the AdRequestParams, then downloads the body with
 * the fetcher's shared client. It parses the body three times: into the fetcher's text ad, its
 * interstitial ad and its online settings, which are also saved to the onlineconfigure.preferences
 * file. onPostExecute then notifies the fetcher's listeners or schedules a retry through its
 * handler. Parse results pass between threads through the fetcher's fields, which AsyncTask makes
 * visible to onPostExecute.
 */
package com.sollato.tablet.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import com.sollato.tablet.util.Logger;

class LoadBoatAdTask extends AsyncTask<AdRequestParams, Void, Boolean> {
    /**
     * Default-preferences key of the config endpoint URL, e.g. http://127.0.0.1:8080/textbanner.
     */
    static final String CONFIG_URL_KEY = "ad_config_url";

    final BoatConfigFetcher fetcher; 
    /**
     * The application context from startLoad, used for both the endpoint preference and the saved
     * settings.
     */
    private Context context;

    public LoadBoatAdTask(BoatConfigFetcher f, Context context) {
        super();
        this.fetcher = f;
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(AdRequestParams... params) {
        return fetchConfig(params); 
    }
        
    @Override
    protected void onPostExecute(Boolean result) {
        deliverResult(result);
    }

    protected Boolean fetchConfig(AdRequestParams... params) {
        // Only the first params value is read.
        AdRequestParams p = params[0];
        // getRawOffset excludes daylight saving and the division below truncates toward zero, so
        // UTC+5:30 sends 5 and UTC-3:30 sends -3.
        TimeZone tz = TimeZone.getDefault();

        // The endpoint is a setting, so a test or a build points it at its own server. Without
        // one there is nothing to fetch, which counts as a failed attempt.
        String endpoint = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(CONFIG_URL_KEY, null);
        if (TextUtils.isEmpty(endpoint)) {
            Logger.warn("boatconfigfetcher", "no ad config endpoint set in " + CONFIG_URL_KEY);
            return false;
        }

        StringBuilder url = new StringBuilder(endpoint);
        url.append(endpoint.indexOf('?') < 0 ? "?package=" : "&package=")
                .append("com.sollato.tablet")
                .append("&timezone=")
                .append(tz.getRawOffset() / (60 * 60 * 1000))
                .append("&version=")
                .append(p.version)
                .append("&pro=").append(p.pro)
                .append("&locale=").append(p.locale)
                .append("&apilevel=").append(p.apiLevel);
        Logger.verbose("boatconfigfetcher", "LoadBoatAdTask url = " + url);

        // A cancelled task gets onCancelled instead of onPostExecute, so these false results never
        // start a retry; the checks only skip the network call or the parsing.
        if (this.isCancelled()) {
            return false;
        }

        String result = requestUrl(url.toString());

        if (this.isCancelled()) {
            return false;
        }

        Logger.verbose("boatconfigfetcher", "LoadBoatAdTask response = " + result);

        // Each parser reads the body on its own and catches its own errors, so any 200 body counts
        // as success; a non-JSON body leaves both ads null and the settings unchanged.
        if (result != null) {
            parseTextAd(result);
            parseInterstitialAd(result);
            parseOnlineConfig(result);
            
            return true;
        }

        return false;
    }

    /**
     * Returns the body only on status 200; any other status, and any exception, including a closed
     * or null shared client, gives null.
     */
    private String requestUrl(String url) {
        String serverResp = null;
        try {
            HttpGet get = new HttpGet(url);
            HttpResponse hr = fetcher.httpClient.execute(get);

            StatusLine sl = hr.getStatusLine();
            if (sl.getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = hr.getEntity();
                // EntityUtils.toString decodes with the charset named in the response, or
                // ISO-8859-1 when none is given.
                serverResp = EntityUtils.toString(entity);
            } else {
                Logger.verbose("boatconfigfetcher", "get boat ads request failed");
                // The body is read out, so the client's connection is free for the retry.
                if (hr.getEntity() != null) {
                    hr.getEntity().consumeContent();
                }
            }
        } catch (java.lang.Exception e) {
            e.printStackTrace();
            Logger.warn("boatconfigfetcher", "Error", e);
        }
        return serverResp;
    }

    /**
     * Sets fetcher.textAd only when color, content and url are all present and non-null;
     * otherwise, or on any error, it becomes null, replacing the ad from an earlier fetch.
     */
    private void parseTextAd(String inputString) {
        try {
            JSONObject jo = new JSONObject(inputString);
            if (!jo.isNull("color") && !jo.isNull("content") && !jo.isNull("url")) {
                fetcher.textAd = new TextBoatAd();

                String temp = jo.getString("color");
                fetcher.textAd.color = TextUtils.isEmpty(temp) ? null : temp;

                temp = jo.getString("content");
                // Content made only of whitespace, such as "  ", throws here, and the catch below
                // drops the whole text ad.
                if (TextUtils.isEmpty(temp) || TextUtils.isEmpty(temp.trim()))
                    throw new IllegalArgumentException("empty text ad content");
                else
                    fetcher.textAd.content = temp;

                fetcher.textAd.url = jo.getString("url");
                Logger.debug("boatconfigfetcher", "parse for boat text ad, color="
                        + fetcher.textAd.color);
                Logger.debug("boatconfigfetcher", "parse for boat text ad, content="
                        + fetcher.textAd.content);
                Logger.debug("boatconfigfetcher", "parse for boat text ad, url=" + fetcher.textAd.url);

                // Without extra, extras stays null and buildUrl returns url unchanged.
                if (!jo.isNull("extra")) {
                    JSONArray extras = jo.getJSONArray("extra");
                    ArrayList<ExtraParam> exs = new ArrayList<ExtraParam>();
                    for (int i = 0; i < extras.length(); i++) {
                        ExtraParam ep = new ExtraParam();
                        // A non-object entry, or one lacking name or type, throws and drops the
                        // whole ad, not just that entry.
                        JSONObject extra = (JSONObject) extras.get(i);
                        ep.name = extra.getString("name");
                        ep.type = extra.getString("type");
                        exs.add(ep);
                        Logger.debug("boatconfigfetcher", "add extral name=" + ep.name + ", type="
                                + ep.type);
                    }
    
                    fetcher.textAd.extras = exs;
                }
            } else {
                fetcher.textAd = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            fetcher.textAd = null;
        }
    }

    /**
     * Same rules as parseTextAd, applied to creative, creative_land and url, but with no blank
     * check on the creatives.
     */
    private void parseInterstitialAd(String inputString) {
        try {
            JSONObject jo = new JSONObject(inputString);
            if (!jo.isNull("creative") && !jo.isNull("creative_land") && !jo.isNull("url")) {
                fetcher.interstitialAd = new InterstitialBoatAd();
                fetcher.interstitialAd.creative = jo.getString("creative");
                fetcher.interstitialAd.creativeLand = jo.getString("creative_land");
                fetcher.interstitialAd.url = jo.getString("url");
                Logger.debug("boatconfigfetcher", "parse for boat interstitial ads, creative="
                        + fetcher.interstitialAd.creative);
                Logger.debug("boatconfigfetcher", "parse for boat interstitial ads, creative_land="
                        + fetcher.interstitialAd.creativeLand);

                if (!jo.isNull("extra")) {
                    JSONArray extras = jo.getJSONArray("extra");
                    ArrayList<ExtraParam> exs = new ArrayList<ExtraParam>();
                    for (int i = 0; i < extras.length(); i++) {
                        ExtraParam ep = new ExtraParam();
                        JSONObject extra = (JSONObject) extras.get(i);
                        ep.name = extra.getString("name");
                        ep.type = extra.getString("type");
                        exs.add(ep);
                        Logger.debug("boatconfigfetcher", "add extral name=" + ep.name + ", type="
                                + ep.type);
                    }

                    fetcher.interstitialAd.extras = exs;
                }

            } else {
                fetcher.interstitialAd = null;
            }
        } catch (Exception e) {
           e.printStackTrace();
           fetcher.interstitialAd = null;
        }
    }
    
    private void parseOnlineConfig(String inputString) {
        try {
            JSONObject jo = new JSONObject(inputString);
            // Entries merge into the existing settings: a key in the response overwrites the old
            // value, and keys the response omits keep their values in memory and in the file.
            if (!jo.isNull("onlineconfigure")) {
                JSONArray confs = jo.getJSONArray("onlineconfigure");
                SharedPreferences sp = context.getSharedPreferences(
                        "onlineconfigure.preferences",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();

                // each entry is an object holding a single key/value pair
                for (int i = 0; i < confs.length(); i++) {
                    JSONObject obj = confs.getJSONObject(i);
                    Iterator<?> keys = obj.keys();
                    // Only the first key of each object is read. An empty object throws here and
                    // ends the loop: with [{"ad_type":"3"},{}], ad_type reaches memory but commit
                    // never runs, so nothing is saved.
                    String k = (String) keys.next();
                    // getString coerces non-string values, so {"ad_type":3} is stored as "3" and
                    // getInt reads it back as 3.
                    String v = obj.getString(k);
                    
                    if (!TextUtils.isEmpty(k) && !TextUtils.isEmpty(v)) {
                        if (fetcher.onlineConfig == null) {
                            fetcher.onlineConfig = new OnlineConfigure();
                        }
                        
                        fetcher.onlineConfig.put(k, v);
                        // Saved with putString only, which the String cast in loadSavedConfig
                        // depends on.
                        editor.putString(k, v);
                    }
                }

                // commit writes synchronously, here on the background thread.
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the thread that delivers onPostExecute. On success, each listener receives the
     * fetcher's current fields; on failure, the fetch is retried or onFetchFailed is reported.
     * Both final outcomes end with stopLoading, which closes the client and drops pending
     * LOAD_CONFIG messages.
     */
    protected void deliverResult(Boolean result) {
        super.onPostExecute(result);
        Logger.debug("boatconfigfetcher", "onPostExecute, result=" + result);

        if (result) {
            Logger.debug("boatconfigfetcher", "onPostExecute, mBoatTextAd=" + fetcher.textAd);
            Logger.debug("boatconfigfetcher",
                    "onPostExecute, mBoatInterstitialAd=" + fetcher.interstitialAd);
            Logger.debug("boatconfigfetcher", "onPostExecute, mBoatOnlineConfigure=" + fetcher.onlineConfig);
            for (int i = 0; i < fetcher.listeners.size(); i++) {
                BoatAdListener l = fetcher.listeners.get(i);
                l.onFetchSuccess(fetcher.textAd, fetcher.interstitialAd, fetcher.onlineConfig);
            }
            
            fetcher.stopLoading();
        } else {
            Logger.debug("boatconfigfetcher", "onPostExecute, mGetConfigCount=" + fetcher.fetchCount);
            fetcher.fetchCount++;
            // Tracing from zero: the first failure makes 1 and the second makes 2, each retrying
            // after 10 seconds; the third makes 3 and gives up, so there are three attempts in
            // all. The count persists, so a failure in any later load after that gives up at once.
            if (fetcher.fetchCount < 3) {
                Logger.debug("boatconfigfetcher", "onPostExecute, retry to get boat configure");
                // This message carries no context, so startLoad reuses the saved one.
                fetcher.handler.sendEmptyMessageDelayed(FetcherHandler.LOAD_CONFIG, 10 * 1000);
            } else {
                Logger.debug("boatconfigfetcher", "onPostExecute, reach max count, skip retry");
    
                for (int i = 0; i < fetcher.listeners.size(); i++) {
                    BoatAdListener l = fetcher.listeners.get(i);
                    l.onFetchFailed();
                }
                
                fetcher.stopLoading();
            }
        }
    }
}
