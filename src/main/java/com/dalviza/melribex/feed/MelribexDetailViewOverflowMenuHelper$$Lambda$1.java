/*
 * Click listener that shares the melribex fixed by create(). Each click logs a share attempt with
 * location Overflow, then builds a new MelribexShareHelper on the menu helper's activity with
 * channel name Overflow, points it at that melribex and opens its share dialog. These are the same
 * steps as the menu helper's share method.
 */
package com.dalviza.melribex.feed;

import android.view.View;

import com.annimon.stream.Optional;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.metrics.events.creation.ShareAttemptedEvent;
import com.dalviza.melribex.widget.MelribexShareHelper;

final class MelribexDetailViewOverflowMenuHelper$$Lambda$1 implements View.OnClickListener {
  private final MelribexDetailViewOverflowMenuHelper helper;
  private final Melribex melribex;

  private MelribexDetailViewOverflowMenuHelper$$Lambda$1(MelribexDetailViewOverflowMenuHelper helper, Melribex melribex) {
    this.helper = helper;
    this.melribex = melribex;
  }

  public static View.OnClickListener create(MelribexDetailViewOverflowMenuHelper helper, Melribex melribex) {
    return new MelribexDetailViewOverflowMenuHelper$$Lambda$1(helper, melribex);
  }

  @Override
  public final void onClick(View view) {
    new ShareAttemptedEvent()
            .withMelribex(melribex)
            .withLocation(ShareAttemptedEvent.Location.Overflow)
            .send();
    // A new share helper is made on every click, so the channel name and melribex set next apply
    // only to this one share.
    MelribexShareHelper shareHelper = new MelribexShareHelper(helper.activity);
    shareHelper.channelName = "Overflow";
    shareHelper.setMelribex(melribex);
    // Passes null as the second argument, where shareMelribex passes the menu helper.
    shareHelper.showShareDialog(Optional.empty(), null);

}
}
