/*
 * Runs a video capture screen on the legacy android.hardware.Camera API and records held or tapped
 * clips as moments of the current creation. onStart opens the camera on an io thread and hands it
 * to setupCameraPreview on the main thread. onStop and handleCameraFailure tear it down: they stop
 * any recording, release the MediaRecorder, then release the camera. A touch on the capture button
 * either starts recording after a short delay or starts a timer countdown; stopRecording turns the
 * finished file into a moment whose length is scaled by the chosen speed. restartCamera saves the
 * creation, re-encodes moments recorded at a speed other than 1x on a background thread, and
 * launches the next creation step. The open camera, the recorder, the preview view, the recording
 * flag and the rotation-derived orientation are shared by all these paths on the main thread.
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
import android.net.Uri;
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
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnTouch;

import com.annimon.stream.Optional;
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
import rx.functions.Func0;
import rx.functions.Func2;
import rx.internal.operators.OperatorOnBackpressureBuffer;
import rx.internal.operators.OperatorScan;
import rx.internal.operators.OperatorSingle;
import rx.internal.operators.OperatorTakeLastOne;
import rx.internal.util.InternalObservableUtils;
import rx.schedulers.Schedulers;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;

public class CameraOldFragment extends AbstractCreationFragment implements SensorEventListener {

    static String TAG = "CameraFragment";
    /**
     * Bundle key under which onSaveInstanceState stores the preview's camera id; onCreateView
     * reads it back and falls back to the default camera when it is absent.
     */
    private static final String CAMERA_ID_KEY = ActivityConstants.extraName("CAMERA_ID");

    /**
     * Recreated on each restartCamera call; shown when the transcode chain is subscribed and
     * dismissed when that chain terminates, on success or on error.
     */
    ProgressDialog progressDialog;
    @Bind(R.id.camera_action_bar) View               actionBarContainer;
    @Bind(R.id.beautify_button) ImageView            beautifyButton;
    @Bind(R.id.beautify_new_badge) View              beautifyNewBadge;
    @Bind(R.id.camera_block_screen) View             blockScreen;
    @Bind(R.id.library_button) View                  bottomLibraryButton;
    @Bind(R.id.bottom_navigation) LinearLayout       bottomNavigation;
    @Bind(R.id.camera_capture) ImageView             cameraCaptureButton;
    @Bind(R.id.camera_flash_icon) ImageView          cameraFlashIndicator;
    @Bind(R.id.camera_camera_icon) ImageView         cameraIcon;
    @Bind(R.id.camera_main_content) ViewGroup        cameraMainContent;
    @Bind(R.id.camera_preview_container) FrameLayout cameraPreviewContainer;
    @Bind(R.id.camera_speed) CameraSpeedView         cameraSpeedButton;
    @Bind(R.id.camera_camera_ui) RelativeLayout      cameraUi;
    @Bind(R.id.choose_record_speed) ChooseRecordSpeedView chooseRecordSpeedView;
    @Bind(R.id.camera_close) View                    closeButton;
    @Bind(R.id.camera_coach_text) TextView           coachText;
    @Bind(R.id.camera_countdown) TextView            countdown;
    @Bind(R.id.delete) ImageView                     deleteButton;
    @Bind(R.id.face_sticker_button) View             faceStickersButton;
    @Bind(R.id.face_sticker_new_badge) View          faceStickersNewBadge;
    @Bind(R.id.camera_flash) View                    flashButton;
    @Bind(R.id.camera_flip_camera) ImageView         flipButton;
    @Bind(R.id.camera_front_flash) ImageView         frontFlash;
    /**
     * Brightness saved by setFrontFlashEnabled(true) and written back by
     * setFrontFlashEnabled(false); it holds a meaningful value only after an enable call.
     */
    private float originalBrightness;
    /**
     * Built in code in onCreateView rather than bound from the layout; the tap-to-focus listener
     * moves it to the touched point and fades it out.
     */
    ImageView                         focusIndicator;
    /**
     * Non-null only while a timer countdown runs; the close button and onStop cancel it and set it
     * back to null.
     */
    CountDownTimer                    countdownTimer;
    /**
     * Currently open camera, or null before an open completes and after releaseCamera.
     * prepareRecorder unlocks it for the MediaRecorder and releaseRecorder locks it again.
     */
    Camera                            camera;
    @Bind(R.id.camera_fragment_needs_permissions_container) NeedsPermissionsView needsPermissionsView;
    @Bind(R.id.camera_next) ImageView                      nextButton;
    /**
     * Created for each opened camera in setupCameraPreview. removePreview detaches it from the
     * container but the field keeps the last view, so onStop and onSaveInstanceState can still
     * read its cameraId.
     */
    CameraSurfaceView                 cameraSurfaceView;
    @Bind(R.id.progress_bar) CameraChronometerView           progressBar;
    @Bind(R.id.camera_timer) CameraTimerView         timerOnIndicator;
    @Bind(R.id.title_tool_bar) RelativeLayout        titleToolBar;
    @Bind(R.id.camer_tool_bar_actions) View          toolBarActions;

    /**
     * Non-null only between prepareRecorder and releaseRecorder; releaseRecorder uses its non-null
     * state to know that the camera must be locked again.
     */
    private MediaRecorder   mediaRecorder;
    private SensorManager   sensorManager;
    /**
     * Set by onMelribexReady; prepareRecorder reads this field directly to name the clip file,
     * while most other code goes through getMelribex().
     */
    private CreationMelribex melribex;
    private File            currentVideoFile;
    private Sensor          rotationSensor;
    /**
     * True from a successful prepare until stopRecording; it blocks a second start, disables the
     * flip button's action and tells a touch release to stop rather than start.
     */
    boolean recording = false;
    /**
     * True between onStart and onStop. setupCameraPreview checks it so that a camera whose
     * asynchronous open completes after onStop is released instead of shown.
     */
    private boolean cameraWanted = false;
    /**
     * Counts captures completed by this fragment instance; it is pre-incremented, so the first
     * capture event reports 1.
     */
    private int captureSequence = 0;
    /**
     * Camera to open next. onCreateView sets it from saved state or the device default, the flip
     * button toggles it, and onStop copies it back from the preview.
     */
    int        cameraId       = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * Zero means capture without a countdown; otherwise it is the countdown length, taken from the
     * timer view's seconds times 1000.
     */
    long           timerMillis    = 0l;
    /**
     * Updated by applyRotationVector; stopRecording uses it as a new moment's dimension when the
     * creation has none, and reports it in the capture event.
     */
    Dimension          orientation    = Dimension.PORTRAIT;
    /**
     * Fired with null by handleCameraFailure and by the library button.
     */
    PublishRelay<Void> cameraFailedRelay = PublishRelay.create();
    /**
     * Fired with null from onCreateView when a permission is missing and whenever the permission
     * view asks for permissions.
     */
    PublishRelay<Void> needsPermissionRelay = PublishRelay.create();
    /**
     * Fired with null by the library button and by Next when storage read permission is missing.
     */
    PublishRelay<Void> retryPermissionRelay = PublishRelay.create();
    /**
     * Speed chosen in the speed picker, 1.0 by default; it is passed to the progress bar when
     * recording starts and stored on each recorded moment.
     */
    float recordingSpeed = 1.0f;
    /**
     * Source URIs of clips recorded with the front camera. onResume loads it from storage, onPause
     * writes it back, and onStart uses it to mark stored clips as mirrored.
     */
    List<String> invertedSourceUris = new ArrayList<>();
    /**
     * Handler created with the fragment, bound to the looper of the constructing thread; it
     * carries the delayed recordRunnable for the hold gesture.
     */
    private Handler handler = new Handler();
    /**
     * Posted on ACTION_DOWN and run only if the finger is still down after the delay, so holding
     * the button starts recording, or a countdown, without waiting for release.
     */
    private Runnable recordRunnable = new Runnable() {
        @Override
        public void run() {
            // Drops any other pending copy so one hold cannot trigger it twice.
            handler.removeCallbacks(recordRunnable);
            if (timerMillis == 0l) {
                startRecording();
            } else {
                startCountdown(timerMillis);
                // Must come after startCountdown, because setCaptureControlsVisible(false) inside
                // it sets the still-camera icon; this line overrides that with the video icon for
                // the hold path.
                cameraIcon.setImageResource(R.drawable.fg_icon_video_camera);
            }
        }
    };
    /**
     * Re-enables the capture button 1500 ms after a camera flip, giving the new camera time to
     * open before a capture can start.
     */
    Handler  captureDelayHandler = new Handler();
    Runnable enableCaptureRunnable = new Runnable() {
        @Override
        public void run() {
            captureDelayHandler.removeCallbacks(enableCaptureRunnable);
            cameraCaptureButton.setEnabled(true);
        }
    };

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final Activity activity = getActivity();
        // Routes the hardware volume keys to the system stream while this screen is shown.
        activity.setVolumeControlStream(AudioManager.STREAM_SYSTEM);
        View rootView = inflater.inflate(R.layout.fragment_new_creation_camera, container, false);
        ButterKnife.bind(this, rootView);

        ViewUtil.setVisible(faceStickersNewBadge, false);
        ViewUtil.setVisible(beautifyNewBadge, false);

        final Context context = getContext();

        // Front camera when the device reports one, otherwise the back camera.
        final int defaultCameraId = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)
                ? Camera.CameraInfo.CAMERA_FACING_FRONT
                : Camera.CameraInfo.CAMERA_FACING_BACK;

        cameraId = savedInstanceState != null
                ? savedInstanceState.getInt(CAMERA_ID_KEY, defaultCameraId)
                : defaultCameraId;

        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null when the device has no rotation vector sensor; onStart
        // then registers no listener and orientation keeps its portrait default.
        rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);

        // Reports once per view creation whether the rotation vector sensor exists.
        RotationVectorPresentEvent rotationVectorPresentEvent = new RotationVectorPresentEvent();
        rotationVectorPresentEvent.sensorPresent = (rotationSensor != null);
        rotationVectorPresentEvent.send();

        // 75 dp square outline, invisible until the first tap on the preview.
        focusIndicator = new ImageView(getContext());
        focusIndicator.setLayoutParams(new ViewGroup.LayoutParams((int) Styles.dipToPixels(focusIndicator.getContext(), 75f),
                (int) Styles.dipToPixels(focusIndicator.getContext(), 75f)));
        focusIndicator.setImageResource(R.drawable.fg_circle_white_outline);
        focusIndicator.setScaleType(ImageView.ScaleType.FIT_XY);
        focusIndicator.setVisibility(View.INVISIBLE);

        cameraMainContent.addView(focusIndicator);

        progressBar.initialize();
        // Passes whatever melribex this fragment holds at view creation.
        progressBar.setMelribex(melribex);

        // Preselects 1x, matching the recordingSpeed default.
        chooseRecordSpeedView.setSelectItem(1.0f);
        // Next finishes capturing through restartCamera when storage can be read; otherwise it
        // fires the retry-permission relay instead.
        RxView.clicks(nextButton).throttleFirst(250, TimeUnit.MILLISECONDS).compose(bindUntilEvent(FragmentEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    if (PermissionHelper.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        restartCamera();
                    } else {
                        retryPermissionRelay.call(null);
                    }
                });

        // Flip is ignored while recording or before any preview exists. The choice toggles on the
        // preview's cameraId, not on the field, and the new camera is opened on an io thread like
        // in onStart.
        RxView.clicks(flipButton).throttleFirst(500, TimeUnit.MILLISECONDS).compose(bindUntilEvent(FragmentEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    if (!recording && cameraSurfaceView != null) {
                        // Restores the screen brightness first, because the front flash only
                        // applies to the front camera.
                        if (frontFlash.getVisibility() == VISIBLE) {
                            setFrontFlashEnabled(false);
                        }
                        // Block the capture button while the camera is switching
                        cameraCaptureButton.setEnabled(false);
                        captureDelayHandler.postDelayed(enableCaptureRunnable, 1500);
                        // The old camera and its preview go away before the other camera is
                        // opened, so only one camera is held at a time.
                        releaseCamera();
                        removePreview();
                        if (cameraSurfaceView.cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                            cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
                            // The callable reads the cameraId field when it runs on the io thread;
                            // open errors go through handleCameraError.
                            Observable.fromCallable(() -> Camera.open(cameraId)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(this::setupCameraPreview, this::handleCameraError);
                        } else {
                            cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
                            Observable.fromCallable(() -> Camera.open(cameraId)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(this::setupCameraPreview, this::handleCameraError);
                        }
                    }
                });

        // The flash choice is read through the static CameraSurfaceView.getUseFlash(), so it is
        // not tied to one preview instance; while recording, prepareRecorder turns it into a torch
        // or front flash.
        RxView.clicks(flashButton).throttleFirst(250, TimeUnit.MILLISECONDS).compose(bindUntilEvent(FragmentEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    if (cameraSurfaceView != null) {
                        if (!CameraSurfaceView.getUseFlash()) {
                            cameraSurfaceView.setUseFlash(true);
                            cameraFlashIndicator.setImageResource(R.drawable.fg_icon_flash);
                            // setFlashMode does nothing when the camera does not list this mode.
                            setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                        } else {
                            cameraSurfaceView.setUseFlash(false);
                            cameraFlashIndicator.setImageResource(R.drawable.fg_icon_flash_off);
                            setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        }
                    }
                });

        // Toggles the timer view and takes its reported seconds; a result of 0 means the capture
        // button records without a countdown.
        RxView.clicks(timerOnIndicator).throttleFirst(250, TimeUnit.MILLISECONDS).compose(bindUntilEvent(FragmentEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    timerOnIndicator.setCountdownActive(!timerOnIndicator.countdownActive);
                    timerMillis = timerOnIndicator.getCountdownSeconds() * 1000;
                });

        // Unlike the other click streams, this one ends at DESTROY_VIEW.
        RxView.clicks(closeButton).throttleFirst(250, TimeUnit.MILLISECONDS).compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW)).observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    // The block screen is visible only while a countdown runs, so a close tap then
                    // cancels the countdown and restores the capture controls instead of leaving.
                    if (getView() != null && blockScreen.getVisibility() == VISIBLE) {
                        // A countdown is running: cancel it instead of closing
                        if (countdownTimer != null) {
                            countdownTimer.cancel();
                            countdownTimer = null;
                        }
                        countdown.setVisibility(INVISIBLE);
                        blockScreen.setVisibility(INVISIBLE);
                        setCaptureControlsVisible(true);
                    } else {
                        // With no melribex nothing happens. With moments, a bottom sheet offers
                        // save, discard or cancel; without moments the activity finishes at once.
                        getMelribex().map(f -> f.getMomentCount() > 0).ifPresent(hasMoments -> {
                            if (hasMoments) {
                                BottomSheetDialogs.Builder builder = new BottomSheetDialogs.Builder(getContext());
                                builder.addItem(getContext().getString(R.string.fg_string_save_draft), 0,
                                        v -> ((RxBaseActivity) getActivity()).finish());
                                // Discard calls subscribeToMelribex on the creation activity
                                // before finishing the activity.
                                builder.addItem(getContext().getString(R.string.fg_string_discard), 0,
                                        v -> {
                                            getCreationActivity().subscribeToMelribex();
                                            ((RxBaseActivity) getActivity()).finish();
                                        });
                                // Cancel only closes the sheet.
                                builder.addItem(getContext().getString(R.string.fg_string_cancel), 0, v -> {
                                });
                                builder.create().show();
                            } else {
                                getCreationActivity().finish();
                            }
                        });
                    }
                });

        // Deletes the most recent moment after confirmation: its working file is removed on an io
        // thread, then the moment, the progress segment and the Next state are updated on the main
        // thread.
        RxView.clicks(deleteButton).throttleFirst(250, TimeUnit.MILLISECONDS).compose(bindUntilEvent(FragmentEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(getString(R.string.fg_string_delete_moment_warning));
                    builder.setPositiveButton(R.string.fg_string_yes, (dialog, which) -> getMelribex().ifPresent(f -> {
                        // An empty melribex makes Yes do nothing.
                        if (f != null && f.getMoments().size() > 0) {
                            CreationMoment lastMoment = f.getMoments().get(f.getMomentCount() - 1);
                            // The file is deleted before the moment is removed, so the moment's
                            // working URI is still available when the path is built.
                            Observable.just(lastMoment).observeOn(Schedulers.io()).doOnNext(ignored -> {
                                File file = new File(lastMoment.getWorkingUri().getPath());
                                if (file.exists()) {
                                    file.delete();
                                }
                            }).observeOn(AndroidSchedulers.mainThread()).subscribe(deleted -> {
                                // Index is count minus one, the same moment whose file was just
                                // deleted, as long as no other moment was added in between.
                                f.removeMoment(f.getMomentCount() - 1);
                                progressBar.undoLastSegment();
                                updateNextButton();
                            }, Throwable::printStackTrace);
                        }
                    }));
                    builder.setNegativeButton(R.string.fg_string_cancel, null);
                    builder.show();
                });

        // Shows or hides the speed picker on each tap.
        RxView.clicks(cameraSpeedButton).throttleFirst(250, TimeUnit.MILLISECONDS).compose(bindUntilEvent(FragmentEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    if (chooseRecordSpeedView.getVisibility() == VISIBLE) {
                        chooseRecordSpeedView.setVisibility(INVISIBLE);
                    } else {
                        chooseRecordSpeedView.setVisibility(VISIBLE);
                    }
                });

        RxView.clicks(bottomLibraryButton).throttleFirst(250, TimeUnit.MILLISECONDS).compose(bindUntilEvent(FragmentEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    retryPermissionRelay.call(null);
                    cameraFailedRelay.call(null);
                });

        // A picked speed applies to the next recording only; a recording already running keeps the
        // speed passed to the progress bar at start.
        chooseRecordSpeedView.setOnSelectAction(speed -> {
            recordingSpeed = speed;
            cameraSpeedButton.setSpeed(speed);
            chooseRecordSpeedView.setVisibility(INVISIBLE);
        });
        // When the progress bar reports its maximum, the current clip is stopped and the capture
        // finishes through restartCamera; errors are only logged to Crashlytics.
        progressBar.maxReachedSubject.throttleFirst(250, TimeUnit.MILLISECONDS).compose(bindUntilEvent(FragmentEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread())
                .subscribe(aVoid -> {
                    stopRecording();
                    restartCamera();
                }, e -> Crashlytics.logException(e));

        needsPermissionsView.requestPermissionRelay.throttleFirst(500, TimeUnit.MILLISECONDS).compose(bindUntilEvent(FragmentEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> needsPermissionRelay.call(null));

        needsPermissionsView.resetTitleStyle();

        // Camera, audio recording and storage read are all required; any one missing fires the
        // relay once at view creation.
        if (!PermissionHelper.isGranted(Manifest.permission.CAMERA)
                || !PermissionHelper.isGranted(Manifest.permission.RECORD_AUDIO)
                || !PermissionHelper.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            needsPermissionRelay.call(null);
        }

        // Both buttons are hidden when the view is created.
        beautifyButton.setVisibility(GONE);
        faceStickersButton.setVisibility(GONE);


        return rootView;
    }

    /**
     * When the fragment becomes visible while already resumed, onResume runs again directly so
     * that the coachmark and the mirrored URI list are handled for the now-visible page.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && this.isResumed()) {
            onResume();
        }
    }

    /**
     * With all three permissions and a visible page, shows the tap-or-hold coachmark and reloads
     * the list of front-camera URIs from storage.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (PermissionHelper.isGranted(Manifest.permission.CAMERA)
                && PermissionHelper.isGranted(Manifest.permission.RECORD_AUDIO)
                && PermissionHelper.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {

            if (this.getUserVisibleHint()) {

                Coachmark coachmark = new Coachmark(getActivity(), "CameraFragment-tap-or-hold-to-record-video",
                        ContextCompat.getColor(getContext(), R.color.fg_color_melribex_another_red),
                        ContextCompat.getColor(getContext(), android.R.color.white));
                coachmark.textSize = 18f;
                // Once-only policy keyed by the coachmark id string passed above.
                coachmark.showPolicy = Coachmark.ShowPolicy.Once;
                Coachmark.Target target = new Coachmark.Target(cameraCaptureButton);
                target.direction = Coachmark.Target.Direction.South;
                Coachmark.Target textTarget = target.withText(R.string.fg_string_tap_or_hold_to_record_video);
                textTarget.setPadding(Coachmark.Target.Direction.South, 90);
                coachmark.addTarget(textTarget).show();
                File frontFacingAssetFile = Storage.getFrontFacingAssetsList();
                if (frontFacingAssetFile.exists()) {
                    // Replaces the whole list with the stored one; when the file is missing, the
                    // current list stays.
                    invertedSourceUris = (List<String>) IO.readObject(frontFacingAssetFile);
                }
            }
        }

    }

    /**
     * Keeps the creation for prepareRecorder and refreshes Next, which depends on the total
     * recorded length.
     */
    @Override
    public final void onMelribexReady(@NonNull CreationMelribex melribex) {
        this.melribex = melribex;
        updateNextButton();
    }

    /**
     * Sets cameraWanted before opening the camera so that setupCameraPreview accepts the result,
     * registers the rotation listener when a sensor exists, and opens the camera asynchronously
     * when all permissions are granted.
     */
    @Override
    public void onStart() {
        super.onStart();
        cameraWanted = true;
        if (rotationSensor != null) {
            sensorManager.registerListener(this, rotationSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        if (PermissionHelper.isGranted(Manifest.permission.CAMERA)
                && PermissionHelper.isGranted(Manifest.permission.RECORD_AUDIO)
                && PermissionHelper.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            setPermissionViewsVisible(false);
            Observable.fromCallable(() -> Camera.open(cameraId)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(openedCamera -> {
                        setupCameraPreview(openedCamera);
                        // The flash and flip buttons are shown only when the device reports a
                        // flash or a front camera.
                        flashButton.setVisibility(getContext().getPackageManager()
                                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH) ? VISIBLE : GONE);
                        flipButton.setVisibility(!getContext().getPackageManager()
                                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT) ? GONE : VISIBLE);
                    }, this::handleCameraError);
        } else {
            setPermissionViewsVisible(true);
        }

        // Mark stored camera clips that were recorded with the front camera
        getMelribex().ifPresent(f -> {
            // Lists the camera clip files stored for this melribex id; a null result skips the
            // rest.
            File[] files = Storage.listCameraFiles(f.getId());
            if (files != null) {
                List<MediaItem> mediaItems = new ArrayList<>();
                for (File file : files) {
                    // onStart runs before onResume, so the list used here is the one loaded by an
                    // earlier onResume, or the initial empty list.
                    MediaItem mediaItem = MediaItemTranslator.fromFile(file);
                    if (mediaItem != null) {
                        for (String sourceUri : invertedSourceUris) {
                            // Exact string match between a stored URI and the item's source URI.
                            if (sourceUri.compareTo(mediaItem.getSourceUri().toString()) == 0) {
                                mediaItem.setInvertXAxis(true);
                            }
                        }
                        mediaItems.add(mediaItem);
                    }
                }
                // Next is refreshed only when at least one stored file yields a MediaItem.
                if (!mediaItems.isEmpty()) {
                    updateNextButton();
                }
            }
        });
    }

    /**
     * Clears the flash choice when the view goes, because the flag is not tied to a single preview
     * instance.
     */
    @Override
    public void onDestroyView() {
        if (cameraSurfaceView != null) {
            cameraSurfaceView.setUseFlash(false);
        }

        super.onDestroyView();
    }

    /**
     * Writes the front-camera URI list on every pause so that onResume and onStart can restore the
     * mirrored flags later.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Persist the list of front-facing capture URIs
        IO.writeObject(Storage.getFrontFacingAssetsList(), invertedSourceUris);
    }

    /**
     * cameraWanted is cleared first so that any camera open still in flight is released on
     * arrival. Any countdown is cancelled and the controls are restored, then recording stops and
     * resources are released before the creation is saved.
     */
    @Override
    public void onStop() {
        super.onStop();
        cameraWanted = false;
        sensorManager.unregisterListener(this);
        // Remembers the camera actually shown so that the next onStart reopens the same one.
        if (cameraSurfaceView != null) {
            cameraId = cameraSurfaceView.cameraId;
        }

        if (countdownTimer != null) {
            countdown.setVisibility(INVISIBLE);
            blockScreen.setVisibility(INVISIBLE);
            setCaptureControlsVisible(true);
            countdownTimer.cancel();
            countdownTimer = null;
        }

        // releaseRecorder must run before releaseCamera, because it calls lock() on the camera,
        // which releaseCamera sets to null.
        stopRecording();
        releaseRecorder();
        releaseCamera();
        removePreview();

        // Saves the creation, with any moments added in this session, when the screen stops.
        getMelribex().ifPresent(f -> creationApi.saveMelribex(f));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // With no preview, nothing is saved and onCreateView falls back to the default camera.
        if (cameraSurfaceView != null) {
            outState.putInt(CAMERA_ID_KEY, cameraSurfaceView.cameraId);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Tells tap from hold. For example, without a timer, a 100 ms tap posts the runnable, and
     * ACTION_UP removes it and starts recording, which runs until the next release. A one-second
     * hold lets the runnable start recording at 200 ms, and the release stops it.
     */
    @OnTouch(R.id.camera_capture)
    protected boolean onCaptureTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!recording) {
                    // The hold delay is 200 ms without a timer and 800 ms with one.
                    handler.postDelayed(recordRunnable, timerMillis == 0l ? 200l : 800l);
                }
                break;
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Any end of the gesture cancels a hold that has not fired yet.
                handler.removeCallbacks(recordRunnable);
                this.advanceCoachText();
                if (recording) {
                    stopRecording();
                } else if (timerMillis == 0l) {
                    startRecording();
                } else if (blockScreen.getVisibility() != View.VISIBLE) { //this prevents starting recording again after a timer is started
                    startCountdown(timerMillis);
                    cameraIcon.setImageResource(R.drawable.fg_icon_camera_vector);
                }
                break;
        }

        // Consumes every event so the button receives the whole gesture.
        return true;
    }

    /**
     * Shows the permission request view and hides the toolbar actions and camera UI, or the
     * reverse.
     */
    private void setPermissionViewsVisible(boolean flag) {
        if (flag) {
            ViewUtil.setVisible(needsPermissionsView, true);
            ViewUtil.setVisible(toolBarActions, false);
            ViewUtil.setVisible(cameraUi, false);
        } else {
            ViewUtil.setVisible(needsPermissionsView, false);
            ViewUtil.setVisible(toolBarActions, true);
            ViewUtil.setVisible(cameraUi, true);
        }

    }

    /**
     * Synchronized with handleCameraFailure. It is reached on the main thread after an
     * asynchronous open; a null camera is stored as null and no preview is built.
     */
    private synchronized void setupCameraPreview(Camera camera) {
        // A camera whose open finishes after onStop is not wanted any more.
        if (!cameraWanted) {
            if (camera != null) {
                camera.release();
            }
            return;
        }
        this.camera = camera;
        if (camera != null) {
            // Display orientation for the current activity rotation and this camera id, used both
            // for the camera and for the preview view.
            int displayOrientation = CameraSurfaceViews.getDisplayOrientation(getActivity(), cameraId);
            camera.setDisplayOrientation(displayOrientation);
            // The preview reports camera failures back through handleCameraFailure.
            cameraSurfaceView = new CameraSurfaceView(getActivity(), displayOrientation, cameraId, camera,
                    this::handleCameraFailure);
            cameraPreviewContainer.addView(cameraSurfaceView);

            // Tap to focus: show the indicator and set a focus area around the touched point
            cameraSurfaceView.setOnTouchListener((v, event) -> {
                float x = event.getX();
                float y = event.getY();
                Camera.Parameters parameters = this.camera.getParameters();
                // Devices that support no focus areas get neither the indicator nor a focus
                // change.
                if (parameters.getMaxNumFocusAreas() != 0) {
                    focusIndicator.setVisibility(VISIBLE);
                    focusIndicator.setX(x - focusIndicator.getWidth() / 2);
                    focusIndicator.setY(y - focusIndicator.getHeight() / 2);
                    AnimUtils.fadeOut(focusIndicator, getContext(), R.anim.fg_fade_out_slow);
                    List<Camera.Area> focusAreas = new ArrayList<>();
                    int width = cameraSurfaceView.getWidth();
                    // Camera areas use a -1000..1000 grid with the preview axes swapped and x
                    // inverted. A tap at x=270 on a 1080 wide view and y=960 on a 1920 high view
                    // gives left (960/1920)*2000-1000=0 and top (270/1080)*-2000+1000=500.
                    int focusLeft = MelribexMath.clamp((int) (y / cameraSurfaceView.getHeight() * 2000.0F - 1000.0F));
                    int focusTop = MelribexMath.clamp((int) (x / width * -2000.0F + 1000.0F));
                    // A 40 by 40 grid-unit square around the mapped point; with the example above
                    // it is (-20, 480, 20, 520).
                    Rect focusRect = new Rect(focusLeft - 20, focusTop - 20, focusLeft + 20, focusTop + 20);
                    // 1000 is the highest weight Camera.Area accepts.
                    focusAreas.add(new Camera.Area(focusRect, 1000));
                    parameters.setFocusAreas(focusAreas);
                    this.camera.setParameters(parameters);
                }
                return false;
            });
        }
    }

    /**
     * Open and preview errors are logged, then handled like a preview failure.
     */
    private void handleCameraError(Throwable e) {
        Crashlytics.logException(e);
        handleCameraFailure();
    }

    /**
     * Finishes capturing: saves and reports the moments, frees the recorder, camera and preview,
     * re-encodes moments recorded at a speed other than 1x, then launches the next creation step.
     */
    final void restartCamera() {
        getMelribex().ifPresent(f -> {
            if (f.hasMoments()) {
                // Moments are sorted oldest first and the dimension is detected before the save.
                CreationFlipagrams.sortMomentsOldestFirst(f);
                CreationFlipagrams.autoDetectDimension(f);
                if (!creationApi.saveMelribex(f)) {
                    Toasts toasts = Toasts.forResource(R.string.fg_string_error_saving);
                    toasts.duration = Toast.LENGTH_SHORT;
                    toasts.show();
                } else {
                    MediaSelectedEvent.createInstance().send();
                    // Next is disabled after a successful save; the event counts every moment as a
                    // video.
                    nextButton.setEnabled(false);
                    CameraCompletedEvent cameraCompletedEvent = new CameraCompletedEvent();
                    // Every moment is a clip recorded here: none is a photo.
                    cameraCompletedEvent.momentsTaken = f.getMomentCount();
                    cameraCompletedEvent.photosTaken = 0;
                    cameraCompletedEvent.videosTaken = f.getMomentCount();
                    cameraCompletedEvent.send();
                }
            }
        });
        // The transcode and launch part below runs whenever a melribex exists, whatever the
        // outcome of the save above.
        releaseRecorder();
        releaseCamera();
        removePreview();
        getMelribex().ifPresent(f -> {
            // For example, moments at speeds 1, 2 and 0.5 pair as (m1,1), (m2,2), (m3,3), and the
            // speed filter keeps only (m2,2) and (m3,3).
            progressDialog = new ProgressDialog(getContext());
            // Re-encode every moment recorded at a speed other than 1x, then continue with the creation flow
            // Each moment is paired with its 1-based position, which the progress title shows.
            Observable observable = Observable.zip(Observable.from(f.getMoments()),
                    Observable.range(1, f.getMomentCount()), Pair::new)
                    .filter(pair -> pair.first.getSpeedRate() != 1.0f)
                    .doOnSubscribe(() -> {
                        // Runs on the main thread: the inner subscribeOn(mainThread) sits nearer
                        // the source than the outer subscribeOn(io), so it decides where upstream
                        // subscription, and this dialog setup, happens.
                        progressDialog.setTitle(getContext().getString(R.string.fg_string_processing_video));
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressDialog.setProgressNumberFormat("");
                        progressDialog.setMax(100);
                        progressDialog.show();
                    })
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .concatMap(pair -> {
                        // concatMap handles one moment at a time, in order, so transcodes never
                        // overlap.
                        CreationMoment moment = pair.first;
                        File sourceFile = new File(pair.first.getWorkingUri().getPath());
                        float speedRate = pair.first.getSpeedRate();
                        int index = pair.second;
                        MelribexTranscoder transcoder = new MelribexTranscoder();
                        // The output name combines speed and source name; speed 2.0 and clip.mp4
                        // give pre_rendered_speed2.0clip.mp4 in the cache directory. An existing
                        // output, or a source that already has that prefix, skips transcoding and
                        // passes the moment unchanged.
                        File outputFile = new File(Storage.getCacheDir(),
                                "pre_rendered_speed" + speedRate + sourceFile.getName());
                        return !outputFile.exists() && !sourceFile.getName().startsWith("pre_rendered_speed" + speedRate)
                                ? Observable.create((Subscriber<? super CreationMoment> subscriber) ->
                                        transcoder.transcode(sourceFile, outputFile, false, null,
                                                new float[]{1.0f, 1.0f, 1.0f, 1.0f}, speedRate,
                                                // The moment points at the cache file only after the
                                                // transcoder reports success.
                                                new CameraOldFragment$3(this, moment, subscriber, index, outputFile),
                                                moment.getMediaItem().getInvertXAxis()))
                                        .lift(OperatorOnBackpressureBuffer.instance()).subscribeOn(Schedulers.io())
                                : Observable.just(moment);
                    })
                    .filter(moment -> Strings.isNotBlank(moment.getWorkingUri().getPath()))
                    .doOnNext(moment -> {
                        // Moments with a blank working path have been dropped by this point. A
                        // metadata load failure is only logged, and the moment still goes on to
                        // the collected list.
                        try {
                            CreationMoments.loadMediaMetadata(moment);
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                    });
            // The seed factory gives each subscription a new ArrayList.
            Func0 func = ArrayList::new;
            // The accumulator appends each moment to the seed list and returns it.
            Func2 func1 = InternalObservableUtils.createCollectorCaller(
                    (List<CreationMoment> moments, CreationMoment moment) -> moments.add(moment));
            // The scan with a list seed gathers moments and only the last accumulated list goes
            // on, so the success block runs once, after every transcode; thanks to the seed, a
            // melribex with only 1x moments still yields an empty list.
            observable.lift(new OperatorScan(func, func1)).lift(OperatorTakeLastOne.instance()).lift(OperatorSingle.instance())
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnTerminate(() -> progressDialog.dismiss())
                    .subscribe(moments -> {
                        // Caches the moments and saves, then saves once more. On success, records
                        // the creation type preference and launches the next step with this
                        // melribex id, a preview back stack and CLEAR_TOP. An error is only
                        // logged; doOnTerminate has already dismissed the dialog.
                        CreationFlipagrams.cacheMomentsAndSave(getContext(), creationApi, f);
                        if (!creationApi.saveMelribex(f)) {
                            Toasts toasts = Toasts.forResource(R.string.fg_string_error_saving);
                            toasts.duration = Toast.LENGTH_SHORT;
                            toasts.show();
                        } else {
                            MelribexApplication.getAppContext().getSharedPreferences("previous_creation_type", Context.MODE_PRIVATE)
                                    .edit().putInt("previously_by", 1).apply();
                            CreationFlowHelper flowHelper = new CreationFlowHelper((RxBaseActivity) getActivity());
                            flowHelper.melribexId = f.getId();
                            CreationFlowHelper nextFlowHelper = flowHelper.withPreviewBackStack();
                            nextFlowHelper.launchFlags = Intent.FLAG_ACTIVITY_CLEAR_TOP;
                            nextFlowHelper.launch();
                        }
                    }, e -> Log.e(TAG, e.toString()));
        });
    }

    /**
     * No-op without a camera, or when the mode is not listed; getSupportedFlashModes returns null
     * on cameras without a flash.
     */
    private void setFlashMode(String mode) {
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            if (params.getSupportedFlashModes() != null && params.getSupportedFlashModes().contains(mode)) {
                params.setFlashMode(mode);
                camera.setParameters(params);
            }
        }
    }

    /**
     * true restores the capture controls after a countdown; false hides them for a countdown and
     * shows the still-camera icon over the block screen.
     */
    final void setCaptureControlsVisible(boolean visible) {
        if (visible) {

            blockScreen.setVisibility(INVISIBLE); // should be invisible b/c it was visible for a timer.
            cameraIcon.setVisibility(INVISIBLE);
            nextButton.setVisibility(VISIBLE);
            deleteButton.setVisibility(VISIBLE);
            actionBarContainer.setVisibility(VISIBLE);
            cameraCaptureButton.setVisibility(VISIBLE);
            this.advanceCoachText();
            // With a timer set, the coach text stays hidden.
            if (this.timerMillis != 0l) coachText.setVisibility(INVISIBLE);
        } else {
            blockScreen.setVisibility(View.VISIBLE);
            cameraIcon.setImageResource(R.drawable.fg_icon_camera_vector);
            // Without a camera, Next, Delete and the camera icon keep their current visibility.
            if (camera != null) {
                nextButton.setVisibility(INVISIBLE);
                deleteButton.setVisibility(INVISIBLE);
                cameraIcon.setVisibility(VISIBLE);
            }
            actionBarContainer.setVisibility(INVISIBLE);
            cameraCaptureButton.setVisibility(INVISIBLE);
            countdown.setVisibility(INVISIBLE);
            coachText.setVisibility(INVISIBLE);
        }
    }

    /**
     * With all permissions, a counter in the Coachmark preferences goes 0 to 1 with the first
     * text, then 1 to 2 with the second, and stops counting at 2. Every branch leaves the coach
     * text invisible.
     */
    private void advanceCoachText() {
        if (PermissionHelper.isGranted(Manifest.permission.CAMERA)
                && PermissionHelper.isGranted(Manifest.permission.RECORD_AUDIO)
                && PermissionHelper.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Context context = MelribexApplication.getAppContext();
            SharedPreferences prefs = context.getSharedPreferences("Coachmark", Context.MODE_PRIVATE);
            int showCount = prefs.getInt("CameraAddMomentsActivity-ftue", 0);
            if (showCount < 2) {
                coachText.setVisibility(INVISIBLE);
                coachText.setText(showCount == 0 ? R.string.fg_string_tap_hold_photos_video : R.string.fg_string_tap_hold_again);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("CameraAddMomentsActivity-ftue", showCount + 1).apply();
            } else {
                coachText.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * true hides the editing chrome while a clip records; false restores most of it, with Delete
     * shown only when the melribex has moments.
     */
    private void setEditorChromeVisible(boolean on) {
        if (on) {
            nextButton.setVisibility(INVISIBLE);
            actionBarContainer.setVisibility(INVISIBLE);
            closeButton.setVisibility(INVISIBLE);
            coachText.setVisibility(INVISIBLE);
            titleToolBar.setVisibility(INVISIBLE);
            chooseRecordSpeedView.setVisibility(INVISIBLE);
            deleteButton.setVisibility(INVISIBLE);
            bottomNavigation.setVisibility(INVISIBLE);
        } else {
            // The speed picker and the bottom navigation are not shown again here;
            // updateNextButton sets the bottom navigation afterwards.
            nextButton.setVisibility(VISIBLE);
            actionBarContainer.setVisibility(VISIBLE);
            closeButton.setVisibility(VISIBLE);
            if (this.timerMillis != 0l) coachText.setVisibility(INVISIBLE);
            titleToolBar.setVisibility(VISIBLE);
            getMelribex().map(f -> f.getMomentCount() > 0)
                          .ifPresent(hasMoments -> deleteButton.setVisibility(hasMoments ? VISIBLE : INVISIBLE));
        }
    }

    /**
     * Enables Next from the total of the moments' speed-scaled durations, and shows Delete and
     * Next only when there are moments. For example, 1200, 900 and 1000 ms add up to 3100 ms,
     * which enables Next.
     */
    final void updateNextButton() {
        // Next is only enabled once more than three seconds have been recorded
        nextButton.setEnabled(getMelribex().map(f -> {
            // The sum must exceed 3000 ms strictly: three 1000 ms clips leave Next disabled.
            // Without a melribex the result is false.
            long totalMillis = 0l;
            // Moment durations are already divided by their recording speed, so a 2000 ms clip
            // recorded at 2x counts as 1000 ms.
            for (CreationMoment moment : f.getMoments()) {
                totalMillis = moment.getDurationMillis() + totalMillis;
            }
            return totalMillis > 3000l;
        }).orElse(false));
        // With no melribex, visibility is left unchanged.
        getMelribex().map(f -> f.getMomentCount() > 0)
                      .ifPresent(hasMoments -> {
                          deleteButton.setVisibility(hasMoments ? VISIBLE : INVISIBLE);
                          nextButton.setVisibility(hasMoments ? VISIBLE : INVISIBLE);
                          bottomNavigation.setVisibility(hasMoments ? INVISIBLE : VISIBLE);
                          bottomNavigation.requestLayout();
                          bottomNavigation.invalidate();
                          cameraUi.requestLayout();
                          cameraUi.invalidate();
                      });
    }

    /**
     * Builds a MediaRecorder on the open camera in the order MediaRecorder requires: camera,
     * sources, profile, output file, preview surface, orientation hint, then prepare. It needs
     * camera, cameraSurfaceView and melribex set, and returns false after releasing the recorder
     * when prepare fails.
     */
    private boolean prepareRecorder() {
        boolean res = true;
        //setup camera
        if (CameraSurfaceView.getUseFlash()) {
            // The front camera's flash brightens the screen; the back camera uses torch mode so
            // the light stays on for the whole clip.
            if (cameraSurfaceView.cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                setFrontFlashEnabled(true);
            } else {
                setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            }
        }

        mediaRecorder = new MediaRecorder();
        // The camera must be unlocked before MediaRecorder.setCamera; releaseRecorder locks it
        // again.
        camera.unlock();

        mediaRecorder.setCamera(camera);

        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        // 720p when the camera has that profile, otherwise the low-quality profile.
        if (CamcorderProfile.hasProfile(cameraSurfaceView.cameraId, CamcorderProfile.QUALITY_720P)) {
            mediaRecorder.setProfile(CamcorderProfile.get(cameraSurfaceView.cameraId, CamcorderProfile.QUALITY_720P));
        } else {
            mediaRecorder.setProfile(CamcorderProfile.get(cameraSurfaceView.cameraId, CamcorderProfile.QUALITY_LOW));
        }

        // Each clip gets a new file for this melribex; stopRecording reads it back through
        // currentVideoFile.
        currentVideoFile = Storage.createCameraFile(melribex.getId());
        mediaRecorder.setOutputFile(currentVideoFile.toString());
        // Records through the same surface that shows the preview.
        mediaRecorder.setPreviewDisplay(cameraSurfaceView.getHolder().getSurface());


        // A front camera maps rotation r to 360-r, so 90 becomes 270, 270 becomes 90, and 0 and
        // 180 stay the same; the back camera uses r unchanged.
        int orientationHint;
        if (cameraSurfaceView.cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            orientationHint = cameraSurfaceView.rotation != 0 ? 360 - cameraSurfaceView.rotation : 0;
        } else {
            orientationHint = cameraSurfaceView.rotation;
        }

        mediaRecorder.setOrientationHint(orientationHint);

        // Either failure releases the recorder and relocks the camera, then the method reports
        // false.
        try {
            mediaRecorder.prepare();
        } catch (IllegalStateException e) {
            res = false;
            Log.e(TAG, "IllegalStateException preparing MediaRecorder: " + e.getMessage());
            releaseRecorder();
        } catch (IOException e) {
            res = false;
            Log.e(TAG, "IOException preparing MediaRecorder: " + e.getMessage());
            releaseRecorder();
        }

        return res;
    }

    /**
     * Shows the block screen and counts down, then restores the controls and starts recording.
     */
    private void startCountdown(long countDownMills) {
        blockScreen.setVisibility(VISIBLE);
        setCaptureControlsVisible(false);
        // The first digit is taken from timerMillis, which equals countDownMills at both call
        // sites.
        countdown.setText(Long.toString(timerMillis / 1000));
        countdown.setVisibility(VISIBLE);
        // The extra 50 ms keeps the first digit whole: 3000 becomes 3050, ticks show 3, 2 and 1 at
        // 3050, 2050 and 1050 ms remaining, and onFinish follows 50 ms later. Without it,
        // 2999/1000 would show 2 at the start.
        countdownTimer = new CountDownTimer(countDownMills + 50, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                countdown.setText(Long.toString(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                countdown.setVisibility(INVISIBLE);
                blockScreen.setVisibility(INVISIBLE);
                setCaptureControlsVisible(true);
                startRecording();
            }
        }.start();
    }

    /**
     * Enabling saves the window brightness, sets it to the maximum 1.0 and shows the white
     * overlay; disabling hides the overlay and writes the saved value back.
     */
    final void setFrontFlashEnabled(boolean enabled) {
        final Window window = getActivity().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (enabled) {
            frontFlash.setVisibility(VISIBLE);
            originalBrightness = layoutParams.screenBrightness;
            layoutParams.screenBrightness = 1.0f;
        } else {
            frontFlash.setVisibility(INVISIBLE);
            layoutParams.screenBrightness = originalBrightness;
        }
        getActivity().getWindow().setAttributes(layoutParams);
    }

    /**
     * Needs an open camera, no recording in progress and audio permission. A successful prepare
     * starts the recorder, greys out flip, hides the editing chrome and starts the progress bar at
     * the chosen speed.
     */
    private void startRecording() {

        // restartCamera releases the camera, so once the progress bar has reached its end the
        // guard below fails and no new clip starts.
        if (progressBar.reachedEnd) {
            restartCamera();
        }

        if (camera != null && !recording && PermissionHelper.isGranted(Manifest.permission.RECORD_AUDIO)) {
            Animation scale = AnimationUtils.loadAnimation(getContext(), R.anim.fg_record_scale_up);
            cameraCaptureButton.startAnimation(scale);
            boolean prepared = prepareRecorder();
            if (prepared) {
                // An exception from start() is only logged to Crashlytics.
                try {
                    mediaRecorder.start();
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                recording = true;
                flipButton.setColorFilter(getResources().getColor(android.R.color.darker_gray));
                setEditorChromeVisible(true);
                progressBar.startRecording(recordingSpeed);
            } else {
                // The recorder is already released inside prepareRecorder when prepare fails; this
                // call then finds it null and does nothing.
                releaseRecorder();
                Toasts.forResource(R.string.fg_string_something_went_wrong).show();
                flipButton.clearColorFilter();
            }
        }
    }

    /**
     * No-op unless recording. It stops the recorder, restores the flash and chrome, then turns the
     * new file into a moment scaled by the recording speed and adds it to the melribex.
     */
    final void stopRecording() {
        if (recording) {
            cameraCaptureButton.clearAnimation();
            if (frontFlash.getVisibility() == VISIBLE) {
                setFrontFlashEnabled(false);
            } else if (CameraSurfaceView.getUseFlash() && camera != null) {
                // The back camera leaves torch mode here; 100 ms later, if flash is still wanted
                // and the mode reads off, it is set back to on for the next clip.
                setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                // Switch the flash back to "on" once the torch has been turned off
                new Handler().postDelayed(() -> {
                    if (camera != null) {
                        Camera.Parameters params = camera.getParameters();
                        if (CameraSurfaceView.getUseFlash() && params.getFlashMode() != null
                                && params.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF)) {
                            setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                        }
                    }
                }, 100);
            }


            flipButton.clearColorFilter();
            // When stop() throws, the progress bar drops the current segment and no moment is
            // created; the finally block still resets recording, releases the recorder, restores
            // the chrome and stops the progress bar.
            try {
                mediaRecorder.stop();
            } catch (RuntimeException ex) {
                Log.e(TAG, ex.getMessage());
                //remove video segment of short duration(operator error)
                progressBar.cancelRecording();
                return;
            } finally {
                recording = false;
                releaseRecorder();
                setEditorChromeVisible(false);
                progressBar.stopRecording();
            }

            // A file that yields no MediaItem, or a front-camera clip while the URI list is null,
            // ends with a toast and no moment.
            MediaItem mediaItem = MediaItemTranslator.fromFile(currentVideoFile);
            if (mediaItem == null || (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT && invertedSourceUris == null)) {
                Toasts toasts = Toasts.forResource(R.string.fg_string_something_went_wrong);
                toasts.duration = Toast.LENGTH_SHORT;
                toasts.show();
                return;
            }
            // Front-camera clips are marked mirrored and their URI is recorded, so onStart can
            // mark them again from the saved list.
            if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                mediaItem.setInvertXAxis(true); //Reminder: By default Front-Facing videos are reversed from the Camera

                invertedSourceUris.add(mediaItem.getSourceUri().toString());
            }

            CameraCaptureCompletedEvent cameraCaptureCompletedEvent = new CameraCaptureCompletedEvent();
            // Whole seconds by integer division: 2500 ms reports 2.
            cameraCaptureCompletedEvent.videoLength = mediaItem.getDurationMillis() / 1000;
            cameraCaptureCompletedEvent.flashUsed = CameraSurfaceView.getUseFlash();
            cameraCaptureCompletedEvent.cameraFace = cameraSurfaceView.cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT ? "Front" : "Rear";
            cameraCaptureCompletedEvent.timerUsed = timerMillis != 0 ? true : false;
            cameraCaptureCompletedEvent.sequence = ++captureSequence;
            cameraCaptureCompletedEvent.setSpeed(recordingSpeed).setOrientation(orientation).send();

            // Copy of the speed for use inside the lambda below.
            final float curSpeed = recordingSpeed;

            getMelribex().ifPresent(f -> {
                try {
                    Dimension dimension;
                    // The melribex's own dimension wins; sensor orientation is used only when it
                    // has none.
                    if (f.getDimension() != null) {
                        dimension = f.getDimension();
                    } else {
                        dimension = orientation;
                    }
                    if (mediaItem.isPhoto()) {
                        f.addMoment(CreationMoments.createMoment(mediaItem, dimension));
                    } else if (mediaItem.isVideo()) {
                        // Clip length and duration are scaled by the recording speed
                        int clipEnd = Math.round(mediaItem.getDurationMillis() / (1000.0f * curSpeed));
                        // A single segment from 0 to the scaled end. For a 6000 ms clip, 2x gives
                        // round(6000/2000)=3 and a duration of 3000 ms, while 0.5x gives 12 and
                        // 12000 ms.
                        VideoSegment segment = new VideoSegment(0, clipEnd, (byte) 0);
                        List<VideoSegment> segments = new ArrayList<>();
                        segments.add(segment);
                        mediaItem.setClips(VideoSegments.toClips(segments));
                        mediaItem.setDurationMillis(Math.round(mediaItem.getDurationMillis() / curSpeed));
                        CreationMoment moment = CreationMoments.createMomentWithClips(mediaItem, dimension, mediaItem.getClips());
                        // The speed is stored on the moment so restartCamera can re-encode it.
                        moment.setSpeedRate(curSpeed);
                        moment.setDurationMillis(mediaItem.getDurationMillis());
                        f.addMoment(moment);
                    }
                    updateNextButton();
                } catch (Exception e) {
                    // Any failure while building the moment shows an error dialog when one can be
                    // created; the clip file stays on disk.
                    Optional.ofNullable(Dialogs.createMessageDialogByResId(getContext(), R.string.fg_string_an_unexpected_error))
                            .ifPresent(dialog -> dialog.show());
                    e.printStackTrace();
                }
            });

            // After the video branch this is the speed-scaled duration, because setDurationMillis
            // replaced the original one.
            progressBar.updateProgress(mediaItem.getDurationMillis());
        }
    }

    /**
     * Reset, then release, then lock the camera back so the app owns it again; a non-null recorder
     * implies the camera is still open.
     */
    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            camera.lock();
        }
    }

    final void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Unregisters the view as holder callback so surface events stop reaching it, then takes it
     * out of the layout.
     */
    final void removePreview() {
        if (cameraSurfaceView != null) {
            cameraSurfaceView.getHolder().removeCallback(cameraSurfaceView);
            cameraPreviewContainer.removeView(cameraSurfaceView);
        }
    }


    @Override
    @NonNull
    public final Optional<CreationMelribex> getMelribex() {
        // Empty when the base class has no melribex; callers then skip their work.
        return super.getMelribex()
                .map(f -> {
                    // Any access while visible sets the melribex's createFrom to 1.
                    if (isVisible()) {
                        f.setCreateFrom(1);
                    }
                    return f;
                });
    }

    /**
     * Synchronized with setupCameraPreview. It disables tap-to-focus, reports preview size and fps
     * range when the camera can still be queried, stops and releases everything, shows a toast and
     * fires cameraFailedRelay.
     */
    final synchronized void handleCameraFailure() {
        if (cameraSurfaceView != null) {
            cameraSurfaceView.setOnTouchListener(null);
        }

        if (camera != null && isAdded()) {
            try {
                DisplayMetrics metrics = getResources().getDisplayMetrics();

                // getParameters can throw on a failed camera; that case is only logged and the
                // teardown below still runs.
                Camera.Parameters parameters = camera.getParameters();
                int[] fpsRange = new int[2];
                parameters.getPreviewFpsRange(fpsRange);
                Camera.Size camSize = parameters.getPreviewSize();

                CameraFailedIssue cameraFailedIssue = new CameraFailedIssue();
                cameraFailedIssue.fpsLow = fpsRange[0];
                cameraFailedIssue.fpsHigh = fpsRange[1];
                cameraFailedIssue.camWidth = camSize.width;
                cameraFailedIssue.camHeight = camSize.height;
                cameraFailedIssue.deviceWidth = metrics.widthPixels;
                cameraFailedIssue.deviceHeight = metrics.heightPixels;
                cameraFailedIssue.send();
            } catch (RuntimeException e) {
                Log.e(TAG, "Camera get parameters failed");
                e.printStackTrace();
            }
        }

        // Same teardown order as onStop: stop, release recorder, then camera; the preview view
        // stays in its container.
        stopRecording();
        releaseRecorder();
        releaseCamera();

        Toasts.forResource(R.string.fg_string_something_went_wrong).show();

        cameraFailedRelay.call(null);
    }

    /**
     * Turns the rotation vector into a roll angle and picks the preview rotation and the moment
     * orientation from it.
     */
    private void applyRotationVector(float[] rotationVector) {
        float[] rotationMatrix = new float[9];
        SensorManager.getRotationMatrixFromVector(rotationMatrix, rotationVector);

        // Remap coordinate system
        float[] remappedR = new float[9];
        // Remapping X and Z reads the angles for a device held upright.
        SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, remappedR);

        // Convert to orientations
        float[] orientations = new float[3];
        SensorManager.getOrientation(remappedR, orientations);

        // getOrientation returns radians; 57 is close to 180/pi and the sign is flipped, so a roll
        // of -1.57 gives about 89.5.
        float degZ = -57 * orientations[2]; // convert to a usable degree.

        // Bands: (70,110) gives rotation 0 and landscape, (-110,-70) gives 180 and landscape,
        // [-70,70] gives 90 and portrait, and anything else gives 270 and portrait. For example,
        // 89.5 lands in the first band, while -142.5 lands in the last.
        if (degZ > 70 && degZ < 110) {
            //TopRight
            if (cameraSurfaceView.rotation != 0) cameraSurfaceView.setCameraRotation(0);
            // setCameraRotation is called only when the rotation changes.
            orientation = Dimension.LANDSCAPE;
        } else if (degZ < -70 && degZ > -110) {
            //TopLeft
            if (cameraSurfaceView.rotation != 180) cameraSurfaceView.setCameraRotation(180);
            orientation = Dimension.LANDSCAPE;
        } else if (degZ <= 70 && degZ >= -70) {
            //TopUp
            if (cameraSurfaceView.rotation != 90) cameraSurfaceView.setCameraRotation(90);
            orientation = Dimension.PORTRAIT;

        } else {
            //BottomUp
            if (cameraSurfaceView.rotation != 270) cameraSurfaceView.setCameraRotation(270);
            orientation = Dimension.PORTRAIT;

        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events are ignored until both a camera and a preview exist.
        if (event.sensor == rotationSensor && camera != null && cameraSurfaceView != null) {
            // Only the first four values are used for the rotation matrix
            if (event.values.length > 4) {
                // At most the first four values reach getRotationMatrixFromVector.
                float[] truncatedRotationVector = new float[4];
                System.arraycopy(event.values, 0, truncatedRotationVector, 0, 4);
                applyRotationVector(truncatedRotationVector);
            } else {
                applyRotationVector(event.values);
            }
        }
    }

    /**
     * Accuracy changes are not used.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
