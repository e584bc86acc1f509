/*
 * Holds one gesture and the browser action it triggers, with its match threshold, type, optional
 * URL and display label, and draws the gesture stroke as an icon. getIcon builds the icon lazily
 * through createIconBitmap and caches it until clearIcon drops it.
 */
package com.sollato.tablet.gesture;

import android.content.Context;
import android.gesture.Gesture;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.sollato.tablet.R;

public class GestureEntry {
    private int gestureId;
    private int actionId;
    private int type;
    private long lastUsedTime;
    private float threshold;
    private Gesture gesture;
    private String url;
    private String label;

    private Drawable icon;

    private Context context;

    public GestureEntry(Context context, Gesture gesture, int gestureId, int actionId, String url, float threshold, int type, String label) {
        this.context = context;
        this.gestureId = gestureId;
        this.gesture = gesture;
        this.actionId = actionId;
        this.url = url;
        this.threshold = threshold;
        this.type = type;
        this.label = label;
    }

    public int getGestureId() {
        return gestureId;
    }

    public void setLastUsedTime(long time) {
        lastUsedTime = time;
    }

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public float getThreshold() {
        return threshold;
    }

    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }

    public int getActionId() {
        return actionId;
    }

    public Gesture getGesture() {
        return gesture;
    }

    public void setGesture(Gesture gesture) {
        this.gesture = gesture;
    }

    /**
     * Padding and color only matter when no icon is cached; a later call with other values returns
     * the earlier drawable until clearIcon runs.
     */
    public Drawable getIcon(int padding, int color) {
        if (icon == null) {
            icon = new BitmapDrawable(context.getResources(), createIconBitmap(padding, color));
        }

        return icon;
    }

    public void clearIcon() {
        icon = null;
    }

    /**
     * Draws the gesture_select drawable at its intrinsic size as the background, then scales the
     * gesture path to fit the padded area and centers it. Example: a 96x96 background with padding
     * 8 leaves 80x80; a path 200 wide and 100 tall gives scaleX 0.4 and scaleY 0.8, and the
     * smaller, 0.4, is used so the whole path fits.
     */
    public Bitmap createIconBitmap(int padding, int color) {
        Drawable d = context.getResources().getDrawable(R.drawable.gesture_select);
        int iconsize = d.getIntrinsicWidth();
        int iconheight = d.getIntrinsicHeight();
        d.setBounds(0, 0, iconsize, iconheight);

        Bitmap mskb = Bitmap.createBitmap(iconsize, iconheight, Bitmap.Config.ARGB_8888);
        Canvas dc = new Canvas(mskb);
        d.draw(dc);

        Paint p = new Paint();

        p.setAntiAlias(true);
        p.setDither(true);
        p.setColor(color);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setStrokeCap(Paint.Cap.ROUND);
        
        Path path = gesture.toPath();
        RectF r = new RectF();
        path.computeBounds(r, true);
        
        float scaleX = (iconsize - padding*2) / r.width();
        float scaleY = (iconheight - padding*2) / r.height();
        float scale = scaleX > scaleY ? scaleY : scaleX;
        // The width is divided by the scale because the canvas scale below multiplies it back, so
        // the drawn line is a third of gesture_stroke_size whatever the gesture's size.
        p.setStrokeWidth(context.getResources().getDimension(R.dimen.gesture_stroke_size)/(3.0f*scale));
        // The offset is in path units before scaling: in the 200x100 example x gets -left plus 0,
        // and y gets -top plus (80 - 40) / 0.8 = 50, which is 20 pixels after scaling and centers
        // the path vertically.
        path.offset(-r.left + (iconsize - padding * 2 - r.width()*scale)/(2*scale), -r.top + (iconheight - padding * 2 - r.height()*scale)/(2*scale));
        
        // Translating before scaling keeps the padding in bitmap pixels instead of multiplying it
        // by the scale.
        dc.translate(padding, padding);
        dc.scale(scale, scale);
        dc.drawPath(path, p);
       
        return mskb;
    }

}
