/*
 * A SurfaceView that measures itself to a 9:16 portrait shape at least as large as the space its
 * parent offers.
 */
package com.dalviza.melribex.creation.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;

public class EffectSDKSurfaceView extends SurfaceView
{
    public EffectSDKSurfaceView(final Context context) {
        super(context);
    }
    
    public EffectSDKSurfaceView(final Context context, final AttributeSet set) {
        super(context, set);
    }
    
    public EffectSDKSurfaceView(final Context context, final AttributeSet set, final int defStyleAttr) {
        super(context, set, defStyleAttr);
    }
    
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // super.onMeasure runs first, and the size it records is then replaced below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = View.MeasureSpec.getSize(widthMeasureSpec);
        final int height = View.MeasureSpec.getSize(heightMeasureSpec);
        // keep a 9:16 aspect ratio, growing whichever side is too short
        if (height < width / 9.0f * 16.0f) {
            // Example: offered 1080 by 1800, 1080/9*16 = 1920 exceeds 1800, so the view measures
            // 1080x1920. Offered 1080 by 2400, it measures 2400/16*9 = 1350 by 2400.
            this.setMeasuredDimension(width, (int)(width / 9.0f * 16.0f));
        }
        else {
            this.setMeasuredDimension((int)(height / 16.0f * 9.0f), height);
        }
    }
}
