/*
 * Lets the user pan, pinch-zoom and fling an ImageView by rewriting its image matrix. Every touch
 * goes first to a GestureDetector, which starts a Fling on a fling gesture, and then through a
 * small None/Drag/Zoom state machine. Each movement resets dragCalculator, applies the gesture's
 * translation or scale, derives a crop rectangle and passes it to setCropRect, which stores it in
 * unitRect and has applyMatrix install the calculator's transform. Except when a moved finger is
 * lifted, a caller-supplied userTouchListener decides whether each event is consumed.
 */
package com.dalviza.melribex.creation.view.editmoment;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.OverScroller;

public class ImageViewPanZoomAdapter {
    public final CropCalculator dragCalculator = new CropCalculator();
    public final CropCalculator cropCalculator = new CropCalculator();
    private final PointF pinchMidpoint = new PointF();
    private final PointF touchDownPoint = new PointF();
    public final ImageView imageView;
    private final GestureDetector gestureDetector;
    /**
     * Finger spacing recorded at the last pointer-down; zoom scale divides the current spacing by
     * it.
     */
    private float prevDistance = 1.0f;

    private enum State {
        None,
        Drag,
        Zoom
    }

    private State state = State.None;

    public ImageViewPanZoomAdapter(final ImageView imageView) {
        this.imageView = imageView;

        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A new fling replaces any running one; force-finishing the old scroller makes its
                // runnable stop at its next frame.
                if (fling != null) {
                    fling.cancel();
                }

                fling = new Fling((int) velocityX, (int) velocityY);
                // postOnAnimation ties each step to the next display frame from API 16 on; older
                // versions fall back to a 16 ms delay, roughly one frame at 60 fps.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    imageView.postOnAnimation(fling);
                } else {
                    imageView.postDelayed(fling, 16);
                }

                return super.onFling(e1, e2, velocityX, velocityY);
            }
        });


        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);

                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // Capture the current matrix and drawable size as the base later moves are
                        // measured from, and stop any fling so it does not fight the finger.
                        dragCalculator.baseMatrix.set(imageView.getImageMatrix());
                        dragCalculator.imageSize.set(
                                imageView.getDrawable().getIntrinsicWidth(),
                                imageView.getDrawable().getIntrinsicHeight());
                        touchDownPoint.set(event.getX(), event.getY());
                        state = State.Drag;
                        if (fling != null) {
                            fling.cancel();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        switch (state) {

                            case Drag:
                                // Translation is the total offset from the touch-down point rather
                                // than from the previous event: a finger at 130,80 after touching
                                // down at 100,50 yields a 30,30 translate.
                                ImageViewPanZoomAdapter.this.setCropRect(ImageViewPanZoomAdapter.this.dragCalculator.reset()
                                        .translate(
                                                event.getX() - touchDownPoint.x,
                                                event.getY() - touchDownPoint.y)
                                        .calculateCropRect());
                                break;

                            case Zoom:
                                float dx = event.getX(0) - event.getX(1);
                                float dy = event.getY(0) - event.getY(1);
                                float zoomDistance = (float) Math.sqrt(dx * dx + dy * dy);
                                if (zoomDistance > 2) {
                                    CropCalculator zoomCalc = ImageViewPanZoomAdapter.this.dragCalculator.reset();
                                    // Scale is current spacing over spacing at pointer-down, so
                                    // fingers going from 100 px to 150 px apart give 1.5, applied
                                    // about the midpoint recorded then; the 2 px floor skips
                                    // near-coincident pointers.
                                    float scale = zoomDistance/prevDistance;
                                    zoomCalc.workMatrix.postScale(scale, scale, pinchMidpoint.x, pinchMidpoint.y);
                                    ImageViewPanZoomAdapter.this.setCropRect(zoomCalc.calculateCropRect());
                                }
                                break;
                        }
                        break;
                    case MotionEvent.ACTION_UP: {
                        int dx = (int) Math.abs(event.getX() - touchDownPoint.x);
                        int dy = (int) Math.abs(event.getY() - touchDownPoint.y);
                        // Only a release that moved more than 2 px on both axes ends the gesture
                        // and returns false here, skipping invalidate and the user listener; a
                        // release 10,1 px from the start falls through to them.
                        if (dx > 2 && dy > 2) {
                            state = State.None;
                            return false;
                        }
                        break;
                    }
                    // Lifting any finger ends the gesture, so a drag does not resume with the
                    // remaining finger until a new ACTION_DOWN.
                    case MotionEvent.ACTION_POINTER_UP:
                        state = State.None;
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        float dx = event.getX(0) - event.getX(1);
                        float dy = event.getY(0) - event.getY(1);
                        prevDistance = (float) Math.sqrt(dx * dx + dy * dy);
                        // The base matrix is re-captured so the zoom starts from the image's
                        // current matrix, including any drag already applied.
                        if (prevDistance > 2) {
                            dragCalculator.baseMatrix.set(imageView.getImageMatrix());
                            state = State.Zoom;
                            pinchMidpoint.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);

                        }
                        break;
                }
                imageView.invalidate();

                if (userTouchListener != null) {
                    return userTouchListener.onTouch(v, event);
                }
                else {
                    return false;
                }
            }
        });
    }

    /**
     * A null rectangle means the whole image, stored as the unit rect from 0,0 to 1,1.
     */
    public final void setCropRect(RectF cropRect) {
        if (cropRect == null) {
            dragCalculator.unitRect.set(0, 0, 1, 1);
        } else {
            dragCalculator.unitRect.set(cropRect);
        }

        applyMatrix();
    }

    public final void applyMatrix(){

        // Skips the update while dragCalculator.cropRect has zero width or height; otherwise
        // refreshes the image size from the drawable before computing the transform.
        if (0 != (dragCalculator.cropRect.width() * dragCalculator.cropRect.height())) {
            dragCalculator.imageSize.set(
                    imageView.getDrawable().getIntrinsicWidth(),
                    imageView.getDrawable().getIntrinsicHeight());
            imageView.setImageMatrix(dragCalculator.computeTransform());
            imageView.invalidate();
        }
    }

    /**
     * The fling currently animating, if any; cancel() sets it back to null.
     */
    public Fling fling;

    public class Fling implements Runnable {
        OverScroller scroller;
        int lastX, lastY;

        Fling(int vx, int vy) {
            // Starts from the matrix's current translation so scroller positions can be turned
            // into per-frame offsets.
            imageView.getImageMatrix().getValues(dragCalculator.matrixValues);
            lastX = (int) dragCalculator.matrixValues[Matrix.MTRANS_X];
            lastY = (int) dragCalculator.matrixValues[Matrix.MTRANS_Y];

            scroller = new OverScroller(imageView.getContext());
            // Bounds span the full int range, so the scroller itself does not clamp the motion.
            scroller.fling(lastX, lastY, vx, vy, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
        }

        public final void cancel() {
            if (scroller != null) {
                scroller.forceFinished(true);
            }
            fling = null;
        }

        @Override
        public void run() {
            // Releases the scroller once finished; a cancelled fling ends here on its next frame.
            if (scroller.isFinished()) {
                scroller = null;
                return;
            }

            if (scroller.computeScrollOffset()) {

                int newX = scroller.getCurrX();
                int newY = scroller.getCurrY();

                // Only the change since the last frame is applied, because the base matrix is
                // re-read from the image each step: a scroller moving from 40 to 55 shifts the
                // image by 15.
                float xOffset = newX - lastX;
                float yOffset = newY - lastY;

                lastX = newX;
                lastY = newY;

                dragCalculator.baseMatrix.set(imageView.getImageMatrix());
                ImageViewPanZoomAdapter.this.setCropRect(dragCalculator.reset()
                        .translate(xOffset, yOffset)
                        .calculateCropRect());

                // Re-posts itself while computeScrollOffset reports motion; when it returns false
                // the chain stops.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    imageView.postOnAnimation(this);
                } else {
                    imageView.postDelayed(this, 16);
                }
            }
        }
    }

    /**
     * When set, its return value becomes the result of the adapter's touch handler; otherwise
     * events are reported as not consumed.
     */
    public View.OnTouchListener userTouchListener = null;

}
