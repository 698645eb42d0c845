/*
 * Click listener for a single share destination, doing the same as
 * MelribexDetailViewOverflowMenuHelper$$Lambda$4. create() binds a share helper, a melribex and a
 * destination, and each click sends that melribex to that destination. No share dialog is opened
 * and no share attempt is logged here.
 */
package com.dalviza.melribex.feed;

import android.view.View;

import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.widget.MelribexShareHelper;

final class MelribexDetailViewOverflowMenuHelper$$Lambda$5 implements View.OnClickListener {
  /**
   * Comes from the caller and is used as given, so any channel name already set on it stays in
   * place for the share.
   */
  private final MelribexShareHelper helper;
  private final Melribex melribex;
  private final MelribexShareHelper.ShareDestination destination;

  private MelribexDetailViewOverflowMenuHelper$$Lambda$5(MelribexShareHelper helper, Melribex melribex, MelribexShareHelper.ShareDestination destination) {
    this.helper = helper;
    this.melribex = melribex;
    this.destination = destination;
  }

  public static View.OnClickListener create(MelribexShareHelper helper, Melribex melribex, MelribexShareHelper.ShareDestination destination) {
    return new MelribexDetailViewOverflowMenuHelper$$Lambda$5(helper, melribex, destination);
  }

  @Override
  public final void onClick(View view) {
    // The melribex is reassigned on each click before shareTo, keeping the shared-to item tied to
    // this listener's melribex.
    helper.setMelribex(melribex);
                helper.shareTo(destination);

}
}
