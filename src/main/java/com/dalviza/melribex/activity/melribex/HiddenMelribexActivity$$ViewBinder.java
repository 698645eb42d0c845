/*
 * Wires the floating action button of HiddenMelribexActivity to a debounced click handler when
 * ButterKnife.bind is called on that activity. The handler records that create was clicked, builds
 * a tracking event tagged "Hidden Flipagrams", and opens the melribex type dialog.
 */
package com.dalviza.melribex.activity.melribex;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalviza.melribex.R;
import com.dalviza.melribex.manager.NewMelribexController;
import com.dalviza.melribex.manager.WorkingMelribexManager;
import com.dalviza.melribex.tracking.events.MelribexStartedTrackingEvent;
import com.dalviza.melribex.util.Prefs;

public class HiddenMelribexActivity$$ViewBinder<T extends HiddenMelribexActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails the bind if the layout has no R.id.fab.
    view = finder.findRequiredView(source, R.id.fab, "method 'onFabClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The create-clicked preference is set before the dialog opens, whether or not a melribex
        // is then started.
        Prefs.setCreateClicked(true);
        MelribexStartedTrackingEvent trackingEvent = MelribexStartedTrackingEvent.create("Hidden Flipagrams");
        // The new melribex starts only from the type dialog's callback. The same tracking event
        // goes to both calls.
        NewMelribexController.showMelribexTypeDialog(target, trackingEvent, () -> {
          WorkingMelribexManager.getInstance().startNewMelribex(target, null, trackingEvent);
        });
      }
    });
  }

  /**
   * Nothing is released on unbind because the binder keeps no references of its own.
   */
  @Override public void unbind(T target) { }
}
