/*
 * Shows an action as an image that can carry a number drawn over its icon. The number's color
 * comes from the hosting activity's ActionManager. Enabling maps straight to View enablement, and
 * both setTitle overloads do nothing.
 */
package com.sollato.tablet.action;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sollato.tablet.BrowserActivity;
import com.sollato.tablet.util.BrowserUtils;

public class ImageViewAction extends ImageView implements Action {

    protected ActionInfo actionInfo;

    protected ActionListener actionListener;

    protected boolean enabled = true;

    private ActionManager theme;

    public ImageViewAction( Context context ) {
        super( context );
        initTheme( context );
    }

    public ImageViewAction( Context context, AttributeSet attrs ) {
        super( context, attrs );
        initTheme( context );
    }

    public ImageViewAction( Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
        initTheme( context );
    }

    private void initTheme( Context context ) {
        // The context must be a BrowserActivity. Any other context fails this cast during
        // construction.
        theme = ((BrowserActivity)context).getBrowserController().getActionManager();
    }
    
    /**
     * -1 means no number is drawn. Any other value, including 0, is drawn.
     */
    private int intValue = -1;

    @Override
    protected void onDraw( Canvas canvas ) {
        super.onDraw( canvas );

        if( intValue != -1 ) {
            // One Paint is created on first use and reused on later draws.
            if( paint == null )
                paint = new Paint();
            
            paint.setColor(theme.getPrimaryColor());
            
            paint.setTextSize( getContext().getResources().getDimensionPixelSize( 2131427337 ) );
            float texX = 3.0f;
            float texY = 0.8f;
            // Low and medium density screens use a horizontal nudge of 2.5 instead of 3.0 and a
            // vertical nudge of 1.3 instead of 0.8.
            if( BrowserUtils.isLowDensity( getContext() ) || BrowserUtils.isMediumDensity( getContext() ) ) {
                texY = 1.3f;
                texX = 2.5f;
            }

            paint.setTypeface( Typeface.DEFAULT_BOLD );
            paint.setTextAlign( Paint.Align.CENTER );
            paint.setAntiAlias( true );
            canvas.save();
            int viewWidth = getWidth();
            // Positions come from the drawable's intrinsic size, so a drawable must be set
            // whenever a number is shown.
            int drawableWidth = getDrawable().getIntrinsicWidth();
            int viewHeight = getHeight();
            int drawableHeight = getDrawable().getIntrinsicHeight();
            // The number is centered horizontally on the drawable and baselined two thirds of the
            // way down it. For example, a 48-pixel view with a 32-pixel drawable gives x = 8 + 16
            // - 3.0 = 21.0 and y = 8 + 21 + 0.8 - 1.0 = 28.8. Integer division truncates 2 * 32 /
            // 3 to 21.
            canvas.drawText( "" + intValue, ( viewWidth - drawableWidth ) / 2 + drawableWidth / 2 - texX, ( viewHeight - drawableHeight ) / 2 + 2
                    * drawableHeight / 3 + texY - 1.0f, paint );
            canvas.restore();
           
        }
    }
    
    private Paint paint;
    @Override
    public ActionInfo getActionInfo() {
        return actionInfo;
    }

    public void setActionInfo( ActionInfo info ) {
        this.actionInfo = info;
    }

    public void setIcon( int resId ) {
        setImageResource( resId );
    }

    public void setTitle( int resId ) {
    }

    @Override
    public void setIntValue( int value ) {
        intValue = value;
        // invalidate schedules onDraw, so the new number appears on the next frame.
        invalidate();
    }
    
    
    public void setActionListener( ActionListener l ) {
        this.actionListener = l;
    }

    public ActionListener getActionListener() {
        return actionListener;
    }

    @Override
    public void setActionEnabled( boolean enabled ) {
        this.enabled = enabled;
        setEnabled( enabled );
    }

    @Override
    public void setIcon(Drawable drawable) {
        setImageDrawable(drawable);
    }

    @Override
    public void setTitle(String id) {
    }

}
