package com.sollato.tablet.draggable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * The image of a dragged speed dial item. It lives in its own sub-panel window above the
 * activity, so it can follow the finger across every view of the home page.
 */
public class DragView extends View {

    private final Bitmap bitmap;
    private final int registrationX;
    private final int registrationY;
    private final WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    /**
     * Shows the rectangle of the bitmap at (left, top) with the given size. registrationX and
     * registrationY are where the finger sits inside that image.
     */
    public DragView(Context context, Bitmap bitmap, int registrationX, int registrationY,
            int left, int top, int width, int height) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.bitmap = Bitmap.createBitmap(bitmap, left, top, width, height);
        this.registrationX = registrationX;
        this.registrationY = registrationY;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
    }

    /**
     * Adds the image window so that the registration point lies under the screen point (x, y).
     */
    public void showAt(IBinder windowToken, int x, int y) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                x - registrationX, y - registrationY,
                WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        lp.token = windowToken;
        layoutParams = lp;
        windowManager.addView(this, lp);
    }

    /**
     * Moves the image so the registration point follows the screen point (x, y).
     */
    public void moveTo(int x, int y) {
        if (layoutParams == null) {
            return;
        }
        layoutParams.x = x - registrationX;
        layoutParams.y = y - registrationY;
        windowManager.updateViewLayout(this, layoutParams);
    }

    public void removeFromWindow() {
        if (getParent() != null) {
            windowManager.removeView(this);
        }
        layoutParams = null;
    }
}
