/*
 * Handles clicks on the page context menu, acting on the text or link stored in the controller's
 * contextMenuUrl. The video and view-image items act directly. Dial, email, map and add-contact
 * build an intent and start it; if no app can take the intent, nothing happens. Every click is
 * reported as handled.
 */
package com.sollato.tablet;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.MenuItem;
import android.webkit.WebView;

import com.sollato.tablet.util.BrowserUtils;

import java.net.URLEncoder;

class ContextMenuItemListener implements MenuItem.OnMenuItemClickListener {
    final MainController owner;
    final boolean useAlternate;

    ContextMenuItemListener(MainController owner, boolean useAlternate) {
        this.owner = owner;
        this.useAlternate = useAlternate;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.open_with_youtube_context_menu_id: {
            // useAlternate picks the path: extract a video id and open that, or pass the whole URL
            // on.
            if (useAlternate) {
                String videoId = BrowserUtils.getYoutubeVideoId(owner.contextMenuUrl);
                BrowserUtils.openYoutubeVideo(owner.activity, videoId);
            } else {
                BrowserUtils.openYoutubeLink(owner.activity, owner.contextMenuUrl);
            }
            return true;
        }
        case R.id.view_image_context_menu_id:
            owner.uiController.openTab(owner.contextMenuUrl, false);
            return true;
        default:
            break;
        }
        Intent intent = null;
        // Only items not handled above reach this switch. Unknown ids leave intent null, so
        // nothing is started.
        switch (item.getItemId()) {
        case R.id.dial_context_menu_id:
            // The raw text gets the tel: prefix; for example, "123" becomes "tel:123".
            intent = new Intent(Intent.ACTION_VIEW, Uri
                    .parse(WebView.SCHEME_TEL + owner.contextMenuUrl));
            break;
        case R.id.email_context_menu_id:
            intent = new Intent(Intent.ACTION_VIEW, Uri
                    .parse(WebView.SCHEME_MAILTO + owner.contextMenuUrl));
            break;
        case R.id.map_context_menu_id:
            // The one-argument encode uses the platform default charset. Centre 0,0 with q asks a
            // maps app to search the text, so "1 Main St" becomes "geo:0,0?q=1+Main+St".
            String uriString = "geo:0,0?q=" + URLEncoder.encode(owner.contextMenuUrl);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
            break;
        case R.id.add_contact_context_menu_id:
            intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
            // The phone extra is the percent-decoded text. The contact item type makes the system
            // offer inserting a new contact or editing an existing one.
            intent.putExtra(ContactsContract.Intents.Insert.PHONE,
                    Uri.decode(owner.contextMenuUrl));
            intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
            break;
        default:
            break;
        }

        if (intent != null) {
            try {
                owner.activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // no activity to handle it.
            }
        }
        // Returns true even when no intent was built or no activity started.
        return true;
    }
}
