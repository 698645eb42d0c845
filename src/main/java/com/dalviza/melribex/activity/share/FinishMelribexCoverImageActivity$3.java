/*
 * Sets the activity's optionsExpanded flag to false when the animation it listens to starts.
 */
package com.dalviza.melribex.activity.share;

import android.animation.Animator;

import com.dalviza.melribex.view.animation.AbstractAnimatorListener;

class FinishMelribexCoverImageActivity$3 extends AbstractAnimatorListener {
	final FinishMelribexCoverImageActivity	activity;

	FinishMelribexCoverImageActivity$3(final FinishMelribexCoverImageActivity activity) {
		this.activity = activity;
	}

	@Override
    public void onAnimationStart(Animator animation) {
  		// Cleared at start, not at the end, so the flag reads false for the whole of the
  		// animation.
  		activity.optionsExpanded.set(false);
  	}
};
