// Stand-in for android.webkit.WebSettingsClassic, a hidden class of Android 4.1-4.3 (API 16-18)
// that android-all 15 lacks. Only the members BoatWebView16 calls; no settings object is ever of
// this type outside those devices.
package android.webkit;

public abstract class WebSettingsClassic extends WebSettings {

    public void setPageCacheCapacity(int size) {
    }

    public void setWorkersEnabled(boolean enabled) {
    }

    public void setForceUserScalable(boolean enabled) {
    }
}
