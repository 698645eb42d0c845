/*
 * Binds the camera screen's layout views to a CameraFragment's fields and hooks up the capture
 * button's touch handling, then clears those fields again. bind looks up each view by id in the
 * given source, casts the typed ones to their field types, and stores them on the target. unbind
 * sets the same fields to null.
 */
package com.dalviza.melribex.creation.camera;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

/**
 * T can be CameraFragment or a subclass, so the fields are reachable through T.
 */
public class CameraFragment$$ViewBinder<T extends CameraFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws when an id is missing from the source. castView throws when a view is
   * not of the field's type. The quoted description strings only label those errors. Order matters
   * for the capture button only: its field is set before its listener is attached.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The first five fields are typed View, so these assignments need no cast.
    view = finder.findRequiredView(source, R.id.camera_record_time_container, "field 'recordTimeContainer'");
    target.recordTimeContainer = view;
    view = finder.findRequiredView(source, R.id.camera_action_bar, "field 'actionBarContainer'");
    target.actionBarContainer = view;
    view = finder.findRequiredView(source, R.id.camera_block_screen, "field 'blockScreen'");
    target.blockScreen = view;
    view = finder.findRequiredView(source, R.id.camera_close, "field 'closeButton'");
    target.closeButton = view;
    view = finder.findRequiredView(source, R.id.camera_flash, "field 'flashButton'");
    target.flashButton = view;
    view = finder.findRequiredView(source, R.id.camera_camera_icon, "field 'cameraIcon'");
    // From here on, each field has a narrower type such as ImageView or TextView, so the found
    // view is cast before it is stored.
    target.cameraIcon = finder.castView(view, R.id.camera_camera_icon, "field 'cameraIcon'");
    view = finder.findRequiredView(source, R.id.camera_next, "field 'nextButton'");
    target.nextButton = finder.castView(view, R.id.camera_next, "field 'nextButton'");
    view = finder.findRequiredView(source, R.id.camera_flip_camera, "field 'flipButton'");
    target.flipButton = finder.castView(view, R.id.camera_flip_camera, "field 'flipButton'");
    view = finder.findRequiredView(source, R.id.camera_front_flash, "field 'frontFlash'");
    target.frontFlash = finder.castView(view, R.id.camera_front_flash, "field 'frontFlash'");
    view = finder.findRequiredView(source, R.id.camera_flash_on, "field 'flashOnIndicator'");
    target.flashOnIndicator = finder.castView(view, R.id.camera_flash_on, "field 'flashOnIndicator'");
    view = finder.findRequiredView(source, R.id.camera_timer_on, "field 'timerOnIndicator'");
    target.timerOnIndicator = finder.castView(view, R.id.camera_timer_on, "field 'timerOnIndicator'");
    // The description names both the field and the method because this one view feeds both.
    view = finder.findRequiredView(source, R.id.camera_capture, "field 'cameraCaptureButton' and method 'onCaptureTouch'");
    target.cameraCaptureButton = finder.castView(view, R.id.camera_capture, "field 'cameraCaptureButton'");
    // The listener only forwards to onCaptureTouch. Its boolean result tells the view whether the
    // touch was consumed, so the fragment decides whether it gets the rest of the gesture.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onCaptureTouch(v, event);
      }
    });
    view = finder.findRequiredView(source, R.id.camera_countdown, "field 'countdown'");
    target.countdown = finder.castView(view, R.id.camera_countdown, "field 'countdown'");
    view = finder.findRequiredView(source, R.id.camera_coach_text, "field 'coachText'");
    target.coachText = finder.castView(view, R.id.camera_coach_text, "field 'coachText'");
    view = finder.findRequiredView(source, R.id.camera_record_time, "field 'recordTime'");
    target.recordTime = finder.castView(view, R.id.camera_record_time, "field 'recordTime'");
    view = finder.findRequiredView(source, R.id.camera_preview_container, "field 'cameraPreviewContainer'");
    target.cameraPreviewContainer = finder.castView(view, R.id.camera_preview_container, "field 'cameraPreviewContainer'");
    view = finder.findRequiredView(source, R.id.camera_main_content, "field 'cameraMainContent'");
    target.cameraMainContent = finder.castView(view, R.id.camera_main_content, "field 'cameraMainContent'");
    view = finder.findRequiredView(source, R.id.camera_image_holder, "field 'imageHolder'");
    target.imageHolder = finder.castView(view, R.id.camera_image_holder, "field 'imageHolder'");
  }

  /**
   * Nulls every field bind set, in the same order. The touch listener stays on the capture view.
   */
  @Override public void unbind(T target) {
    target.recordTimeContainer = null;
    target.actionBarContainer = null;
    target.blockScreen = null;
    target.closeButton = null;
    target.flashButton = null;
    target.cameraIcon = null;
    target.nextButton = null;
    target.flipButton = null;
    target.frontFlash = null;
    target.flashOnIndicator = null;
    target.timerOnIndicator = null;
    target.cameraCaptureButton = null;
    target.countdown = null;
    target.coachText = null;
    target.recordTime = null;
    target.cameraPreviewContainer = null;
    target.cameraMainContent = null;
    target.imageHolder = null;
  }
}
