/*
 * Click listener that binds the menu helper, a share helper supplied by the caller and a melribex,
 * and on each click hands the last two to shareMelribex. Unlike
 * MelribexDetailViewOverflowMenuHelper$$Lambda$1, it reuses the given share helper instead of
 * building one and sets no channel name.
 */
package com.dalviza.melribex.feed;

import android.view.View;

import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.widget.MelribexShareHelper;

/**
 * Delegates to shareMelribex, which logs the attempt and opens the dialog with the menu helper as
 * its second argument.
 */
final class MelribexDetailViewOverflowMenuHelper$$Lambda$6 implements View.OnClickListener {
  private final MelribexDetailViewOverflowMenuHelper helper;
  /**
   * Not created here, so any channel name or other state the caller set on it is kept when
   * shareMelribex points it at the melribex.
   */
  private final MelribexShareHelper shareHelper;
  private final Melribex melribex;

  private MelribexDetailViewOverflowMenuHelper$$Lambda$6(MelribexDetailViewOverflowMenuHelper helper, MelribexShareHelper shareHelper, Melribex melribex) {
    this.helper = helper;
    this.shareHelper = shareHelper;
    this.melribex = melribex;
  }

  public static View.OnClickListener create(MelribexDetailViewOverflowMenuHelper helper, MelribexShareHelper shareHelper, Melribex melribex) {
    return new MelribexDetailViewOverflowMenuHelper$$Lambda$6(helper, shareHelper, melribex);
  }

  @Override
  public final void onClick(View view) {
    helper.shareMelribex(shareHelper, melribex);

}
}
