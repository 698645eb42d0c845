/*
 * Builds an overlay frame from the view_reticle layout with optional clear and resize buttons,
 * forwarding clear taps and drags to the caller's Callbacks. Drags come from a RectGestureDetector
 * that receives every touch on this view and reports position differences.
 */
package com.dalviza.melribex.activity.editMoment;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dalviza.melribex.R;
import com.dalviza.melribex.view.RectGestureDetector;

public class ReticleView extends FrameLayout {

    public enum Command {
        Clear,
        Resize
    }

    public static final Command[] ALL_COMMANDS = new Command[] { Command.Clear, Command.Resize };

    final RectGestureDetector rectDetector;
    final Rect dragRect = new Rect();
    final Rect boundsRect = new Rect();
    final float padding;

    public final View content;

    private final View clearButton;
    final View resizeButton;

    public interface Callbacks {
        void onClear();
        void onDrag(Point delta);
    }

    public ReticleView(Context context, View content, final Callbacks callbacks, Command... commands) {
        super(context);

        this.rectDetector = new RectGestureDetector();

        this.content = content;

        padding = context.getResources().getDimension(R.dimen.fg_resizeable_text_view_padding_size);

        final View v = View.inflate(context, R.layout.view_reticle, this);
        this.clearButton = v.findViewById(R.id.clearButton);
        this.resizeButton = v.findViewById(R.id.resizeButton);

        this.clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.onClear();
            }
        });

        // Drag deltas arrive as differences and go straight to callbacks.onDrag.
        rectDetector.addDragEvent(2, dragRect, RectGestureDetector.PositionType.Difference, new RectGestureDetector.OnDragListener() {
            @Override
            public final void onDrag(Point delta) {
                callbacks.onDrag(delta);
            }
        });

        // Both buttons start hidden and only the commands passed in are shown; null or no commands
        // leaves both hidden, and repeated commands are harmless.
        clearButton.setVisibility(View.GONE);
        resizeButton.setVisibility(View.GONE);

        if (commands != null) {
            for (Command cmd : commands) {
                switch (cmd) {
                    case Clear:
                        clearButton.setVisibility(View.VISIBLE);
                        break;
                    case Resize:
                        resizeButton.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The frame's own handling still runs, but the detector's result decides whether this view
        // keeps receiving the gesture.
        super.onTouchEvent(event);
        return rectDetector.onTouchEvent(event);
    }
}
