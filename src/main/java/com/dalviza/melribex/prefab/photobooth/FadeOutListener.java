package com.dalviza.melribex.prefab.photobooth;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the countdown number once it has faded out.
 */
final class FadeOutListener implements Animation.AnimationListener {

    private final PhotoBoothPrefabActivity activity;

    FadeOutListener(PhotoBoothPrefabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.countDownText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
