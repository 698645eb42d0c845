package com.dalviza.melribex.view;

import android.view.View;
import android.view.animation.Animation;

import com.dalviza.melribex.view.animation.AbstractAnimationListener;

/**
 * Removes the floating action button from the layout once its hide animation has run.
 */
final class FabHideListener extends AbstractAnimationListener {
    private final FloatingActionButtonView button;

    FabHideListener(FloatingActionButtonView button) {
        this.button = button;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        button.setVisibility(View.GONE);
    }
}
