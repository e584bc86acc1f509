/*
 * A toggle image view shows one of four drawables, chosen by the enabled flag and the on/off
 * status, and in enabled mode paints a thumb bitmap on top at an x offset. Drawables come either
 * from app resources or from a BoatTheme, and they are cached until the source recorded in the
 * view tag changes. A touch release starts a 200 ms animation toward the opposite status. The
 * paint and interpolator exist only after init(), which onFinishInflate calls, so views built in
 * code need init() before drawing or toggling.
 */
package com.sollato.tablet.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import com.sollato.tablet.theme.BoatTheme;
import com.sollato.tablet.theme.ThemeManager;

public class YesOrNoButton extends ImageView {

    boolean status;
    /**
     * Package-private and never assigned elsewhere in this class; while true, refreshImage keeps
     * the current drawable, onDraw uses pressedThumbOffset and toggle does nothing.
     */
    boolean pressed = false;

    /**
     * Thumb x position in pixels for the on state, 35% of the on drawable's intrinsic width: a 100
     * px wide drawable gives 35.
     */
    int thumbOffset;
    int pressedThumbOffset;

    private boolean yesNoEnabled;
    private boolean useDefaultTheme;
    private Bitmap thumbBitmap;
    private Paint paint;
    private Interpolator interpolator;
    private Drawable enabledOnDrawable;
    private Drawable enabledOffDrawable;
    private Drawable defaultOnDrawable;
    private Drawable defaultOffDrawable;

    OnStateChangeListener yesOrNoListener;
    /**
     * One listener instance is shared by every toggle animation this view starts.
     */
    private Animation.AnimationListener animationListener = new ToggleAnimationListener(this);

    public YesOrNoButton(Context context) {
        super(context);
    }

    public YesOrNoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YesOrNoButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        init();
        super.onFinishInflate();
    }

    /**
     * Only the drawable set for the current enabled mode is loaded; the other set keeps whatever
     * it last held.
     */
    public void applyTheme(BoatTheme theme) {
      if(yesNoEnabled) {
          if(useDefaultTheme)
              loadEnabledResources();
          else
              loadEnabledTheme(theme);
      } else {
          if(useDefaultTheme)
              loadDisabledResources();
          else
              loadDisabledTheme(theme);
      }
      refreshImage();
    }

    // The view tag holds the package name of the theme the drawables were loaded from ("" for built-in resources).
    private void loadEnabledTheme(BoatTheme theme) {
        // Reloads when nothing is cached or the tag names another theme; pressedThumbOffset is
        // copied from thumbOffset, so a pressed thumb is drawn at the on position.
        if(enabledOnDrawable == null || ThemeManager.isNotSameTheme(theme, getTag())) {
            enabledOnDrawable = theme.getDrawable(2130837733);
            enabledOffDrawable = theme.getDrawable(2130837731);
            Drawable thumbDrawable = theme.getDrawable(2130837730);
            if(thumbDrawable instanceof BitmapDrawable) {
                thumbBitmap = ((BitmapDrawable) thumbDrawable).getBitmap();
            }
            thumbOffset = (int) (enabledOnDrawable.getIntrinsicWidth() * 0.35f);
            pressedThumbOffset = thumbOffset;
            setTag(theme.getPackageName());
        }
    }

    private void loadEnabledResources() {
        Resources res = getContext().getResources();
        // A tag of "" means resources are already loaded, while a theme package name or a null tag
        // forces a reload. The tag is shared by both sets, so it records the source of whichever
        // set was loaded last.
        if(enabledOnDrawable == null || !"".equals(getTag())) {
            enabledOnDrawable = res.getDrawable(2130837733);
            enabledOffDrawable = res.getDrawable(2130837731);
            Drawable thumbDrawable = res.getDrawable(2130837730);
            if(thumbDrawable instanceof BitmapDrawable) {
                thumbBitmap = ((BitmapDrawable) thumbDrawable).getBitmap();
            }
            thumbOffset = (int) (enabledOnDrawable.getIntrinsicWidth() * 0.35f);
            pressedThumbOffset = thumbOffset;
            setTag("");
        }
    }

    /**
     * No thumb is loaded for the disabled set because onDraw returns before drawing one when the
     * view is disabled.
     */
    private void loadDisabledTheme(BoatTheme theme) {
        if(defaultOnDrawable == null || ThemeManager.isNotSameTheme(theme, getTag())) {
            defaultOnDrawable = theme.getDrawable(2130837734);
            defaultOffDrawable = theme.getDrawable(2130837732);
            setTag(theme.getPackageName());
        }
    }

    private void loadDisabledResources() {
        Resources res = getContext().getResources();
        if(defaultOnDrawable == null || !"".equals(getTag())) {
            defaultOnDrawable = res.getDrawable(2130837734);
            defaultOffDrawable = res.getDrawable(2130837732);
            setTag("");
        }
    }

    public void init() {
        paint = new Paint();
        interpolator = AnimationUtils.loadInterpolator(getContext(), android.R.anim.accelerate_interpolator);
    }


    public void setStatus(Boolean b) {
        // Redraws only on a real change, so repeating the current value does nothing.
        if(b.booleanValue() != status) {
          status = b;
          refreshImage();
        }
    }

    public boolean getStatus() {
      return status;
    }

    public void setUseDefaultTheme(boolean useDefaultTheme) {
        this.useDefaultTheme = useDefaultTheme;
    }

    public void setYesNoEnabled(Boolean b) {
        // When the mode changes, the matching set is loaded from the resources or from
        // ThemeManager's current theme before the image is refreshed.
        if (b.booleanValue() != yesNoEnabled) {
            yesNoEnabled = b;
            
            if(yesNoEnabled) {
                if(useDefaultTheme)
                    loadEnabledResources();
                else
                    loadEnabledTheme(ThemeManager.getInstance().getCurrentTheme());
            } else {
                if(useDefaultTheme)
                    loadDisabledResources();
                else
                    loadDisabledTheme(ThemeManager.getInstance().getCurrentTheme());
            }
            
          refreshImage();
        }
    }

    final void refreshImage() {
        // While pressed, the shown drawable is left unchanged.
        if(!pressed) {
            Drawable refreshedDrawable;
            if(yesNoEnabled) {
                refreshedDrawable = status?enabledOnDrawable:enabledOffDrawable;
            } else {
                refreshedDrawable = status?defaultOnDrawable:defaultOffDrawable;
            }
            setImageDrawable(refreshedDrawable);
        }
    }

    public void setYesOrNoListener(OnStateChangeListener listener) {
        yesOrNoListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Disabled views show only the drawable, with no thumb.
        if(!yesNoEnabled)
            return;

        if (pressed) {
            canvas.drawBitmap(thumbBitmap, pressedThumbOffset, 0, paint);
        } else {
            // The thumb is drawn at thumbOffset when on and at x = 0 when off.
            if(status)
                canvas.drawBitmap(thumbBitmap, thumbOffset, 0, paint);
            else
                canvas.drawBitmap(thumbBitmap, 0, 0, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without the enabled flag or a listener, touches get ImageView's default handling.
        if (!yesNoEnabled || yesOrNoListener == null) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            // Only ACTION_UP toggles; returning true for the other actions keeps the rest of the
            // gesture coming to this view.
            case MotionEvent.ACTION_UP:
                toggle();
                break;
        }

        return true;
    }

    public void toggle() {
        if (yesNoEnabled && yesOrNoListener != null && !pressed) {
            // The animation gets the target status, !status; status itself is not changed here.
            ToggleAnimation checkAnimation = new ToggleAnimation(this, !status);
            checkAnimation.setDuration(200);
            checkAnimation.setAnimationListener(animationListener);
            checkAnimation.setInterpolator(interpolator);
            startAnimation(checkAnimation);
        }
    }
}
