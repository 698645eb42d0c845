package com.dalviza.melribex.view;

import android.view.View;
import android.view.animation.Animation;

/**
 * Removes the floating action button from the layout once its hide animation has run.
 */
final class FabHideListener implements Animation.AnimationListener {
    private final FloatingActionButtonView button;

    FabHideListener(FloatingActionButtonView button) {
        this.button = button;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        button.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
