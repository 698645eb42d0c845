package com.dalviza.melribex.view;

import android.view.View;
import android.view.animation.Animation;

/**
 * Ends a slide of the {@link ButterBar}: it becomes SHOWN after sliding in, and HIDDEN (and
 * invisible) after sliding out.
 */
final class ButterBarAnimationListener implements Animation.AnimationListener {
    private final ButterBar bar;
    private final boolean show;

    ButterBarAnimationListener(ButterBar bar, boolean show) {
        this.bar = bar;
        this.show = show;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (show) {
            bar.state = ButterBarState.SHOWN;
        } else {
            bar.state = ButterBarState.HIDDEN;
            bar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
