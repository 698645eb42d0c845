/*
 * Connects each annotated view field of the music camera activity to its view in the layout, wires
 * up the click handlers, and clears the fields again on unbind. bind looks up every id in the
 * given source, casts the view when the field type is narrower than View, and stores it on the
 * target. For ids that have an action, it also attaches a debouncing click listener that calls the
 * matching activity method. unbind nulls the same fields, so the activity holds no view references
 * after teardown.
 */
package com.dalviza.melribex.activity.musiccamera;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class MusicCameraActivity$$ViewBinder<T extends com.dalviza.melribex.activity.musiccamera.MusicCameraActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the quoted description when an id is absent, so every id listed
   * here must exist in the layout passed as source. A single local view variable is reused for
   * each lookup in turn.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.preview_container, "field 'previewContainer'");
    target.previewContainer = view;
    view = finder.findRequiredView(source, R.id.texture, "field 'cameraPreviewTexture'");
    target.cameraPreviewTexture = finder.castView(view, R.id.texture, "field 'cameraPreviewTexture'");
    view = finder.findRequiredView(source, R.id.preview_texture, "field 'previewTextureFrame'");
    target.previewTextureFrame = finder.castView(view, R.id.preview_texture, "field 'previewTextureFrame'");
    view = finder.findRequiredView(source, R.id.bottom_container, "field 'bottomContainer'");
    target.bottomContainer = view;
    view = finder.findRequiredView(source, R.id.tabs, "field 'tabs'");
    target.tabs = finder.castView(view, R.id.tabs, "field 'tabs'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.clip_audio_controls, "field 'clipAudioControls'");
    target.clipAudioControls = view;
    view = finder.findRequiredView(source, R.id.action_controls, "field 'actionControls'");
    target.actionControls = view;
    view = finder.findRequiredView(source, R.id.preview_button_container, "field 'previewButtonContainer'");
    target.previewButtonContainer = view;
    view = finder.findRequiredView(source, R.id.reshoot_container, "field 'reshootContainer'");
    target.reshootContainer = view;
    view = finder.findRequiredView(source, R.id.record_container, "field 'recordContainer'");
    target.recordContainer = view;
    view = finder.findRequiredView(source, R.id.record_button_background, "field 'recordButtonBackground'");
    target.recordButtonBackground = view;
    // clip_audio both fills a field and routes its clicks to onToggleClipAudio.
    view = finder.findRequiredView(source, R.id.clip_audio, "field 'clipAudio' and method 'onToggleClipAudio'");
    target.clipAudio = finder.castView(view, R.id.clip_audio, "field 'clipAudio'");
    // ButterKnife's DebouncingOnClickListener drops clicks that arrive too soon after one it has
    // just handled, so a quick double tap toggles only once.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View clicked
        ) {
          // The clicked view is passed through so the handler can tell this button apart from
          // clip_edit_done, which calls the same method.
          target.onToggleClipAudio(clicked);
        }
      });
    view = finder.findRequiredView(source, R.id.flip_camera, "field 'flipCamera' and method 'flipCamera'");
    target.flipCamera = finder.castView(view, R.id.flip_camera, "field 'flipCamera'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View clicked
        ) {
          target.flipCamera();
        }
      });
    view = finder.findRequiredView(source, R.id.reshoot, "field 'reshoot' and method 'onReshoot'");
    target.reshoot = finder.castView(view, R.id.reshoot, "field 'reshoot'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View clicked
        ) {
          target.onReshoot();
        }
      });
    // record gets no click listener here because the activity drives recording through a touch
    // listener on its container.
    view = finder.findRequiredView(source, R.id.record, "field 'record'");
    target.record = finder.castView(view, R.id.record, "field 'record'");
    view = finder.findRequiredView(source, R.id.preview, "field 'preview' and method 'onPreview'");
    target.preview = finder.castView(view, R.id.preview, "field 'preview'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View clicked
        ) {
          target.onPreview();
        }
      });
    view = finder.findRequiredView(source, R.id.actions_container, "field 'actionsContainer'");
    target.actionsContainer = view;
    view = finder.findRequiredView(source, R.id.video_clip_thumbnails, "field 'videoClipThumbnails'");
    target.videoClipThumbnails = finder.castView(view, R.id.video_clip_thumbnails, "field 'videoClipThumbnails'");
    view = finder.findRequiredView(source, R.id.waveform_container, "field 'waveformContainer'");
    target.waveformContainer = finder.castView(view, R.id.waveform_container, "field 'waveformContainer'");
    view = finder.findRequiredView(source, R.id.waveform, "field 'waveformView'");
    target.waveformView = finder.castView(view, R.id.waveform, "field 'waveformView'");
    view = finder.findRequiredView(source, R.id.preview_progress, "field 'previewProgress'");
    target.previewProgress = finder.castView(view, R.id.preview_progress, "field 'previewProgress'");
    // clip_edit_done is looked up only to attach its click listener. No field holds it, so unbind
    // has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.clip_edit_done, "method 'onToggleClipAudio'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View clicked
        ) {
          target.onToggleClipAudio(clicked);
        }
      });
  }

  /**
   * Nulls the 22 fields that bind assigned, in the same order. Listeners attached in bind stay on
   * the views.
   */
  @Override public void unbind(T target) {
    target.previewContainer = null;
    target.cameraPreviewTexture = null;
    target.previewTextureFrame = null;
    target.bottomContainer = null;
    target.tabs = null;
    target.toolbar = null;
    target.clipAudioControls = null;
    target.actionControls = null;
    target.previewButtonContainer = null;
    target.reshootContainer = null;
    target.recordContainer = null;
    target.recordButtonBackground = null;
    target.clipAudio = null;
    target.flipCamera = null;
    target.reshoot = null;
    target.record = null;
    target.preview = null;
    target.actionsContainer = null;
    target.videoClipThumbnails = null;
    target.waveformContainer = null;
    target.waveformView = null;
    target.previewProgress = null;
  }
}
