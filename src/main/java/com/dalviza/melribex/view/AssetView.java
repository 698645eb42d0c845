/*
 * Measures a frame layout so that one side follows the other by a stored ratio, and forces both
 * sides to exact sizes before its children are measured. The ratios come from XML attributes in
 * readAttributes, or from setSize, setDimension and setAsset, which all feed setAspectRatio.
 * setAspectRatio starts a new layout pass only when a ratio actually changes. As setSize computes
 * them, aspectWidth is the height-per-width factor and aspectHeight is the width-per-height
 * factor.
 */
package com.dalviza.melribex.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.CallSuper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.annimon.stream.Optional;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.creation.Dimension;
import com.dalviza.melribex.api.melribex.Asset;

public class AssetView extends FrameLayout {
    /**
     * Multiplier from width to height: onMeasure sets height to aspectWidth times width, and
     * setSize sets it to height / width.
     */
    float aspectWidth;
    float aspectHeight;

    private float height;
    private float width;

    final private String logTag = "FG/" + getClass().getSimpleName();

    public AssetView(final Context context) {
        super(context);
        readAttributes(context, null, 0, 0);
    }

    public AssetView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0, 0);
    }

    public AssetView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(21)
    public AssetView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    @CallSuper
    public void readAttributes(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.AssetView, defStyleAttr, 0);
            try {
                aspectWidth = a.getFloat(R.styleable.AssetView_aspectWidth, 1);
                aspectHeight = a.getFloat(R.styleable.AssetView_aspectHeight, 1);
                width = a.getFloat(R.styleable.AssetView_relativeWidth, 1);
                height = a.getFloat(R.styleable.AssetView_relativeHeight, 1);
            } finally {
                a.recycle();
            }
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final boolean widthExactly = widthMode == MeasureSpec.EXACTLY;
        final boolean widthAtMost = widthMode == MeasureSpec.AT_MOST;
        final boolean widthUnspecified = widthMode == MeasureSpec.UNSPECIFIED;

        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final boolean heightExactly = heightMode == MeasureSpec.EXACTLY;
        final boolean heightAtMost = heightMode == MeasureSpec.AT_MOST;
        final boolean heightUnspecified = heightMode == MeasureSpec.UNSPECIFIED;

        // When neither side is constrained there is no size to scale from, so the normal
        // FrameLayout measurement is used.
        if (widthUnspecified && heightUnspecified) {
            // Both width and height are unspecified - leave it as-is.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            float actualWidth, actualHeight;
            // An exact width wins over an exact height, and either exact side wins over an AT_MOST
            // limit. For example, setSize(1280, 720) sets aspectWidth to 0.5625, so an exact width
            // of 1080 gives a height of 607.5, which is rounded to 608.
            if (widthExactly) {
                // The width is exact - use its width value as the actual width, and
                // scale out the height.
                actualWidth = widthSize;
                actualHeight = aspectWidth * actualWidth;
            } else if (heightExactly) {
                // The height is exact - use its height value as the actual height, and
                // scale up the width.
                actualHeight = heightSize;
                actualWidth = aspectHeight * actualHeight;
            } else if (widthAtMost) {
                // An AT_MOST limit is used as the full size, so the view grows to the largest
                // allowed width. The derived height is not checked against the height spec.
                actualWidth = widthSize;
                actualHeight = aspectWidth * actualWidth;
            } else if (heightAtMost) {
                actualHeight = heightSize;
                actualWidth = aspectHeight * actualHeight;
            } else {
                // Neither dimension is exactly defined; just default to the stored
                // width and scale out the height.
                actualWidth = width;
                actualHeight = aspectWidth * actualWidth;
            }

            // Both sides are passed on as EXACTLY, so FrameLayout measures its children into the
            // computed box instead of wrapping them.
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(Math.round(actualWidth), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.round(actualHeight), MeasureSpec.EXACTLY)
            );
        }
    }

    @CallSuper
    public final boolean setAspectRatio(float width, float height) {
        // The floats are compared exactly. Only a real change calls requestLayout, which reruns
        // onMeasure, and the return value tells the caller whether anything changed.
        if (this.aspectWidth != width || this.aspectHeight != height) {
            this.aspectWidth = width;
            this.aspectHeight = height;
            requestLayout();
            invalidate();
            return true;
        }

        return false;
    }

    @CallSuper
    public final boolean setWidthRatio(float ratio) {
        // Changes only the height-per-width factor and keeps aspectHeight, so the two factors stop
        // being reciprocals.
        return setAspectRatio(ratio, aspectHeight);
    }

    @CallSuper
    public final boolean setSize(int width, int height) {
        this.width = width;
        this.height = height;

        // The width and height fields are floats, so this is floating-point division: setSize(640,
        // 480) gives aspectWidth 0.75 and aspectHeight about 1.333.
        return setAspectRatio(this.height / this.width, this.width / this.height);
    }

    @CallSuper
    public final boolean setDimension(Dimension dims) {
        return setSize(dims.outputWidth, dims.outputHeight);
    }

    @CallSuper
    public final boolean setAsset(Asset asset) {
        // A null asset falls back to 640 by 640, which gives a 1:1 ratio.
        final int width = Optional.ofNullable(asset).map(Asset::getWidth).orElse(640);
        final int height = Optional.ofNullable(asset).map(Asset::getHeight).orElse(640);
        return setSize(width, height);
    }
}
