/*
 * Loads the home page template from the asset home/home.txt and fills its first %t% placeholder
 * with the bookmarks title string; HomeManager writes getContent's result to index.html.
 */
package com.sollato.tablet.browser;

import com.sollato.tablet.R;
import com.sollato.tablet.util.BrowserUtils;

public class HomePageContent {
    final HomeManager owner;
    private String content;
    private String title;

    HomePageContent(HomeManager owner){
        this.owner = owner;
        content = null;
        title = owner.activity.getString(R.string.bookmarks_main_title);
        content = BrowserUtils.readAssetText(owner.activity, "home/home.txt");
        content = content.replaceFirst("%t%", title);
    }

    public String getContent(){
        return content;
    }
}
