/*
 * Measures a CachedImageView and then, when asked, rewrites its measured size into a square,
 * either by copying the measured height into the width or by copying the measured width into the
 * height. Two flags come from the SquareView styled attributes in the XML constructors or from
 * setters. A third flag, set only through its setter, lets the width-from-height mode widen to an
 * equal share of the parent's width.
 */
package com.dalviza.melribex.cache;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;

public class SquareCachedImageView extends CachedImageView {

    /**
     * When true, onMeasure replaces the measured width with the height, and this mode wins over
     * matchHeightToWidth if both are set.
     */
    private boolean matchWidthToHeight;

    private boolean matchHeightToWidth;

    /**
     * Read only when matchWidthToHeight is true, and no constructor or attribute turns it on.
     */
    private boolean expandToFillWidth;

    public SquareCachedImageView(Context context) {
        super(context);
        this.matchWidthToHeight = false;
        this.matchHeightToWidth = false;
        this.expandToFillWidth = false;
    }

    public SquareCachedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.matchWidthToHeight = false;
        this.matchHeightToWidth = false;
        this.expandToFillWidth = false;
        readAttributes(attrs);
    }

    public SquareCachedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.matchWidthToHeight = false;
        this.matchHeightToWidth = false;
        this.expandToFillWidth = false;
        readAttributes(attrs);
    }

    /**
     * Reads positional entries 2 and 3 of the SquareView styleable, each defaulting to false when
     * absent; the finally block recycles the TypedArray even if a read throws.
     */
    private void readAttributes(AttributeSet attrs) {
        final TypedArray a = getContext().getTheme().obtainStyledAttributes(
            attrs,
            R.styleable.SquareView,
            0, 0
        );

        try {
            matchWidthToHeight = a.getBoolean(2, false);
            matchHeightToWidth = a.getBoolean(3, false);
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent-class measure runs first, so getMeasuredWidth and getMeasuredHeight hold its
        // result before the square rule overwrites one side.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (matchWidthToHeight) {
            int height = getMeasuredHeight();
            if (expandToFillWidth == true) {
                ViewGroup parent       = (ViewGroup) getParent();
                DisplayMetrics dm      = getResources().getDisplayMetrics();
                Log.debug("Fg/SquareCachedImageView","parent.getMeasuredWidth():"  + parent.getMeasuredWidth());
                Log.debug("Fg/SquareCachedImageView","parent.getMeasuredHeight():"  + parent.getMeasuredHeight());
                Log.debug("Fg/SquareCachedImageView","dm.widthPixels:"  + dm.widthPixels);
                Log.debug("Fg/SquareCachedImageView","parent.getChildCount():"  + parent.getChildCount());
                // Integer division gives each child an equal share of the narrower of screen and
                // parent, and the height is kept if larger; for example a 1080-pixel screen,
                // 1200-pixel parent and 3 children give 360, which beats a height of 300, so the
                // view measures 360 by 300 and is no longer square.
                height = Math.max((Math.min(dm.widthPixels, parent.getMeasuredWidth()) / parent.getChildCount()), height);
            }
            setMeasuredDimension(height, getMeasuredHeight());
        } else if (matchHeightToWidth) {
            setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
        }
    }

    public void setMatchWidthToHeight(boolean matchWidthToHeight) {
        this.matchWidthToHeight = matchWidthToHeight;
    }

    public void setMatchHeightToWidth(boolean matchHeightToWidth) {
        this.matchHeightToWidth = matchHeightToWidth;
    }

    public void setExpandToFillWidth(boolean expandToFillWidth) {
        this.expandToFillWidth = expandToFillWidth;
    }

}
