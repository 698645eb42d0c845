/*
 * Binds the activity's view fields to views found by resource id, and clears them again. bind
 * resolves each id from the source through the finder, casts it where the field has a more
 * specific type than View, and connects clicks on the next button to onNext. unbind sets the same
 * fields to null so the activity stops holding its views. Every lookup is required, so a layout
 * that lacks one of these ids fails binding instead of leaving a null field.
 */
package com.dalviza.melribex.share;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalviza.melribex.R;

public class TranscodeCroppedVideoActivity$$ViewBinder<T extends TranscodeCroppedVideoActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Lookups run in field order. The text passed with each id names the field, and for next also
   * the method, so a failed lookup reports which member could not be bound.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.glSurfaceView, "field 'glSurfaceView'");
    target.glSurfaceView = finder.castView(view, R.id.glSurfaceView, "field 'glSurfaceView'");
    view = finder.findRequiredView(source, R.id.video_frame_container, "field 'videoFrameContainer'");
    target.videoFrameContainer = view;
    view = finder.findRequiredView(source, R.id.video_frame, "field 'videoFrame'");
    target.videoFrame = view;
    view = finder.findRequiredView(source, R.id.progress, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progress, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.progress_text, "field 'progressText'");
    target.progressText = finder.castView(view, R.id.progress_text, "field 'progressText'");
    view = finder.findRequiredView(source, R.id.transcode_cropped_next, "field 'next' and method 'onNext'");
    target.next = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has handled the first
    // one, so a quick double tap does not start onNext twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onNext();
      }
    });
    view = finder.findRequiredView(source, R.id.image_fit_fill, "field 'imageFitFill'");
    target.imageFitFill = finder.castView(view, R.id.image_fit_fill, "field 'imageFitFill'");
    view = finder.findRequiredView(source, R.id.image_dimension, "field 'imageDimension'");
    target.imageDimension = finder.castView(view, R.id.image_dimension, "field 'imageDimension'");
    view = finder.findRequiredView(source, R.id.mute_switch, "field 'muteSwitch'");
    target.muteSwitch = finder.castView(view, R.id.mute_switch, "field 'muteSwitch'");
    view = finder.findRequiredView(source, R.id.username_layout, "field 'usernameLayout'");
    target.usernameLayout = view;
    view = finder.findRequiredView(source, R.id.username_switch, "field 'usernameSwitch'");
    target.usernameSwitch = finder.castView(view, R.id.username_switch, "field 'usernameSwitch'");
    view = finder.findRequiredView(source, R.id.watermark_view, "field 'watermarkView'");
    target.watermarkView = finder.castView(view, R.id.watermark_view, "field 'watermarkView'");
    view = finder.findRequiredView(source, R.id.permissions_container, "field 'permissionsContainer'");
    target.permissionsContainer = finder.castView(view, R.id.permissions_container, "field 'permissionsContainer'");
    view = finder.findRequiredView(source, R.id.main_content, "field 'mainContent'");
    target.mainContent = view;
  }

  /**
   * Only the fields are cleared here. The click listener set in bind stays attached to the next
   * view.
   */
  @Override public void unbind(T target) {
    target.glSurfaceView = null;
    target.videoFrameContainer = null;
    target.videoFrame = null;
    target.progressBar = null;
    target.progressText = null;
    target.next = null;
    target.imageFitFill = null;
    target.imageDimension = null;
    target.muteSwitch = null;
    target.usernameLayout = null;
    target.usernameSwitch = null;
    target.watermarkView = null;
    target.permissionsContainer = null;
    target.mainContent = null;
  }
}
