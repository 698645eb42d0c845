/*
 * Drives the fragment's views during the enter animation. The cover image is shown while the
 * animation runs and the list fades in from transparent. The shared transitionInProgress flag is
 * true from start until end or cancel.
 */
package com.dalviza.melribex.feed.v2;

import android.animation.Animator;
import android.view.View;

public class EnterAnimatorListener implements Animator.AnimatorListener {
  final MelribexDetailFragmentV2 fragment;

  public EnterAnimatorListener(MelribexDetailFragmentV2 melribexDetailFragmentV2) {
    this.fragment = melribexDetailFragmentV2;
  }

  @Override
  public void onAnimationStart(Animator animation) {
    fragment.coverImage.setVisibility(View.VISIBLE);
    fragment.list.setVisibility(View.VISIBLE);
    // The list is laid out but transparent until the end, so during the transition only the cover
    // image is seen.
    fragment.list.setAlpha(0.0f);
    fragment.transitionInProgress.set(true);
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    fragment.coverImage.setVisibility(View.INVISIBLE);
    fragment.list.setAlpha(1.0f);
    fragment.transitionInProgress.set(false);
  }

  @Override
  public void onAnimationCancel(Animator animation) {
    // Animator.cancel also calls onAnimationEnd afterwards, which restores the views, so this
    // callback only clears the flag.
    fragment.transitionInProgress.set(false);
  }

  @Override
  public void onAnimationRepeat(Animator animation) {

  }
}
