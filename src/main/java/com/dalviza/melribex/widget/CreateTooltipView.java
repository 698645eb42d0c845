package com.dalviza.melribex.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.dalviza.melribex.R;
import com.dalviza.melribex.util.Graphics;

/**
 * Displays a "Create" tooltip that bounces up and down
 */
public class CreateTooltipView extends LinearLayout {

    public ObjectAnimator bounceAnimator;

    public CreateTooltipView(Context context) {
        super(context);
        initView(context);
    }

    public CreateTooltipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CreateTooltipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Shows the tooltip bouncing; a bounce already running starts over.
     */
    public final void show() {
        setVisibility(VISIBLE);
        bounceAnimator.cancel();
        bounceAnimator.start();
    }

    /**
     * Hides the tooltip and stops its bounce. It keeps its place in the layout.
     */
    public final void hide() {
        setVisibility(INVISIBLE);
        bounceAnimator.cancel();
    }

    private void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, R.layout.view_create_tooltip, this);
        // Moves between 5dp above the resting position and the resting position. The animator is
        // only built here and is never started, so callers must start and cancel it.
        bounceAnimator = ObjectAnimator.ofFloat(this, "translationY", Graphics.dpToPx(-5), 0);
        bounceAnimator.setRepeatMode(ValueAnimator.REVERSE);
        // Reverse mode with infinite repeat means one up-and-down cycle takes 1000 ms, 500 ms each
        // way. It never stops on its own.
        bounceAnimator.setRepeatCount(ValueAnimator.INFINITE);
        bounceAnimator.setDuration(500L);
    }
}
