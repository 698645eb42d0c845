/*
 * Connects a CameraNewFragment to its inflated layout through ButterKnife. bind looks up each view
 * by resource id in the source, casts it where the field needs it, and stores it in the fragment's
 * fields; unbind clears those same fields. The capture button is the one view that also gets a
 * listener, which forwards its touch events to the fragment. bind must run before the fragment
 * reads any of these fields, since they stay null until then.
 */
package com.dalviza.melribex.creation.camera;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

/**
 * T lets the binder fill fields on CameraNewFragment or any subclass of it, and the fields cannot
 * be private because they are assigned directly from this class.
 */
public class CameraNewFragment$$ViewBinder<T extends com.dalviza.melribex.creation.camera.CameraNewFragment> implements ButterKnife.ViewBinder<T> {

  /**
   * finder hides how views are looked up in source, whether that is a view, an activity or a
   * dialog. Each quoted description is used only in the exception ButterKnife raises when an id is
   * absent or a view has the wrong type.
   */
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Lookups are not wrapped in any try, so the first missing id aborts bind and leaves every
    // field after it unassigned.
    target.actionBarContainer = finder.findRequiredView(source, R.id.camera_action_bar, "field 'actionBarContainer'");
    target.blockScreen = finder.findRequiredView(source, R.id.camera_block_screen, "field 'blockScreen'");
    target.closeButton = finder.findRequiredView(source, R.id.camera_close, "field 'closeButton'");
    target.flashButton = finder.findRequiredView(source, R.id.camera_flash, "field 'flashButton'");
    target.toolBarActions = finder.findRequiredView(source, R.id.camer_tool_bar_actions, "field 'toolBarActions'");
    // castView checks the found view against the field's type, so a layout change that swaps a
    // widget class fails here at bind time instead of at first use.
    target.cameraIcon = finder.castView(finder.findRequiredView(source, R.id.camera_camera_icon, "field 'cameraIcon'"), R.id.camera_camera_icon, "field 'cameraIcon'");
    target.cameraUi = finder.castView(finder.findRequiredView(source, R.id.camera_camera_ui, "field 'cameraUi'"), R.id.camera_camera_ui, "field 'cameraUi'");
    target.nextButton = finder.castView(finder.findRequiredView(source, R.id.camera_next, "field 'nextButton'"), R.id.camera_next, "field 'nextButton'");
    target.flipButton = finder.castView(finder.findRequiredView(source, R.id.camera_flip_camera, "field 'flipButton'"), R.id.camera_flip_camera, "field 'flipButton'");
    target.frontFlash = finder.castView(finder.findRequiredView(source, R.id.camera_front_flash, "field 'frontFlash'"), R.id.camera_front_flash, "field 'frontFlash'");
    target.timerOnIndicator = finder.castView(finder.findRequiredView(source, R.id.camera_timer, "field 'timerOnIndicator'"), R.id.camera_timer, "field 'timerOnIndicator'");
    // The capture button is fetched once into view because it is needed twice: it is cast into its
    // field and registered for touches. The description names both uses, so a missing id reports
    // both.
    view = finder.findRequiredView(source, R.id.camera_capture, "field 'cameraCaptureButton' and method 'onCaptureTouch'");
    target.cameraCaptureButton = finder.castView(view, R.id.camera_capture, "field 'cameraCaptureButton'");
    // Touches are forwarded rather than clicks, so the fragment receives each MotionEvent and not
    // only completed clicks.
    view.setOnTouchListener(new android.view.View.OnTouchListener() {
      @Override public boolean onTouch(
        android.view.View touchedView,
        android.view.MotionEvent event
      ) {
        // The fragment's result is returned unchanged: true consumes the event so the button's own
        // touch handling is skipped, and false lets it continue.
        return target.onCaptureTouch(touchedView, event);
      }
    });
    target.countdown = finder.castView(finder.findRequiredView(source, R.id.camera_countdown, "field 'countdown'"), R.id.camera_countdown, "field 'countdown'");
    target.coachText = finder.castView(finder.findRequiredView(source, R.id.camera_coach_text, "field 'coachText'"), R.id.camera_coach_text, "field 'coachText'");
    target.cameraPreviewContainer = finder.castView(finder.findRequiredView(source, R.id.camera_preview_container, "field 'cameraPreviewContainer'"), R.id.camera_preview_container, "field 'cameraPreviewContainer'");
    target.cameraMainContent = finder.castView(finder.findRequiredView(source, R.id.camera_main_content, "field 'cameraMainContent'"), R.id.camera_main_content, "field 'cameraMainContent'");
    target.progressBar = finder.castView(finder.findRequiredView(source, R.id.progress_bar, "field 'progressBar'"), R.id.progress_bar, "field 'progressBar'");
    target.chooseRecordSpeedView = finder.castView(finder.findRequiredView(source, R.id.choose_record_speed, "field 'chooseRecordSpeedView'"), R.id.choose_record_speed, "field 'chooseRecordSpeedView'");
    target.deleteButton = finder.castView(finder.findRequiredView(source, R.id.delete, "field 'deleteButton'"), R.id.delete, "field 'deleteButton'");
    target.cameraSpeedButton = finder.castView(finder.findRequiredView(source, R.id.camera_speed, "field 'cameraSpeedButton'"), R.id.camera_speed, "field 'cameraSpeedButton'");
    target.bottomNavigation = finder.castView(finder.findRequiredView(source, R.id.bottom_navigation, "field 'bottomNavigation'"), R.id.bottom_navigation, "field 'bottomNavigation'");
    target.bottomLibraryButton = finder.castView(finder.findRequiredView(source, R.id.library_button, "field 'bottomLibraryButton'"), R.id.library_button, "field 'bottomLibraryButton'");
    target.cameraFlashIndicator = finder.castView(finder.findRequiredView(source, R.id.camera_flash_icon, "field 'cameraFlashIndicator'"), R.id.camera_flash_icon, "field 'cameraFlashIndicator'");
    target.titleToolBar = finder.castView(finder.findRequiredView(source, R.id.title_tool_bar, "field 'titleToolBar'"), R.id.title_tool_bar, "field 'titleToolBar'");
    target.needsPermissionsView = finder.castView(finder.findRequiredView(source, R.id.camera_fragment_needs_permissions_container, "field 'needsPermissionsView'"), R.id.camera_fragment_needs_permissions_container, "field 'needsPermissionsView'");
  }

  /**
   * All the fields that bind assigned are set to null here, in the same order, so afterwards the
   * fragment reaches the old view tree through none of them. Code that reads them after unbind
   * sees null.
   */
  @Override public void unbind(T target) {
    target.actionBarContainer = null;
    target.blockScreen = null;
    target.closeButton = null;
    target.flashButton = null;
    target.toolBarActions = null;
    target.cameraIcon = null;
    target.cameraUi = null;
    target.nextButton = null;
    target.flipButton = null;
    target.frontFlash = null;
    target.timerOnIndicator = null;
    target.cameraCaptureButton = null;
    target.countdown = null;
    target.coachText = null;
    target.cameraPreviewContainer = null;
    target.cameraMainContent = null;
    target.progressBar = null;
    target.chooseRecordSpeedView = null;
    target.deleteButton = null;
    target.cameraSpeedButton = null;
    target.bottomNavigation = null;
    target.bottomLibraryButton = null;
    target.cameraFlashIndicator = null;
    target.titleToolBar = null;
    target.needsPermissionsView = null;
  }
}
