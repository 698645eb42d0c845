/*
 * Click listener that holds only the menu helper and calls toggleVisibility on each click. The
 * hide-or-show confirmation then reads the melribex the helper's view holds at click time, not a
 * captured one.
 */
package com.dalviza.melribex.feed;

import android.view.View;

final class MelribexDetailViewOverflowMenuHelper$$Lambda$10 implements View.OnClickListener {
  private final MelribexDetailViewOverflowMenuHelper helper;

  private MelribexDetailViewOverflowMenuHelper$$Lambda$10(MelribexDetailViewOverflowMenuHelper helper) {
    this.helper = helper;
  }

  public static View.OnClickListener create(MelribexDetailViewOverflowMenuHelper helper) {
    return new MelribexDetailViewOverflowMenuHelper$$Lambda$10(helper);
  }

  @Override
  public final void onClick(View view) {
    helper.toggleVisibility();

}
}
