package com.dalviza.melribex.view;

import android.view.View;
import android.view.animation.Animation;

import com.dalviza.melribex.view.animation.AbstractAnimationListener;

/**
 * Makes the floating action button visible as its show animation starts.
 */
final class FabShowListener extends AbstractAnimationListener {
    private final FloatingActionButtonView button;

    FabShowListener(FloatingActionButtonView button) {
        this.button = button;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        button.setVisibility(View.VISIBLE);
    }
}
