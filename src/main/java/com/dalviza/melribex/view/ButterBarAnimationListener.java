package com.dalviza.melribex.view;

import android.view.View;
import android.view.animation.Animation;

import com.dalviza.melribex.view.animation.AbstractAnimationListener;

/**
 * Ends a slide of the {@link ButterBar}: it becomes SHOWN after sliding in, and HIDDEN (and
 * invisible) after sliding out.
 */
final class ButterBarAnimationListener extends AbstractAnimationListener {
    private final ButterBar bar;
    private final boolean show;

    ButterBarAnimationListener(ButterBar bar, boolean show) {
        this.bar = bar;
        this.show = show;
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
}
