/*
 * Click listener that holds only the menu helper and calls confirmDelete on each click. Which
 * melribex is deleted is read from the helper's view after the user confirms, and success
 * publishes true to deleted.
 */
package com.dalviza.melribex.feed;

import android.view.View;

final class MelribexDetailViewOverflowMenuHelper$$Lambda$12 implements View.OnClickListener {
  private final MelribexDetailViewOverflowMenuHelper helper;

  private MelribexDetailViewOverflowMenuHelper$$Lambda$12(MelribexDetailViewOverflowMenuHelper helper) {
    this.helper = helper;
  }

  public static View.OnClickListener create(MelribexDetailViewOverflowMenuHelper helper) {
    return new MelribexDetailViewOverflowMenuHelper$$Lambda$12(helper);
  }

  @Override
  public final void onClick(View view) {
    helper.confirmDelete();

}
}
