// Stand-in for android.webkit.WebViewClassic, a hidden class of Android 4.1-4.3 (API 16-18) that
// android-all 15 lacks. Only the members BoatWebView16 calls. On those devices the platform's own
// class is loaded instead; on later ones BoatWebView16 is never loaded.
package android.webkit;

import android.view.View;

import java.io.InputStream;
import java.io.OutputStream;

public class WebViewClassic {

    public interface TitleBarDelegate {
        int getTitleHeight();

        void onSetEmbeddedTitleBar(View title);
    }

    /** Null: no classic provider behind the view. */
    public static WebViewClassic fromWebView(WebView webView) {
        return null;
    }

    public void setJsFlags(String flags) {
    }

    public WebChromeClient getWebChromeClient() {
        return null;
    }

    public int getContentWidth() {
        return 0;
    }

    public boolean selectText() {
        return false;
    }

    public void selectAll() {
    }

    public void clearViewState() {
    }

    public void loadViewState(InputStream stream) {
    }

    public int getPageBackgroundColor() {
        return 0;
    }

    public void saveViewState(OutputStream stream, ValueCallback<Boolean> callback) {
        callback.onReceiveValue(false);
    }
}
