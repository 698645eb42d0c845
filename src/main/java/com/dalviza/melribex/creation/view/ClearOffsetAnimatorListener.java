/*
 * Animator listener that sets the brushes view's animationOffset to zero when its animation
 * starts. This lets playHideAnimation run afterwards.
 */
package com.dalviza.melribex.creation.view;

import android.animation.Animator;

import com.dalviza.melribex.view.animation.AbstractAnimatorListener;

class ClearOffsetAnimatorListener extends AbstractAnimatorListener {
    final DrawingToolsBrushesView brushesView;

    ClearOffsetAnimatorListener(DrawingToolsBrushesView brushesView) {
        this.brushesView = brushesView;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        // playHideAnimation returns early unless this offset is exactly 0, so setting it here
        // makes the hide animation playable.
        this.brushesView.animationOffset = 0;
    }
}
