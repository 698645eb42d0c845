/*
 * Connects a CameraOldFragment to its layout. bind looks up each required view by resource id,
 * stores it in the matching field of the target, and routes touches on the capture button back to
 * the fragment. unbind clears the same fields to null. bind must run once the views exist and
 * before the fragment reads any of these fields. After unbind the fields stay null until the next
 * bind. Every lookup is required, so a layout missing one of these ids makes bind throw instead of
 * leaving a field null.
 */
package com.dalviza.melribex.creation.camera;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

/**
 * T is bounded by CameraOldFragment so the binder can assign that fragment's fields directly,
 * which requires those fields to be visible from this package.
 */
public class CameraOldFragment$$ViewBinder<T extends CameraOldFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * source is whatever the finder searches for the ids. The quoted text passed with each id names
   * the field in the error ButterKnife raises when that view is absent.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // Fields typed as plain View take the found view with a cast only. The others go through
    // castView, which checks the view against the field's declared type and names the field in the
    // error if the cast fails.
    target.actionBarContainer = (android.view.View) finder.findRequiredView(source, R.id.camera_action_bar, "field 'actionBarContainer'");
    target.blockScreen = (android.view.View) finder.findRequiredView(source, R.id.camera_block_screen, "field 'blockScreen'");
    target.closeButton = (android.view.View) finder.findRequiredView(source, R.id.camera_close, "field 'closeButton'");
    target.flashButton = (android.view.View) finder.findRequiredView(source, R.id.camera_flash, "field 'flashButton'");
    target.toolBarActions = (android.view.View) finder.findRequiredView(source, R.id.camer_tool_bar_actions, "field 'toolBarActions'");
    target.cameraIcon = finder.castView((android.view.View) finder.findRequiredView(source, R.id.camera_camera_icon, "field 'cameraIcon'"), R.id.camera_camera_icon, "field 'cameraIcon'");
    target.cameraUi = finder.castView((android.view.View) finder.findRequiredView(source, R.id.camera_camera_ui, "field 'cameraUi'"), R.id.camera_camera_ui, "field 'cameraUi'");
    target.nextButton = finder.castView((android.view.View) finder.findRequiredView(source, R.id.camera_next, "field 'nextButton'"), R.id.camera_next, "field 'nextButton'");
    target.flipButton = finder.castView((android.view.View) finder.findRequiredView(source, R.id.camera_flip_camera, "field 'flipButton'"), R.id.camera_flip_camera, "field 'flipButton'");
    target.frontFlash = finder.castView((android.view.View) finder.findRequiredView(source, R.id.camera_front_flash, "field 'frontFlash'"), R.id.camera_front_flash, "field 'frontFlash'");
    target.timerOnIndicator = finder.castView((android.view.View) finder.findRequiredView(source, R.id.camera_timer, "field 'timerOnIndicator'"), R.id.camera_timer, "field 'timerOnIndicator'");
    // The capture button is looked up once and kept in a local, so the same view both fills
    // cameraCaptureButton and gets the touch listener. Its description names both uses for the
    // error message.
    android.view.View view = finder.findRequiredView(source, R.id.camera_capture, "field 'cameraCaptureButton' and method 'onCaptureTouch'");
    target.cameraCaptureButton = finder.castView(view, R.id.camera_capture, "field 'cameraCaptureButton'");
    // Each touch is passed straight to the fragment, and onCaptureTouch's return value becomes the
    // listener's result, so the fragment decides whether the event is consumed.
    view.setOnTouchListener(new android.view.View.OnTouchListener() {
      @Override public boolean onTouch(
        android.view.View touchedView,
        android.view.MotionEvent event
      ) {
        return target.onCaptureTouch(touchedView, event);
      }
    });
    target.countdown = finder.castView((android.view.View) finder.findRequiredView(source, R.id.camera_countdown, "field 'countdown'"), R.id.camera_countdown, "field 'countdown'");
    target.coachText = finder.castView((android.view.View) finder.findRequiredView(source, R.id.camera_coach_text, "field 'coachText'"), R.id.camera_coach_text, "field 'coachText'");
    target.cameraPreviewContainer = finder.castView((android.view.View) finder.findRequiredView(source, R.id.camera_preview_container, "field 'cameraPreviewContainer'"), R.id.camera_preview_container, "field 'cameraPreviewContainer'");
    target.cameraMainContent = finder.castView((android.view.View) finder.findRequiredView(source, R.id.camera_main_content, "field 'cameraMainContent'"), R.id.camera_main_content, "field 'cameraMainContent'");
    target.progressBar = finder.castView((android.view.View) finder.findRequiredView(source, R.id.progress_bar, "field 'progressBar'"), R.id.progress_bar, "field 'progressBar'");
    target.chooseRecordSpeedView = finder.castView((android.view.View) finder.findRequiredView(source, R.id.choose_record_speed, "field 'chooseRecordSpeedView'"), R.id.choose_record_speed, "field 'chooseRecordSpeedView'");
    target.deleteButton = finder.castView((android.view.View) finder.findRequiredView(source, R.id.delete, "field 'deleteButton'"), R.id.delete, "field 'deleteButton'");
    target.cameraSpeedButton = finder.castView((android.view.View) finder.findRequiredView(source, R.id.camera_speed, "field 'cameraSpeedButton'"), R.id.camera_speed, "field 'cameraSpeedButton'");
    target.bottomNavigation = finder.castView((android.view.View) finder.findRequiredView(source, R.id.bottom_navigation, "field 'bottomNavigation'"), R.id.bottom_navigation, "field 'bottomNavigation'");
    target.bottomLibraryButton = (android.view.View) finder.findRequiredView(source, R.id.library_button, "field 'bottomLibraryButton'");
    target.cameraFlashIndicator = finder.castView((android.view.View) finder.findRequiredView(source, R.id.camera_flash_icon, "field 'cameraFlashIndicator'"), R.id.camera_flash_icon, "field 'cameraFlashIndicator'");
    target.titleToolBar = finder.castView((android.view.View) finder.findRequiredView(source, R.id.title_tool_bar, "field 'titleToolBar'"), R.id.title_tool_bar, "field 'titleToolBar'");
    target.needsPermissionsView = finder.castView((android.view.View) finder.findRequiredView(source, R.id.camera_fragment_needs_permissions_container, "field 'needsPermissionsView'"), R.id.camera_fragment_needs_permissions_container, "field 'needsPermissionsView'");
    target.beautifyButton = finder.castView((android.view.View) finder.findRequiredView(source, R.id.beautify_button, "field 'beautifyButton'"), R.id.beautify_button, "field 'beautifyButton'");
    target.faceStickersButton = (android.view.View) finder.findRequiredView(source, R.id.face_sticker_button, "field 'faceStickersButton'");
    target.faceStickersNewBadge = (android.view.View) finder.findRequiredView(source, R.id.face_sticker_new_badge, "field 'faceStickersNewBadge'");
    target.beautifyNewBadge = (android.view.View) finder.findRequiredView(source, R.id.beautify_new_badge, "field 'beautifyNewBadge'");
  }

  /**
   * Mirrors the assignments in bind field by field. A field added to bind needs a matching line
   * here, or the fragment keeps a reference to that view after unbinding.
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
    target.beautifyButton = null;
    target.faceStickersButton = null;
    target.faceStickersNewBadge = null;
    target.beautifyNewBadge = null;
  }
}
