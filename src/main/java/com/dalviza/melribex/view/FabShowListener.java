package com.dalviza.melribex.view;

import android.view.View;
import android.view.animation.Animation;

/**
 * Makes the floating action button visible as its show animation starts.
 */
final class FabShowListener implements Animation.AnimationListener {
    private final FloatingActionButtonView button;

    FabShowListener(FloatingActionButtonView button) {
        this.button = button;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        button.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
