/*
 * Animator listener that sets the brushes view's animationOffset back to 8 when its animation
 * starts. This blocks playHideAnimation.
 */
package com.dalviza.melribex.creation.view;

import android.animation.Animator;

import com.dalviza.melribex.view.animation.AbstractAnimatorListener;

class RestoreOffsetAnimatorListener extends AbstractAnimatorListener {
    final DrawingToolsBrushesView brushesView;

    RestoreOffsetAnimatorListener(DrawingToolsBrushesView brushesView) {
        this.brushesView = brushesView;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        // Any non-zero value makes playHideAnimation return early until
        // ClearOffsetAnimatorListener resets the offset to 0.
        this.brushesView.animationOffset = 8;
    }
}
