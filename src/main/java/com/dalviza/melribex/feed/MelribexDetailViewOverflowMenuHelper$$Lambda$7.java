/*
 * Click listener that copies the share link of the melribex fixed by create() and shows the
 * result, the same way as the menu helper's copyShareLink. Flipagrams.copyLink returns a boolean,
 * and that boolean chooses the success string or the failure string.
 */
package com.dalviza.melribex.feed;

import android.view.View;

import com.dalviza.melribex.R;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.Flipagrams;
import com.dalviza.melribex.util.Toasts;

final class MelribexDetailViewOverflowMenuHelper$$Lambda$7 implements View.OnClickListener {
  private final MelribexDetailViewOverflowMenuHelper helper;
  private final Melribex melribex;

  private MelribexDetailViewOverflowMenuHelper$$Lambda$7(MelribexDetailViewOverflowMenuHelper helper, Melribex melribex) {
    this.helper = helper;
    this.melribex = melribex;
  }

  public static View.OnClickListener create(MelribexDetailViewOverflowMenuHelper helper, Melribex melribex) {
    return new MelribexDetailViewOverflowMenuHelper$$Lambda$7(helper, melribex);
  }

  @Override
  public final void onClick(View view) {
    Toasts toasts = Toasts.forResource(Flipagrams.copyLink(melribex) ?
                R.string.fg_string_copy_share_link_successfully :
                R.string.fg_string_copy_share_link_fail);
    // Read from the menu view at click time and set before show(), so the message is anchored to
    // the detail list that is current then.
    toasts.snackbarAnchor = helper.view.getRecyclerView();
    toasts.show();

}
}
