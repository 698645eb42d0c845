/*
 * Binds the camera screen's views to the fields of a CameraAddMomentsActivity and later releases
 * them. bind looks up every view by resource id in the given source, casts the ones with a
 * narrower field type, and stores each in its field. It also wires two listeners: a debounced
 * click on the close button and a raw touch listener on the capture button. unbind sets the same
 * 21 fields back to null, so the activity's view fields can only be used between the two calls.
 */
package com.dalviza.melribex.creation.camera;

import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalviza.melribex.R;

public class CameraAddMomentsActivity$$ViewBinder<T extends CameraAddMomentsActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // findRequiredView fails if the id is absent from the source, and the quoted description
        // is what ButterKnife puts in that failure's message; plain View fields need no castView
        // step.
        target.recordTimeContainer = (View) finder.findRequiredView(source, R.id.camera_add_moments_record_time_container, "field 'recordTimeContainer'");
        target.actionBarContainer = (View) finder.findRequiredView(source, R.id.camera_add_moments_action_bar, "field 'actionBarContainer'");
        target.blockScreen = (View) finder.findRequiredView(source, R.id.camera_add_moments_block_screen, "field 'blockScreen'");
        // The close button is both stored and given a click handler, so it is looked up once and
        // the same view is reused for both.
        View view = (View) finder.findRequiredView(source, R.id.camera_add_moments_close, "field 'closeButton' and method 'onCloseClicked'");
        target.closeButton = view;
        // DebouncingOnClickListener drops clicks that arrive too close together, so a quick double
        // tap reaches onCloseClicked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCloseClicked(v);
            }
        });
        target.flashButton = (View) finder.findRequiredView(source, R.id.camera_add_moments_flash, "field 'flashButton'");
        // castView checks that the found view really is an ImageView and reports the same id and
        // description if it is not, giving a clear error instead of a bare ClassCastException.
        target.cameraIcon = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.camera_add_moments_camera_icon, "field 'cameraIcon'"), R.id.camera_add_moments_camera_icon, "field 'cameraIcon'");
        target.nextButton = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.camera_add_moments_next, "field 'nextButton'"), R.id.camera_add_moments_next, "field 'nextButton'");
        target.flipButton = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.camera_add_moments_flip_camera, "field 'flipButton'"), R.id.camera_add_moments_flip_camera, "field 'flipButton'");
        target.frontFlash = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.camera_add_moments_front_flash, "field 'frontFlash'"), R.id.camera_add_moments_front_flash, "field 'frontFlash'");
        target.flashOnIndicator = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.camera_add_moments_flash_on, "field 'flashOnIndicator'"), R.id.camera_add_moments_flash_on, "field 'flashOnIndicator'");
        target.timerOnIndicator = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.camera_add_moments_timer_on, "field 'timerOnIndicator'"), R.id.camera_add_moments_timer_on, "field 'timerOnIndicator'");
        // The local view is reassigned here so the capture button can get a touch listener after
        // its field is set.
        view = (View) finder.findRequiredView(source, R.id.camera_add_moments_capture, "field 'cameraCaptureButton' and method 'onCaptureTouch'");
        target.cameraCaptureButton = (ImageView) finder.castView(view, R.id.camera_add_moments_capture, "field 'cameraCaptureButton'");
        // A touch listener, not a click listener, is used so onCaptureTouch sees every
        // MotionEvent, such as press and release, and can tell them apart.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The boolean from onCaptureTouch decides whether the touch is consumed; returning
                // false lets the event fall through to other handlers.
                return target.onCaptureTouch(v, event);
            }
        });
        target.countdown = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.camera_add_moments_countdown, "field 'countdown'"), R.id.camera_add_moments_countdown, "field 'countdown'");
        target.coachText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.camera_add_moments_coach_text, "field 'coachText'"), R.id.camera_add_moments_coach_text, "field 'coachText'");
        target.recordTime = (Chronometer) finder.castView((View) finder.findRequiredView(source, R.id.camera_add_moments_record_time, "field 'recordTime'"), R.id.camera_add_moments_record_time, "field 'recordTime'");
        target.cameraPreviewContainer = (FrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.camera_preview_container, "field 'cameraPreviewContainer'"), R.id.camera_preview_container, "field 'cameraPreviewContainer'");
        target.imageHolder = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.camera_add_moments_image_holder, "field 'imageHolder'"), R.id.camera_add_moments_image_holder, "field 'imageHolder'");
        target.listView = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.camera_add_moments_albums_list, "field 'listView'"), R.id.camera_add_moments_albums_list, "field 'listView'");
        target.coordinatorLayout = (CoordinatorLayout) finder.castView((View) finder.findRequiredView(source, R.id.camera_add_moments_main_content, "field 'coordinatorLayout'"), R.id.camera_add_moments_main_content, "field 'coordinatorLayout'");
        target.albumsHolder = (FrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.camera_add_moments_albums_holder, "field 'albumsHolder'"), R.id.camera_add_moments_albums_holder, "field 'albumsHolder'");
        // momentsHolder is cast to the project's own AddMomentsView, so the layout must use that
        // view type at this id.
        target.momentsHolder = (AddMomentsView) finder.castView((View) finder.findRequiredView(source, R.id.camera_add_moments_moments_holder, "field 'momentsHolder'"), R.id.camera_add_moments_moments_holder, "field 'momentsHolder'");
    }

    @Override
    public void unbind(T target) {
        // Each field is cleared so the activity no longer holds the views once unbind runs; using
        // any of them afterwards gives null.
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
        target.imageHolder = null;
        target.listView = null;
        target.coordinatorLayout = null;
        target.albumsHolder = null;
        target.momentsHolder = null;
    }
}
