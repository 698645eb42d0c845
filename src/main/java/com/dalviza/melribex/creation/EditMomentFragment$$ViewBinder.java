/*
 * Connects the fragment's view fields to views in an inflated layout and releases them again. bind
 * looks up each id in source with findRequiredView, which fails when the view is absent. Where a
 * field is not a plain View, the found view is cast to the field's declared type before it is
 * stored on target. unbind clears the same seven fields, so the target keeps no views after its
 * layout is gone.
 */
package com.dalviza.melribex.creation;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class EditMomentFragment$$ViewBinder<T extends com.dalviza.melribex.creation.EditMomentFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.editMoment, "field 'editMoment'");
    target.posterView = finder.castView(view, R.id.editMoment, "field 'editMoment'");
    view = finder.findRequiredView(source, R.id.edit_moment_container, "field 'editMomentContainer'");
    // The container field is typed View, so the found view is stored without a cast.
    target.editMomentContainer = view;
    view = finder.findRequiredView(source, R.id.creation_edit_moment_video_duration, "field 'videoDuration'");
    target.videoDurationText = finder.castView(view, R.id.creation_edit_moment_video_duration, "field 'videoDuration'");
    view = finder.findRequiredView(source, R.id.creation_edit_moment_video_icon, "field 'videoIcon'");
    target.videoIconView = finder.castView(view, R.id.creation_edit_moment_video_icon, "field 'videoIcon'");
    view = finder.findRequiredView(source, R.id.creation_edit_moment_sound_toggle, "field 'audioToggle'");
    target.audioToggleView = finder.castView(view, R.id.creation_edit_moment_sound_toggle, "field 'audioToggle'");
    view = finder.findRequiredView(source, R.id.creation_edit_moment_fit_fill, "field 'fit'");
    target.fitFillView = finder.castView(view, R.id.creation_edit_moment_fit_fill, "field 'fit'");
    view = finder.findRequiredView(source, R.id.creation_edit_moment_cut, "field 'cut'");
    target.cutView = finder.castView(view, R.id.creation_edit_moment_cut, "field 'cut'");
  }

  /**
   * Call this only after bind; the fields then stay null until bind runs again.
   */
  @Override public void unbind(T target) {
    target.posterView = null;
    target.editMomentContainer = null;
    target.videoDurationText = null;
    target.videoIconView = null;
    target.audioToggleView = null;
    target.fitFillView = null;
    target.cutView = null;
  }
}
