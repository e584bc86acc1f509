/*
 * Starts the app as the system would, on a landscape 1280x800 configuration. The package manager
 * is asked for the launcher activity that the manifest declares, and that activity is built with
 * either the MAIN intent or a VIEW intent for -Dstart.url. With -Dstart.adconfig, an
 * AdConfigServer serves the file, its URL goes into the default preferences before launch, and the
 * test polls the saved config store. Afterwards the first-start guide is dismissed if it shows,
 * every visible text or hint is printed, and the decor view is drawn into target/start.png.
 */
package com.sollato.tablet;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubserver.AdConfigServer;

/**
 * The app's start, as the system does it: the launcher activity that the manifest names is built
 * and shown, with the URL of -Dstart.url as a VIEW intent when one is given. Prints the texts the
 * screen shows and saves a picture of it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
public class StartAppTest {

    @Test
    public void launcherActivityStartsAndShowsItsScreen() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = pm.queryIntentActivities(main, 0);
        // setPackage limits the query to this app, so an empty result means its own manifest has
        // no MAIN/LAUNCHER activity; when there are several, the first match is used.
        assertFalse("the manifest names no launcher activity", launchers.isEmpty());

        // asSubclass throws ClassCastException when the named class is not an Activity, so a bad
        // manifest entry fails here rather than inside buildActivity.
        Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name)
                .asSubclass(Activity.class);
        String url = System.getProperty("start.url", "");
        // An empty start.url keeps the MAIN/LAUNCHER intent and only pins its component, matching
        // a tap on the launcher icon. Otherwise a VIEW intent carrying the parsed URL is aimed at
        // the same class.
        Intent intent = url.isEmpty() ? main.setClassName(
                RuntimeEnvironment.getApplication(), launcher.getName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setClass(
                        RuntimeEnvironment.getApplication(), launcher);
        // With -Dstart.adconfig=<file>, the app's ad/config endpoint serves that file.
        String adConfig = System.getProperty("start.adconfig", "");
        AdConfigServer adServer = adConfig.isEmpty() ? null
                : new AdConfigServer(new File(adConfig).getAbsoluteFile());
        // Opened before launch so the loop below can watch it fill and the value can be printed
        // afterwards.
        SharedPreferences savedConfig = RuntimeEnvironment.getApplication()
                .getSharedPreferences("onlineconfigure.preferences", 0);
        // Written with commit before buildActivity, so the address is already stored when the
        // activity's setup runs.
        if (adServer != null) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                    .edit().putString("ad_config_url", adServer.url()).commit();
        }
        // setup() takes the activity through create, start, resume and visible, and the idle then
        // runs what those steps posted to the main looper.
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // The fetch runs on a worker thread, saves the values, then reports on the main looper.
        for (int i = 0; adServer != null && i < 100 && (i < 20 || savedConfig.getAll().isEmpty());
                i++) {
            // The loop always runs at least 20 rounds (about 1 s) and at most 100 (about 5 s).
            // From round 20 on, it stops as soon as the saved store holds any value. Without a
            // server it does not run at all. Each round sleeps 50 ms for the worker thread, then
            // idles the main looper to deliver its report.
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        if (adServer != null) {
            System.out.println("== saved ad config: " + savedConfig.getAll());
            // Stopped only after the wait, so a fetch still under way during the rounds above can
            // still reach it.
            adServer.stop();
        }

        View root = activity.getWindow().getDecorView();
        assertNotNull(root);
        // The guide is recognised by its pager indicator. A full Back press (down, then up) is
        // sent and the looper idled, so the texts printed are those of the screen behind the
        // guide.
        if (root.findViewById(R.id.pager_indicator) != null) {
            System.out.println("== the first-start guide shows; Back closes it");
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            ShadowLooper.idleMainLooper();
        }
        List<String> texts = new ArrayList<String>();
        collectTexts(root, texts);
        System.out.println("== " + launcher.getSimpleName() + " shows:");
        for (String text : texts) {
            System.out.println("  " + text);
        }

        // Exact 1280x800 specs are used, then layout. Without these steps the views could keep a
        // zero size and the picture would come out blank.
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 800);
        Bitmap picture = Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative to the working directory. FileOutputStream throws
        // FileNotFoundException if target/ does not exist there.
        File png = new File("target/start.png");
        FileOutputStream out = new FileOutputStream(png);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("== picture: " + png.getAbsolutePath());
    }

    /**
     * Depth-first walk in child order. A view that is INVISIBLE or GONE is skipped together with
     * its whole subtree.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // An empty text falls back to the hint, so an empty input field still prints its
            // placeholder. A TextView with neither adds nothing.
            CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
