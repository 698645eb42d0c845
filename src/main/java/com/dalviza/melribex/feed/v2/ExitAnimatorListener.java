/*
 * Handles the exit animation, the reverse of the enter listener. The cover image replaces the
 * list, which is hidden at once, and the soft keyboard is dismissed. When the animation ends, the
 * list is scrolled back to the top and the fragment is hidden. transitionInProgress is true from
 * start until end or cancel.
 */
package com.dalviza.melribex.feed.v2;

import android.animation.Animator;
import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dalviza.melribex.Log;

public class ExitAnimatorListener implements Animator.AnimatorListener {
  final MelribexDetailFragmentV2 fragment;

  public ExitAnimatorListener(MelribexDetailFragmentV2 melribexDetailFragmentV2) {
    this.fragment = melribexDetailFragmentV2;
  }

  @Override
  public void onAnimationStart(Animator animation) {
    fragment.coverImage.setVisibility(View.VISIBLE);
    fragment.list.setVisibility(View.INVISIBLE);

    // Hiding the keyboard is best effort. getCurrentFocus can return null when nothing has focus,
    // and any exception is only logged, so the animation still goes on.
    try {
      InputMethodManager inputMethodManager =
          (InputMethodManager) fragment.getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
      inputMethodManager.hideSoftInputFromWindow(fragment.getActivity().getCurrentFocus().getWindowToken(),
          InputMethodManager.HIDE_NOT_ALWAYS);
    } catch (Exception e) {
      Log.error("FG/FlipagramDetailFragmentV2", e.toString());
    }

    fragment.transitionInProgress.set(true);
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    fragment.coverImage.setVisibility(View.INVISIBLE);
    LinearLayoutManager layoutManager = (LinearLayoutManager) fragment.list.getLayoutManager();
    // Item 0 with offset 0 means the fragment starts at the top of its list the next time it is
    // shown.
    layoutManager.scrollToPositionWithOffset(0, 0);
    fragment.getFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();

    fragment.transitionInProgress.set(false);
  }

  @Override
  public void onAnimationCancel(Animator animation) {
    fragment.transitionInProgress.set(false);
  }

  @Override
  public void onAnimationRepeat(Animator animation) {

  }
}
