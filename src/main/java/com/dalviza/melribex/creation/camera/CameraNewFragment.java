/*
 * Records video clips from the device camera into the current creation. Capture-button touches
 * start and stop a MediaRecorder on the open Camera, sometimes after a countdown, and each
 * finished file becomes a moment whose length is scaled by the chosen record speed. onStart opens
 * the camera off the main thread and installs a preview. onStop stops any recording, then releases
 * recorder, camera and preview in that order; all of these steps share the camera, recorder,
 * recording flag and preview view. A rotation-vector sensor keeps the recording rotation and
 * orientation current, and Next or the length limit saves the moments, re-encodes clips with a
 * non-normal speed and opens the editor.
 */
package com.dalviza.melribex.creation.camera;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnTouch;

import com.annimon.stream.Optional;
import com.bytedance.common.utility.UIUtils;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.creation.CreationFlipagrams;
import com.dalviza.melribex.api.creation.CreationMoment;
import com.dalviza.melribex.api.creation.CreationMoments;
import com.dalviza.melribex.api.creation.Dimension;
import com.dalviza.melribex.api.creation.MelribexTranscoder;
import com.dalviza.melribex.api.creation.MediaItem;
import com.dalviza.melribex.creation.AbstractCreationFragment;
import com.dalviza.melribex.creation.CreationFlowHelper;
import com.dalviza.melribex.creation.MediaItemTranslator;
import com.dalviza.melribex.creation.view.CameraChronometerView;
import com.dalviza.melribex.creation.view.CameraSpeedView;
import com.dalviza.melribex.creation.view.CameraTimerView;
import com.dalviza.melribex.creation.view.ChooseRecordSpeedView;
import com.dalviza.melribex.creation.view.NeedsPermissionsView;
import com.dalviza.melribex.creation.view.videopicker.VideoSegment;
import com.dalviza.melribex.creation.view.videopicker.VideoSegments;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.metrics.events.creation.CameraCaptureCompletedEvent;
import com.dalviza.melribex.metrics.events.creation.CameraCompletedEvent;
import com.dalviza.melribex.metrics.events.creation.CameraFailedIssue;
import com.dalviza.melribex.metrics.events.creation.MediaSelectedEvent;
import com.dalviza.melribex.metrics.events.creation.RotationVectorPresentEvent;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.MelribexMath;
import com.dalviza.melribex.util.IO;
import com.dalviza.melribex.util.PermissionHelper;
import com.dalviza.melribex.util.Storage;
import com.dalviza.melribex.util.Strings;
import com.dalviza.melribex.util.Styles;
import com.dalviza.melribex.util.Toasts;
import com.dalviza.melribex.view.BottomSheetDialogs;
import com.dalviza.melribex.view.Coachmark;
import com.dalviza.melribex.view.animation.AnimUtils;
import com.dalviza.melribex.widget.ViewUtil;
import com.crashlytics.android.Crashlytics;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxrelay.PublishRelay;
import com.trello.rxlifecycle.FragmentEvent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action2;
import rx.functions.Func0;
import rx.functions.Func2;
import rx.internal.operators.OperatorOnBackpressureBuffer;
import rx.internal.operators.OperatorScan;
import rx.internal.operators.OperatorSingle;
import rx.internal.operators.OperatorTakeLastOne;
import rx.internal.util.InternalObservableUtils;
import rx.schedulers.Schedulers;

/**
 * Also serves as its own rotation-sensor listener, registered in onStart and unregistered in
 * onStop.
 */
public class CameraNewFragment extends AbstractCreationFragment implements SensorEventListener {
    static String TAG = "CameraFragment";
    @Bind(R.id.library_button) FrameLayout bottomLibraryButton;
    @Bind(R.id.title_tool_bar) RelativeLayout titleToolBar;
    @Bind(R.id.camer_tool_bar_actions) View toolBarActions;
    @Bind(R.id.camera_action_bar) View actionBarContainer;
    @Bind(R.id.camera_camera_icon) ImageView cameraIcon;
    @Bind(R.id.camera_front_flash) ImageView frontFlash;
    @Bind(R.id.camera_timer) CameraTimerView timerOnIndicator;
    @Bind(R.id.camera_speed) CameraSpeedView cameraSpeedButton;
    @Bind(R.id.camera_next) ImageView nextButton;
    @Bind(R.id.camera_flip_camera) ImageView flipButton;
    @Bind(R.id.camera_capture) ImageView cameraCaptureButton;
    @Bind(R.id.camera_block_screen) View blockScreen;
    @Bind(R.id.camera_preview_container) FrameLayout cameraPreviewContainer;
    @Bind(R.id.delete) ImageView deleteButton;
    @Bind(R.id.progress_bar) CameraChronometerView progressBar;
    @Bind(R.id.camera_main_content) ViewGroup cameraMainContent;
    @Bind(R.id.camera_countdown) TextView countdown;
    @Bind(R.id.camera_close) View closeButton;
    @Bind(R.id.bottom_navigation) LinearLayout bottomNavigation;
    @Bind(R.id.camera_fragment_needs_permissions_container) NeedsPermissionsView needsPermissionsView;
    @Bind(R.id.camera_coach_text) TextView coachText;
    @Bind(R.id.choose_record_speed) ChooseRecordSpeedView chooseRecordSpeedView;
    @Bind(R.id.camera_flash_icon) ImageView cameraFlashIndicator;
    @Bind(R.id.camera_flash) View flashButton;
    @Bind(R.id.camera_camera_ui) RelativeLayout cameraUi;


    /**
     * Created anew for each run of renderSpeedChanges and dismissed when that run terminates.
     */
    ProgressDialog progressDialog;
    /**
     * Built in onCreateView and moved to the tap point by focusOnTouch.
     */
    ImageView focusRing;
    CameraSurfaceView cameraSurfaceView;
    /**
     * Set by setupPreview and cleared by releaseCamera; stopRecording, setFlashMode and
     * restoreFlashMode check it for null before use.
     */
    Camera camera;
    /**
     * Window brightness captured when the front flash turns on, written back when it turns off.
     */
    private float savedBrightness;
    /**
     * Non-null only while a countdown runs; onBackPressed and onStop cancel it and set it back to
     * null.
     */
    private CountDownTimer countDownTimer;
    /**
     * File of the clip being recorded; stopRecording turns it into a media item, or deletes it
     * when the stop fails.
     */
    private File outputFile;
    /**
     * Exists only between prepareRecorder and releaseRecorder, and while it exists the camera is
     * unlocked for it.
     */
    private MediaRecorder mediaRecorder;
    /**
     * True from a successful MediaRecorder.start until stopRecording; capture touches and camera
     * flips check it.
     */
    boolean recording = false;
    /**
     * Counts clips completed by this instance; the first finished clip is sent as sequence 1.
     */
    private int clipCounter = 0;

    private SensorManager sensorManager;
    private Sensor rotationSensor;
    /**
     * True between onStart and onStop; a camera whose asynchronous open finishes outside that
     * window is released at once.
     */
    private boolean cameraWanted = false;
    /**
     * Used both as the id passed to Camera.open and compared to the CameraInfo facing constants,
     * where 0 is back and 1 is front. onCreateView replaces this default.
     */
    int cameraFacing = 1;
    /**
     * Zero means no timer; otherwise the countdown length in ms before recording starts, set by
     * toggleTimer.
     */
    long countdownMillis = 0;

    /**
     * Last orientation from the rotation sensor; new moments use it when the melribex has no
     * dimension, and the capture event reports it.
     */
    Dimension dimension = Dimension.PORTRAIT;

    /**
     * Bundle key under which onSaveInstanceState stores the camera id and onCreateView reads it
     * back.
     */
    private static final String cameraIdKey = ActivityConstants.extraName("CAMERA_ID");

    /**
     * Set by onMelribexReady; prepareRecorder takes the clip file name from its id.
     */
    public CreationMelribex melribex;

    /**
     * Emits when the camera fails and when the library button is pressed.
     */
    public PublishRelay<Void> cameraErrorRelay = PublishRelay.create();

    /**
     * Emits when a camera, audio or storage permission is missing at view creation, and on each
     * request from the permissions view.
     */
    public PublishRelay<Void> permissionsMissingRelay = PublishRelay.create();

    /**
     * Emits when Next is pressed without storage read permission, and when the library button is
     * pressed.
     */
    public PublishRelay<Void> permissionDeniedRelay = PublishRelay.create();
    /**
     * Preference key counting how many times the coach text has been shown.
     */
    private static final String CAMERA_COACHMARK_FTUE = "CameraAddMomentsActivity-ftue";
    /**
     * Speed of the next clip, 1.0 being normal; the progress bar, the capture event and addMoment
     * all read it.
     */
    float recordSpeed = 1.0f;

    // Source URIs of videos taken with the front camera; their X axis gets inverted.
    List<String> flippedUris = new ArrayList<>();


    public static CameraNewFragment newInstance() {
        return new CameraNewFragment();
    }

    /**
     * Runs startRecordRunnable after the press delay that onCaptureTouch chooses.
     */
    private Handler handler = new Handler();
    /**
     * Fires only when the capture button is held past the press delay. Without a timer it records
     * at once; with one it starts the countdown and shows the video icon, which tells a held press
     * from a tap.
     */
    private Runnable startRecordRunnable = new Runnable() {
        @Override
        public void run() {
            // Drops any other pending post of this runnable so one press starts at most once.
            handler.removeCallbacks(startRecordRunnable);
            if (countdownMillis == 0) {
                startRecording();
            } else {
                startCountdown(countdownMillis);
                cameraIcon.setImageResource(R.drawable.fg_icon_video_camera);
            }
        }
    };
    /**
     * Re-enables the capture button 1500 ms after a flip, while the other camera opens.
     */
    Handler enableHandler = new Handler();
    Runnable enableCaptureRunnable = new Runnable() {
        @Override public void run() {
            enableHandler.removeCallbacks(enableCaptureRunnable);
            cameraCaptureButton.setEnabled(true);
        }
    };

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Hardware volume keys change the system stream while this screen is shown.
        getActivity().setVolumeControlStream(AudioManager.STREAM_SYSTEM);
        View view = inflater.inflate(R.layout.fragment_new_creation_camera, container, false);
        ButterKnife.bind(this, view);

        // The front camera is the default when the device has one; an id saved by a previous
        // instance wins over it.
        int defaultCameraId = getContext().getPackageManager()
                                          .hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT) ? 1 : 0;

        cameraFacing =
            savedInstanceState == null ? defaultCameraId : savedInstanceState.getInt(cameraIdKey,
                                                                                   defaultCameraId);

        this.sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        // Null on devices without a rotation-vector sensor; those never get orientation updates
        // and keep PORTRAIT.
        this.rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);

        // Reports once per view creation whether the rotation sensor exists.
        RotationVectorPresentEvent rotationVectorPresentEvent = new RotationVectorPresentEvent();
        rotationVectorPresentEvent.sensorPresent = rotationSensor != null;
        rotationVectorPresentEvent.send();

        // A 75 dp outlined ring, hidden until a tap to focus, laid over the main content.
        ImageView imageView2 = new ImageView(getContext());
        imageView2.setLayoutParams(new ViewGroup.LayoutParams((int) Styles.dipToPixels(imageView2.getContext(), 75),
                                                              (int) Styles.dipToPixels(imageView2.getContext(), 75)));
        imageView2.setImageResource(R.drawable.fg_circle_white_outline);
        imageView2.setScaleType(ImageView.ScaleType.FIT_XY);
        focusRing = imageView2;
        focusRing.setVisibility(View.INVISIBLE);

        cameraMainContent.addView(focusRing);

        // Limits in ms: maxReachedSubject fires at 30000. The 3000 threshold matches the one for
        // enabling Next.
        progressBar.initialize();

        progressBar.setMelribex(melribex);

        // The chooser starts at normal speed, matching the recordSpeed default.
        chooseRecordSpeedView.setSelectItem(1.0f);

        // Each click stream ignores repeat taps inside its throttle window, is handled on the main
        // thread and ends when the fragment is destroyed.
        RxView.clicks(nextButton)
              .throttleFirst(250, TimeUnit.MILLISECONDS)
              .compose(bindUntilEvent(FragmentEvent.DESTROY))
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(click -> onNextClicked());

        // Flip uses a longer 500 ms window; each flip releases one camera and opens the other.
        RxView.clicks(flipButton)
              .throttleFirst(500, TimeUnit.MILLISECONDS)
              .compose(bindUntilEvent(FragmentEvent.DESTROY))
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(click -> flipCamera());


        RxView.clicks(flashButton)
              .throttleFirst(250, TimeUnit.MILLISECONDS)
              .compose(bindUntilEvent(FragmentEvent.DESTROY))
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(click -> toggleFlash());


        RxView.clicks(timerOnIndicator)
              .throttleFirst(250, TimeUnit.MILLISECONDS)
              .compose(bindUntilEvent(FragmentEvent.DESTROY))
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(click -> toggleTimer());

        // Close is bound only until the view is destroyed, unlike the other buttons, and behaves
        // like the back key.
        RxView.clicks(closeButton)
              .throttleFirst(250, TimeUnit.MILLISECONDS)
              .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(click -> onBackPressed());
        RxView.clicks(deleteButton)
              .throttleFirst(250, TimeUnit.MILLISECONDS)
              .compose(bindUntilEvent(FragmentEvent.DESTROY))
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(click -> confirmDeleteLastMoment());
        RxView.clicks(cameraSpeedButton)
              .throttleFirst(250, TimeUnit.MILLISECONDS)
              .compose(bindUntilEvent(FragmentEvent.DESTROY))
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(click -> toggleSpeedChooser());

        RxView.clicks(bottomLibraryButton)
              .throttleFirst(250, TimeUnit.MILLISECONDS)
              .compose(bindUntilEvent(FragmentEvent.DESTROY))
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(click -> openLibrary());

        // A chosen speed only sets up the next clip; clips already recorded keep theirs.
        chooseRecordSpeedView.setOnSelectAction(speed -> onSpeedSelected(speed));

        // When the progress bar reports its limit, the clip is stopped and the flow that follows
        // Next runs.
        progressBar.maxReachedSubject.throttleFirst(250, TimeUnit.MILLISECONDS)
                     .compose(bindUntilEvent(FragmentEvent.DESTROY))
                     .observeOn(AndroidSchedulers.mainThread())
                     .subscribe(event -> onMaxDurationReached());

        // The permissions view's request button forwards to permissionsMissingRelay.
        needsPermissionsView.requestPermissionRelay.throttleFirst(500, TimeUnit.MILLISECONDS)
                                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(click -> permissionsMissingRelay.call(null));

        needsPermissionsView.resetTitleStyle();

        // Any one of camera, audio or storage read permission missing is enough to emit.
        if (!PermissionHelper.isGranted(Manifest.permission.CAMERA) ||
            !PermissionHelper.isGranted(Manifest.permission.RECORD_AUDIO) ||
            !PermissionHelper.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            permissionsMissingRelay.call(null);
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean b) {
        super.setUserVisibleHint(b);
        if (b && isResumed()) {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Coachmark and front-camera list load only with all three permissions granted and the
        // page visible.
        if (PermissionHelper.isGranted(Manifest.permission.CAMERA) &&
            PermissionHelper.isGranted(Manifest.permission.RECORD_AUDIO) &&
            PermissionHelper.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            if (this.getUserVisibleHint()) {
                Coachmark coachmark = new Coachmark(getActivity(), "CameraFragment-tap-or-hold-to-record-video",
                            ContextCompat.getColor(getContext(), R.color.fg_color_melribex_another_red),
                            ContextCompat.getColor(getContext(), android.R.color.white));
                coachmark.textSize = 18;
                coachmark.showPolicy = Coachmark.ShowPolicy.Once;
                // The hint points at the capture button from the south, with its text padded 90
                // below the target.
                Coachmark.Target target = new Coachmark.Target(cameraCaptureButton);
                target.direction = Coachmark.Target.Direction.South;
                Coachmark.Target textTarget = target.text(R.string.fg_string_tap_or_hold_to_record_video);
                textTarget.setPadding(Coachmark.Target.Direction.South, 90);
                coachmark.addTarget(textTarget).show();

                // Reloads the URIs that onPause wrote, so front-camera clips keep their inverted X
                // axis across restarts.
                File flippedUrisFile = Storage.getFrontFacingAssetsList();

                if (flippedUrisFile.exists()) {
                    flippedUris = (List<String>) IO.readObject(flippedUrisFile);
                }
            }
        }

    }

    /**
     * While the countdown screen is up, back cancels it and returns to idle instead of leaving.
     * Otherwise, with no melribex, nothing happens. With zero moments the activity finishes
     * without a prompt.
     */
    public final void onBackPressed() {
        // The getView check avoids touching bound views after the view is gone.
        if (getView() != null && blockScreen.getVisibility() == View.VISIBLE) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            countdown.setVisibility(View.INVISIBLE);
            blockScreen.setVisibility(View.INVISIBLE);
            setIdleUi(true);
        } else {
            getMelribex().map(melribex -> melribex.getMomentCount() > 0)
                          .ifPresent(this::showExitOptions);
        }
    }

    @Override
    public final void onMelribexReady(@NonNull CreationMelribex melribex) {
        // Next and delete are refreshed as soon as the creation arrives.
        this.melribex = melribex;
        updateNextButton();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop; without a sensor nothing is registered.
        if (rotationSensor != null) {
            sensorManager.registerListener(CameraNewFragment.this, rotationSensor,
                                           SensorManager.SENSOR_DELAY_NORMAL);
        }

        // Must be set before openCamera, or its asynchronous result would be released as unwanted.
        cameraWanted = true;
        openCamera();

        // Rebuilds the clip list from the camera files saved under this melribex's id.
        getMelribex().ifPresent(this::restoreCapturedMoments);
    }

    @Override
    public void onDestroyView() {

        if (cameraSurfaceView != null) {
            // The flash choice is read through a static getter, so it outlives this view; it is
            // reset to off here.
            cameraSurfaceView.setUseFlash(false);
        }

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Persists the front-camera URIs on every pause; onResume reads them back.
        IO.writeObject(Storage.getFrontFacingAssetsList(), this.flippedUris);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cleared first so a camera still opening is released as soon as it arrives.
        cameraWanted = false;

        sensorManager.unregisterListener(this);

        if (cameraSurfaceView != null) {
            // Remembers the camera in use, so the next onStart reopens the same one.
            cameraFacing = cameraSurfaceView.cameraId;
        }

        // A countdown in progress is cancelled and the idle controls come back before teardown.
        if (countDownTimer != null) {
            countdown.setVisibility(View.INVISIBLE);
            blockScreen.setVisibility(View.INVISIBLE);
            setIdleUi(true);
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // The recorder must stop and be released, which relocks the camera, before the camera
        // itself is released.
        stopRecording();
        releaseRecorder();
        releaseCamera();
        removePreview();

        // The melribex is saved on every stop, with or without new moments.
        getMelribex().ifPresent(melribex -> creationApi.saveMelribex(melribex));

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the id of the camera shown, which onCreateView prefers over the default on
        // recreation.
        if (cameraSurfaceView != null) {
            outState.putInt(cameraIdKey, cameraSurfaceView.cameraId);
        }
        super.onSaveInstanceState(outState);
    }

    @OnTouch(R.id.camera_capture)
    protected boolean onCaptureTouch(View v, MotionEvent event) {
        // A hold records for as long as the finger is down, and a tap toggles. For example, a 1 s
        // press without timer posts the runnable at DOWN, which starts recording after 200 ms, and
        // UP stops it. A 100 ms tap removes the runnable on UP and starts recording there; the
        // next tap's UP stops it.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!recording) {
                    // 200 ms without a timer and 800 ms with one must pass before a press counts
                    // as a hold.
                    handler.postDelayed(startRecordRunnable, countdownMillis == 0 ? 200 : 800);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // Lifting before the delay cancels the hold path, so what follows handles a tap or
                // the end of a hold.
                handler.removeCallbacks(startRecordRunnable);
                updateCoachText();
                if (recording) {
                    stopRecording();
                } else if (countdownMillis == 0) {
                    startRecording();
                } else if (blockScreen.getVisibility() != View.VISIBLE) {
                    startCountdown(countdownMillis);
                    cameraIcon.setImageResource(R.drawable.fg_icon_camera_vector);
                }
                break;
        }
        // Returning true keeps the button receiving the rest of the gesture after ACTION_DOWN.
        return true;
    }


    /**
     * True shows the permissions view in place of the toolbar actions and camera UI; false does
     * the reverse.
     */
    private void setPermissionViewsVisible(boolean notAllPermissions) {
        if (notAllPermissions) {
            ViewUtil.setVisible(needsPermissionsView, true);
            ViewUtil.setVisible(toolBarActions, false);
            ViewUtil.setVisible(cameraUi, false);
        } else {
            ViewUtil.setVisible(needsPermissionsView, false);
            ViewUtil.setVisible(toolBarActions, true);
            ViewUtil.setVisible(cameraUi, true);
        }
    }

    public final void openCamera() {

        // The camera opens only when camera, audio and storage read permissions are all granted.
        if (PermissionHelper.isGranted(Manifest.permission.CAMERA) &&
            PermissionHelper.isGranted(Manifest.permission.RECORD_AUDIO) &&
            PermissionHelper.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {

            setPermissionViewsVisible(false);

            // Camera.open blocks, so it runs on the io scheduler, and the result is handled on the
            // main thread.
            Observable.fromCallable(() -> Camera.open(cameraFacing))
                      .subscribeOn(Schedulers.io())
                      .observeOn(AndroidSchedulers.mainThread())
                      .subscribe(camera -> {
                          // onStop ran while the camera was opening, so it is released instead of
                          // getting a preview.
                          if (!cameraWanted) {
                              if (camera != null) {
                                  camera.release();
                              }
                              return;
                          }
                          setupPreview(camera);
                          // Flash and flip buttons appear only on devices reporting a flash or a
                          // front camera.
                          flashButton.setVisibility(getContext().getPackageManager()
                              .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH) ? View.VISIBLE : View.GONE);
                          flipButton.setVisibility(!getContext().getPackageManager()
                              .hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT) ? View.GONE : View.VISIBLE);
                      }, this::onCameraError);

        } else {
            setPermissionViewsVisible(true);
        }
    }

    /**
     * Synchronized with reportCameraFailure on this fragment, so a failure report and a new camera
     * install never interleave. A null camera only clears the field.
     */
    private synchronized void setupPreview(Camera camera) {
        this.camera = camera;
        if (camera != null) {

            // The display orientation depends on the activity's rotation and the camera chosen,
            // and the preview view is given the same value.
            int displayOrientation = CameraSurfaceViews.getDisplayOrientation(getActivity(), cameraFacing);
            camera.setDisplayOrientation(displayOrientation);

            cameraSurfaceView = new CameraSurfaceView(getActivity(), displayOrientation, cameraFacing, camera,
                                                      this::reportCameraFailure);
            cameraPreviewContainer.addView(cameraSurfaceView);

            // Taps on the preview move the focus area; the listener does not consume them.
            cameraSurfaceView.setOnTouchListener((view, event) -> focusOnTouch(event));
        }
    }

    /**
     * Logs the exception to Crashlytics, then takes the same path as any other camera failure.
     */
    private void onCameraError(Throwable throwable) {
        Crashlytics.logException(throwable);
        reportCameraFailure();
    }

    /**
     * Ends capture and moves on: saves the moments, releases recorder, camera and preview, then
     * re-encodes speed changes and opens the editor. The camera is reopened only by a later
     * onStart.
     */
    final void restartCamera() {
        getMelribex().ifPresent(this::saveCapturedMoments);
        releaseRecorder();
        releaseCamera();
        removePreview();
        getMelribex().ifPresent(this::renderSpeedChanges);
    }

    /**
     * A mode the camera does not list is ignored, and nothing happens with no camera open.
     */
    private void setFlashMode(String mode) {
        Camera camera = this.camera;
        if (camera == null) {
            return;
        }
        Camera.Parameters cameraParameters = camera.getParameters();
        if (cameraParameters.getSupportedFlashModes() != null &&
            cameraParameters.getSupportedFlashModes().contains(mode)) {
            cameraParameters.setFlashMode(mode);
            camera.setParameters(cameraParameters);
        }
    }

    /**
     * True brings back the capture controls after a countdown; false hides them while the
     * countdown screen is up.
     */
    private void setIdleUi(boolean idleUi) {
        if (idleUi) {
            blockScreen.setVisibility(View.INVISIBLE);
            cameraIcon.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            actionBarContainer.setVisibility(View.VISIBLE);
            cameraCaptureButton.setVisibility(View.VISIBLE);
            updateCoachText();

            // With a timer set, the coach text stays hidden.
            if (countdownMillis != 0) {
                coachText.setVisibility(View.INVISIBLE);
            }

        } else {
            blockScreen.setVisibility(View.VISIBLE);
            cameraIcon.setImageResource(R.drawable.fg_icon_camera_vector);
            // Next, delete and the camera icon change only when a camera is open.
            if (camera != null) {
                nextButton.setVisibility(View.INVISIBLE);
                deleteButton.setVisibility(View.INVISIBLE);
                cameraIcon.setVisibility(View.VISIBLE);
            }
            actionBarContainer.setVisibility(View.INVISIBLE);
            cameraCaptureButton.setVisibility(View.INVISIBLE);
            countdown.setVisibility(View.INVISIBLE);
            coachText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows a hint on the first two calls only, counting in the Coachmark preferences. A stored 0
     * shows the first text and stores 1, a stored 1 shows the second text and stores 2, and from 2
     * on the text is hidden. Without all three permissions nothing changes and nothing is counted.
     */
    private void updateCoachText() {
        if (!PermissionHelper.isGranted(Manifest.permission.CAMERA) ||
            !PermissionHelper.isGranted(Manifest.permission.RECORD_AUDIO) ||
            !PermissionHelper.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return;
        }
        SharedPreferences prefs = MelribexApplication.getInstance()
                                                               .getSharedPreferences("Coachmark", Activity.MODE_PRIVATE);
        int numberOfTimes = prefs.getInt(CAMERA_COACHMARK_FTUE, 0);

        if (numberOfTimes < 2) {
            coachText.setVisibility(View.VISIBLE);
            coachText.setText((numberOfTimes == 0) ?
                                  R.string.fg_string_tap_hold_photos_video :
                                  R.string.fg_string_tap_hold_again);
            prefs.edit().putInt(CAMERA_COACHMARK_FTUE, numberOfTimes + 1).apply();
        } else {
            coachText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * True hides the controls around the capture button while recording; false shows them again.
     */
    private void setRecordingChromeVisible(boolean visible) {
        if (visible) {
            nextButton.setVisibility(View.INVISIBLE);
            actionBarContainer.setVisibility(View.INVISIBLE);
            closeButton.setVisibility(View.INVISIBLE);
            coachText.setVisibility(View.INVISIBLE);
            titleToolBar.setVisibility(View.INVISIBLE);
            chooseRecordSpeedView.setVisibility(View.INVISIBLE);
            deleteButton.setVisibility(View.INVISIBLE);
            bottomNavigation.setVisibility(View.INVISIBLE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
            actionBarContainer.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
            // With a timer set, the coach text stays hidden.
            if (countdownMillis != 0) {
                coachText.setVisibility(View.INVISIBLE);
            }
            titleToolBar.setVisibility(View.VISIBLE);

            // Delete comes back only when moments exist; with no melribex it is left as it was.
            getMelribex().map(melribex -> melribex.getMomentCount() > 0)
                          .ifPresent(hasMoments -> deleteButton.setVisibility(
                              hasMoments ? View.VISIBLE : View.INVISIBLE));

        }
    }

    /**
     * The total uses each moment's speed-adjusted duration. Two 1500 ms clips make exactly 3000
     * and leave Next disabled. A 2000 ms clip recorded at 0.5 counts as 4000 and enables it. With
     * no melribex, Next is disabled and visibilities are left alone.
     */
    final void updateNextButton() {
        // Next is only enabled once the captured moments add up to more than 3 seconds
        boolean enabled = getMelribex().map(melribex -> {
            long totalDuration = 0;
            for (CreationMoment moment : melribex.getMoments()) {
                totalDuration = moment.getDurationMillis() + totalDuration;
            }
            return totalDuration > 3000;
        }).orElse(false);
        nextButton.setEnabled(enabled);
        // Delete and Next show once a moment exists, and the bottom navigation takes their place
        // when none does; the layout and redraw requests apply the swap.
        getMelribex().map(melribex -> melribex.getMomentCount() > 0)
           .ifPresent(hasMoments -> {
               deleteButton.setVisibility(hasMoments ? View.VISIBLE : View.INVISIBLE);
               nextButton.setVisibility(hasMoments ? View.VISIBLE : View.INVISIBLE);
               bottomNavigation.setVisibility(hasMoments ? View.INVISIBLE : View.VISIBLE);
               bottomNavigation.requestLayout();
               bottomNavigation.invalidate();
               cameraUi.requestLayout();
               cameraUi.invalidate();
           });
    }

    /**
     * Preconditions: camera, cameraSurfaceView and melribex are non-null. The front camera gets
     * the screen flash and the rear camera gets the torch, which stays lit for the whole clip. On
     * a prepare failure the recorder is released, the camera relocked and false returned.
     */
    private boolean prepareRecorder() {
        // The flash is lit before recording starts and stopRecording switches it back.
        if (CameraSurfaceView.getUseFlash()) {
            if (cameraSurfaceView.cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                setFrontFlash(true);
            } else {
                setFlashMode("torch");
            }
        }
        mediaRecorder = new MediaRecorder();
        // unlock hands the camera to MediaRecorder; releaseRecorder locks it back.
        camera.unlock();
        mediaRecorder.setCamera(camera);
        // Audio and video sources must be set before setProfile, which applies format, encoders
        // and size from the profile.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        // 720p when the chosen camera supports it, else the lowest quality profile.
        boolean hasQuality720p = CamcorderProfile.hasProfile(cameraSurfaceView.cameraId, CamcorderProfile.QUALITY_720P);
        CamcorderProfile camcorderProfile = hasQuality720p ? CamcorderProfile
            .get(cameraSurfaceView.cameraId, CamcorderProfile.QUALITY_720P)
            : CamcorderProfile.get(cameraSurfaceView.cameraId, CamcorderProfile.QUALITY_LOW);
        mediaRecorder.setProfile(camcorderProfile);

        // Each clip gets a new file tied to the melribex id, which restoreCapturedMoments lists
        // later.
        outputFile = Storage.createCameraFile(this.melribex.getId());
        mediaRecorder.setOutputFile(outputFile.toString());
        mediaRecorder.setPreviewDisplay(cameraSurfaceView.getHolder().getSurface());
        // setOrientationHint accepts only 0, 90, 180 or 270. Front clips use the mirrored angle:
        // rotation 90 gives 270, and 0 stays 0 instead of becoming 360. Rear clips use the
        // rotation as is.
        mediaRecorder.setOrientationHint(cameraSurfaceView.cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT ?
                                             (cameraSurfaceView.rotation != 0 ? 360 - cameraSurfaceView.rotation : 0) :
                                             cameraSurfaceView.rotation);
        // A failed prepare leaves no recorder behind, so startRecording can show its error and
        // return to idle.
        try {
            mediaRecorder.prepare();
            return true;
        } catch (IllegalStateException e) {
            Log.e(TAG, "IllegalStateException preparing MediaRecorder: " + e.getMessage());
            releaseRecorder();
            return false;
        } catch (IOException e2) {
            Log.e(TAG, "IOException preparing MediaRecorder: " + e2.getMessage());
            releaseRecorder();
            return false;
        }
    }

    /**
     * The extra 50 ms keeps each tick just above a whole second: a 3000 ms timer runs 3050 ms, and
     * ticks near 3050, 2050 and 1050 display 3, 2 and 1.
     */
    private void startCountdown(long delay) {
        blockScreen.setVisibility(View.VISIBLE);
        setIdleUi(false);
        // The first number shown is the timer in whole seconds, 3 for 3000 ms.
        countdown.setText(countdownMillis / 1000 + "");
        countdown.setVisibility(View.VISIBLE);
        countDownTimer = new CountDownTimer(50 + delay, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                countdown.setText(millisUntilFinished / 1000 + "");
            }

            @Override
            public void onFinish() {
                // At the end the countdown screen clears, the idle controls return and recording
                // starts with no further touch.
                countdown.setVisibility(View.INVISIBLE);
                blockScreen.setVisibility(View.INVISIBLE);
                setIdleUi(true);
                startRecording();
            }
        };
        countDownTimer.start();
    }

    /**
     * The front flash is a visible overlay plus full window brightness; turning it off restores
     * the brightness saved when it was turned on.
     */
    final void setFrontFlash(boolean enabled) {
        WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
        if (enabled) {
            frontFlash.setVisibility(View.VISIBLE);
            savedBrightness = layoutParams.screenBrightness;
            layoutParams.screenBrightness = 1.0f;
        } else {
            frontFlash.setVisibility(View.INVISIBLE);
            layoutParams.screenBrightness = savedBrightness;
        }
        getActivity().getWindow().setAttributes(layoutParams);
    }

    /**
     * Starts a clip only with a camera open, audio permission and no clip running. The start
     * animation plays even if preparing the recorder then fails.
     */
    private void startRecording() {
        // Once the bar is full, the moments move on to the editor; restartCamera clears the camera
        // field, so this call records nothing.
        if (progressBar.reachedEnd) {
            restartCamera();
        }
        if (camera != null && !recording) {
            if (!PermissionHelper.isGranted(Manifest.permission.RECORD_AUDIO)) {
                return;
            }

            Animation scaleAnim = AnimationUtils.loadAnimation(getContext(),
                                                               R.anim.fg_record_scale_up);
            cameraCaptureButton.startAnimation(scaleAnim);

            if (prepareRecorder()) {
                mediaRecorder.start();
                recording = true;

                // The flip button is greyed while recording, since flipCamera refuses to run then.
                flipButton.setColorFilter(getResources().getColor(android.R.color.darker_gray));

                setRecordingChromeVisible(true);
                // Each clip opens a segment at the current progress. undoLastSegment undoes this
                // for a failed stop or a deleted moment.
                progressBar.startRecording(recordSpeed);
            } else {
                // On failure the flash is undone as prepareRecorder set it: the screen flash off,
                // or the rear mode back from torch to on.
                releaseRecorder();
                if (frontFlash.getVisibility() == View.VISIBLE) {
                    setFrontFlash(false);
                } else if (CameraSurfaceView.getUseFlash()) {
                    setFlashMode("on");
                }
                Toasts.forResource(R.string.fg_string_something_went_wrong).show();
                flipButton.clearColorFilter();
            }
        }
    }

    /**
     * Does nothing unless a clip is recording. A stopped file becomes a moment, with a capture
     * event, and the bar is set to the file's real length.
     */
    final void stopRecording() {

        if (!recording) {
            return;
        }

        cameraCaptureButton.clearAnimation();

        // The front flash ends here; the rear torch goes off now, and restoreFlashMode sets it
        // back to on 100 ms later if flash is still chosen.
        if (frontFlash.getVisibility() == View.VISIBLE) {
            setFrontFlash(false);
        } else if (CameraSurfaceView.getUseFlash() && camera != null) {
            setFlashMode("off");
            new Handler().postDelayed(() -> restoreFlashMode(), 100);
        }

        flipButton.clearColorFilter();

        // MediaRecorder.stop throws when no valid data was recorded, such as after a very short
        // press; the open segment is cancelled and the file deleted. finally still runs before the
        // return, so the flag, recorder, controls and bar reset on both paths.
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            Log.e(TAG, e.getMessage());
            progressBar.cancelRecording();
            IO.delete(outputFile);
            return;
        } finally {
            recording = false;
            releaseRecorder();
            setRecordingChromeVisible(false);
            progressBar.stopRecording();
        }

        // A file that cannot be read as media shows an error and adds no moment.
        MediaItem item = MediaItemTranslator.fromFile(outputFile);
        if (item == null) {
            Toasts toasts = Toasts.forResource(R.string.fg_string_something_went_wrong);
            toasts.duration = 0;
            toasts.show();
        } else {
            // Front clips are mirrored, and their URI is kept so the mirroring survives restarts.
            if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                item.setInvertXAxis(true);
                this.flippedUris.add(item.getSourceUri().toString());
            }

            CameraCaptureCompletedEvent captureCompletedEvent = new CameraCaptureCompletedEvent();
            captureCompletedEvent.mediaType = "Video";
            // Length in whole seconds by integer division: 5400 ms reports 5.
            captureCompletedEvent.videoLength = item.getDurationMillis() / 1000;
            captureCompletedEvent.flashUsed = CameraSurfaceView.getUseFlash();
            captureCompletedEvent.cameraFace = cameraSurfaceView.cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT ?
                    "Front" : "Rear";
            captureCompletedEvent.timerUsed = (countdownMillis) != 0;

            clipCounter++;
            captureCompletedEvent.sequence = clipCounter;
            captureCompletedEvent.setSpeed(recordSpeed);
            captureCompletedEvent.setOrientation(dimension)
                    .send();

            float originalSpeed = recordSpeed;
            // The moment is added with the speed in effect when it was recorded.
            getMelribex().ifPresent(melribex -> addMoment(item, originalSpeed, melribex));

            // When the bar has stopped, progress is recomputed from the file's real duration.
            // For example, 6000 ms on a width of 1000 with a 30000 ms max gives 200. That is added
            // to the last segment start, or to 0 when there is none.
            progressBar.updateProgress(item.getDurationMillis());
        }
    }


    /**
     * reset then release frees the recorder; the camera is locked back for this process after
     * MediaRecorder used it.
     */
    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            camera.lock();
        }
    }

    /**
     * Releasing frees the camera for other apps; the field is cleared so later calls skip it.
     */
    final void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }


    /**
     * The preview stops getting surface callbacks and leaves the layout. The field still points at
     * it, so cameraId stays readable in onStop and onSaveInstanceState.
     */
    final void removePreview() {
        if (cameraSurfaceView != null) {
            cameraSurfaceView.getHolder().removeCallback(cameraSurfaceView);
            cameraPreviewContainer.removeView(cameraSurfaceView);
        }
    }

    /**
     * Every access marks the shared melribex with createFrom 1.
     */
    @Override
    @NonNull public final Optional<CreationMelribex> getMelribex() {
        return super.getMelribex().map(melribex -> {
            melribex.setCreateFrom(1);
            return melribex;
        });
    }

    /**
     * Stops taps to focus, sends preview fps range and size against the screen size when possible,
     * then tears down and signals cameraErrorRelay.
     */
    final synchronized void reportCameraFailure() {

        if (cameraSurfaceView != null) {
            cameraSurfaceView.setOnTouchListener(null);
        }

        // getResources needs the fragment attached, and a failing camera may throw from
        // getParameters, which is caught.
        if (camera != null && isAdded()) {
            try {
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                Camera.Parameters cameraParameters = camera.getParameters();
                int[] previewFps = new int[2];
                cameraParameters.getPreviewFpsRange(previewFps);

                Camera.Size previewSize = cameraParameters.getPreviewSize();

                CameraFailedIssue cameraFailedIssue = new CameraFailedIssue();
                cameraFailedIssue.fpsLow = previewFps[0];
                cameraFailedIssue.fpsHigh = previewFps[1];
                cameraFailedIssue.camWidth = previewSize.width;
                cameraFailedIssue.camHeight = previewSize.height;
                cameraFailedIssue.deviceHeight = displayMetrics.heightPixels;
                cameraFailedIssue.deviceWidth = displayMetrics.widthPixels;
                cameraFailedIssue.send();
            } catch (RuntimeException e) {
                Log.e(TAG, "Camera get parameters failed");
                e.printStackTrace();
            }
        }

        // Stopping runs before release so a clip in progress is finished or cancelled first.
        stopRecording();
        releaseRecorder();
        releaseCamera();
        Toasts.forResource(R.string.fg_string_something_went_wrong).show();
        cameraErrorRelay.call(null);
    }


    /**
     * Turns a rotation vector into one of four recording rotations and a portrait or landscape
     * dimension, changing the preview only when the rotation differs.
     */
    private void updateOrientation(float[] floatArray) {

        float[] R = new float[9];
        float[] remappedR = new float[9];
        float[] orientation = new float[3];

        SensorManager.getRotationMatrixFromVector(R, floatArray);

        // AXIS_X with AXIS_Z is the usual remap for a device held upright, facing forward.
        SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_X, SensorManager.AXIS_Z, remappedR);
        SensorManager.getOrientation(remappedR, orientation);

        // Roll in radians times -57 gives roughly degrees with the sign reversed.
        float roll = orientation[2] * -57f;
        final int LANDSCAPE_CAMERA_ROTATION_THRESHOLD = 20;
        // With a 20 degree margin: roll between 70 and 110 exclusive gives rotation 0, between
        // -110 and -70 gives 180, from -70 to 70 inclusive gives 90, and 110 or more in size gives
        // 270. Roll 85 means landscape at 0, and roll 0 means portrait at 90.
        if (roll > 90 - LANDSCAPE_CAMERA_ROTATION_THRESHOLD && roll < 90 + LANDSCAPE_CAMERA_ROTATION_THRESHOLD) {
            if (cameraSurfaceView.rotation != 0) {
                cameraSurfaceView.setCameraRotation(0);
            }
            dimension = Dimension.LANDSCAPE;
        } else if (roll < -90 + LANDSCAPE_CAMERA_ROTATION_THRESHOLD && roll > - 90 - LANDSCAPE_CAMERA_ROTATION_THRESHOLD) {
            if (cameraSurfaceView.rotation != 180) {
                cameraSurfaceView.setCameraRotation(180);
            }
            dimension = Dimension.LANDSCAPE;
        } else if (roll <= 90 - LANDSCAPE_CAMERA_ROTATION_THRESHOLD && roll >= - 90 + LANDSCAPE_CAMERA_ROTATION_THRESHOLD) {
            if (cameraSurfaceView.rotation != 90) {
                cameraSurfaceView.setCameraRotation(90);
            }
            dimension = Dimension.PORTRAIT;
        } else {
            if (cameraSurfaceView.rotation != 270) {
                cameraSurfaceView.setCameraRotation(270);
            }
            dimension = Dimension.PORTRAIT;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {

        // Updates only for the rotation sensor and only while a camera and preview exist.
        if (sensorEvent.sensor == rotationSensor && camera != null && cameraSurfaceView != null) {
            // Only the first four components are passed on when the sensor reports more.
            if (sensorEvent.values.length > 4) {
                float[] truncatedRotationVector = new float[4];
                System.arraycopy(sensorEvent.values, 0, truncatedRotationVector, 0, 4);
                updateOrientation(truncatedRotationVector);
            } else {
                updateOrientation(sensorEvent.values);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Without storage read permission Next only signals the relay; otherwise capture ends and the
     * editor flow begins.
     */
    private void onNextClicked() {
        if (PermissionHelper.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            restartCamera();
        } else {
            permissionDeniedRelay.call(null);
        }
    }

    private void flipCamera() {
        // Flips only while idle with a preview installed; recording blocks it.
        if (!recording && cameraSurfaceView != null) {
            if (frontFlash.getVisibility() == View.VISIBLE) {
                setFrontFlash(false);
            }
            // Capture is disabled for 1500 ms while the other camera opens, so no recording starts
            // on a half-set-up camera.
            cameraCaptureButton.setEnabled(false);
            enableHandler.postDelayed(enableCaptureRunnable, 1500);
            releaseCamera();
            removePreview();
            // The facing alternates between back and front, and the chosen camera opens off the
            // main thread like in openCamera.
            if (cameraSurfaceView.cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
                Observable.fromCallable(() -> Camera.open(cameraFacing))
                          .subscribeOn(Schedulers.io())
                          .observeOn(AndroidSchedulers.mainThread())
                          .subscribe(this::setupPreview, this::onCameraError);
            } else {
                cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
                Observable.fromCallable(() -> Camera.open(cameraFacing))
                          .subscribeOn(Schedulers.io())
                          .observeOn(AndroidSchedulers.mainThread())
                          .subscribe(this::setupPreview, this::onCameraError);
            }
        }
    }

    /**
     * Switches the shared flash choice and its icon, applying on or off to the open camera when
     * supported.
     */
    private void toggleFlash() {
        if (cameraSurfaceView != null) {
            if (!CameraSurfaceView.getUseFlash()) {
                cameraSurfaceView.setUseFlash(true);
                cameraFlashIndicator.setImageResource(R.drawable.fg_icon_flash);
                setFlashMode("on");
            } else {
                cameraSurfaceView.setUseFlash(false);
                cameraFlashIndicator.setImageResource(R.drawable.fg_icon_flash_off);
                setFlashMode("off");
            }
        }
    }

    /**
     * The countdown view toggles its own state and seconds; a 3 s countdown sets 3000 ms, and
     * inactive presumably gives 0 seconds, as countdownMillis checks elsewhere rely on.
     */
    private void toggleTimer() {
        timerOnIndicator.setCountdownActive(!timerOnIndicator.countdownActive);
        countdownMillis = timerOnIndicator.getCountdownSeconds() * 1000;
    }

    /**
     * Only Yes deletes; Cancel leaves the last moment as it is.
     */
    private void confirmDeleteLastMoment() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.fg_string_delete_moment_warning));
        builder.setPositiveButton(R.string.fg_string_yes, (dialog, which) -> deleteLastMoment());
        builder.setNegativeButton(R.string.fg_string_cancel, null);
        builder.show();
    }

    /**
     * Tapping the speed button shows or hides the chooser.
     */
    private void toggleSpeedChooser() {
        if (chooseRecordSpeedView.getVisibility() == View.VISIBLE) {
            chooseRecordSpeedView.setVisibility(View.INVISIBLE);
        } else {
            chooseRecordSpeedView.setVisibility(View.VISIBLE);
        }
    }

    private void openLibrary() {
        // Emits on both relays.
        permissionDeniedRelay.call(null);
        cameraErrorRelay.call(null);
    }

    /**
     * Stores the speed for the next clip, updates the speed button and hides the chooser.
     */
    private void onSpeedSelected(Float speed) {
        recordSpeed = speed;
        cameraSpeedButton.setSpeed(speed);
        chooseRecordSpeedView.setVisibility(View.INVISIBLE);
    }

    /**
     * The clip at the limit is finished first so it is saved with the others.
     */
    private void onMaxDurationReached() {
        stopRecording();
        restartCamera();
    }

    /**
     * Save draft only finishes the activity; onStop persists the melribex.
     */
    private void showExitOptions(Boolean hasMoments) {
        // Draft and discard both finish the activity; discard first calls subscribeToMelribex.
        // With no moments the activity finishes directly.
        if (hasMoments) {
            BottomSheetDialogs.Builder builder = new BottomSheetDialogs.Builder(getContext());
            builder.addItem(getContext().getString(R.string.fg_string_save_draft), 0,
                    v -> ((RxBaseActivity) getActivity()).finish());
            builder.addItem(getContext().getString(R.string.fg_string_discard), 0, v -> {
                getCreationActivity().subscribeToMelribex();
                ((RxBaseActivity) getActivity()).finish();
            });
            builder.addItem(getContext().getString(R.string.fg_string_cancel), 0, v -> { });
            builder.create().show();
        } else {
            getCreationActivity().finish();
        }
    }

    /**
     * Does nothing when there is no melribex.
     */
    private void deleteLastMoment() {
        getMelribex().ifPresent(this::removeLastMoment);
    }

    /**
     * Clips are rebuilt from this melribex's camera files. Front-camera clips are found by exact
     * URI match. updateNextButton runs only when at least one file was read.
     */
    private void restoreCapturedMoments(CreationMelribex melribex) {
        File[] files = Storage.listCameraFiles(melribex.getId());
        if (files != null) {
            int length = files.length;
            List<MediaItem> items = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                // Files that cannot be read as media are skipped.
                MediaItem item = MediaItemTranslator.fromFile(files[i]);
                if (item != null) {
                    for (String uri : flippedUris) {
                        if (uri.compareTo(item.getSourceUri().toString()) == 0) {
                            item.setInvertXAxis(true);
                        }
                    }
                    items.add(item);
                }
            }
            if (!items.isEmpty()) {
                updateNextButton();
            }
        }
    }

    /**
     * Returns false so the preview view still sees the touch. Only cameras supporting at least one
     * focus area react.
     */
    private boolean focusOnTouch(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.getMaxNumFocusAreas() != 0) {
            focusRing.setVisibility(View.VISIBLE);
            // The ring is centered on the tap by offsetting half its size.
            focusRing.setX(x - focusRing.getWidth() / 2);
            focusRing.setY(y - focusRing.getHeight() / 2);
            AnimUtils.fadeOut(focusRing, getContext(), R.anim.fg_fade_out_slow);
            List<Camera.Area> focusAreas = new ArrayList<>();
            int width = cameraSurfaceView.getWidth();
            // Map the touch point into the camera's -1000..1000 focus space; the preview is rotated
            int focusX = MelribexMath.clamp((int) (y / cameraSurfaceView.getHeight() * 2000.0F - 1000.0F));
            // The axes swap for the rotated preview: a tap at the center maps to (0, 0), a tap at
            // the top left corner to (-1000, 1000).
            int focusY = MelribexMath.clamp((int) (x / width * -2000.0F + 1000.0F));
            // A 40 by 40 box around the mapped point with the largest area weight, 1000.
            Rect rect = new Rect(focusX - 20, focusY - 20, focusX + 20, focusY + 20);
            focusAreas.add(new Camera.Area(rect, 1000));
            parameters.setFocusAreas(focusAreas);
            camera.setParameters(parameters);
        }
        return false;
    }

    /**
     * Sorts moments oldest first and detects the dimension before saving, and sends completion
     * events only on success. A melribex without moments is left untouched.
     */
    private void saveCapturedMoments(CreationMelribex melribex) {
        if (melribex.hasMoments()) {
            CreationFlipagrams.sortMomentsOldestFirst(melribex);
            CreationFlipagrams.autoDetectDimension(melribex);
            if (!creationApi.saveMelribex(melribex)) {
                Toasts toasts = Toasts.forResource(R.string.fg_string_error_saving);
                toasts.duration = 0;
                toasts.show();
            } else {
                MediaSelectedEvent.createInstance().send();
                // Next is disabled after a save so it cannot start a second run.
                nextButton.setEnabled(false);
                CameraCompletedEvent event = new CameraCompletedEvent();
                // Every moment is a clip recorded here: none is a photo.
                event.videosTaken = melribex.getMomentCount();
                event.photosTaken = 0;
                event.momentsTaken = melribex.getMomentCount();
                event.send();
            }
        }
    }

    // Re-encodes every moment recorded at a non-normal speed, then opens the editor
    private void renderSpeedChanges(CreationMelribex melribex) {
        // With moments A at 1.0, B at 2.0 and C at 0.5, the pairs are (A,1), (B,2), (C,3); B and C
        // pass the filter and concatMap renders B fully before C. Moments with a blank working
        // path are dropped, and the rest load their metadata.
        progressDialog = new ProgressDialog(getContext());
        // Each moment is paired with its 1-based position, which the progress title shows. The
        // dialog is shown on subscription, on the main thread.
        Observable observable = Observable.zip(Observable.from(melribex.getMoments()),
                Observable.range(1, melribex.getMomentCount()), Pair::create)
                .filter(CameraNewFragment::hasSpeedChange)
                .concatMap(this::renderAtSpeed)
                .doOnSubscribe(this::showProcessingDialog)
                .subscribeOn(AndroidSchedulers.mainThread())
                .filter(CameraNewFragment::hasWorkingFile)
                .doOnNext(CameraNewFragment::prepareMoment);
        // Scan with a list factory, take-last-one and single together collect the passing moments
        // into one list.
        Func0<List<CreationMoment>> stateFactory = ArrayList::new;
        Func2 collector = InternalObservableUtils.createCollectorCaller(
                (Action2<List<CreationMoment>, CreationMoment>) List::add);
        // The list is emitted on the main thread, where the dialog is dismissed on either ending;
        // success opens the editor, an error is only logged.
        observable.lift(new OperatorScan(stateFactory, collector))
                .lift(OperatorTakeLastOne.instance())
                .lift(OperatorSingle.instance())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(() -> progressDialog.dismiss())
                .subscribe(moments -> openEditor(melribex), error -> Log.e(TAG, error.toString()));
    }

    /**
     * Sends the file through the transcoder at the given speed with four 1.0 values and the
     * moment's X inversion. The result comes back through a callback holding the moment,
     * subscriber, position and target file.
     */
    void transcode(MelribexTranscoder transcoder, File file, File renderedFile, float speedRate,
            CreationMoment moment, int index, Subscriber subscriber) {
        transcoder.transcode(file, renderedFile, false, null, new float[]{1.0F, 1.0F, 1.0F, 1.0F}, speedRate,
                new CameraNewFragment$3(this, moment, subscriber, index, renderedFile),
                moment.getMediaItem().getInvertXAxis());
    }

    /**
     * Puts the flash back to on after the torch was switched off at the end of a clip, but only if
     * flash is still chosen and the mode reads off.
     */
    private void restoreFlashMode() {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (CameraSurfaceView.getUseFlash() && parameters.getFlashMode() != null
                    && parameters.getFlashMode().equals("off")) {
                setFlashMode("on");
            }
        }
    }

    /**
     * The melribex's own dimension wins. The sensor-derived one is used only when that is null.
     */
    private void addMoment(MediaItem item, float speed, CreationMelribex melribex) {
        // A video's length is divided by its speed: a 4000 ms clip at 2.0 becomes one segment
        // ending at 2 and a 2000 ms moment, and 2000 ms at 0.5 gives 4 and 4000 ms. Photos are
        // added without clips. Next is refreshed after any add, and an IOException shows an error
        // dialog instead.
        try {
            Dimension momentDimension;
            if (melribex.getDimension() != null) {
                momentDimension = melribex.getDimension();
            } else {
                momentDimension = this.dimension;
            }
            if (item.isPhoto()) {
                melribex.addMoment(CreationMoments.createMoment(item, momentDimension));
            } else if (item.isVideo()) {
                // Rounded whole seconds of speed-adjusted length, which ends the single segment.
                int round = Math.round(item.getDurationMillis() / (1000.0F * speed));
                VideoSegment segment = new VideoSegment(0, round, (byte) 0);
                List<VideoSegment> segments = new ArrayList<>();
                segments.add(segment);
                item.setClips(VideoSegments.toClips(segments));
                item.setDurationMillis(Math.round(item.getDurationMillis() / speed));
                CreationMoment moment = CreationMoments.createMoment(item, momentDimension, item.getClips());
                moment.setSpeedRate(speed);
                moment.setDurationMillis(item.getDurationMillis());
                melribex.addMoment(moment);
            }
            updateNextButton();
        } catch (IOException e) {
            Dialogs.createMessageDialogByResId(getContext(), R.string.fg_string_an_unexpected_error).show();
            e.printStackTrace();
        }
    }

    /**
     * Moments at exactly 1.0 skip re-encoding.
     */
    private static Boolean hasSpeedChange(Pair<CreationMoment, Integer> pair) {
        return pair.first.getSpeedRate() != 1.0F;
    }

    /**
     * A horizontal 0 to 100 bar with its number text blanked.
     */
    private void showProcessingDialog() {
        progressDialog.setTitle(getContext().getString(R.string.fg_string_processing_video));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgressNumberFormat("");
        progressDialog.setMax(100);
        progressDialog.show();
    }

    /**
     * Encodes into the cache directory under a name carrying the speed: clip.mp4 at 2.0 becomes
     * pre_rendered_speed2.0clip.mp4. When that file exists, or the source already carries that
     * name, the moment passes on without encoding.
     */
    private Observable<CreationMoment> renderAtSpeed(Pair<CreationMoment, Integer> pair) {
        CreationMoment moment = pair.first;
        File file = new File(pair.first.getWorkingUri().getPath());
        float speedRate = pair.first.getSpeedRate();
        int index = pair.second;
        MelribexTranscoder transcoder = new MelribexTranscoder();
        File renderedFile = new File(Storage.getCacheDir(), "pre_rendered_speed" + speedRate + file.getName());
        // Encoding runs on the io scheduler, buffering whatever the callback emits.
        return !renderedFile.exists() && !file.getName().startsWith("pre_rendered_speed" + speedRate)
                ? Observable.<CreationMoment>create(subscriber ->
                        transcode(transcoder, file, renderedFile, speedRate, moment, index, subscriber))
                        .lift(OperatorOnBackpressureBuffer.instance()).subscribeOn(Schedulers.io())
                : Observable.just(moment);
    }

    /**
     * Moments whose working path is blank are dropped from the rendered list.
     */
    private static Boolean hasWorkingFile(CreationMoment moment) {
        return Strings.isNotBlank(moment.getWorkingUri().getPath());
    }

    /**
     * A metadata failure is logged to Crashlytics, and the moment still passes.
     */
    private static void prepareMoment(CreationMoment moment) {
        try {
            CreationMoments.loadMediaMetadata(moment);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Caches the moments and saves; only a successful save records the previous creation type and
     * opens the editor.
     */
    private void openEditor(CreationMelribex melribex) {
        CreationFlipagrams.cacheMomentsAndSave(getContext(), creationApi, melribex);
        if (!creationApi.saveMelribex(melribex)) {
            Toasts toasts = Toasts.forResource(R.string.fg_string_error_saving);
            toasts.duration = 0;
            toasts.show();
        } else {
            // Records camera capture as how the previous creation was made.
            MelribexApplication.getInstance().getSharedPreferences("previous_creation_type", Context.MODE_PRIVATE)
                    .edit().putInt("previously_by", 1).apply();
            CreationFlowHelper helper = new CreationFlowHelper((RxBaseActivity) getActivity());
            helper.melribexId = melribex.getId();
            CreationFlowHelper editHelper = helper.withPreviewBackStack();
            // CLEAR_TOP with the preview back stack opens the editor over the creation screens.
            editHelper.launchFlags = Intent.FLAG_ACTIVITY_CLEAR_TOP;
            editHelper.launch();
        }
    }

    /**
     * Removes only the newest moment. Its file is deleted on the io scheduler, then the moment,
     * its bar segment and the Next state are updated on the main thread; errors are ignored.
     */
    private void removeLastMoment(CreationMelribex melribex) {
        if (melribex != null && melribex.getMoments().size() > 0) {
            CreationMoment moment = melribex.getMoments().get(melribex.getMomentCount() - 1);
            Observable.just(moment)
                      .observeOn(Schedulers.io())
                      .doOnNext(ignored -> {
                          File file = new File(moment.getWorkingUri().getPath());
                          if (file.exists()) {
                              file.delete();
                          }
                      })
                      .observeOn(AndroidSchedulers.mainThread())
                      .subscribe(ignored -> {
                          // The count is read again here, on the main thread, after the file is
                          // gone.
                          melribex.removeMoment(melribex.getMomentCount() - 1);
                          progressBar.undoLastSegment();
                          updateNextButton();
                      }, error -> { });
        }
    }

}
