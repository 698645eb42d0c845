/*
 * Maps a normalized crop rectangle and a rotation onto an ImageView's image matrix, and turns
 * touch drags, two-finger pinches and flings back into a crop rectangle. Each gesture edits a copy
 * of the displayed matrix in CropCalculator.workMatrix. computeCrop converts that matrix into a
 * crop clamped to the image and to a tenfold zoom limit. setCropRect stores the crop and has
 * applyMatrix rebuild the displayed matrix from it. The touch listener, the fling runnable and the
 * public setters all share cropCalculator, so its baseMatrix must be captured from the view before
 * a gesture's moves are applied.
 */
package com.dalviza.melribex.activity.editMoment;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.OverScroller;

/** Adapts an ImageView to show a subset of the image. Supports pan, zoom and rotate. */
public class ImageViewPanZoomAdapter {

    final ImageView imageView;
    /**
     * Holds the crop bounds, view bounds, image size and rotation that gestures, the fling and
     * applyMatrix all read; gesture code also writes its baseMatrix and workMatrix.
     */
    final CropCalculator cropCalculator = new CropCalculator();
    final CropCalculator spareCalculator = new CropCalculator();

    private final GestureDetector gestureDetector;
    private Fling fling;

    /**
     * Selects which gesture ACTION_MOVE drives: Drag after the first touch, Zoom once a second
     * finger is far enough away, and None after a finger lifts.
     */
    private State touchState;
    private final PointF zoomFocus = new PointF();
    private final PointF dragStart = new PointF();
    private float zoomStartSpan = 1f;

    private static final Matrix identityMatrix = new Matrix();

    /**
     * Receives each touch event after this adapter has handled it, except an ACTION_UP that ends a
     * movement of more than 2 pixels on both axes; its return value becomes the listener's result.
     */
    View.OnTouchListener userTouchListener = null;

    public ImageViewPanZoomAdapter(final ImageView img) {
        this.touchState = State.None;
        this.imageView = img;
        // Each fling replaces any running one and starts a Fling runnable that steps on the next
        // animation frame, or after 1000 / 60 = 16 ms on older platforms.
        this.gestureDetector = new GestureDetector(img.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (fling != null) {
                    fling.cancel();
                }
                fling = new Fling((int) velocityX, (int) velocityY);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    imageView.postOnAnimation(fling);
                }
                else {
                    imageView.postDelayed(fling, 1000 / 60);
                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        });

        // MATRIX scale type makes the view draw with the matrix set by applyMatrix instead of
        // fitting the image itself.
        img.setScaleType(ImageView.ScaleType.MATRIX);

        img.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent e) {

                // The detector sees every event, including one this listener ends early, so it can
                // recognise a fling from the whole gesture.
                gestureDetector.onTouchEvent(e);

                switch (e.getAction() & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN:
                    // Snapshot of the displayed matrix; each later move rebuilds workMatrix from
                    // it plus the total offset from dragStart, so per-event deltas never
                    // accumulate.
                    cropCalculator.baseMatrix.set(img.getImageMatrix());
                    cropCalculator.imageSize.set(img.getDrawable().getIntrinsicWidth(), img.getDrawable().getIntrinsicHeight());
                    dragStart.set(e.getX(), e.getY());
                    touchState = State.Drag;
                    // A new touch stops a running fling so it doesn't keep moving the image under
                    // the finger.
                    if (fling != null) {
                        fling.cancel();
                    }
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    float spanX = e.getX(0) - e.getX(1);
                    float spanY = e.getY(0) - e.getY(1);
                    zoomStartSpan = (float) Math.sqrt(spanX * spanX + spanY * spanY);
                    // A span of 2 pixels or less is ignored, keeping the later span /
                    // zoomStartSpan ratio off a near-zero divisor; zooming then starts from the
                    // matrix as the drag left it, about the two fingers' starting midpoint.
                    if (zoomStartSpan > 2) {
                        cropCalculator.baseMatrix.set(img.getImageMatrix());
                        touchState = State.Zoom;
                        zoomFocus.set((e.getX(0) + e.getX(1)) / 2, (e.getY(0) + e.getY(1)) / 2);
                    }
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    // Lifting either finger stops zooming and dragging; the remaining finger does
                    // nothing until a new ACTION_DOWN.
                    touchState = State.None;
                    break;

                case MotionEvent.ACTION_MOVE:
                    switch (touchState) {
                    case Drag:
                        // The dragged matrix goes through computeCrop and back through
                        // setCropRect, so the image stops at its edges instead of following the
                        // finger past them.
                        setCropRect(cropCalculator.reset().translate(e.getX() - dragStart.x, e.getY() - dragStart.y).computeCrop());
                        break;

                    case Zoom:
                        spanX = e.getX(0) - e.getX(1);
                        spanY = e.getY(0) - e.getY(1);
                        float span = (float) Math.sqrt(spanX * spanX + spanY * spanY);
                        if (span > 2) {
                            CropCalculator calculator = cropCalculator.reset();
                            // Example: fingers 100 px apart at the start and 150 px now give scale
                            // 1.5, applied to the base matrix about zoomFocus.
                            float scale = span / zoomStartSpan;
                            calculator.workMatrix.postScale(scale, scale, zoomFocus.x, zoomFocus.y);
                            setCropRect(calculator.computeCrop());
                        }
                        break;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    int dx = (int) Math.abs(e.getX() - dragStart.x);
                    int dy = (int) Math.abs(e.getY() - dragStart.y);
                    // Movement over 2 pixels on both axes ends the gesture and returns false
                    // without invalidating or calling userTouchListener; a tap or single-axis
                    // movement falls through to both.
                    if (dx > 2 && dy > 2) {
                        touchState = State.None;
                        return false;
                    }
                    break;
                }

                img.invalidate();

                if (userTouchListener != null) {
                    return userTouchListener.onTouch(v, e);
                }
                return false;
            }
        });
    }

    /**
     * A null crop shows the whole image; either way the matrix is rebuilt at once.
     */
    public final void setCropRect(RectF cropRect) {
        if (cropRect == null) {
            cropCalculator.cropBounds.set(0, 0, 1, 1);
        }
        else {
            cropCalculator.cropBounds.set(cropRect);
        }
        applyMatrix();
    }

    /**
     * Degrees about the view center; computeCrop removes this rotation before reading scales, so
     * crops stay in unrotated image fractions.
     */
    public final void setRotation(float degrees) {
        cropCalculator.rotation = degrees;
        applyMatrix();
    }

    final void applyMatrix() {
        // Nothing is applied until viewBounds has a nonzero area, because every scale below is
        // derived from it.
        if (0 == cropCalculator.viewBounds.width() * cropCalculator.viewBounds.height()) {
            return;
        }

        cropCalculator.imageSize.set(imageView.getDrawable().getIntrinsicWidth(), imageView.getDrawable().getIntrinsicHeight());

        final ImageView imgView = imageView;
        final CropCalculator crop = cropCalculator;
        float translateX;
        float translateY;

        final float x0 = crop.viewBounds.left;
        final float y0 = crop.viewBounds.top;

        // The crop's extent along the image's longer side sets the zoom, e.g. a crop half that
        // side gives initialScale 2.
        final float cropBoundsShorterDimension = crop.imageSize.y > crop.imageSize.x ? crop.cropBounds.height() : crop.cropBounds.width();
        final float initialScale = 1 / cropBoundsShorterDimension;

        // Fits the image's longer side to the matching view side, e.g. a 200x100 image in a
        // 400x300 view gives 400 / 200 = 2.
        final float widthScale = crop.imageSize.y > crop.imageSize.x ? crop.viewBounds.height() / crop.imageSize.y : crop.viewBounds.width() / crop.imageSize.x;
        final float scaledWidth = crop.imageSize.x * widthScale * initialScale;
        final float scaledHeight = crop.imageSize.y * widthScale * initialScale;
        final float croppedX0 = -crop.cropBounds.left * scaledWidth;
        final float croppedY0 = -crop.cropBounds.top * scaledHeight;
        // Each axis is centered when the scaled image is smaller than the view; otherwise the
        // crop's left or top edge is placed on the view edge. Example: 200x100 image, 400x300
        // view, crop left 0.25 and width 0.5 give scaledWidth 800 and translateX -200, while
        // scaledHeight 400 exceeds 300, so translateY = 0.
        translateY = scaledHeight < crop.viewBounds.height() ? (crop.viewBounds.height() - scaledHeight) / 2 : croppedY0;
        translateX = scaledWidth < crop.viewBounds.width() ? (crop.viewBounds.width() - scaledWidth) / 2 : croppedX0;

        // Order matters: fit, zoom, move to the view origin, offset, then rotate about the view
        // center last, which is the rotation computeCrop undoes first.
        crop.workMatrix.set(identityMatrix);
        crop.workMatrix.postScale(widthScale, widthScale);
        crop.workMatrix.postScale(initialScale, initialScale);
        crop.workMatrix.postTranslate(x0, y0);
        crop.workMatrix.postTranslate(translateX, translateY);
        crop.workMatrix.postRotate(crop.rotation, x0 + crop.viewBounds.width() / 2f, y0 + crop.viewBounds.height() / 2f);

        imgView.setImageMatrix(crop.workMatrix);
        imageView.invalidate();
    }

    private enum State {
        None,
        Drag,
        Zoom
    }

    /**
     * Converts a trial image matrix back into a crop given as fractions of the image, 0 to 1 on
     * each axis; reset and translate build that trial matrix from baseMatrix.
     */
    static class CropCalculator {

        final RectF cropBounds = new RectF(0, 0, 1, 1);
        final RectF viewBounds = new RectF();
        final PointF imageSize = new PointF();
        final Matrix baseMatrix = new Matrix();
        final Matrix workMatrix = new Matrix();
        final Matrix tmpMatrix = new Matrix();
        /**
         * Scratch array for Matrix.getValues, shared with Fling.
         */
        final float[] matrixValues = new float[9];
        final RectF cropResult = new RectF();
        float rotation = 0f;

        final CropCalculator reset() {
            workMatrix.set(baseMatrix);
            return this;
        }

        final CropCalculator translate(float dx, float dy) {
            workMatrix.postTranslate(dx, dy);
            return this;
        }

        /**
         * Indices of the scale and translation entries in the Matrix value array.
         */
        static final int ScaleX = 0;
        static final int ScaleY = 4;
        static final int TranslateX = 2;
        static final int TranslateY = 5;

        final RectF computeCrop() {
            final float x0 = viewBounds.left;
            final float y0 = viewBounds.top;
            final float widthScale = imageSize.y > imageSize.x ? viewBounds.height() / imageSize.y : viewBounds.width() / imageSize.x;
            tmpMatrix.set(workMatrix);
            // With the view-centered rotation removed, the matrix is a scale plus translation
            // whose entries can be read directly.
            tmpMatrix.postRotate(-rotation, x0 + viewBounds.width() / 2f, y0 + viewBounds.height() / 2f);
            tmpMatrix.getValues(matrixValues);

            final float scaleX = matrixValues[ScaleX];
            final float scaleY = matrixValues[ScaleY];
            final float translateX = matrixValues[TranslateX] - x0;
            final float translateY = matrixValues[TranslateY] - y0;

            // A nonuniform scale can't be mapped to a crop, so it is rejected.
            if (scaleX != scaleY) {
                throw new IllegalStateException("can't have unequal scales");
            }

            // Continuing applyMatrix's example: scaleX 4 / widthScale 2 gives totalScale 2,
            // scaledWidth 800 and translateX -200, so l = 0.25 and r = 0.25 + 1 - (800 - 400) /
            // 800 = 0.75.
            final float totalScale = scaleX / widthScale;
            final float scaledWidth = imageSize.x * widthScale * totalScale;
            final float scaledHeight = imageSize.y * widthScale * totalScale;
            final float l = -1 * (translateX / scaledWidth);
            final float t = -1 * (translateY / scaledHeight);
            final float r = (float) (l + 1.0 - (scaledWidth - viewBounds.width()) / scaledWidth);
            final float b = (float) (t + 1.0 - (scaledHeight - viewBounds.height()) / scaledHeight);
            cropResult.set(l, t, r, b);

            float normalizeScale = 1.0f;

            // A crop longer than the image along its longer side is shrunk to fit that side, e.g.
            // width 1.25 on a landscape image gives normalizeScale 0.8.
            if (imageSize.x > imageSize.y) {
                if (cropResult.width() > 1f) {
                    normalizeScale = (1f / cropResult.width());
                }
            }
            else {
                if (cropResult.height() > 1f) {
                    normalizeScale = (1f / cropResult.height());
                }
            }

            float boundaryScale = 1f;
            // Zoom limit: a crop side under a tenth of the image is enlarged, e.g. width 0.05
            // gives overSize 20, boundaryScale 2 and width 0.1.
            final float overSize = Math.max(1f / cropResult.width(), 1f / cropResult.height());
            if (overSize > 10) {
                boundaryScale = overSize / 10f;
            }

            // Scale the crop about its center
            final float scale = normalizeScale * boundaryScale;
            // Multiplying the edges scales about the origin, so the offset puts the center back
            // where it was.
            if (scale != 1.0) {
                final float centerX = cropResult.centerX();
                final float centerY = cropResult.centerY();
                cropResult.left *= scale;
                cropResult.top *= scale;
                cropResult.right *= scale;
                cropResult.bottom *= scale;
                cropResult.offset(centerX - cropResult.centerX(), centerY - cropResult.centerY());
            }

            // The crop slides back by the smaller overshoot: left -0.2, right 0.7 moves 0.2 to 0
            // and 0.9, while a crop wider than the image, left -0.5, right 0.9, moves only 0.1 so
            // its right edge meets 1.
            if (cropResult.left < 0f && cropResult.right < 1f) {
                cropResult.offset(Math.min(-cropResult.left, 1f - cropResult.right), 0);
            }
            else if (cropResult.left > 0f && cropResult.right > 1f) {
                cropResult.offset(-Math.min(cropResult.left, cropResult.right - 1f), 0);
            }

            if (cropResult.top < 0f && cropResult.bottom < 1f) {
                cropResult.offset(0, Math.min(-cropResult.top, 1f - cropResult.bottom));
            }
            else if (cropResult.top > 0f && cropResult.bottom > 1f) {
                cropResult.offset(0, -Math.min(cropResult.top, cropResult.bottom - 1f));
            }

            // The same rectangle is overwritten by every call; setCropRect copies it into
            // cropBounds.
            return cropResult;
        }
    }

    /**
     * Animates a fling by feeding per-frame translation deltas from an OverScroller through the
     * same clamping as a drag.
     */
    private class Fling implements Runnable {

        int lastX;
        int lastY;

        OverScroller scroller;

        Fling(int velocityX, int velocityY) {
            // The scroller starts at the image's current translation with no bounds; computeCrop
            // supplies the limits each frame.
            imageView.getImageMatrix().getValues(cropCalculator.matrixValues);
            lastX = (int) cropCalculator.matrixValues[CropCalculator.TranslateX];
            lastY = (int) cropCalculator.matrixValues[CropCalculator.TranslateY];

            scroller = new OverScroller(imageView.getContext());
            scroller.fling(lastX, lastY, velocityX, velocityY, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
        }

        public final void cancel() {
            if (scroller != null) {
                scroller.forceFinished(true);
            }
            // Clearing the outer field lets onFling and ACTION_DOWN see no running fling; a run
            // already posted stops because the scroller reports finished.
            fling = null;
        }

        @Override
        public void run() {
            if (scroller.isFinished()) {
                scroller = null;
                return;
            }

            if (scroller.computeScrollOffset()) {
                int newX = scroller.getCurrX();
                int newY = scroller.getCurrY();
                int dx = newX - lastX;
                int dy = newY - lastY;
                lastX = newX;
                lastY = newY;

                // Each frame rebases on the displayed matrix and applies only the movement since
                // the previous frame, so clamping at an edge builds up no lag.
                cropCalculator.baseMatrix.set(imageView.getImageMatrix());
                setCropRect(cropCalculator.reset().translate(dx, dy).computeCrop());

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    imageView.postOnAnimation(this);
                }
                else {
                    imageView.postDelayed(this, 1000 / 60);
                }
            }
        }
    }
}
