package com.dalviza.melribex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * An image view the user can zoom with two fingers and pan with one. Zoom 1 shows the whole image
 * fitted into the view (as FIT_CENTER); higher zooms enlarge it about the touch focus, within the
 * minimum and maximum zoom. The image is kept centred while it is smaller than the view and kept
 * covering the view once it is larger.
 */
public class TouchImageView extends AppCompatImageView {
    private final Matrix imageMatrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private final float[] values = new float[9];
    private float zoom = 1f;
    private float minZoom = 1f;
    private float maxZoom = 3f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                imageMatrix.postTranslate(-distanceX, -distanceY);
                keepInBounds();
                setImageMatrix(imageMatrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fitImage();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    public float getZoom() {
        return zoom;
    }

    /**
     * Sets the zoom (1 = fitted) about the view's centre, within the minimum and maximum zoom.
     */
    public void setZoom(float zoom) {
        float target = clampZoom(zoom);
        if (getDrawable() == null || getWidth() == 0 || getHeight() == 0) {
            this.zoom = target;
            return;
        }
        zoomBy(target / this.zoom, getWidth() / 2f, getHeight() / 2f);
    }

    public void setMinZoom(float minZoom) {
        this.minZoom = minZoom;
        if (maxZoom < minZoom) {
            maxZoom = minZoom;
        }
        setZoom(zoom);
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = Math.max(maxZoom, minZoom);
        setZoom(zoom);
    }

    /**
     * Maps a point of the view to the drawable's own pixel coordinates.
     *
     * @param clipToBitmap keep the result inside the drawable's bounds
     */
    public PointF mapViewPoint(float x, float y, boolean clipToBitmap) {
        float[] point = {x, y};
        imageMatrix.invert(inverse);
        inverse.mapPoints(point);
        Drawable drawable = getDrawable();
        if (clipToBitmap && drawable != null) {
            point[0] = Math.max(0f, Math.min(point[0], drawable.getIntrinsicWidth()));
            point[1] = Math.max(0f, Math.min(point[1], drawable.getIntrinsicHeight()));
        }
        return new PointF(point[0], point[1]);
    }

    /**
     * The part of the drawable that the view shows, in the drawable's pixel coordinates.
     */
    public RectF getDisplayRect() {
        PointF topLeft = mapViewPoint(0, 0, true);
        PointF bottomRight = mapViewPoint(getWidth(), getHeight(), true);
        return new RectF(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);
    }

    private float clampZoom(float z) {
        return Math.max(minZoom, Math.min(maxZoom, z));
    }

    private float fitScale() {
        Drawable drawable = getDrawable();
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        if (dw <= 0 || dh <= 0) {
            return 1f;
        }
        return Math.min((float) getWidth() / dw, (float) getHeight() / dh);
    }

    /**
     * Shows the drawable centred at the current zoom.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        zoom = clampZoom(zoom);
        float scale = fitScale() * zoom;
        float dx = (getWidth() - drawable.getIntrinsicWidth() * scale) / 2f;
        float dy = (getHeight() - drawable.getIntrinsicHeight() * scale) / 2f;
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate(dx, dy);
        setImageMatrix(imageMatrix);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        if (getDrawable() == null) {
            return;
        }
        float target = clampZoom(zoom * factor);
        factor = target / zoom;
        zoom = target;
        imageMatrix.postScale(factor, factor, focusX, focusY);
        keepInBounds();
        setImageMatrix(imageMatrix);
    }

    /**
     * Centres each axis on which the image is smaller than the view, and on the others keeps the
     * image's edges outside the view's.
     */
    private void keepInBounds() {
        Drawable drawable = getDrawable();
        imageMatrix.getValues(values);
        float scale = values[Matrix.MSCALE_X];
        float width = drawable.getIntrinsicWidth() * scale;
        float height = drawable.getIntrinsicHeight() * scale;
        float tx = values[Matrix.MTRANS_X];
        float ty = values[Matrix.MTRANS_Y];
        float fixX = fix(tx, width, getWidth());
        float fixY = fix(ty, height, getHeight());
        imageMatrix.postTranslate(fixX - tx, fixY - ty);
    }

    private static float fix(float translation, float content, float view) {
        if (content <= view) {
            return (view - content) / 2f;
        }
        return Math.max(view - content, Math.min(0f, translation));
    }
}
