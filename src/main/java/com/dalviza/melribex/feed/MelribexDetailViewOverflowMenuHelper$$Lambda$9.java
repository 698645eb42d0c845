package com.dalviza.melribex.feed;

import android.view.View;

/**
 * Opens the hide/show confirmation. Which direction is offered depends on the melribex's status
 * when clicked.
 */
final class MelribexDetailViewOverflowMenuHelper$$Lambda$9 implements View.OnClickListener {
  private final MelribexDetailViewOverflowMenuHelper helper;

  private MelribexDetailViewOverflowMenuHelper$$Lambda$9(MelribexDetailViewOverflowMenuHelper helper) {
    this.helper = helper;
  }

  public static View.OnClickListener create(MelribexDetailViewOverflowMenuHelper helper) {
    return new MelribexDetailViewOverflowMenuHelper$$Lambda$9(helper);
  }

  @Override
  public final void onClick(View view) {
    helper.toggleVisibility();

}
}
