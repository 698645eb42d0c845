package com.dalviza.melribex.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A SeekBar that keeps its thumb drawable at hand, so callers can tint it.
 */
public class MelribexSeekBar extends SeekBar {
    /**
     * The current thumb; set by SeekBar's own constructor through setThumb, so no initializer
     * here (it would run afterwards and clear it).
     */
    public Drawable thumbDrawable;

    public MelribexSeekBar(Context context) {
        super(context);
    }

    public MelribexSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MelribexSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        thumbDrawable = thumb;
    }
}
