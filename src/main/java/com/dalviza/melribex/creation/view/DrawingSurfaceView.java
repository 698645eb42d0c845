/*
 * A touch surface that turns finger strokes into DrawPath records on a shared DrawingController
 * and announces them through the controller's relays. controller must be assigned before the first
 * touch, because the down, up and cancel branches dereference it. Each stroke starts in the
 * palette entry's current colour, and each stroke end advances that entry to its next colour and
 * emits index, colour and clear signals. onDraw renders the stored points only when showPaths is
 * set, and showPaths starts false.
 */
package com.dalviza.melribex.creation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalviza.melribex.creation.AbstractCreationActivity;
import com.dalviza.melribex.creation.beatbrushes.BeatBrushPath;
import com.dalviza.melribex.creation.beatbrushes.DrawPath;
import com.dalviza.melribex.creation.beatbrushes.DrawingController;

public class DrawingSurfaceView extends View {


    public Paint paint = new Paint();

    public AbstractCreationActivity activity;

    public DrawingController controller = null;

    public Context context;
    private boolean isDrawing;
    private boolean showPaths = false;

    public DrawingSurfaceView(Context context) {
        this(context, null);
    }

    public DrawingSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawingSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    public boolean onTouchEvent(MotionEvent  event) {
        // The switch uses getAction, not getActionMasked, so secondary-pointer events carry
        // pointer-index bits, match no case and are ignored.
        switch (event.getAction()) {
            // Each down starts a new path in the selected brush's current color and bumps
            // the path count (brushWidth) before notifying listeners.
            case MotionEvent.ACTION_DOWN: {
                // Pen went down.  Begin a new sub-path.
                isDrawing = true;
                float x = event.getX();
                float y = event.getY();
                // Records the colour as it is before the up or cancel handler advances the palette
                // entry.
                controller.drawPaths.add(new DrawPath(
                        DrawingController.colorPalette.get(controller.colorIndex).getSelectedColor(), x, y));
                controller.brushWidth++;
                controller.brushSizeRelay.call(controller.brushWidth);
                controller.pathRelay.call(new BeatBrushPath(
                        DrawingController.colorPalette.get(controller.colorIndex).getSelectedColor(),
                        controller.selectedBrushIndex));
                break;
            }
            case MotionEvent.ACTION_MOVE:
                // Pen moved while down.  Continue drawing the current path.
                if (isDrawing) {
                    float x = event.getX();
                    float y = event.getY();
                    // Appends to the last path, which the preceding down event created; this
                    // relies on drawPaths not being emptied in the middle of a stroke.
                    controller.drawPaths.get(controller.drawPaths.size() - 1).points.add(new PointF(x, y));
                    controller.touchRelay.call(new PointF(x, y));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Pen went up.  Finish the path.
                isDrawing = false;
                DrawingToolsColorCellView.Colors colors = DrawingController.colorPalette.get(controller.colorIndex);
                // Advancing the index means the next stroke in this palette entry starts with a
                // different shade.
                colors.selectedIndex = colors.getNextIndex();
                colors.getSelectedColor();
                // Listeners get the unchanged palette index first, then the advanced Colors
                // object, then a null clear signal.
                controller.colorIndexRelay.call(controller.colorIndex);
                controller.colorRelay.call(colors);
                controller.clearRelay.call(null);
                break;
            }
        }
        // Returning true regardless of what super returns keeps the view receiving the rest of
        // each gesture after ACTION_DOWN.
        super.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showPaths) {
            for (DrawPath path : controller.drawPaths) {
                paint.setColor(path.color);
                for (PointF point : path.points) {
                    // Each point becomes a filled circle of radius 25 pixels in its path's colour.
                    // paint is overwritten for each path, so after a draw it keeps the colour of
                    // the last path.
                    canvas.drawCircle(point.x, point.y, 25, paint);
                }
            }
        }
    }
}
