/*
 * Overlay frame around an edited view that shows up to three controls (clear, resize, rotate) and
 * turns touches on it into callbacks. The constructor inflates the layout, wires the clear
 * button's click, and registers two drag handlers on a RectGestureDetector: one passes the drag
 * difference to onResize, the other computes an angle in degrees, reports it through onRotate and
 * rotates this frame. onTouchEvent feeds every touch to the detector, and the detector's result
 * alone decides whether the event is consumed. All buttons start hidden and only the commands
 * passed in become visible.
 */
package com.dalviza.melribex.creation.view.editmoment;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dalviza.melribex.R;
import com.dalviza.melribex.view.RectGestureDetector;

public class ReticleView extends FrameLayout {

    /**
     * Convenience set to pass as the varargs when every control should appear.
     */
    public static final Command[] allCommands = {Command.Clear, Command.Resize, Command.Rotate};
    final Rect differenceRect = new Rect();
    final Rect absoluteRect = new Rect();
    final Rect gestureRect = new Rect();
    final RectGestureDetector  gestureDetector = new RectGestureDetector();
    public enum Command {Clear, Resize, Rotate}
    public final View target;
    final float padding;
    private final View clearButton;
    final View resizeButton;
    final View rotateButton;
    /**
     * Last angle in degrees computed by the rotate drag; it is also applied to this frame with
     * setRotation.
     */
    private float rotation = 0;

    public interface Callbacks {
        void onResize(Point size);
        void onRotate(float angle);
        void onClear();
    }

    public ReticleView(Context context, final View target, final Callbacks callbacks, Command... commands) {
        super(context);

        this.target = target;

        padding = context.getResources().getDimension(R.dimen.fg_resizeable_text_view_padding_size);

        final View layout = View.inflate(context, R.layout.view_reticle, this);

        clearButton = layout.findViewById(R.id.clearButton);
        resizeButton = layout.findViewById(R.id.resizeButton);
        rotateButton = layout.findViewById(R.id.rotateButton);

        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                callbacks.onClear();
            }
        });



        // Registered with PositionType.Difference, and the Point the detector produces goes
        // unchanged to onResize.
        gestureDetector.addDragEvent(MotionEvent.ACTION_MOVE, differenceRect, RectGestureDetector.PositionType.Difference, new RectGestureDetector.OnDragListener() {
            @Override
            public void onDrag(Point newPosition) {
                callbacks.onResize(newPosition);
            }
        });

        gestureDetector.addDragEvent(3, absoluteRect, RectGestureDetector.PositionType.Absolute, new RectGestureDetector.OnDragListener() {
            @Override
            public void onDrag(Point newPosition) {

                int[] userReticle = new int[2];
                // Screen coordinates of this frame's top-left corner, the origin the angle is
                // measured from.
                getLocationOnScreen(userReticle);

                // Angle in degrees from the view's screen position to the touch point
                float angle = (float) (Math.atan2(newPosition.y - userReticle[1], newPosition.x - userReticle[0]) * 180 / Math.PI);

                // Example: a touch 100 px right of and 100 px below the origin gives atan2(100,
                // 100) = 45 degrees; a touch straight to the left gives 180.
                rotation = angle;

                callbacks.onRotate(rotation);

                // The frame itself is rotated after the callback, so its controls turn with the
                // reported angle.
                setRotation(rotation);

            }
        });



        // HIDE EVERYTHING
        clearButton.setVisibility(View.GONE);
        resizeButton.setVisibility(View.GONE);
        rotateButton.setVisibility(View.GONE);

        // SHOW what we need
        if (commands != null) {
            // A null array leaves every button hidden; a repeated command just sets VISIBLE again.
            for (Command cmd : commands) {
                switch (cmd) {
                    case Clear: clearButton.setVisibility(View.VISIBLE); break;
                    case Resize: resizeButton.setVisibility(View.VISIBLE); break;
                    case Rotate: rotateButton.setVisibility(View.VISIBLE); break;
                }
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // FrameLayout's own handling still runs, but its return value is dropped.
        super.onTouchEvent(event);
        return gestureDetector.onTouchEvent(event);
    }



}
