/*
 * Connects the activity's fab to starting a new melribex. A click first shows the melribex type
 * dialog, then, through the deferred action, has WorkingMelribexManager start a new melribex on
 * the activity. Both steps carry one tracking event tagged "User Profile". The debouncing listener
 * drops repeated rapid clicks.
 */
package com.dalviza.melribex;

import android.content.Context;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalviza.melribex.manager.NewMelribexController;
import com.dalviza.melribex.manager.WorkingMelribexManager;
import com.dalviza.melribex.tracking.events.MelribexStartedTrackingEvent;

public class ProfileActivity$$ViewBinder<T extends com.dalviza.melribex.ProfileActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string is used in the error that findRequiredView raises when the fab view
    // is absent.
    view = finder.findRequiredView(source, R.id.fab, "method 'onFabClick'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // One event instance is shared by the launch call and the deferred startNewMelribex, so
        // both track the same start.
        MelribexStartedTrackingEvent event = MelribexStartedTrackingEvent.create("User Profile");
        NewMelribexController.showMelribexTypeDialog(target, event,
            () -> WorkingMelribexManager.getInstance()
                .startNewMelribex((Context) target, (WorkingMelribexManager.MelribexModificationFunction) null, event));
      }
    });
  }

  /**
   * Bind keeps no view references on the target, so nothing needs releasing here.
   */
  @Override public void unbind(T target) {
  }
}
