/*
 * When a number's fade-out animation ends, the countdown text is made INVISIBLE again, reversing
 * the VISIBLE set as each number is shown.
 */
package com.dalviza.melribex.prefab.photobooth;

import android.view.View;
import android.view.animation.Animation;

import com.dalviza.melribex.view.animation.AbstractAnimationListener;

/**
 * Hides the countdown number once it has faded out.
 */
final class FadeOutListener extends AbstractAnimationListener {

    private final PhotoBoothPrefabActivity activity;

    FadeOutListener(PhotoBoothPrefabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.countDownText.setVisibility(View.INVISIBLE);
    }
}
