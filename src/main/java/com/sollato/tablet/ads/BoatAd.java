/*
 * Base for remote ads: a click URL plus optional extra parameters whose values are device
 * identifiers, joined once by buildUrl and then cached.
 */
package com.sollato.tablet.ads;

import android.content.Context;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.util.Logger;

public class BoatAd {
    String url;
    public ArrayList<ExtraParam> extras;

    /**
     * Set by the first buildUrl and never cleared, so later changes to url or extras, or a
     * different context, do not change the result.
     */
    private String cachedUrl;
    
    public String buildUrl(Context context) {
        if (cachedUrl != null) {
            return cachedUrl; 
        }

        if (extras == null || extras.size() == 0) {
            cachedUrl = url;
        } else {
            StringBuffer urlBuilder = new StringBuffer();
            urlBuilder.append(url);
            try {
                URI uri = new URI(url);
                // append with '?' if the url has no query yet, otherwise with '&'
                if (URLEncodedUtils.parse(uri, (String) null).size() == 0) {
                    urlBuilder.append("?");
                } else {
                    urlBuilder.append("&");
                }
                
                List<NameValuePair> params = new LinkedList<NameValuePair>();
                // Types other than the three constants add nothing; if none match, format yields
                // an empty string and the URL ends with a bare ? or &.
                for (ExtraParam ep : extras) {
                    if (ep.type.equals(ExtraParam.ANDROID_ID)) {
                        params.add(new BasicNameValuePair(ep.name, BrowserUtils.getAndroidId(context)));
                    } else if (ep.type.equals(ExtraParam.WIFI_MAC)) {
                        params.add(new BasicNameValuePair(ep.name, BrowserUtils.getMacAddress(context)));
                    } else if (ep.type.equals(ExtraParam.IMEI)) {
                        params.add(new BasicNameValuePair(ep.name, BrowserUtils.getDeviceId(context)));
                    }
                }
                
                urlBuilder.append(URLEncodedUtils.format(params, "utf-8"));
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            cachedUrl = urlBuilder.toString();
        }
        
        Logger.verbose("boatconfigfetcher", "url with extra = " + cachedUrl);
        return cachedUrl;
    }
}
