package com.dalviza.melribex.feed;

import android.view.View;

/**
 * Opens the caption dialog. The caption comes from the view's current melribex, not from a
 * captured one.
 */
final class MelribexDetailViewOverflowMenuHelper$$Lambda$8 implements View.OnClickListener {
  private final MelribexDetailViewOverflowMenuHelper helper;

  private MelribexDetailViewOverflowMenuHelper$$Lambda$8(MelribexDetailViewOverflowMenuHelper helper) {
    this.helper = helper;
  }

  public static View.OnClickListener create(MelribexDetailViewOverflowMenuHelper helper) {
    return new MelribexDetailViewOverflowMenuHelper$$Lambda$8(helper);
  }

  @Override
  public final void onClick(View view) {
    helper.editCaption();

}
}
