/*
 * Sets the activity's optionsExpanded flag to true when the animation it listens to starts.
 */
package com.dalviza.melribex.activity.share;

import android.animation.Animator;

import com.dalviza.melribex.view.animation.AbstractAnimatorListener;

class FinishMelribexCoverImageActivity$2 extends AbstractAnimatorListener {
	final FinishMelribexCoverImageActivity	activity;

	FinishMelribexCoverImageActivity$2(final FinishMelribexCoverImageActivity activity) {
		this.activity = activity;
	}

	@Override
    public void onAnimationStart(Animator animation) {
  		// Set at start rather than at the end, so the flag already reads true while the animation
  		// is running.
  		activity.optionsExpanded.set(true);
  	}
};
