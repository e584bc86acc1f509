package com.sollato.tablet.browser;

import android.content.Context;
import android.text.TextUtils;

import com.sollato.tablet.BrowserActivity;
import com.sollato.tablet.util.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class HomeManager {
    BrowserActivity activity;
    private HomePageContent homePage = null;
    private static String indexPath;
    private static String homePath;
    private static String homeUrl;
    private static String fileBaseUrl;
    private static String thumbnailDir;

    public HomeManager(Context context) {
        activity = (BrowserActivity)context;
        indexPath = "/index.html";
        homePath = "/home.html";
        homeUrl = "file://";
        thumbnailDir = "/thumbnail/";
        indexPath = activity.getFilesDir() + indexPath;
        homePath = activity.getFilesDir() + homePath;
        homeUrl = homeUrl + indexPath;
        fileBaseUrl = "file://" + activity.getFilesDir();
        thumbnailDir = activity.getFilesDir() + thumbnailDir;
        if (null == homePage) {
            homePage = new HomePageContent(this);
        }
    }

    /**
     * Returns true only when a tab is given and the URL is a home URL; a null tab just logs and
     * returns false.
     */
    public boolean handleHomeUrl(String url, Tab tab) {
        boolean ret = false;
        if (null == tab) {
            Logger.debug("home", "home handle t = " + url);
        } else if (isHomeUrl(url)) {
            writeIndexFile(homePage.getContent());
            tab.switchToHome();
            tab.loadUrl(homeUrl, null);
            ret = true;
        } else {
            Logger.error("home", "handle = "+ url);
            tab.switchToWebView();
        }
        return ret;
    }

    public static boolean isBoatUrl(String url) {
        return (!TextUtils.isEmpty(url) && (url.startsWith("boat:") || isHomeUrl(url)));
    }

    public static boolean isHomeUrl(String url) {
        return (url != null && url.length() != 0
                && (url.equalsIgnoreCase("boat://home") || url.equalsIgnoreCase(homeUrl)));
    }

    private void writeIndexFile(String content) {
        try {
            File file = new File(indexPath);
            // An existing index.html is kept, so the content is written once and later template
            // changes do not reach it.
            if (null != file && file.exists()) {
                return;
            }
            new DeleteHomeFilesTask(this).run();
            FileWriter out = new FileWriter(indexPath);
            try {
                out.write(content);
                out.flush();
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    final void deleteHomeFiles() {
        File file = new File(homePath);
        if (null != file && file.exists()) {
            file.delete();
        }
        // Only plain files are removed, and the directory itself is deleted only when its listing
        // was non-empty; an empty directory stays.
        File filePath = new File(thumbnailDir);
        if (null != filePath && filePath.exists() && filePath.isDirectory()) {
            String[] names = filePath.list();
            if (names != null && 0 != names.length) {
                for (int i = 0; i < names.length; i++) {
                    File f = new File(thumbnailDir + names[i]);
                    if (f.isFile()) {
                        f.delete();
                    }
                }
                filePath.delete();
            }
        }
    }

}
