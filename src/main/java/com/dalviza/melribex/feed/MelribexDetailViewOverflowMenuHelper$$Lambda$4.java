/*
 * Click listener for one share destination. create() binds a share helper, a melribex and a
 * destination, and each click sends that melribex to that destination through the bound helper. It
 * holds a MelribexShareHelper rather than the menu helper, and it never creates a helper of its
 * own.
 */
package com.dalviza.melribex.feed;

import android.view.View;

import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.widget.MelribexShareHelper;

final class MelribexDetailViewOverflowMenuHelper$$Lambda$4 implements View.OnClickListener {
  /**
   * Supplied by the caller of create() and never built here, so one share helper can back
   * listeners for several destinations.
   */
  private final MelribexShareHelper helper;
  private final Melribex melribex;
  private final MelribexShareHelper.ShareDestination destination;

  private MelribexDetailViewOverflowMenuHelper$$Lambda$4(MelribexShareHelper helper, Melribex melribex, MelribexShareHelper.ShareDestination destination) {
    this.helper = helper;
    this.melribex = melribex;
    this.destination = destination;
  }

  public static View.OnClickListener create(MelribexShareHelper helper, Melribex melribex, MelribexShareHelper.ShareDestination destination) {
    return new MelribexDetailViewOverflowMenuHelper$$Lambda$4(helper, melribex, destination);
  }

  @Override
  public final void onClick(View view) {
    // Set on every click, just before shareTo, so the destination always receives the melribex
    // this listener was created with.
    helper.setMelribex(melribex);
                helper.shareTo(destination);

}
}
