package com.dalviza.melribex.fragment_notifications.view_holders;

import com.dalviza.melribex.api.melribex.Melribex;

import rx.functions.Action0;

/**
 * Opens the melribex, tracked as "Text", using the holder's context as it is when the action
 * runs.
 */
public final class NavigateToMelribexTextAction implements Action0 {

  private final MelribexTypeViewHolder holder;

  private final Melribex melribex;

  private NavigateToMelribexTextAction(MelribexTypeViewHolder holder, Melribex melribex) {
    this.holder = holder;
    this.melribex = melribex;
  }

  public static Action0 create(MelribexTypeViewHolder holder, Melribex melribex) {
    return new NavigateToMelribexTextAction(holder, melribex);
  }

  @Override
  public void call() {
    holder.navigateToMelribex(holder.context, "Text", melribex);
  }
}
