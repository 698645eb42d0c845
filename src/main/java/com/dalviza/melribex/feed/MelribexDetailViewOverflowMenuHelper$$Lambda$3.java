/*
 * Click listener that copies the share link of the melribex fixed by create() and shows the
 * outcome, the same way as the menu helper's copyShareLink. The boolean from Flipagrams.copyLink
 * picks the success message or the failure message.
 */
package com.dalviza.melribex.feed;

import android.view.View;

import com.dalviza.melribex.R;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.Flipagrams;
import com.dalviza.melribex.util.Toasts;

final class MelribexDetailViewOverflowMenuHelper$$Lambda$3 implements View.OnClickListener {
  private final MelribexDetailViewOverflowMenuHelper helper;
  private final Melribex melribex;

  private MelribexDetailViewOverflowMenuHelper$$Lambda$3(MelribexDetailViewOverflowMenuHelper helper, Melribex melribex) {
    this.helper = helper;
    this.melribex = melribex;
  }

  public static View.OnClickListener create(MelribexDetailViewOverflowMenuHelper helper, Melribex melribex) {
    return new MelribexDetailViewOverflowMenuHelper$$Lambda$3(helper, melribex);
  }

  @Override
  public final void onClick(View view) {
    Toasts toasts = Toasts.forResource(Flipagrams.copyLink(melribex) ?
                R.string.fg_string_copy_share_link_successfully :
                R.string.fg_string_copy_share_link_fail);
    // The anchor is the menu view's recycler view, read at click time. It is set before show() so
    // that the message is placed against it.
    toasts.snackbarAnchor = helper.view.getRecyclerView();
    toasts.show();

}
}
