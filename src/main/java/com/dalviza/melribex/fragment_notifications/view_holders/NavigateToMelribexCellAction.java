package com.dalviza.melribex.fragment_notifications.view_holders;

import com.dalviza.melribex.api.melribex.Melribex;

import rx.functions.Action1;

/**
 * Ignores its argument and opens the melribex, tracked as "Cell". The holder's
 * notificationActivity must already be set.
 */
public final class NavigateToMelribexCellAction implements Action1 {

  private final MelribexTypeViewHolder holder;

  private final Melribex melribex;

  private NavigateToMelribexCellAction(MelribexTypeViewHolder holder, Melribex melribex) {
    this.holder = holder;
    this.melribex = melribex;
  }

  public static Action1 create(MelribexTypeViewHolder holder, Melribex melribex) {
    return new NavigateToMelribexCellAction(holder, melribex);
  }

  @Override
  public void call(Object clicked) {
    holder.navigateToMelribex(holder.context, "Cell", melribex);
  }
}
