/*
 * An ImageView that, while progress is visible, draws its drawable only across a left-hand
 * fraction of its width instead of drawing its normal image. Progress uses a 0 to 10000 scale.
 * setProgress records a new target and a step, then queues a message for PageProgressHandler, and
 * onLayout turns the current progress into the bounds that are drawn.
 */
package com.sollato.tablet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PageProgressView extends ImageView {

    public PageProgressView(Context context) {
        super(context);
        init(context);
    }

    public PageProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PageProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    Rect progressBounds;
    int progress;
    int targetProgress;
    int progressStep;
    Handler progressHandler;

    private boolean progressVisible = false;
    
    private void init(Context context) {
        progressBounds = new Rect(0,0,0,0);
        progress = 0;
        targetProgress = 0;
        progressHandler = new PageProgressHandler(this);
    }
    
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        progressBounds.left = 0;
        // Example: a 600 px wide view at progress 2500 draws the foreground 150 px wide.
        progressBounds.right = (right-left) * progress / 10000;
        progressBounds.top = 0;
        progressBounds.bottom = bottom - top;
    }
    
    public void setProgress(int pg) {
        if (pg > 0) {
            progressVisible = true;
            // The previous target becomes the new starting point. The step is a tenth of the
            // distance, but at least 1 in the right direction: from 2000 to 3700 the step is 170,
            // from 3700 to 3705 it is 1, and an unchanged target gives 0.
            progress = targetProgress;
            targetProgress = pg;
            
            progressStep = (targetProgress - progress) / 10;
            if (progressStep == 0)
                progressStep = Integer.signum(targetProgress - progress);
            
            // first cancel any pending message
            progressHandler.removeMessages(42);
            // now send a new one for this change
            progressHandler.sendEmptyMessage(42);
        } else
            progressVisible = false;
    }
    
    @Override
    public void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();

        // When hidden, or with no drawable, the view falls back to ordinary ImageView drawing.
        if (progressVisible && drawable != null) {
            drawable.setBounds(progressBounds);
            drawable.draw(canvas);
        } else {
            super.onDraw(canvas);
        }
    }
}
