package com.dalviza.melribex.view.animation;

import android.view.animation.Animation;

/**
 * An Animation.AnimationListener whose callbacks do nothing, so a subclass overrides only the
 * ones it needs.
 */
public abstract class AbstractAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
