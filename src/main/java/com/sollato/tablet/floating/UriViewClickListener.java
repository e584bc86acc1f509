/*
 * Dialog button handler that opens a URI in BrowserActivity through an explicit ACTION_VIEW
 * intent; a null URI sends the intent with no data.
 */
package com.sollato.tablet.floating;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.sollato.tablet.BrowserActivity;

final class UriViewClickListener implements DialogInterface.OnClickListener {
    final Uri uri;
    final Context context;

    UriViewClickListener(Uri u, Context ctx) {
        uri = u;
        context = ctx;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (uri != null) {
            intent.setData(uri);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, BrowserActivity.class);
        // Any failure to start the activity is caught and printed, so the click never throws out
        // of the dialog.
        try {
            context.startActivity(intent);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

}
