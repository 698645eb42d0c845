/*
 * Looks up each annotated view of ClipPickerActivity in the given source by its resource ID and
 * stores it in the matching field, then clears those fields again on unbind. findRequiredView
 * fails, naming the quoted field, when the layout lacks the ID, and castView converts the found
 * view to the field's declared type. bind only works once the activity's layout is in place so the
 * IDs resolve.
 */
package com.dalviza.melribex.creation;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class ClipPickerActivity$$ViewBinder<T extends ClipPickerActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Assigns the fifteen fields in a fixed order; the quoted field text is used only to label the
   * failure when a view is missing or has the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fg_tool_bar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.fg_tool_bar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.clip_picker_asset_container, "field 'assetViewContainer'");
    // assetViewContainer, doneButton, playButton, timeContainer and speedsTool are declared as
    // plain View, so they are stored without a cast.
    target.assetViewContainer = view;
    view = finder.findRequiredView(source, R.id.clip_picker_done, "field 'doneButton'");
    target.doneButton = view;
    view = finder.findRequiredView(source, R.id.clip_picker_play, "field 'playButton'");
    target.playButton = view;
    view = finder.findRequiredView(source, R.id.clip_picker_time_container, "field 'timeContainer'");
    target.timeContainer = view;
    view = finder.findRequiredView(source, R.id.clip_picker_speeds, "field 'speedsTool'");
    target.speedsTool = view;
    view = finder.findRequiredView(source, R.id.clip_picker_speeds_icon, "field 'speedIcon'");
    target.speedIcon = finder.castView(view, R.id.clip_picker_speeds_icon, "field 'speedIcon'");
    view = finder.findRequiredView(source, R.id.clip_picker_sound_toggle_icon, "field 'soundToggleIcon'");
    target.soundToggleIcon = finder.castView(view, R.id.clip_picker_sound_toggle_icon, "field 'soundToggleIcon'");
    view = finder.findRequiredView(source, R.id.clip_picker_current_time, "field 'currentTime'");
    target.currentTime = finder.castView(view, R.id.clip_picker_current_time, "field 'currentTime'");
    view = finder.findRequiredView(source, R.id.clip_picker_end_time, "field 'endTime'");
    target.endTime = finder.castView(view, R.id.clip_picker_end_time, "field 'endTime'");
    view = finder.findRequiredView(source, R.id.clip_picker_surface_view, "field 'glSurfaceView'");
    target.glSurfaceView = finder.castView(view, R.id.clip_picker_surface_view, "field 'glSurfaceView'");
    view = finder.findRequiredView(source, R.id.clip_picker_frame_picker, "field 'framePicker'");
    target.framePicker = finder.castView(view, R.id.clip_picker_frame_picker, "field 'framePicker'");
    view = finder.findRequiredView(source, R.id.clip_picker_surface_container, "field 'surfaceContainer'");
    target.surfaceContainer = finder.castView(view, R.id.clip_picker_surface_container, "field 'surfaceContainer'");
    view = finder.findRequiredView(source, R.id.clip_picker_video_container, "field 'videoContainer'");
    target.videoContainer = finder.castView(view, R.id.clip_picker_video_container, "field 'videoContainer'");
    view = finder.findRequiredView(source, R.id.clip_picker_slide_progress, "field 'videoProgress'");
    target.videoProgress = finder.castView(view, R.id.clip_picker_slide_progress, "field 'videoProgress'");
  }

  /**
   * Nulls every field that bind assigned, so the activity stops holding its views; no field may be
   * touched again until the next bind.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.assetViewContainer = null;
    target.doneButton = null;
    target.playButton = null;
    target.timeContainer = null;
    target.speedsTool = null;
    target.speedIcon = null;
    target.soundToggleIcon = null;
    target.currentTime = null;
    target.endTime = null;
    target.glSurfaceView = null;
    target.framePicker = null;
    target.surfaceContainer = null;
    target.videoContainer = null;
    target.videoProgress = null;
  }
}
