/*
 * Chooses a drawable for a URL tile. Bookmark, history and app-center links get fixed icons. Other
 * URLs have their host matched against the search-engine host and name arrays loaded in init, then
 * looked up in a fixed host-to-icon table. One shared instance comes from getInstance. init must
 * run on it before getIconResId reaches a host lookup, since both the engine arrays and hostIcons
 * are filled there. A URL with no match returns BrowserDb.noId.
 */
package com.sollato.tablet.browser;

import android.content.Context;
import android.text.TextUtils;

import com.sollato.tablet.R;
import com.sollato.tablet.util.BrowserUtils;

import java.util.HashMap;

public class SiteIconMapper {
    /**
     * Filled from resources by init; null until then.
     */
    private String[] engineNames = null;
    private String[] engineHosts = null;
    
    private SiteIconMapper() { }
    
    private static SiteIconMapper sInstance = null;
    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static SiteIconMapper getInstance() {
        if (null == sInstance) {
            sInstance = new SiteIconMapper();
        }
        
        return sInstance;
    }
    
    public void init(Context c) {
        engineNames = c.getResources().getStringArray(R.array.default_search_engine_names);
        engineHosts = c.getResources().getStringArray(R.array.default_search_engine_hosts);
        
        this.initHostIcons();
    }
    
    /**
     * Parallel to KNOWN_HOST_ICONS: entry i maps to icon i, so both arrays must keep the same
     * order and length (20 each).
     */
    private static final String[] KNOWN_HOSTS = { 
        "weibo.cn", "weibo.com", "renren.com", "facebook.com", 
        "google.com", "mail.google.com", "youtube.com", "twitter.com",
        "sina.com.cn", "sina.com", "sina.cn",
        "baidu.com", "qq.com", "blogspot.com",
        "marca.com", "spiegel.de",
        "ifeng.com", "yahoo.com", "vancl.com", "ask.com"
        };
    
    private static final int[] KNOWN_HOST_ICONS = { 
        R.drawable.desktop_weibo, R.drawable.desktop_weibo, R.drawable.desktop_renren, R.drawable.desktop_facebook,
        R.drawable.desktop_google, R.drawable.desktop_gmail, R.drawable.desktop_youtube, R.drawable.desktop_twitter,
        R.drawable.desktop_sina, R.drawable.desktop_sina, R.drawable.desktop_sina,
        R.drawable.desktop_baidu, R.drawable.desktop_qq, R.drawable.desktop_blogspot,
        R.drawable.desktop_marca, R.drawable.desktop_spiegel,
        R.drawable.desktop_ifeng, R.drawable.desktop_yahoo, R.drawable.desktop_vancl, R.drawable.desktop_ask  
        };
    
    private HashMap<String, Integer> hostIcons;
    
    private void initHostIcons() {
        hostIcons = new HashMap<String, Integer>();
        for (int i = 0; i < KNOWN_HOSTS.length; i++) {
            hostIcons.put(KNOWN_HOSTS[i], KNOWN_HOST_ICONS[i]);
        }
    }
    
    public String findMatchingHost(String ahost) {
        if (TextUtils.isEmpty(ahost)) return null;
        
        String host = null;
        if (null != engineNames || null != engineHosts) {
            for (int i = 0; i < engineHosts.length; i++) {
                host = engineHosts[i];
                if (ahost.equalsIgnoreCase(host) || ahost.contains("." + host)) {
                    return host;
                }
            }
        }
        
        if (null != engineNames || null != engineHosts) {
            for (int i = 0; i < engineNames.length; i++) {
                host = engineNames[i];
                if (ahost.equalsIgnoreCase(host) || ahost.contains("." + host)) {
                    return host;
                }
            }
        }
        
        return null;
    }
    
    public int getIconResId(Context context, String url) {
        int resId = BrowserDb.noId;
        String host = null;
        
        if (BrowserDb.isBookmarksLink(url)) {
            resId = R.drawable.desktop_bookmark;
        } else if (BrowserDb.isHistoryLink(url)) {
            resId = R.drawable.desktop_history;
        } else if (BrowserDb.isAppCenterLink(url)) {
            // App-center links switch to the "new" icon while BrowserSettings reports the ads as
            // due.
            if (BrowserSettings.getInstance().isSoloAdsDue(context)) {
                resId = R.drawable.desktop_soloads_new;
            } else {
                resId = R.drawable.desktop_soloads;
            }
        } else {
            String ahost = BrowserUtils.getHostFromUrl(url);
            host = findMatchingHost(ahost);
            
            if (TextUtils.isEmpty(host)) {
                return resId;
            }
            
            // Any google. host except mail.google.com is folded to google.com, so "google.de" gets
            // the google icon.
            if (host.contains("google.") && !host.equals("mail.google.com")) {
                host = "google.com";
            }
            
            // Only hosts returned by findMatchingHost reach this table. A KNOWN_HOSTS entry
            // therefore gets its icon only if it also appears in the engine arrays, after the
            // google folding.
            Integer hostResId = hostIcons.get(host);
            if (null != hostResId) {
                resId = hostResId.intValue();
            } 
            
            if (resId == BrowserDb.noId) {
                resId = BrowserDb.noId;
            }
        }
        
        return resId;
    }
}
