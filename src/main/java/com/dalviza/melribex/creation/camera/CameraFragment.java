/*
 * Runs the camera capture screen: it owns the camera, preview, recorder and capture strip, and
 * turns taps and holds on the capture button into photo or video moments for the current melribex.
 * onStart opens the camera on an io thread and attachCamera builds the preview. onStop and
 * onCameraFailed release the recorder, camera and preview again, and the cameraWanted flag drops a
 * camera whose open finishes after stop. A touch goes through onCaptureTouch and
 * longPressRunnable, or through startCountdown when a timer is set, into takePicture or
 * prepareRecorder and stopRecording. Finished files become MediaItems, which addMoment adds to the
 * melribex and the adapter shows in the strip. Rotation sensor events update the preview rotation
 * and the orientation field sent with captures.
 */
package com.dalviza.melribex.creation.camera;

import android.Manifest;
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
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnTouch;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.creation.CreationFlipagrams;
import com.dalviza.melribex.api.creation.CreationMoments;
import com.dalviza.melribex.api.creation.Dimension;
import com.dalviza.melribex.api.creation.MediaItem;
import com.dalviza.melribex.creation.AbstractCreationFragment;
import com.dalviza.melribex.creation.MediaItemTranslator;
import com.dalviza.melribex.creation.OrganizeMomentsActivity;
import com.dalviza.melribex.creation.view.videopicker.VideoSegment;
import com.dalviza.melribex.creation.view.videopicker.VideoSegments;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.metrics.events.creation.CameraCaptureCompletedEvent;
import com.dalviza.melribex.metrics.events.creation.CameraCompletedEvent;
import com.dalviza.melribex.metrics.events.creation.CameraFailedIssue;
import com.dalviza.melribex.metrics.events.creation.MediaSelectedEvent;
import com.dalviza.melribex.metrics.events.creation.RotationVectorPresentEvent;
import com.dalviza.melribex.rx.Lambdas;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.MelribexMath;
import com.dalviza.melribex.util.IO;
import com.dalviza.melribex.util.PermissionHelper;
import com.dalviza.melribex.util.Storage;
import com.dalviza.melribex.util.Styles;
import com.dalviza.melribex.util.Toasts;
import com.dalviza.melribex.view.animation.AnimUtils;
import com.dalviza.melribex.widget.ViewUtil;
import com.crashlytics.android.Crashlytics;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxrelay.PublishRelay;
import com.trello.rxlifecycle.FragmentEvent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Capture screen for the current melribex. A tap takes a photo and a press-and-hold records
 * video, each optionally after a countdown. Captures are shown in a strip along the bottom. It
 * also listens to the rotation vector sensor, so the capture rotation and the portrait/landscape
 * dimension follow how the device is held.
 */
public class CameraFragment extends AbstractCreationFragment implements SensorEventListener {
    /**
     * Used as the log tag and as the fragment tag when the capture preview dialog is shown.
     */
    static String TAG = "CameraFragment";
    /**
     * Bundle key under which onSaveInstanceState stores the id of the camera in use, read back in
     * onCreateView.
     */
    private static final String CAMERA_ID_KEY = ActivityConstants.extraName("CAMERA_ID");
    /**
     * saveToGallery matches item.getMediaType() against MEDIA_TYPE_IMAGE and MEDIA_TYPE_VIDEO, and
     * createMediaFile uses both to choose a file. Both places depend on these exact values.
     */
    private static final int MEDIA_TYPE_IMAGE = 1;
    private static final int MEDIA_TYPE_VIDEO = 3;
    @Bind(R.id.camera_record_time_container) View recordTimeContainer;
    @Bind(R.id.camera_action_bar) View actionBarContainer;
    @Bind(R.id.camera_block_screen) View blockScreen;
    @Bind(R.id.camera_close) View closeButton;
    @Bind(R.id.camera_flash) View flashButton;
    @Bind(R.id.camera_camera_icon) ImageView cameraIcon;
    @Bind(R.id.camera_next) ImageView nextButton;
    @Bind(R.id.camera_flip_camera) ImageView flipButton;
    @Bind(R.id.camera_front_flash) ImageView frontFlash;
    @Bind(R.id.camera_flash_on) ImageView flashOnIndicator;
    @Bind(R.id.camera_timer_on) ImageView timerOnIndicator;
    @Bind(R.id.camera_capture) ImageView cameraCaptureButton;
    @Bind(R.id.camera_countdown) TextView countdown;
    @Bind(R.id.camera_coach_text) TextView coachText;
    @Bind(R.id.camera_record_time) Chronometer recordTime;
    @Bind(R.id.camera_preview_container) FrameLayout cameraPreviewContainer;
    @Bind(R.id.camera_main_content) ViewGroup cameraMainContent;
    @Bind(R.id.camera_image_holder) RecyclerView imageHolder;
    ImageView focusIndicator;
    Camera camera;
    CameraSurfaceView surfaceView;
    private MediaRecorder mediaRecorder;
    /**
     * True from mediaRecorder.start until stopRecording runs. While it is set, a flip click does
     * nothing and releasing the capture button stops the recording.
     */
    boolean recording = false;
    /**
     * Gates takePicture. It is cleared as soon as a picture is requested and set again by
     * saveJpeg, so a second tap before the JPEG arrives is ignored. A failed open also clears it.
     */
    private boolean cameraReady = false;
    /**
     * Set at the start of onStart and cleared in onStop. attachCamera checks it before using a
     * newly opened camera.
     */
    private boolean cameraWanted = false;
    /**
     * Window brightness saved by setScreenFlash(true) and written back by setScreenFlash(false).
     */
    private float savedScreenBrightness;
    /**
     * Only ever incremented. Each finished photo or video takes the next value as its event
     * sequence number.
     */
    int capturedCount = 0;
    /**
     * Id passed to Camera.open. onCreateView overwrites this initial value. Flip and onStop keep
     * it in step with surfaceView.cameraId, and flip treats 0 and 1 as the only two ids.
     */
    int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private SensorManager sensorManager;
    private Sensor rotationSensor;
    private File outputFile;
    CameraCapturesAdapter capturesAdapter;
    /**
     * Countdown length in milliseconds, where 0 means no timer. It decides between an immediate
     * capture and a countdown, and sets the long-press delay in onCaptureTouch.
     */
    long timerMillis = 0;
    /**
     * Non-null only while a countdown is running. The close button and onStop cancel it and set it
     * back to null.
     */
    CountDownTimer countdownTimer;
    /**
     * Set from the rotation sensor. It is used as the moment dimension while the melribex has
     * none, and it is sent with capture events.
     */
    Dimension orientation = Dimension.PORTRAIT;
    public CreationMelribex melribex;
    /**
     * Fired on close, after the next button's handling, and when the camera fails.
     */
    public PublishRelay<Void> finishRelay = PublishRelay.create();
    /**
     * Fired when storage permission is missing for a download, or audio permission is missing for
     * a recording.
     */
    public PublishRelay<Void> permissionDeniedRelay = PublishRelay.create();
    /**
     * Fires after a capture has been added to the melribex.
     */
    public PublishRelay<Void> captureRelay = PublishRelay.create();
    /**
     * Fires after the capture preview dialog took a capture out of the melribex.
     */
    public PublishRelay<Void> resultRelay = PublishRelay.create();

    public static CameraFragment newInstance() {
        return new CameraFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // While this screen is shown, the volume keys adjust the system stream.
        getActivity().setVolumeControlStream(AudioManager.STREAM_SYSTEM);
        View cameraView = inflater.inflate(R.layout.fragment_creation_camera, container, false);
        ButterKnife.bind(this, cameraView);
        // With a reversed horizontal layout, position 0 sits at the far end, and
        // scrollToPosition(getItemCount() - 1) brings the newest capture into view.
        LinearLayoutManager llm = new LinearLayoutManager(this.getContext(), LinearLayoutManager.HORIZONTAL, false);
        llm.setReverseLayout(true);
        imageHolder.setLayoutManager(llm);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Strip item size: one 6.5th of the screen width minus 14 dp. For example, 1080 px wide at
        // 3x density gives 1080 / 6.5 = 166, minus 42 px, so 124 px. The next and close buttons
        // are made the same square size.
        int adapterHeight =  (int)(metrics.widthPixels / 6.5f) - (int)Styles.dipToPixels(getContext(), 14);
        setSquareSize(nextButton, adapterHeight);
        setSquareSize(closeButton, adapterHeight);
        // Tapping a strip item opens a preview dialog for that item, which offers delete and
        // download.
        capturesAdapter = new CameraCapturesAdapter(getContext(), item -> {
            CameraCapturePreviewDialogFragment dialog = CameraCapturePreviewDialogFragment.newInstance(item);
            // Deleting a capture removes the moment, then the strip row, the photo or video count,
            // and the file. None of this happens when the melribex has no such moment.
            dialog.deleteListener = () -> {
                this.getMelribex().ifPresent(melribex -> {
                    if (CreationFlipagrams.removeMoment(melribex, item)) {
                        CameraCapturesAdapter capturesAdapter = CameraFragment.this.capturesAdapter;
                        // The adapter position is looked up before removal so notifyItemRemoved
                        // animates the right row.
                        int position = capturesAdapter.items.indexOf(item);
                        capturesAdapter.items.remove(position);
                        capturesAdapter.notifyItemRemoved(position);
                        if (item.isVideo()) {
                            capturesAdapter.videoCount--;
                        } else {
                            capturesAdapter.photoCount--;
                        }
                        if (capturesAdapter.getItemCount() == 0) {
                            imageHolder.setAdapter(capturesAdapter);
                        }
                        IO.delete(new File(item.getSourceUri().getPath()));
                        resultRelay.call(null);
                    }
                });
                // Runs whether or not a moment was removed, so the next button always follows
                // hasMoments.
                updateNextButton();
            };
            dialog.downloadListener = () -> {
                // Without storage permission, the relay fires and nothing is copied.
                if (!PermissionHelper.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    permissionDeniedRelay.call(null);
                    return;
                }
                // The copy runs on an io thread and the result comes back on the main thread. The
                // download icon's animation is cleared in both outcomes, but only success swaps in
                // the check icon.
                Observable.fromCallable(() -> saveToGallery(item)).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(success -> {
                    Toasts.forResource(success ? R.string.fg_string_storage_success : R.string.fg_string_something_went_wrong).show();
                    dialog.downloadIcon.clearAnimation();
                    if (success) {
                        dialog.downloadIcon.setImageResource(R.drawable.fg_icon_check_vector);
                    }
                });
            };
            dialog.show(this.getActivity().getSupportFragmentManager(), TAG);
        }, adapterHeight);
        imageHolder.setAdapter(capturesAdapter);
        imageHolder.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Seven dp on each side puts 14 dp between neighbouring captures.
                int margin = (int) Styles.dipToPixels(view.getContext(), 7);
                outRect.left = margin;
                outRect.right = margin;
            }
        });
        boolean hasFront = getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
        // A saved camera id wins. Otherwise the default is id 1 on devices reporting a front
        // camera and 0 on others.
        cameraFacing = savedInstanceState != null ? savedInstanceState.getInt(CAMERA_ID_KEY, hasFront ? 1 : 0) : hasFront ? 1 : 0;
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null when there is no rotation vector sensor. onStart then
        // never registers a listener, and orientation stays PORTRAIT.
        rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        RotationVectorPresentEvent rotationEvent = new RotationVectorPresentEvent();
        rotationEvent.sensorPresent = this.rotationSensor != null;
        rotationEvent.send();
        // A 75 dp outlined circle, added hidden to the main content and moved to each focus tap by
        // attachCamera's touch listener.
        ImageView indicator = new ImageView(getContext());
        indicator.setLayoutParams(new ViewGroup.LayoutParams((int) Styles.dipToPixels(indicator.getContext(), 75), (int) Styles.dipToPixels(indicator.getContext(), 75)));
        indicator.setImageResource(R.drawable.fg_circle_white_outline);
        indicator.setScaleType(ImageView.ScaleType.FIT_XY);
        this.focusIndicator = indicator;
        this.focusIndicator.setVisibility(View.INVISIBLE);
        cameraMainContent.addView(this.focusIndicator);
        // Next button, throttled to the first click in each 250 ms window.
        RxView.clicks(nextButton).throttleFirst(250, TimeUnit.MILLISECONDS).compose(bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(t -> {
                    this.getMelribex().ifPresent(melribex -> {
                        // With no moments, nothing is saved or reported, but the teardown and
                        // launch below still run.
                        if (!melribex.hasMoments()) {
                            return;
                        }

                        // Moments are put in oldest-first order and given a dimension before the
                        // melribex is saved.
                        CreationFlipagrams.sortMomentsOldestFirst(melribex);
                        CreationFlipagrams.autoDetectDimension(melribex);
                        if (!creationApi.saveMelribex(melribex)) {
                            Toasts toasts = Toasts.forResource(R.string.fg_string_error_saving);
                            toasts.duration = 0;
                            toasts.show();
                        } else {
                            // Counts come from the strip. For example, 2 photos and 1 video give
                            // momentsTaken 3, add 2 to PhotosSelected and add 1 to VideosSelected.
                            int imageCount = capturesAdapter.photoCount;
                            int videoCount = capturesAdapter.videoCount;
                            int total = imageCount + videoCount;
                            if (imageCount > 0 || videoCount > 0) {
                                CameraCompletedEvent completedEvent = new CameraCompletedEvent();
                                completedEvent.momentsTaken = total;
                                completedEvent.photosTaken = imageCount;
                                completedEvent.videosTaken = videoCount;
                                completedEvent.send();
                            }
                            if (imageCount > 0) {
                                MediaSelectedEvent.getInstance().addCount(MediaSelectedEvent.Counter.PhotosSelected, imageCount, MediaSelectedEvent.MediaSource.Camera);
                            }
                            if (videoCount > 0) {
                                MediaSelectedEvent.getInstance().addCount(MediaSelectedEvent.Counter.VideosSelected, videoCount, MediaSelectedEvent.MediaSource.Camera);
                            }
                            MediaSelectedEvent.getInstance().send();

                            // Disabled only after a successful save. A disabled view delivers no
                            // further clicks.
                            this.nextButton.setEnabled(false);
                        }
                    });
                    // These lines sit outside the melribex callback. So the recorder, camera and
                    // preview are released, and the next screen is started, even with no moments
                    // or after a failed save.
                    releaseRecorder();
                    releaseCamera();
                    removePreview();
                    OrganizeMomentsActivity.launch(getActivity(), false);
                    finishRelay.call(null);
                });
        // Flip is throttled to 500 ms and ignored while recording or before a preview exists.
        RxView.clicks(flipButton).throttleFirst(500, TimeUnit.MILLISECONDS).compose(bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(e -> {
                    if (recording) {
                        return;
                    }
                    if (surfaceView != null) {
                        // The screen flash is turned off first so the saved window brightness is
                        // restored before the camera changes.
                        if (this.frontFlash.getVisibility() == View.VISIBLE) {
                            setScreenFlash(false);
                        }
                        // Capture stays disabled for 1500 ms after a flip, until
                        // enableCaptureRunnable turns it back on.
                        this.cameraCaptureButton.setEnabled(false);
                        this.delayHandler.postDelayed(this.enableCaptureRunnable, 1500);
                        releaseCamera();
                        removePreview();
                        // The current preview's id picks the other one: 0 opens 1, and any other
                        // id opens 0. Both branches attach the new camera or report the error.
                        if (surfaceView.cameraId == 0) {
                            cameraFacing = 1;
                            Observable.fromCallable(() -> Camera.open(CameraFragment.this.cameraFacing)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(camera -> CameraFragment.this.attachCamera(camera), e2 -> reportError(e2));
                        } else {
                            cameraFacing = 0;
                            Observable.fromCallable(() -> Camera.open(CameraFragment.this.cameraFacing)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(camera -> CameraFragment.this.attachCamera(camera), e2 -> reportError(e2));
                        }
                    }
                });
        RxView.clicks(flashButton).throttleFirst(250, TimeUnit.MILLISECONDS).compose(bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(e -> {
                    if (surfaceView == null) {
                        return;
                    }
                    // Toggles the flash setting that takePicture and prepareRecorder read through
                    // the static getUseFlash. It also sets the indicator and, where the camera
                    // supports it, the flash mode.
                    if (!CameraSurfaceView.getUseFlash()) {
                        surfaceView.setUseFlash(true);
                        flashOnIndicator.setVisibility(View.VISIBLE);
                        setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    } else {
                        surfaceView.setUseFlash(false);
                        flashOnIndicator.setVisibility(View.INVISIBLE);
                        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    }
                });
        RxView.clicks(cameraView.findViewById(R.id.camera_timer)).throttleFirst(250, TimeUnit.MILLISECONDS).compose(bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(e ->
                        CameraTimerSelectionDialog.show(getContext(), timerMillis, selection -> {
                            // The dialog's selection is in seconds, so for example 3 becomes 3000
                            // ms. Any non-zero value shows the timer indicator and the coach text.
                            timerMillis = ((Integer) selection) * 1000;
                            if (timerMillis != 0) {
                                timerOnIndicator.setVisibility(View.VISIBLE);
                                coachText.setText(R.string.fg_string_tap_hold_photos_video);
                                coachText.setVisibility(View.VISIBLE);
                            } else {
                                timerOnIndicator.setVisibility(View.INVISIBLE);
                                coachText.setVisibility(View.INVISIBLE);
                            }
                        })
                );
        // Bound until DESTROY_VIEW rather than DESTROY. A visible block screen means a countdown
        // is running, and close then cancels it instead of closing the screen.
        RxView.clicks(closeButton).throttleFirst(250, TimeUnit.MILLISECONDS).compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(e -> {
                    if (blockScreen.getVisibility() == View.VISIBLE) {
                        if (countdownTimer != null) {
                            countdownTimer.cancel();
                            countdownTimer = null;
                        }
                        countdown.setVisibility(View.INVISIBLE);
                        blockScreen.setVisibility(View.INVISIBLE);
                        setCaptureUiVisible(true);
                    } else {
                        finishRelay.call(null);
                    }
                });
        return cameraView;
    }

    Handler delayHandler = new Handler();
    /**
     * Posted by the flip handler. Removing its own callbacks first drops any other pending post of
     * itself, so several quick flips lead to one re-enable.
     */
    Runnable enableCaptureRunnable = new Runnable() {
        @Override
        public void run() {
            delayHandler.removeCallbacks(enableCaptureRunnable);
            cameraCaptureButton.setEnabled(true);
        }
    };

    @Override
    public final void onMelribexReady(@NonNull CreationMelribex melribex) {
        // Kept so createMediaFile can name files after the melribex id.
        this.melribex = melribex;
        // Next is enabled only once the melribex has moments.
        updateNextButton();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set before the asynchronous open so attachCamera accepts the result.
        cameraWanted = true;
        if (this.rotationSensor != null) {
            this.sensorManager.registerListener(this, this.rotationSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        Observable.fromCallable(() -> {
            return Camera.open(CameraFragment.this.cameraFacing);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(camera -> {
                CameraFragment.this.attachCamera(camera);
                // Flash and flip buttons are removed from the layout on devices without a flash or
                // a front camera.
                CameraFragment.this.flashButton.setVisibility(getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH) ? View.VISIBLE : View.GONE);
                CameraFragment.this.flipButton.setVisibility(!getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT) ? View.GONE : View.VISIBLE);
            }, e -> this.reportError(e));
        // Rebuilds the strip from the camera files stored under the melribex id. Counts and items
        // are reset first. A null listing leaves the strip empty, and files that
        // MediaItemTranslator cannot read are skipped.
        this.getMelribex().ifPresent(melribex -> {
            String id = melribex.getId();
            capturesAdapter.items = new ArrayList<>();
            capturesAdapter.photoCount = 0;
            capturesAdapter.videoCount = 0;
            imageHolder.setAdapter(capturesAdapter);
            File[] mediaFiles = Storage.listCameraFiles(id);
            if (mediaFiles == null) return;

            int i = 0;
            int length = mediaFiles.length;

            List<MediaItem> items = new ArrayList<>();
            while (i < length) {
                File it = mediaFiles[i];
                MediaItem item = MediaItemTranslator.fromFile(it);
                if (item != null) {
                    items.add(item);
                }
                ++i;
            }
            if (!items.isEmpty()) {
                capturesAdapter.addItems(items);
                imageHolder.scrollToPosition(capturesAdapter.getItemCount() - 1);
                updateNextButton();
            }
            capturesAdapter.notifyDataSetChanged();
        });
    }

    /**
     * Opens the camera again when the fragment is shown again after having released it (as the
     * next button does before moving on); an open camera is kept.
     */
    public final void resume() {
        // A non-null camera means it is still open and attached, so nothing is reopened.
        if (camera != null) {
            return;
        }
        Observable.fromCallable(() -> Camera.open(cameraFacing))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::attachCamera, this::reportError);
    }

    @Override
    public void onDestroyView() {
        // Turns the flash setting off before the view is torn down.
        if (surfaceView != null) {
            surfaceView.setUseFlash(false);
        }
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cleared first, so any camera open that is still in flight gets released by attachCamera.
        cameraWanted = false;
        this.sensorManager.unregisterListener(this);
        if (this.surfaceView != null) {
            // Remembers the camera in use so the next onStart opens the same one.
            this.cameraFacing = this.surfaceView.cameraId;
        }
        if (this.countdownTimer != null) {
            this.countdown.setVisibility(View.INVISIBLE);
            this.blockScreen.setVisibility(View.INVISIBLE);
            this.setCaptureUiVisible(true);
            this.countdownTimer.cancel();
            this.countdownTimer = null;
        }
        // Teardown order matters: stopRecording needs the recorder, releaseRecorder relocks the
        // camera, the camera is released next, and then the preview is removed.
        stopRecording();
        releaseRecorder();
        releaseCamera();
        removePreview();
        this.getMelribex().ifPresent(melribex -> creationApi.saveMelribex(melribex));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (this.surfaceView != null) {
            // Only written when a preview exists; onCreateView otherwise falls back to its
            // default.
            outState.putInt(CAMERA_ID_KEY, this.surfaceView.cameraId);
        }
        super.onSaveInstanceState(outState);
    }

    @OnTouch(R.id.camera_capture)
    protected boolean onCaptureTouch(View view, MotionEvent e) {
        switch(e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The hold threshold is 200 ms, or 800 ms with a timer. For example, a release at
                // 150 ms without a timer cancels the runnable and takes a photo, while a hold past
                // 200 ms starts recording.
                handler.postDelayed(longPressRunnable, timerMillis == 0 ? 200 : 800);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                handler.removeCallbacks(longPressRunnable);
                showCoachmark();
                if (recording) {
                    stopRecording();
                } else {
                    if (timerMillis == 0) {
                        takePicture();
                    } else if (blockScreen.getVisibility() != View.VISIBLE) {
                        startCountdown(timerMillis, true);
                        cameraIcon.setImageResource(R.drawable.fg_icon_camera_vector);
                    }
                }
                break;
            default:
                break;
        }
        // Always true, so the button keeps receiving the rest of the gesture, including the up
        // event.
        return true;
    }

    private Handler handler = new Handler();
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(longPressRunnable);
            if (timerMillis == 0) {
                // Without a camera, or when already recording, the hold does nothing.
                if (camera == null || recording) {
                    return;
                }
                if (!PermissionHelper.isGranted(Manifest.permission.RECORD_AUDIO)) {
                    permissionDeniedRelay.call(null);
                    return;
                }
                Animation pulseAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fg_record_scale_up);
                cameraCaptureButton.startAnimation(pulseAnimation);
                // If prepare fails, the flash is undone: the screen flash goes off, or the torch
                // goes back to FLASH_MODE_ON. A toast reports the failure and the flip button is
                // restored.
                if (prepareRecorder()) {
                    mediaRecorder.start();
                    recording = true;
                    flipButton.setColorFilter(getResources().getColor(android.R.color.darker_gray));
                } else {
                    releaseRecorder();
                    if (frontFlash.getVisibility() == View.VISIBLE) {
                        setScreenFlash(false);
                    } else if (CameraSurfaceView.getUseFlash()) {
                        setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    }
                    Toasts.forResource(R.string.fg_string_something_went_wrong).show();
                    flipButton.clearColorFilter();
                    return;
                }
                // The chronometer text is the time elapsed since the base set just below,
                // formatted by ViewUtil.
                setRecordingUi(true);
                recordTime.setOnChronometerTickListener(chronometer -> {
                    long t = SystemClock.elapsedRealtime() - chronometer.getBase();
                    String s = ViewUtil.formatDuration(t);
                    chronometer.setText(s);
                });
                recordTime.setBase(SystemClock.elapsedRealtime());
                recordTime.start();
            } else {
                startCountdown(timerMillis, false);
                cameraIcon.setImageResource(R.drawable.fg_icon_video_camera);
            }
        }
    };

    private synchronized void attachCamera(Camera camera) {
        // A camera whose open finishes after onStop is not wanted any more.
        if (!cameraWanted) {
            if (camera != null) {
                camera.release();
            }
            return;
        }
        // The camera is stored even when null. A null camera clears cameraReady and builds no
        // preview.
        this.camera = camera;
        if (camera == null) {
            this.cameraReady = false;
        } else {
            // The display orientation comes from the activity and the facing, and the same value
            // goes to the surface view. Preview failures call onCameraFailed.
            int orientation = CameraSurfaceViews.getDisplayOrientation(this.getActivity(), this.cameraFacing);
            camera.setDisplayOrientation(orientation);
            this.surfaceView = new CameraSurfaceView(this.getActivity(), orientation, this.cameraFacing, camera, () -> CameraFragment.this.onCameraFailed());
            this.cameraPreviewContainer.addView(this.surfaceView);
            this.surfaceView.setOnTouchListener((view, motionEvent) -> {
                float x = motionEvent.getX();
                float y = motionEvent.getY();
                Camera.Parameters parameters = this.camera.getParameters();
                // Tap-to-focus only runs when the camera supports focus areas.
                if (parameters.getMaxNumFocusAreas() != 0) {
                    this.focusIndicator.setVisibility(View.VISIBLE);
                    // Centres the ring on the touch point, then fades it out.
                    this.focusIndicator.setX(x - this.focusIndicator.getWidth() / 2);
                    this.focusIndicator.setY(y - this.focusIndicator.getHeight() / 2);
                    AnimUtils.fadeOut(this.focusIndicator, this.getContext(), R.anim.fg_fade_out_slow, View.INVISIBLE);
                    List<Camera.Area> area = new ArrayList<>();
                    int width = surfaceView.getWidth();
                    int height = surfaceView.getHeight();
                    // map the touch point into the camera's -1000..1000 focus coordinate space
                    int left = MelribexMath.clamp((int) ((y / height) * 2000 - 1000));
                    // The screen's y drives the horizontal focus coordinate, and the screen's x,
                    // inverted, drives the vertical one. A touch at the preview centre gives left
                    // 0 and top 0, so the rect is (-20, -20, 20, 20) with weight 1000.
                    int top = MelribexMath.clamp((int) ((x / width) * -2000 + 1000));
                    int right = left + 20;
                    int bottom = top + 20;
                    Rect rect = new Rect(left - 20, top - 20, right, bottom);
                    area.add(new Camera.Area(rect, 1000));
                    parameters.setFocusAreas(area);
                    this.camera.setParameters(parameters);
                }
                // Returning false leaves the touch unconsumed for the view's own handling.
                return false;
            });
            this.cameraReady = true;
        }
    }

    /**
     * Logs the exception to Crashlytics, then runs the same teardown as a preview failure.
     */
    private void reportError(Throwable e) {
        Crashlytics.logException(e);
        cameraReady = false;
        onCameraFailed();
    }

    private void setFlashMode(String mode) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            // A mode is applied only when the camera lists it. An unsupported mode or a null list
            // leaves the camera unchanged.
            if (parameters.getSupportedFlashModes() != null && parameters.getSupportedFlashModes().contains(mode)) {
                parameters.setFlashMode(mode);
                camera.setParameters(parameters);
            }
        }
    }

    /**
     * true restores the capture controls after a countdown; false hides them for the countdown.
     * The camera icon is shown, and the next button hidden, only while a camera is open.
     */
    private void setCaptureUiVisible(boolean visible) {
        if (visible) {
            blockScreen.setVisibility(View.INVISIBLE);
            cameraIcon.setVisibility(View.INVISIBLE);
            imageHolder.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            actionBarContainer.setVisibility(View.VISIBLE);
            cameraCaptureButton.setVisibility(View.VISIBLE);
            showCoachmark();
            if (timerMillis != 0) {
                coachText.setVisibility(View.VISIBLE);
            }
        } else {
            blockScreen.setVisibility(View.VISIBLE);
            cameraIcon.setImageResource(R.drawable.fg_icon_camera_vector);
            imageHolder.setVisibility(View.INVISIBLE);
            if (camera != null) {
                nextButton.setVisibility(View.INVISIBLE);
                cameraIcon.setVisibility(View.VISIBLE);
            }
            actionBarContainer.setVisibility(View.INVISIBLE);
            cameraCaptureButton.setVisibility(View.INVISIBLE);
            countdown.setVisibility(View.INVISIBLE);
            coachText.setVisibility(View.INVISIBLE);
        }
    }

    private void showCoachmark() {
        // The count is kept in the Coachmark preferences. At 0 the first hint shows, at 1 the
        // "again" hint shows, and from 2 on the text is hidden. Each shown hint adds one, so only
        // two are ever shown.
        SharedPreferences prefs = MelribexApplication.getInstance().getSharedPreferences("Coachmark", Context.MODE_PRIVATE);
        int countKey = prefs.getInt("CameraAddMomentsActivity-ftue", 0);
        if (countKey < 2) {
            coachText.setVisibility(View.VISIBLE);
            coachText.setText(countKey == 0 ? R.string.fg_string_tap_hold_photos_video : R.string.fg_string_tap_hold_again);
            prefs.edit().putInt("CameraAddMomentsActivity-ftue", countKey + 1).apply();
        } else {
            coachText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * While recording, the strip, next button, action bar, close button and coach text are hidden.
     * Restoring brings the coach text back only when a timer is set.
     */
    private void setRecordingUi(boolean recording) {
        if (recording) {
            recordTimeContainer.setVisibility(View.VISIBLE);
            imageHolder.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
            actionBarContainer.setVisibility(View.INVISIBLE);
            closeButton.setVisibility(View.INVISIBLE);
            coachText.setVisibility(View.INVISIBLE);
        } else {
            recordTimeContainer.setVisibility(View.INVISIBLE);
            imageHolder.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            actionBarContainer.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
            if (timerMillis != 0) {
                coachText.setVisibility(View.VISIBLE);
            }
        }
    }

    final void updateNextButton() {
        // getMelribex is an Optional, so no melribex counts as no moments.
        nextButton.setEnabled(getMelribex().map(CreationMelribex::hasMoments).orElse(false));
    }

    private static void setSquareSize(View child, int dimension) {
        ViewGroup.LayoutParams childParams = child.getLayoutParams();
        childParams.width = dimension;
        childParams.height = dimension;
        child.setLayoutParams(childParams);
    }

    private boolean prepareRecorder() {
        // With flash on, the front camera lights the screen and the back camera keeps the torch on
        // for the whole clip.
        if (CameraSurfaceView.getUseFlash()) {
            if (surfaceView.cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                setScreenFlash(true);
            } else {
                setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            }
        }
        // Follows the MediaRecorder setup order: unlock and set the camera, set the sources,
        // profile, output file, preview surface and orientation hint, then prepare.
        this.mediaRecorder = new MediaRecorder();
        this.camera.unlock();
        this.mediaRecorder.setCamera(this.camera);
        this.mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        this.mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        // Uses the 720p profile where the camera has it, otherwise the low-quality profile.
        this.mediaRecorder.setProfile(CamcorderProfile.hasProfile(this.surfaceView.cameraId, CamcorderProfile.QUALITY_720P) ?
                CamcorderProfile.get(this.surfaceView.cameraId, CamcorderProfile.QUALITY_720P) :
                CamcorderProfile.get(this.surfaceView.cameraId, CamcorderProfile.QUALITY_LOW));
        this.outputFile = this.createMediaFile(MEDIA_TYPE_VIDEO);
        this.mediaRecorder.setOutputFile(this.outputFile.toString());
        this.mediaRecorder.setPreviewDisplay(this.surfaceView.getHolder().getSurface());
        // The front camera gets 360 minus the rotation, and 0 stays 0. For example, rotation 90
        // gives hint 270. The back camera uses the rotation as is.
        this.mediaRecorder.setOrientationHint(this.surfaceView.cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT ? (this.surfaceView.rotation != 0 ? 360 - this.surfaceView.rotation : 0) : this.surfaceView.rotation);
        boolean success = false;
        try {
            this.mediaRecorder.prepare();
            success = true;
        } catch (IllegalStateException e) {
            Log.e(TAG, "IllegalStateException preparing MediaRecorder: " + e.getMessage());
            // The recorder is released here and its field set to null, so the caller's own
            // releaseRecorder then does nothing.
            releaseRecorder();
        } catch (IOException e) {
            Log.e(TAG, "IOException preparing MediaRecorder: " + e.getMessage());
            releaseRecorder();
        }
        return success;
    }

    private void startCountdown(long millis, boolean takePhoto) {
        blockScreen.setVisibility(View.VISIBLE);
        // The block screen and hidden controls mark a running countdown; onCaptureTouch and the
        // close button check this.
        setCaptureUiVisible(false);
        countdown.setText(timerMillis/1000 + "");
        countdown.setVisibility(View.VISIBLE);
        // The extra 50 ms keeps each tick just above a whole second. A 3000 ms timer runs as 3050,
        // so ticks read 3, 2 and 1 under integer division rather than skipping a number.
        countdownTimer = new CountDownTimer(millis + 50, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                countdown.setText(millisUntilFinished/1000 + "");
            }

            @Override
            public void onFinish() {
                countdown.setVisibility(View.INVISIBLE);
                blockScreen.setVisibility(View.INVISIBLE);
                // The UI is restored before the capture, so recording can then hide it again with
                // setRecordingUi.
                setCaptureUiVisible(true);
                if (takePhoto) {
                    takePicture();
                } else {
                    if (camera == null || recording) {
                        return;
                    }
                    if (!PermissionHelper.isGranted(Manifest.permission.RECORD_AUDIO)) {
                        permissionDeniedRelay.call(null);
                        return;
                    }
                    Animation pulseAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fg_record_scale_up);
                    cameraCaptureButton.startAnimation(pulseAnimation);
                    if (prepareRecorder()) {
                        mediaRecorder.start();
                        recording = true;
                        flipButton.setColorFilter(getResources().getColor(android.R.color.darker_gray));
                    } else {
                        releaseRecorder();
                        if (frontFlash.getVisibility() == View.VISIBLE) {
                            setScreenFlash(false);
                        } else if (CameraSurfaceView.getUseFlash()) {
                            setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                        }
                        Toasts.forResource(R.string.fg_string_something_went_wrong).show();
                        flipButton.clearColorFilter();
                        return;
                    }
                    setRecordingUi(true);
                    recordTime.setOnChronometerTickListener(chronometer -> {
                        chronometer.setText(ViewUtil.formatDuration(SystemClock.elapsedRealtime() - chronometer.getBase()));
                    });
                    recordTime.setBase(SystemClock.elapsedRealtime());
                    recordTime.start();

                }
            }
        };
        countdownTimer.start();
    }

    final void setScreenFlash(boolean on) {
        WindowManager.LayoutParams windowParams = getActivity().getWindow().getAttributes();
        if (on) {
            frontFlash.setVisibility(View.VISIBLE);
            // Full brightness is 1. frontFlash's visibility doubles as the screen-flash-on state
            // that other methods check.
            savedScreenBrightness = windowParams.screenBrightness;
            windowParams.screenBrightness = 1;
        } else {
            frontFlash.setVisibility(View.INVISIBLE);
            windowParams.screenBrightness = savedScreenBrightness;
        }
        getActivity().getWindow().setAttributes(windowParams);
    }

    private void takePicture() {
        // Needs an open camera and no picture already pending.
        if (camera == null || !cameraReady) {
            return;
        }
        Animation pulseOnce = AnimationUtils.loadAnimation(getContext(), R.anim.fg_pulse_up_once);
        cameraCaptureButton.startAnimation(pulseOnce);
        // Flash on the front camera lights the screen; on the back camera it sets FLASH_MODE_ON.
        if (CameraSurfaceView.getUseFlash()) {
            if (surfaceView.cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                setScreenFlash(true);
            } else {
                setFlashMode(Camera.Parameters.FLASH_MODE_ON);
            }
        }

        // The shutter callback plays a click. There is no raw callback. The JPEG callback turns
        // the screen flash off, restarts the preview, and saves the data.
        camera.takePicture(
                () -> ((AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEY_CLICK),
                null,
                (data, camera) -> {
                    if (frontFlash.getVisibility() == View.VISIBLE) {
                        setScreenFlash(false);
                    }
                    if (CameraFragment.this.camera != null) {
                        // The Camera API stops the preview after takePicture, so it is started
                        // again here.
                        CameraFragment.this.camera.startPreview();
                    }
                    // The JPEG is written on an io thread. A null file or an unreadable item is
                    // dropped. Otherwise the event, the moment and the strip update happen on the
                    // main thread.
                    Observable.fromCallable(() -> saveJpeg(data)).subscribeOn(Schedulers.io())
                            .filter(file -> file != null)
                            .map(file -> MediaItemTranslator.fromFile(file))
                            .filter(mediaItem -> Lambdas.isNotNull(mediaItem))
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(item -> {
                        CameraCaptureCompletedEvent event = new CameraCaptureCompletedEvent();
                        event.mediaType = "Photo";
                        event.flashUsed = CameraSurfaceView.getUseFlash();
                        event.cameraFace = surfaceView.cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT ? "Front" : "Rear";
                        event.timerUsed = timerMillis != 0;
                        // Pre-increment, so the first capture is sequence 1.
                        event.sequence = ++capturedCount;
                        event.setOrientation(orientation).send();
                        addMoment(item);
                        capturesAdapter.addItem(item);
                        imageHolder.scrollToPosition(capturesAdapter.getItemCount() - 1);
                    });
                });

        // Cleared right after the request and set again by saveJpeg on the io thread.
        cameraReady = false;
    }

    private File saveJpeg(byte[] data) {
        // The camera is marked ready again whatever the outcome of the write. The method returns
        // null when no file could be created or writing it failed.
        cameraReady = true;
        File photo = this.createMediaFile(MEDIA_TYPE_IMAGE);
        if (photo == null) {
            Log.e(TAG, "Error creating media file, check storage permissions");
            photo = null;
        } else {
            try {
                // The stream is closed in finally even if the write throws.
                FileOutputStream fos = new FileOutputStream(photo);
                try {
                    fos.write(data);
                } finally {
                    fos.close();
                }
            } catch (FileNotFoundException e) {
                Log.e(TAG, "File not found: " + e.getMessage());
                // A partly written file is deleted.
                IO.delete(photo);
                photo = null;
            } catch (IOException e) {
                Log.e(TAG, "Error accessing file: " + e.getMessage());
                IO.delete(photo);
                photo = null;
            }
        }
        return photo;
    }

    private void stopRecording() {
        // Returns at once when not recording, so onStop and onCameraFailed can call it at any
        // time.
        if (!recording) {
            return;
        }
        cameraCaptureButton.clearAnimation();
        if (frontFlash.getVisibility() == View.VISIBLE) {
            setScreenFlash(false);
        } else if (CameraSurfaceView.getUseFlash()) {
            // For the back camera, the torch goes off now. After 100 ms the flash is set back to
            // ON if the setting is still on and the mode is still off, so later photos keep using
            // the flash.
            setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            new Handler().postDelayed(() -> {
                // the camera may already have been released when this runs
                if (camera == null) {
                    return;
                }
                Camera.Parameters parameters = camera.getParameters();
                if (CameraSurfaceView.getUseFlash() && parameters.getFlashMode() != null && parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF)) {
                    setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                }
            }, 100);
        }
        flipButton.clearColorFilter();
        boolean stopped = false;
        try {
            // stop throws when too little has been recorded. A photo is then taken instead, once
            // the finally block has reset the recording flag, recorder, timer and UI.
            mediaRecorder.stop();
            stopped = true;
        } catch (RuntimeException e) {
            Log.e(TAG, e.getMessage());
        } finally {
            recording = false;
            releaseRecorder();
            recordTime.stop();
            setRecordingUi(false);
        }
        if (!stopped) {
            IO.delete(outputFile);
            takePicture();
            return;
        }
        // clips this short are dropped and a photo is taken instead
        if (SystemClock.elapsedRealtime() - recordTime.getBase() < 1700) {
            // For example, a hold released 1200 ms after recording started is deleted and replaced
            // by a photo.
            IO.delete(outputFile);
            takePicture();
        } else {
            MediaItem item = MediaItemTranslator.fromFile(outputFile);
            // An unreadable video shows a toast and adds no moment.
            if (item == null) {
                Toasts toasts = Toasts.forResource(R.string.fg_string_something_went_wrong);
                toasts.duration = 0;
                toasts.show();
                imageHolder.requestLayout();
            } else {
                CameraCaptureCompletedEvent event = new CameraCaptureCompletedEvent();
                event.mediaType = "Video";
                // Whole seconds by integer division, so 4500 ms reports 4.
                event.videoLength = item.getDurationMillis()/1000;
                event.flashUsed = CameraSurfaceView.getUseFlash();
                event.cameraFace = surfaceView.cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT ? "Front" : "Rear";
                event.timerUsed = timerMillis != 0;
                event.sequence = ++capturedCount;
                event.setOrientation(orientation).send();
                addMoment(item);
                capturesAdapter.addItem(item);
                imageHolder.scrollToPosition(capturesAdapter.getItemCount() - 1);
                cameraReady = true;
            }
        }
    }

    final void releaseRecorder() {
        if (mediaRecorder != null) {
            // reset, then release. camera.lock takes the camera back after prepareRecorder
            // unlocked it.
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            camera.lock();
        }
    }

    final void releaseCamera() {
        if (camera != null) {
            // Set to null so that every camera != null check means an open camera.
            camera.release();
            camera = null;
        }
    }

    final void removePreview() {
        if (surfaceView != null) {
            // The surface callback is removed before the view leaves the container.
            surfaceView.getHolder().removeCallback(surfaceView);
            cameraPreviewContainer.removeView(surfaceView);
        }
    }

    /**
     * Files are named after the melribex id, so onMelribexSet must have run first. Any other
     * type gives null.
     */
    private File createMediaFile(int mediaType) {
        if (mediaType == MEDIA_TYPE_IMAGE) {
            return Storage.createCameraPhotoFile(melribex.getId());
        } else if (mediaType == MEDIA_TYPE_VIDEO) {
            return Storage.createCameraFile(melribex.getId());
        }
        return null;
    }

    private void addMoment(MediaItem item) {
        this.getMelribex().ifPresent((melribex) -> {
            Dimension dimension;
            try {
                // Uses the melribex's own dimension once it has one, otherwise the current sensor
                // orientation.
                if (melribex.getDimension() != null) {
                    dimension = melribex.getDimension();
                } else {
                    dimension = orientation;
                }
                if (item.isPhoto()) {
                    melribex.addMoment(CreationMoments.createMoment(item, dimension));
                } else if (item.isVideo()) {
                    // For example, a 4500 ms clip gives 4 seconds and one segment running from 0
                    // to 4. This becomes the moment's clip list.
                    int durationSeconds = (int)item.getDurationMillis() / 1000;
                    VideoSegment videoSegment = new VideoSegment(0, durationSeconds, (byte)0);
                    List<VideoSegment> videoSegments = new ArrayList<>();
                    videoSegments.add(videoSegment);
                    item.setClips(VideoSegments.toClips(videoSegments));
                    melribex.addMoment(CreationMoments.createMomentWithClips(item, dimension, item.getClips()));
                }
                // The next button update and captureRelay run only after a moment was added. If
                // creating the moment throws IOException, an error dialog is shown instead.
                this.updateNextButton();
                captureRelay.call(null);
            } catch (IOException e) {
                Dialogs.createMessageDialogByResId(this.getContext(), R.string.fg_string_an_unexpected_error);
                e.printStackTrace();
            }
        });
    }

    private boolean saveToGallery(MediaItem item) {
        File file;
        boolean success = false;
        // Copies only when external storage is mounted. A media type other than image or video
        // returns false.
        if (Storage.isExternalStorageMounted()) {
            if (item.getMediaType() == MEDIA_TYPE_IMAGE) {
                file = Storage.createCameraImageFile();
            } else if (item.getMediaType() == MEDIA_TYPE_VIDEO) {
                file = Storage.createCameraVideoFile();
            } else {
                return success;
            }
            try {
                IO.copy(item.getSourceUri(), file);
                // The scan broadcast lets the media store pick up the copied file.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(file);
                Intent aintent = intent.setData(contentUri);
                getContext().sendBroadcast(aintent);
                success = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    final synchronized void onCameraFailed() {
        if (surfaceView != null) {
            // Tap-to-focus is removed first, so no touch uses a camera that is about to be
            // released.
            surfaceView.setOnTouchListener(null);
        }
        // Diagnostics are sent only while a camera is held and the fragment is attached. A failing
        // getParameters is caught and only logged.
        if (camera != null && isAdded()) {
            try {
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                Camera.Parameters parameters = camera.getParameters();
                int[] range = new int[2];
                parameters.getPreviewFpsRange(range);
                Camera.Size size = parameters.getPreviewSize();
                CameraFailedIssue issue = new CameraFailedIssue();
                issue.fpsLow = range[0];
                issue.fpsHigh = range[1];
                issue.camWidth = size.width;
                issue.camHeight = size.height;
                issue.deviceHeight = metrics.heightPixels;
                issue.deviceWidth = metrics.widthPixels;
                issue.send();
            } catch (RuntimeException e) {
                Log.e(TAG, "Camera get parameters failed");
                e.printStackTrace();
            }
        }
        // Same recorder and camera teardown as onStop, then a toast and finishRelay. The preview
        // view itself is not removed here.
        stopRecording();
        releaseRecorder();
        releaseCamera();
        Toasts.forResource(R.string.fg_string_something_went_wrong).show();
        finishRelay.call(null);
    }

    /**
     * Remaps the rotation vector and reads roll in degrees. For example, a roll of 90 gives
     * landscape with rotation 0, -90 gives landscape with 180, and 30 gives portrait with 90.
     * Anything past ±110, or exactly 110, gives portrait with 270. setCameraRotation is called
     * only when the rotation changes.
     */
    private void updateOrientation(float[] vector) {
        float[] mR = new float[9];
        SensorManager.getRotationMatrixFromVector(mR, vector);
        float[] out = new float[9];
        SensorManager.remapCoordinateSystem(mR, SensorManager.AXIS_X, SensorManager.AXIS_Z, out);
        float[] orientation = new float[3];
        SensorManager.getOrientation(out, orientation);
        float roll = orientation[2] * -57; // radians to degrees
        if (roll > 70 && roll < 110) {
            if (this.surfaceView.rotation != 0) {
                this.surfaceView.setCameraRotation(0);
            }
            this.orientation = Dimension.LANDSCAPE;
        } else if (roll < -70 && roll > -110) {
            if (this.surfaceView.rotation != 180) {
                this.surfaceView.setCameraRotation(180);
            }
            this.orientation = Dimension.LANDSCAPE;
        } else if (roll <= 70 && roll >= -70) {
            if (this.surfaceView.rotation != 90) {
                this.surfaceView.setCameraRotation(90);
            }
            this.orientation = Dimension.PORTRAIT;
        } else {
            if (surfaceView.rotation != 270) {
                this.surfaceView.setCameraRotation(270);
            }
            this.orientation = Dimension.PORTRAIT;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Updates only while a camera and preview exist.
        if (event.sensor == rotationSensor && this.camera != null && this.surfaceView != null) {
            // The rotation vector can carry a fifth value, its heading accuracy. Only the first
            // four components are passed on.
            if (event.values.length > 4) {
                float[] truncatedRotationVector = new float[4];
                System.arraycopy(event.values, 0, truncatedRotationVector, 0, 4);
                updateOrientation(truncatedRotationVector);
            } else {
                updateOrientation(event.values);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy){

    }
}
