package com.dalviza.melribex.view.animation;

import android.animation.Animator;

/**
 * An Animator.AnimatorListener whose callbacks do nothing, so a subclass overrides only the ones
 * it needs.
 */
public abstract class AbstractAnimatorListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
