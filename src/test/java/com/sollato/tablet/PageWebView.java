package com.sollato.tablet;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The web engine's part that Robolectric's WebView lacks, for pages served on 127.0.0.1: it
 * fetches the page it was given last, answers the link/image requests of a long press from its
 * hit-test result, counts the matches of a search in the page's text for the find listener and
 * draws an image page.
 */
@Implements(WebView.class)
public class PageWebView extends ShadowWebView {
    @RealObject
    private WebView web;

    private byte[] fetch() {
        try (InputStream in = new URL(getLastLoadedUrl()).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        } catch (IOException e) {
            return new byte[0];
        }
    }

    @Implementation
    protected void requestFocusNodeHref(Message msg) {
        msg.getData().putString("url", getHitTestResult().getExtra());
        msg.sendToTarget();
    }

    @Implementation
    protected void requestImageRef(Message msg) {
        requestFocusNodeHref(msg);
    }

    private WebView.FindListener findListener;

    @Implementation
    protected void setFindListener(WebView.FindListener listener) {
        findListener = listener;
    }

    /** As the engine does: 0 at once, the count later through the find listener. */
    @Implementation
    protected int findAll(String find) {
        String text = new String(fetch()).replaceAll("<[^>]*>", " ");
        Matcher m = Pattern.compile(Pattern.quote(find), Pattern.CASE_INSENSITIVE).matcher(text);
        int count = 0;
        while (m.find()) {
            count++;
        }
        final int matches = count;
        new Handler(Looper.getMainLooper()).post(
                () -> findListener.onFindResultReceived(0, matches, true));
        return 0;
    }

    @Implementation
    protected void onDraw(Canvas canvas) {
        byte[] page = fetch();
        Bitmap image = BitmapFactory.decodeByteArray(page, 0, page.length);
        canvas.drawColor(0xffffffff);
        if (image != null) {
            canvas.drawBitmap(image, 20, 20, null);
        }
    }

    /** The engine takes the size its parent lays it out at. */
    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return Reflector.reflector(ViewFrame.class, web).setFrame(left, top, right, bottom);
    }

    @ForType(View.class)
    interface ViewFrame {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }

    @Implementation
    protected int getContentHeight() {
        return web.getHeight();
    }

    @Implementation
    protected int getContentWidth() {
        return web.getWidth();
    }
}
