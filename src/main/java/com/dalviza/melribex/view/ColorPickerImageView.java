package com.dalviza.melribex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Shows a color swatch image. Touching or dragging over it reports the color of the pixel under
 * the finger to the ColorChangedListener.
 */
public class ColorPickerImageView extends AppCompatImageView {
    private ColorChangedListener colorChangedListener;
    /**
     * The drawable rendered once at its intrinsic size, so any drawable type can be sampled. It is
     * rebuilt when the drawable changes.
     */
    private Bitmap swatch;
    private Drawable swatchSource;

    public ColorPickerImageView(Context context) {
        super(context);
    }

    public ColorPickerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorPickerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setColorChangedListener(ColorChangedListener listener) {
        this.colorChangedListener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps the parent from stealing the drag while a color is being chosen.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                Integer color = colorAt(event.getX(), event.getY());
                if (color != null && colorChangedListener != null) {
                    colorChangedListener.onColorChanged(color);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Maps a view coordinate through the inverse image matrix to the drawable's pixel. Points
     * outside the view are pulled back to its edge; null when there is no drawable to sample.
     */
    private Integer colorAt(float x, float y) {
        Bitmap bitmap = getSwatch();
        if (bitmap == null) {
            return null;
        }
        float clampedX = Math.max(getPaddingLeft(), Math.min(x, getWidth() - getPaddingRight() - 1));
        float clampedY = Math.max(getPaddingTop(), Math.min(y, getHeight() - getPaddingBottom() - 1));
        float[] point = new float[] {clampedX - getPaddingLeft(), clampedY - getPaddingTop()};
        Matrix inverse = new Matrix();
        if (getImageMatrix().invert(inverse)) {
            inverse.mapPoints(point);
        }
        int px = (int) Math.max(0, Math.min(point[0], bitmap.getWidth() - 1));
        int py = (int) Math.max(0, Math.min(point[1], bitmap.getHeight() - 1));
        return bitmap.getPixel(px, py);
    }

    private Bitmap getSwatch() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        if (swatch == null || swatchSource != drawable) {
            int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.max(1, getWidth());
            int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.max(1, getHeight());
            swatch = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(swatch);
            android.graphics.Rect oldBounds = drawable.copyBounds();
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            drawable.setBounds(oldBounds);
            swatchSource = drawable;
        }
        return swatch;
    }
}
