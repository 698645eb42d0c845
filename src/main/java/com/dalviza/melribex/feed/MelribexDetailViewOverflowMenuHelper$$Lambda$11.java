package com.dalviza.melribex.feed;

import android.view.View;

import com.dalviza.melribex.api.melribex.Melribex;

/**
 * Logs the report for the captured melribex. The report request itself later uses the id of the
 * view's current melribex.
 */
final class MelribexDetailViewOverflowMenuHelper$$Lambda$11 implements View.OnClickListener {
  private final MelribexDetailViewOverflowMenuHelper helper;
  private final Melribex melribex;

  private MelribexDetailViewOverflowMenuHelper$$Lambda$11(MelribexDetailViewOverflowMenuHelper helper, Melribex melribex) {
    this.helper = helper;
    this.melribex = melribex;
  }

  public static View.OnClickListener create(MelribexDetailViewOverflowMenuHelper helper, Melribex melribex) {
    return new MelribexDetailViewOverflowMenuHelper$$Lambda$11(helper, melribex);
  }

  @Override
  public final void onClick(View view) {
    helper.confirmReport(melribex);

}
}
