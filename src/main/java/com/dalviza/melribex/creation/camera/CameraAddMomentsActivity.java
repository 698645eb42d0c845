/*
 * Runs a full-screen camera screen that adds photo and video moments to the current melribex, with
 * a bottom sheet of albums as the other way to pick media. A short tap on the capture button takes
 * a photo and a hold records video until the chronometer reads 00:15; an optional timer puts a
 * countdown in front of either. Each capture is written to the captures storage folder, shown in
 * the horizontal strip through capturesAdapter, and added as a moment, and the melribex is saved
 * on every pause. The camera is opened off the main thread on each resume and released, together
 * with its recorder and preview, on each pause, so code that touches camera has to allow for it
 * being null. Swiping the albums sheet away reveals the capture controls, while choosing an
 * ordinary album shows its moments in momentsHolder.
 */
package com.dalviza.melribex.creation.camera;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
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
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.annimon.stream.Optional;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.api.creation.Clip;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.creation.CreationFlipagrams;
import com.dalviza.melribex.api.creation.CreationMoment;
import com.dalviza.melribex.api.creation.CreationMoments;
import com.dalviza.melribex.api.creation.Dimension;
import com.dalviza.melribex.api.creation.MediaItem;
import com.dalviza.melribex.api.facebook.FacebookApi;
import com.dalviza.melribex.creation.AbstractCreationActivity;
import com.dalviza.melribex.creation.ClipPickerActivity;
import com.dalviza.melribex.creation.CreationApi;
import com.dalviza.melribex.creation.CreationFlowHelper;
import com.dalviza.melribex.creation.MediaItemTranslator;
import com.dalviza.melribex.creation.PreviewActivity;
import com.dalviza.melribex.creation.adapters.AlbumsAdapter;
import com.dalviza.melribex.creation.loaders.AlbumsLoader;
import com.dalviza.melribex.creation.loaders.FacebookAlbumTranslator;
import com.dalviza.melribex.creation.loaders.FacebookAlbumsOnSubscribe;
import com.dalviza.melribex.creation.loaders.GooglePhotosAlbumsOnSubscribe;
import com.dalviza.melribex.creation.model.album.Album;
import com.dalviza.melribex.creation.model.album.FacebookAlbum;
import com.dalviza.melribex.creation.model.album.GooglePhotosAlbum;
import com.dalviza.melribex.creation.model.album.Picasa;
import com.dalviza.melribex.creation.view.videopicker.VideoSegment;
import com.dalviza.melribex.creation.view.videopicker.VideoSegments;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.metrics.events.creation.CameraCaptureCompletedEvent;
import com.dalviza.melribex.metrics.events.creation.CameraCompletedEvent;
import com.dalviza.melribex.metrics.events.creation.CameraFailedIssue;
import com.dalviza.melribex.metrics.events.creation.FlowSelectedEvent;
import com.dalviza.melribex.metrics.events.creation.MediaSelectedEvent;
import com.dalviza.melribex.metrics.events.creation.RotationVectorPresentEvent;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.Bundles;
import com.dalviza.melribex.util.MelribexMath;
import com.dalviza.melribex.util.GoogleLoginHelper;
import com.dalviza.melribex.util.IO;
import com.dalviza.melribex.util.LayoutParamsBuilder;
import com.dalviza.melribex.util.TokenFetchTask;
import com.dalviza.melribex.util.Storage;
import com.dalviza.melribex.util.Styles;
import com.dalviza.melribex.util.Toasts;
import com.dalviza.melribex.view.animation.AnimUtils;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.jakewharton.rxbinding.view.RxView;
import com.trello.rxlifecycle.ActivityEvent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.internal.operators.OperatorAsObservable;
import rx.schedulers.Schedulers;

public class CameraAddMomentsActivity extends AbstractCreationActivity implements SensorEventListener, AlbumsAdapter.OnAlbumSelectedListener {

    /**
     * Bundle key for the open camera's id, written in onSaveInstanceState and read back in
     * onCreate so a recreated screen reopens the same camera.
     */
    private static final String cameraIdKey = ActivityConstants.extraName("CAMERA_ID");
    /**
     * Intent extra read in onBackPressed. When it is absent it counts as true, and a melribex with
     * moments asks before leaving; start() sets it to false when launched from PreviewActivity, so
     * returning there skips the question.
     */
    static final String discardQueryExitKey = ActivityConstants.extraName("DISCARD_QUERY_EXIT");
    @Bind(R.id.camera_add_moments_main_content) CoordinatorLayout coordinatorLayout;
    @Bind(R.id.camera_add_moments_action_bar) View actionBarContainer;
    @Bind(R.id.camera_add_moments_moments_holder) AddMomentsView momentsHolder;
    @Bind(R.id.camera_add_moments_albums_holder) FrameLayout albumsHolder;
    @Bind(R.id.camera_add_moments_albums_list) RecyclerView listView;
    @Bind(R.id.camera_add_moments_capture) ImageView cameraCaptureButton;
    @Bind(R.id.camera_add_moments_coach_text) TextView coachText;
    @Bind(R.id.camera_add_moments_record_time) Chronometer recordTime;
    @Bind(R.id.camera_add_moments_record_time_container) View recordTimeContainer;
    @Bind(R.id.camera_add_moments_close) View closeButton;
    @Bind(R.id.camera_add_moments_image_holder) RecyclerView imageHolder;
    @Bind(R.id.camera_add_moments_next) ImageView nextButton;
    @Bind(R.id.camera_add_moments_timer_on) ImageView timerOnIndicator;
    @Bind(R.id.camera_add_moments_flash_on) ImageView flashOnIndicator;
    @Bind(R.id.camera_add_moments_flip_camera) ImageView flipButton;
    @Bind(R.id.camera_add_moments_flash) View flashButton;
    @Bind(R.id.camera_add_moments_countdown) TextView countdown;
    @Bind(R.id.camera_add_moments_camera_icon) ImageView cameraIcon;
    @Bind(R.id.camera_add_moments_block_screen) View blockScreen;
    @Bind(R.id.camera_preview_container) FrameLayout cameraPreviewContainer;
    @Bind(R.id.camera_add_moments_front_flash) ImageView frontFlash;
    /**
     * Controls the albums sheet. Its state changes show or hide the capture controls through the
     * callback registered in onCreate.
     */
    BottomSheetBehavior bottomSheet;
    AlbumsAdapter albumsAdapter;
    ImageView focusIndicator;
    /**
     * Null while no camera is open. setupCamera sets it and releaseCamera clears it, so most users
     * check for null first.
     */
    Camera camera;
    /**
     * Preview of the last camera set up. It is not cleared when the camera is released, so
     * onPause, onSaveInstanceState and the flip handler can still read which camera was in use
     * through its cameraId.
     */
    CameraSurfaceView cameraView;
    CameraCapturesAdapter capturesAdapter;
    private Album selectedAlbum;
    private boolean flowSelected = false;
    private boolean momentsShown = false;
    /**
     * Window brightness saved while the front flash drives the screen to full brightness, and
     * restored when that flash is turned off.
     */
    private float savedBrightness;
    /**
     * Output file of the current or last recording. stopRecording deletes it when stopping fails
     * or the clip is too short.
     */
    private File videoFile;
    /**
     * Set when the GooglePhotos entry is chosen, so onGoogleToken acts only on a token that
     * follows that choice and then clears it.
     */
    boolean awaitingGooglePhotos = false;
    boolean isRecording = false;
    /**
     * Gate for takePicture. It is false until a camera is set up, and again from a shot until
     * saveJpeg begins on the IO thread, so rapid taps cannot start overlapping shots.
     */
    private boolean cameraReady = false;
    /**
     * True between onResume and onPause. setupCamera checks it and releases any camera whose
     * asynchronous open finished after the screen had already paused.
     */
    private boolean resumed = false;
    private MediaRecorder mediaRecorder;
    /**
     * Sequence number sent with each capture event. It goes up only for photos and videos that
     * reach the strip.
     */
    int captureCount = 0;
    /**
     * Camera to open next, 0 when nothing was saved. It changes on flip and is copied from
     * cameraView on pause.
     */
    int cameraId = 0;
    /**
     * Peek height of the albums sheet, twice the list row height as set in onCreate.
     * onPreviewFailed raises it to almost the whole screen.
     */
    int albumsPeekHeight;
    /**
     * Sheet state remembered when an album's moments are shown; collapseToAlbums restores it.
     */
    private int previousSheetState = BottomSheetBehavior.STATE_COLLAPSED;
    /**
     * Countdown length in milliseconds; 0 means no timer. The timer dialog stores seconds times
     * 1000, so picking 3 gives 3000.
     */
    long timerMillis = 0;
    /**
     * Latest orientation worked out from the rotation sensor. Without a sensor it stays PORTRAIT,
     * which then shapes every new moment unless the melribex has its own dimension.
     */
    Dimension orientation = Dimension.PORTRAIT;
    private SensorManager sensorManager;
    private Sensor rotationSensor;
    private Handler timerHandler;
    /**
     * Posted on capture touch-down and cancelled on release. It only runs when the finger stays
     * down past the delay, which is what turns a tap into a hold.
     */
    private Runnable holdRunnable;
    Handler flipHandler;
    Runnable flipRunnable;

    /**
     * Names this screen's capture files among the camera files in storage.
     */
    private static final String capturesName = "captures";

    /**
     * Checks storage read access on each resume and calls onPermissionsGranted once access is
     * held.
     */
    private final PermissionChecker permissionChecker;
    private final FacebookApi facebookApi = new FacebookApi();
    final GoogleLoginHelper googleLoginHelper;

    public CameraAddMomentsActivity() {

        // Sign-in results reach onGoogleSignIn, and each fetched token reaches onGoogleToken with
        // its scope dropped.
        googleLoginHelper = new GoogleLoginHelper(this, Picasa.scopes)
                .setSignInResultCallback(this::onGoogleSignIn);
        googleLoginHelper.tokenCallback = Optional.of((scope, token) -> onGoogleToken(token));

        permissionChecker = new PermissionChecker(99, this::onPermissionsGranted, "android.permission.READ_EXTERNAL_STORAGE");

        // Created in the constructor, so this handler posts to the thread that builds the
        // activity, which is the main thread.
        timerHandler = new Handler();

        holdRunnable = new Runnable() {
            public void run() {
                // Removing its own pending posts first means a repeated touch-down cannot leave a
                // second run queued.
                timerHandler.removeCallbacks(holdRunnable);

                // With no timer, a hold starts recording at once. With a timer, a hold starts a
                // video countdown instead; the release that follows is then ignored because
                // startCountdown has made blockScreen visible.
                if (timerMillis == 0) {
                    if (camera != null && !isRecording) {
                        // initialize video camera
                        Animation recordScaleAnim = AnimationUtils.loadAnimation(CameraAddMomentsActivity.this, R.anim.fg_record_scale_up);
                        cameraCaptureButton.startAnimation(recordScaleAnim);
                        // prepareMediaRecorder unlocks the camera and hands it to the recorder, so
                        // start must come only after it returns true.
                        if (prepareMediaRecorder()) {
                            // Camera is available and unlocked, MediaRecorder is prepared,
                            // now you can start recording
                            mediaRecorder.start();
                            isRecording = true;
                            // filter flip button while recording
                            flipButton.setColorFilter(getResources().getColor(android.R.color.darker_gray));
                            // Update ui while recording
                            setRecordingUi(true);
                            // timer
                            recordTime.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                                public void onChronometerTick(Chronometer chronometer) {
                                    // Compares the chronometer's text, so recording stops when it
                                    // shows 00:15, which caps a video at about fifteen seconds.
                                    if (recordTime.getText().equals("00:15")) {
                                        stopRecording();
                                    }
                                }
                            });
                            // The base is the recording start time; stopRecording subtracts it
                            // from the current time to find clips too short to keep.
                            recordTime.setBase(SystemClock.elapsedRealtime());
                            recordTime.start();
                        } else {
                            // prepare didn't work, release the recorder
                            releaseRecorder();
                            // Undoes whatever flash prepareMediaRecorder switched on: the front
                            // flash is turned off, or the back flash goes from torch back to photo
                            // flash.
                            if (frontFlash.getVisibility() == View.VISIBLE) {
                                setFrontFlashOn(false);
                            } else if (CameraSurfaceView.getUseFlash()) {
                                setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                            }
                            // inform the user that recording has stopped
                            Toasts.forResource(R.string.fg_string_something_went_wrong).show();
                            flipButton.clearColorFilter();
                        }
                    }
                } else {
                    // timer
                    startCountdown(timerMillis, false);
                    // The icon shown over the countdown marks it as a video countdown.
                    cameraIcon.setImageResource(R.drawable.fg_icon_video_camera);
                }
            }
        };

        flipHandler = new Handler();

        // re-enables the capture button after the camera has been flipped
        flipRunnable = new Runnable() {
            // Posted with a 1500 ms delay after a flip, so the capture button comes back on after
            // that time whether or not the other camera opened.
            public void run() {
                flipHandler.removeCallbacks(flipRunnable);
                cameraCaptureButton.setEnabled(true);
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The volume keys on this screen control the system stream rather than media volume.
        setVolumeControlStream(AudioManager.STREAM_SYSTEM);

        setContentView(R.layout.activity_camera_add_moments);

        ButterKnife.bind(this);

        coordinatorLayout.setStatusBarBackgroundColor(Color.TRANSPARENT);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        listView.setLayoutManager(layoutManager);
        // No item animator, so replacing the album list redraws rows without change animations.
        listView.setItemAnimator(null);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        albumsAdapter = new AlbumsAdapter(this, this::onAlbumSelected);
        listView.setAdapter(albumsAdapter);

        bottomSheet = BottomSheetBehavior.from(albumsHolder);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        // Reverse layout on the horizontal strip, which each capture path scrolls to its last
        // position after adding an item.
        layoutManager.setReverseLayout(true);
        imageHolder.setLayoutManager(layoutManager);

        // Thumbnail and button size from screen width. For example, a 1080 px wide screen at
        // density 3 gives 1080 / 6.5 = 166 minus 14 dp = 42, so 124 px squares.
        final int squareSize = (int) (getResources().getDisplayMetrics().widthPixels / 6.5f) - (int) Styles.dipToPixels(this, 14f);
        setSquareSize(nextButton, squareSize);
        setSquareSize(closeButton, squareSize);
        capturesAdapter = new CameraCapturesAdapter(this, this::showCapturePreview, squareSize);
        imageHolder.setAdapter(capturesAdapter);
        imageHolder.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public final void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
                // 7 dp on each side of every thumbnail, so neighbouring thumbnails sit 14 dp
                // apart.
                float margin = Styles.dipToPixels(view.getContext(), 7);
                rect.left = (int) margin;
                rect.right = (int) margin;
            }
        });

        // make sure previous camera is the same as last time we viewed this screen
        cameraId = savedInstanceState == null ? 0 : savedInstanceState.getInt(cameraIdKey, 0);

        bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public final void onSlide(View sheet, float slideOffset) {
            }

            @Override
            public final void onStateChanged(View sheet, int newState) {
                // An expanded or collapsed sheet hides the capture controls. A hidden sheet
                // reveals them unless an album's moments are on screen, and the first reveal since
                // the last pause reports the Camera flow.
                switch (newState) {
                    case BottomSheetBehavior.STATE_EXPANDED:
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        showCaptureUi(false);
                        break;
                    case BottomSheetBehavior.STATE_HIDDEN:
                        if (!momentsShown) {
                            if (!flowSelected) {
                                flowSelected = true;
                                FlowSelectedEvent flowSelectedEvent = new FlowSelectedEvent();
                                flowSelectedEvent.flow = "Camera";
                                flowSelectedEvent.send();
                            }
                            showCaptureUi(true);
                        }
                        break;
                }
            }
        });

        // rotation vector sensor
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);

        // Reported on every creation, whether or not the device has a rotation vector sensor.
        RotationVectorPresentEvent rotationVectorPresentEvent = new RotationVectorPresentEvent();
        rotationVectorPresentEvent.sensorPresent = rotationSensor != null;
        rotationVectorPresentEvent.send();


        // The client is built here, before onStart runs checkPendingSignIn on it.
        googleLoginHelper.buildClient();

        // The sheet first peeks two list rows high; positionCameraIcon centres the camera icon in
        // the space above it.
        albumsPeekHeight = getResources().getDimensionPixelSize(R.dimen.fg_camera_add_moment_list_height) * 2;

        // A 75 dp white ring added on top of the layout and kept invisible until focusAt places it
        // at a touch point and fades it out.
        ImageView indicator = new ImageView(this);
        indicator.setLayoutParams(new ViewGroup.LayoutParams((int) Styles.dipToPixels(indicator.getContext(), 75), (int) Styles.dipToPixels(indicator.getContext(), 75)));
        indicator.setImageResource(R.drawable.fg_circle_white_outline);
        indicator.setScaleType(ImageView.ScaleType.FIT_XY);
        this.focusIndicator = indicator;
        focusIndicator.setVisibility(View.INVISIBLE);
        coordinatorLayout.addView(focusIndicator);

        // Every click stream here is bound to the activity until DESTROY, so subscriptions end
        // with the screen.
        RxView.clicks(nextButton).compose(bindUntilEvent(ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread()).subscribe(view ->
                updateMelribex());
        RxView.clicks(flipButton).compose(bindUntilEvent(ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread()).subscribe(view -> {
            // Flipping is ignored while recording and before any preview exists, because the new
            // camera id comes from the current view.
            if (!isRecording && cameraView != null) {
                if (frontFlash.getVisibility() == View.VISIBLE) {
                    setFrontFlashOn(false);
                }
                // keep the capture button disabled while the camera switches
                cameraCaptureButton.setEnabled(false);
                flipHandler.postDelayed(flipRunnable, 1500);
                // The old camera is released and its preview removed before the other camera is
                // opened.
                releaseCamera();
                removePreview();
                // A back camera switches to the front one; any other id switches to the back one.
                if (cameraView.cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
                    Observable.fromCallable(() -> Camera.open(cameraId)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(this::setupCamera, this::onCameraError);
                } else {
                    cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
                    Observable.fromCallable(() -> Camera.open(cameraId)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(this::setupCamera, this::onCameraError);
                }
            }
        });
        RxView.clicks(flashButton).compose(bindUntilEvent(ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread()).subscribe(view -> {
            if (cameraView != null) {
                // The flash flag is static on CameraSurfaceView and is shared with the capture
                // paths. Turning it on sets photo flash mode, which recording later switches to
                // torch.
                if (!CameraSurfaceView.getUseFlash()) {
                    cameraView.setUseFlash(true);
                    flashOnIndicator.setVisibility(View.VISIBLE);
                    setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                } else {
                    cameraView.setUseFlash(false);
                    flashOnIndicator.setVisibility(View.INVISIBLE);
                    setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }
            }
        });
        RxView.clicks(findViewById(R.id.camera_add_moments_timer)).compose(bindUntilEvent(ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread()).subscribe(view ->
                CameraTimerSelectionDialog.show(this, timerMillis, seconds -> {
                    // The dialog gives whole seconds. A non-zero timer shows its indicator and the
                    // tap-and-hold hint; zero hides both.
                    timerMillis = ((Integer) seconds) * 1000;
                    if (timerMillis != 0) {
                        timerOnIndicator.setVisibility(View.VISIBLE);
                        coachText.setText(R.string.fg_string_tap_hold_photos_video);
                        coachText.setVisibility(View.VISIBLE);
                    } else {
                        timerOnIndicator.setVisibility(View.INVISIBLE);
                        coachText.setVisibility(View.INVISIBLE);
                    }
                }));
        // Brings the albums sheet back to its peek height, which also hides the capture controls
        // through the sheet callback.
        RxView.clicks(findViewById(R.id.camera_add_moments_show_list)).compose(bindUntilEvent(ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread()).subscribe(view ->
                bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED));
    }

    @Override
    protected final void onMelribexSet(@NonNull Optional<CreationMelribex> prev, @NonNull CreationMelribex current) {
        super.onMelribexSet(prev, current);

        // The next button follows whether the newly set melribex has moments.
        updateNextButton();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The sign-in client built in onCreate exists by now, so a pending sign-in can be checked.
        googleLoginHelper.checkPendingSignIn();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;

        // Coming back to an album's moments refreshes them from the current melribex when some are
        // loaded, and loads the album again when none are.
        if (momentsShown) {
            if (momentsHolder != null && momentsHolder.adapter != null && momentsHolder.adapter.getItemCount() > 0) {
                CreationApi.getInstance().currentMelribexRelay.lift(OperatorAsObservable.instance()).first().subscribe(momentsHolder::refresh);
            } else {
                momentsHolder.setAlbum(selectedAlbum, this::onBackPressed, this::updateMelribex);
            }
        }

        // The listener is registered on each resume and removed in onPause, so orientation updates
        // only arrive while the screen is in front.
        if (rotationSensor != null) {
            sensorManager.registerListener(this, rotationSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

        // Storage access is checked on each resume. When it is missing it is requested with
        // request code 99, and onPermissionsGranted runs once it is granted; when it is held,
        // onPermissionsGranted runs at once.
        permissionChecker.checkAndRequest();

        // set up camera
        Observable.fromCallable(() -> Camera.open(cameraId)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(openedCamera -> {
                            setupCamera(openedCamera);
                            flashButton.setVisibility(getPackageManager()
                                    .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH) ? View.VISIBLE : View.GONE);
                            flipButton.setVisibility(!getPackageManager()
                                    .hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT) ? View.GONE : View.VISIBLE);
                        },
                        this::onCameraError);
        // Rebuilds the strip from the files in the captures folder, so captures made before a
        // pause or restart are shown again.
        loadCapturedMedia();

        refreshSystemUi();
    }

    /**
     * Keeps the camera screen full screen: the status and navigation bars stay hidden and come
     * back only briefly when swiped in.
     */
    private void refreshSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public void onDestroy() {
        // CameraSurfaceView.getUseFlash() is read statically, so the flash setting is cleared here
        // rather than carried into the next camera screen.
        if (cameraView != null) {
            cameraView.setUseFlash(false);
        }
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            refreshSystemUi();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        sensorManager.unregisterListener(this);
        // Cleared so that the next flow choice after returning is reported again.
        flowSelected = false;

        if (cameraView != null) {
            // Remembers the camera in use so the next resume reopens it.
            cameraId = cameraView.cameraId;
        }

        // release the media recorder
        stopRecording();
        releaseRecorder();
        releaseCamera();
        removePreview();

        // The melribex is written to the store on every pause, so captured moments survive the
        // activity being killed.
        currentMelribex.ifPresent(melribex -> creationApi.saveMelribex(melribex));
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        if (cameraView != null) {
            outState.putInt(cameraIdKey, cameraView.cameraId);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void finish() {
        super.finish();

        if (getIntent() != null) {
            getIntent().getBooleanExtra(discardQueryExitKey, true);
        }

        // The screen leaves by sliding down, matching how start brings it in from PreviewActivity.
        overridePendingTransition(0, R.anim.fg_slide_out_to_bottom);
    }


    @OnTouch(R.id.camera_add_moments_capture)
    protected boolean onCaptureTouch(View view, MotionEvent motionEvent) {
        // Returning true consumes the whole gesture, so the release events still arrive after the
        // touch-down.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // quick delay
                timerHandler.postDelayed(holdRunnable, timerMillis == 0 ? 200 : 800);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // Cancelling here turns a short press into a tap, since holdRunnable has not run
                // yet.
                timerHandler.removeCallbacks(holdRunnable);
                showCoachmarkHint();

                // After a hold, the same release ends the recording.
                if (isRecording) {
                    stopRecording();
                } else {
                    if (timerMillis == 0) {
                        takePicture();
                    } else {
                        // A visible blockScreen means a countdown is already running, so a release
                        // then starts nothing new.
                        if (blockScreen.getVisibility() != View.VISIBLE) {
                            startCountdown(timerMillis, true);
                            cameraIcon.setImageResource(R.drawable.fg_icon_camera_vector);
                        }
                    }
                }
                break;
        }
        return true;
    }


    /**
     * Only a melribex with moments moves on. After a successful save, it reports photo and video
     * counts, opens PreviewActivity with CLEAR_TOP, and releases the recorder, camera and preview.
     * A failed save only shows a toast, and the camera keeps running.
     */
    final void updateMelribex() {
        currentMelribex.ifPresent(melribex -> {
            if (melribex.hasMoments()) {
                CreationFlipagrams.sortMomentsOldestFirst(melribex);
                CreationFlipagrams.autoDetectDimension(melribex);
                if (!creationApi.saveMelribex(melribex)) {
                    Toasts toasts = Toasts.forResource(R.string.fg_string_error_saving);
                    toasts.duration = Toast.LENGTH_SHORT;
                    toasts.show();
                } else {
                    int photoCount = capturesAdapter.photoCount;
                    int videoCount = capturesAdapter.videoCount;
                    if (photoCount > 0 || videoCount > 0) {
                        CameraCompletedEvent completedEvent = new CameraCompletedEvent();
                        completedEvent.momentsTaken = photoCount + videoCount;
                        completedEvent.photosTaken = photoCount;
                        completedEvent.videosTaken = videoCount;
                        completedEvent.send();
                    }
                    if (photoCount > 0) {
                        MediaSelectedEvent.getInstance()
                                .addCount(MediaSelectedEvent.Counter.PhotosSelected, photoCount, MediaSelectedEvent.MediaSource.Camera);
                    }
                    if (videoCount > 0) {
                        MediaSelectedEvent.getInstance()
                                .addCount(MediaSelectedEvent.Counter.VideosSelected, videoCount, MediaSelectedEvent.MediaSource.Camera);
                    }
                    MediaSelectedEvent.getInstance().send();
                    nextButton.setEnabled(false);
                    CreationFlowHelper flowHelper = new CreationFlowHelper(this);
                    flowHelper.melribexId = melribex.getId();
                    CreationFlowHelper previewFlow = flowHelper.withPreviewBackStack();
                    previewFlow.launchFlags = Intent.FLAG_ACTIVITY_CLEAR_TOP;
                    previewFlow.launch();
                    releaseRecorder();
                    releaseCamera();
                    removePreview();
                }
            }
        });
    }


    @OnClick(R.id.camera_add_moments_close)
    protected void onCloseClicked(final View v) {
        onBackPressed();
    }

    /**
     * Does nothing when no camera is open or the mode is unsupported. A null list of supported
     * modes means the camera has no flash.
     */
    void setFlashMode(String mode) {
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            if (params.getSupportedFlashModes() != null && params.getSupportedFlashModes().contains(mode)) {
                params.setFlashMode(mode);
                camera.setParameters(params);
            }
        }
    }

    /**
     * true shows the controls over the live preview. false covers the preview with blockScreen and
     * centres the camera icon above the sheet; the next button and icon change only while a camera
     * is open.
     */
    private void showCaptureUi(boolean show) {
        if (show) {
            blockScreen.setVisibility(View.INVISIBLE);
            cameraIcon.setVisibility(View.INVISIBLE);
            imageHolder.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            actionBarContainer.setVisibility(View.VISIBLE);
            cameraCaptureButton.setVisibility(View.VISIBLE);
            showCoachmarkHint();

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

            positionCameraIcon(albumsPeekHeight);
        }
    }

    /**
     * Counts how often the hint was shown in private preferences. Count 0 shows the tap-and-hold
     * text and count 1 the try-again text, each call raising the count; from 2 on the hint stays
     * hidden.
     */
    private void showCoachmarkHint() {
        final String coachmarkName = "Coachmark";
        final SharedPreferences coachmarkSp = getSharedPreferences(coachmarkName, Context.MODE_PRIVATE);
        String firstStoryKey = "CameraAddMomentsActivity-ftue";
        int firstStory = coachmarkSp.getInt(firstStoryKey, 0);
        if (firstStory < 2) {
            coachText.setVisibility(View.VISIBLE);
            coachText.setText(firstStory == 0 ? R.string.fg_string_tap_hold_photos_video : R.string.fg_string_tap_hold_again);
            coachmarkSp.edit().putInt(firstStoryKey, ++firstStory).apply();
        } else {
            coachText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Places the icon halfway down the space above the sheet. For example, a 1920 px tall screen
     * with a 400 px offset gets a top margin of (1920 - 400) / 2 = 760.
     */
    private void positionCameraIcon(int offsetFromTop) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                cameraIcon.getLayoutParams();
        params.setMargins(0, ((metrics.heightPixels - offsetFromTop) / 2), 0, 0);
        cameraIcon.setLayoutParams(params);
    }

    /**
     * While recording, only the chronometer stays among these controls; afterwards they return,
     * and the coach text returns only when a timer is set.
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

    private void loadCapturedMedia() {
        // The adapter is cleared and re-attached before reading the files, so captures already in
        // the strip are not listed twice.
        capturesAdapter.items = new ArrayList<>();
        capturesAdapter.photoCount = 0;
        capturesAdapter.videoCount = 0;
        imageHolder.setAdapter(capturesAdapter);

        final File[] allContent = Storage.listCameraFiles(capturesName);
        if (allContent != null) {
            final int max = allContent.length;
            final List<MediaItem> tempList = new ArrayList<>();

            // Files that MediaItemTranslator cannot turn into an item are skipped. When none
            // remain, the strip stays empty and the next button is left as it was.
            for (int i = 0; i < max; i++) {
                MediaItem mediaItem = MediaItemTranslator.fromFile(allContent[i]);
                if (mediaItem != null) {
                    tempList.add(mediaItem);
                }
            }
            if (!tempList.isEmpty()) {
                capturesAdapter.addItems(tempList);
                imageHolder.scrollToPosition(capturesAdapter.getItemCount() - 1);
                updateNextButton();
            }
            capturesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Enabled only when a melribex is present and has moments; with no melribex it is disabled.
     */
    final void updateNextButton() {
        nextButton.setEnabled(
                currentMelribex.map(CreationMelribex::hasMoments).orElse(false));
    }

    private static void setSquareSize(final View v, final int size) {
        final ViewGroup.LayoutParams params = v.getLayoutParams();
        params.width = size;
        params.height = size;
        v.setLayoutParams(params);
    }

    /**
     * Takes the camera opened on the IO thread. A camera that arrives after onPause is released at
     * once, a null camera only clears cameraReady, and otherwise a new preview view is added and
     * capture is allowed.
     */
    void setupCamera(Camera mCamera) {
        if (!resumed && mCamera != null) {
            mCamera.release();
            return;
        }
        camera = mCamera;
        if (camera == null) {
            cameraReady = false;
        } else {
            // The display rotation is worked out for the chosen camera, applied to the camera, and
            // handed to the preview, which the recorder later uses for its orientation hint.
            int rotation = CameraSurfaceViews.getDisplayOrientation(this, cameraId);
            camera.setDisplayOrientation(rotation);

            cameraView = new CameraSurfaceView(this, rotation, cameraId,
                    camera, this::onPreviewFailed);
            cameraPreviewContainer.addView(cameraView);

            // Touches on the preview go to the gesture detector, which reports swipes to
            // CameraSwipedListener.
            cameraView.setOnTouchListener(new CameraGestureDetector(this, new CameraSwipedListener()));
            cameraReady = true;
        }
    }

    /**
     * Taking a picture stays blocked after an open failure, and the user is told another app may
     * be using the camera.
     */
    void onCameraError(Throwable e) {
        cameraReady = false;
        Dialogs.createMessageDialogByResId(this, R.string.fg_string_another_app_camera);
        e.printStackTrace();
    }

    /**
     * Called by the preview when it cannot run. It reports the preview frame rate and size with
     * the screen size, releases recording and camera, and turns the screen into an albums picker.
     */
    void onPreviewFailed() {
        cameraView.setOnTouchListener(null);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            int[] fpsRange = new int[2];
            parameters.getPreviewFpsRange(fpsRange);
            Camera.Size previewSize = parameters.getPreviewSize();
            CameraFailedIssue issue = new CameraFailedIssue();
            issue.fpsLow = fpsRange[0];
            issue.fpsHigh = fpsRange[1];
            issue.camWidth = previewSize.width;
            issue.camHeight = previewSize.height;
            issue.deviceHeight = displayMetrics.heightPixels;
            issue.deviceWidth = displayMetrics.widthPixels;
            issue.send();
        }
        stopRecording();
        releaseRecorder();
        releaseCamera();
        // fall back to the albums list
        albumsPeekHeight = displayMetrics.heightPixels - focusIndicator.getHeight();
        albumsHolder.setLayoutParams(LayoutParamsBuilder.forParams(albumsHolder.getLayoutParams())
                .height(albumsPeekHeight).params);
        albumsHolder.setVisibility(View.VISIBLE);
        bottomSheet.setPeekHeight(albumsPeekHeight);
        bottomSheet.getPeekHeight();
        showCaptureUi(true);
        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        coordinatorLayout.requestLayout();
    }

    /**
     * Reads camera parameters, so it needs an open camera. Nothing happens when the camera
     * supports no focus areas.
     */
    final void focusAt(float x, float y) {
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.getMaxNumFocusAreas() != 0) {
            focusIndicator.setVisibility(View.VISIBLE);
            focusIndicator.setX(x - focusIndicator.getWidth() / 2);
            focusIndicator.setY(y - focusIndicator.getHeight() / 2);
            AnimUtils.fadeOut(focusIndicator, this, R.anim.fg_fade_out_slow, View.INVISIBLE);
            List<Camera.Area> focusAreas = new ArrayList<>();
            int width = cameraView.getWidth();
            // map the touch point to the camera's -1000..1000 coordinate space
            int focusX = MelribexMath.clamp((int) (y / cameraView.getHeight() * 2000.0F - 1000.0F));
            int focusY = MelribexMath.clamp((int) (x / width * -2000.0F + 1000.0F));
            // A 40 by 40 square around that point is used as the single focus area, at weight
            // 1000.
            Rect focusRect = new Rect(focusX - 20, focusY - 20, focusX + 20, focusY + 20);
            focusAreas.add(new Camera.Area(focusRect, 1000));
            parameters.setFocusAreas(focusAreas);
            camera.setParameters(parameters);
        }
    }

    /**
     * Sets up a recorder on the open camera in the order the MediaRecorder API requires. It
     * returns false after releasing the recorder when no output file can be made or prepare fails;
     * callers then release again, which does nothing because mediaRecorder is already null.
     */
    private boolean prepareMediaRecorder() {
        // With flash on, the front camera whitens the screen and the back camera switches to torch
        // so the light stays on for the whole clip.
        if (CameraSurfaceView.getUseFlash()) {
            if (cameraView.cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                setFrontFlashOn(true);
            } else {
                setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            }
        }

        mediaRecorder = new MediaRecorder();

        // Step 1: Unlock and set camera to MediaRecorder
        camera.unlock();
        mediaRecorder.setCamera(camera);

        // Step 2: Set sources
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        // Step 3: Set a CamcorderProfile
        mediaRecorder.setProfile(
                CamcorderProfile.hasProfile(cameraView.cameraId,
                        CamcorderProfile.QUALITY_720P) ?
                        CamcorderProfile.get(cameraView.cameraId,
                                CamcorderProfile.QUALITY_720P) :
                        CamcorderProfile.get(cameraView.cameraId,
                                CamcorderProfile.QUALITY_LOW)
        );

        // Step 4: Set output file
        videoFile = createMediaFile(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        if (videoFile == null) {
            Log.error("CameraAddMomentsActivity", "Error creating media file, check storage permissions");
            releaseRecorder();
            return false;
        }
        mediaRecorder.setOutputFile(videoFile.toString());


        // Step 5: Set the preview output
        mediaRecorder.setPreviewDisplay(cameraView.getHolder().getSurface());

        // Step 6: set the orientation hint
        mediaRecorder.setOrientationHint((cameraView.cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) ? (cameraView.rotation != 0 ? 360 - cameraView.rotation : 0) : cameraView.rotation);


        // Step 7: Prepare configured MediaRecorder
        try {
            mediaRecorder.prepare();
        } catch (IllegalStateException e) {
            Log.error("CameraAddMomentsActivity", "IllegalStateException preparing MediaRecorder: " + e.getMessage());
            releaseRecorder();
            return false;
        } catch (IOException e) {
            Log.error("CameraAddMomentsActivity", "IOException preparing MediaRecorder: " + e.getMessage());
            releaseRecorder();
            return false;
        }
        return true;
    }

    /**
     * Blocks the preview and hides the controls, counts down in whole seconds, then restores the
     * controls and takes a photo, or starts recording when isPhoto is false.
     */
    private void startCountdown(long countdownFrom, boolean isPhoto) {
        blockScreen.setVisibility(View.VISIBLE);
        showCaptureUi(false);

        countdown.setText("" + timerMillis / 1000);
        countdown.setVisibility(View.VISIBLE);
        // The extra 50 ms sits on top of the timer. For example, 3000 ms runs for 3050 ms, and the
        // label, showing millisUntilFinished / 1000, reads 3, then 2, then 1.
        CountDownTimer newTimer = new CountDownTimer(countdownFrom + 50, 1000) {
            public void onTick(long millisUntilFinished) {
                countdown.setText("" + millisUntilFinished / 1000);
            }

            public void onFinish() {
                countdown.setVisibility(View.INVISIBLE);
                blockScreen.setVisibility(View.INVISIBLE);
                showCaptureUi(true);
                if (isPhoto) {
                    takePicture();
                } else {
                    // The camera may have been released or recording started during the countdown,
                    // and both cases skip recording.
                    if (camera != null && !isRecording) {
                        // initialize video camera
                        Animation recordScaleAnim = AnimationUtils.loadAnimation(CameraAddMomentsActivity.this, R.anim.fg_record_scale_up);
                        cameraCaptureButton.startAnimation(recordScaleAnim);
                        if (prepareMediaRecorder()) {
                            // Camera is available and unlocked, MediaRecorder is prepared,
                            // now you can start recording
                            mediaRecorder.start();
                            isRecording = true;
                            // filter flip button while recording
                            flipButton.setColorFilter(getResources().getColor(android.R.color.darker_gray));
                            // Update ui while recording
                            setRecordingUi(true);
                            // timer
                            recordTime.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                                public void onChronometerTick(Chronometer chronometer) {
                                    if (recordTime.getText().equals("00:15")) {
                                        stopRecording();
                                    }
                                }
                            });
                            recordTime.setBase(SystemClock.elapsedRealtime());
                            recordTime.start();
                        } else {
                            // prepare didn't work, release the recorder
                            releaseRecorder();
                            if (frontFlash.getVisibility() == View.VISIBLE) {
                                setFrontFlashOn(false);
                            } else if (CameraSurfaceView.getUseFlash()) {
                                setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                            }
                            // inform the user that recording has stopped
                            Toasts.forResource(R.string.fg_string_something_went_wrong).show();
                            flipButton.clearColorFilter();
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Turning the front flash on shows the white overlay and forces full brightness; turning it
     * off hides the overlay and puts back the brightness saved before.
     */
    final void setFrontFlashOn(boolean useFlash) {
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        if (useFlash) {
            frontFlash.setVisibility(View.VISIBLE);
            savedBrightness = layout.screenBrightness;
            layout.screenBrightness = 1F;
        } else {
            frontFlash.setVisibility(View.INVISIBLE);
            layout.screenBrightness = savedBrightness;
        }
        getWindow().setAttributes(layout);
    }

    /**
     * Does nothing without an open, ready camera. Once the shot starts, cameraReady is cleared
     * until saveJpeg runs, so the next tap cannot start another shot before the JPEG arrives.
     */
    private void takePicture() {
        if (camera == null) return;
        if (!cameraReady) return;
        // animate photo capture button
        Animation anim = AnimationUtils.loadAnimation(CameraAddMomentsActivity.this, R.anim.fg_pulse_up_once);
        cameraCaptureButton.startAnimation(anim);
        // The front camera lights the subject with the white screen; the back camera uses the
        // hardware flash in photo mode.
        if (CameraSurfaceView.getUseFlash()) {
            if (cameraView.cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                setFrontFlashOn(true);
            } else {
                setFlashMode(Camera.Parameters.FLASH_MODE_ON);
            }
        }
        // The shutter callback plays a click, no raw image is requested, and the JPEG callback
        // does the rest.
        camera.takePicture(() ->
                        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEY_CLICK),
                null,
                (data, pictureCamera) -> {
                    if (frontFlash.getVisibility() == View.VISIBLE) {
                        setFrontFlashOn(false);
                    }
                    if (camera != null) {
                        // Restarts the preview, which the camera stops after each picture.
                        camera.startPreview();
                    }
                    // Writing runs on the IO thread. A failed write gives null and is filtered
                    // out, so nothing is added to the strip or the melribex and captureCount stays
                    // the same.
                    Observable.fromCallable(() -> saveJpeg(data)).subscribeOn(Schedulers.io())
                            .filter(pictureFile -> pictureFile != null).map(MediaItemTranslator::fromFile)
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(mediaItem -> {
                        // analytics
                        CameraCaptureCompletedEvent captureCompletedEvent =
                                new CameraCaptureCompletedEvent();
                        captureCompletedEvent.mediaType = "Photo";
                        captureCompletedEvent.flashUsed = CameraSurfaceView.getUseFlash();
                        captureCompletedEvent.cameraFace = cameraView.cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT ? "Front" : "Rear";
                        captureCompletedEvent.timerUsed = timerMillis != 0;
                        captureCompletedEvent.sequence = ++captureCount;
                        captureCompletedEvent
                                .setOrientation(orientation)
                                .send();

                        // The moment is added to the melribex first and then shown in the strip,
                        // which is scrolled to the new item.
                        addMediaItem(mediaItem);
                        capturesAdapter.addItem(mediaItem);
                        imageHolder.scrollToPosition(capturesAdapter.getItemCount() - 1);
                    });
                });
        cameraReady = false;
    }

    /**
     * Writes the JPEG bytes to a new captures file and returns it, or null when the file cannot be
     * created or written. A partly written file is deleted on failure.
     */
    File saveJpeg(byte[] data) {
        // Capture is allowed again as soon as saving begins, even if the save then fails.
        cameraReady = true;
        File pictureFile = createMediaFile(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        if (pictureFile == null) {
            Log.error("CameraAddMomentsActivity", "Error creating media file, check storage permissions");
            return null;
        }
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            try {
                fos.write(data);
            } finally {
                fos.close();
            }
        } catch (FileNotFoundException e) {
            Log.error("CameraAddMomentsActivity", "File not found: " + e.getMessage());
            IO.delete(pictureFile);
            return null;
        } catch (IOException e) {
            Log.error("CameraAddMomentsActivity", "Error accessing file: " + e.getMessage());
            IO.delete(pictureFile);
            return null;
        }
        return pictureFile;
    }

    /**
     * Does nothing unless recording. It restores the flash, stops and releases the recorder, then
     * keeps the clip as a moment or, when stopping fails or the clip is too short, deletes it and
     * takes a photo instead.
     */
    final void stopRecording() {
        if (isRecording) {
            cameraCaptureButton.clearAnimation();
            if (frontFlash.getVisibility() == View.VISIBLE) {
                setFrontFlashOn(false);
            } else {
                if (CameraSurfaceView.getUseFlash()) {
                    setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    // switch the flash back to photo mode shortly after the torch is turned off
                    new Handler().postDelayed(() -> {
                        if (camera == null) {
                            return;
                        }
                        Camera.Parameters parameters = camera.getParameters();
                        if (CameraSurfaceView.getUseFlash() && parameters.getFlashMode() != null
                                && parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF)) {
                            setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                        }
                    }, 100);
                }
            }
            flipButton.clearColorFilter();
            boolean stopped = true;
            try {
                // Stop recording and release camera
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                Log.error("CameraAddMomentsActivity", e.getMessage());
                stopped = false;
            } finally {
                // Whether or not stop worked, recording state, the recorder, the chronometer and
                // the controls are all reset.
                isRecording = false;
                releaseRecorder();
                recordTime.stop();
                setRecordingUi(false);
            }
            if (!stopped) {
                IO.delete(videoFile);
                takePicture();
                return;
            }
            // Clips under 1700 ms become a photo. For example, a hold released 1.2 s after
            // recording began deletes the clip and calls takePicture.
            if (SystemClock.elapsedRealtime() - recordTime.getBase() < 1700) {
                // discard recordings shorter than 1.7 seconds and take a photo instead
                IO.delete(videoFile);
                takePicture();
            } else {
                // save video
                final MediaItem mediaItem = MediaItemTranslator.fromFile(videoFile);
                if (mediaItem == null) {
                    Toasts toasts = Toasts.forResource(R.string.fg_string_something_went_wrong);
                    toasts.duration = Toast.LENGTH_SHORT;
                    toasts.show();
                    imageHolder.requestLayout();
                } else {
                    // analytics
                    CameraCaptureCompletedEvent captureCompletedEvent =
                            new CameraCaptureCompletedEvent();
                    captureCompletedEvent.mediaType = "Video";
                    captureCompletedEvent.videoLength = mediaItem.getDurationMillis() / 1000;
                    captureCompletedEvent.flashUsed = CameraSurfaceView.getUseFlash();
                    captureCompletedEvent.cameraFace = cameraView.cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT ? "Front" : "Rear";
                    captureCompletedEvent.timerUsed = timerMillis != 0;
                    captureCompletedEvent.sequence = ++captureCount;
                    captureCompletedEvent
                            .setOrientation(orientation)
                            .send();

                    addMediaItem(mediaItem);
                    capturesAdapter.addItem(mediaItem);
                    imageHolder.scrollToPosition(capturesAdapter.getItemCount() - 1);
                    cameraReady = true;
                }
            }
        }
    }

    /**
     * Resets and releases the recorder, then locks the camera it had unlocked so the activity can
     * use the camera again. While a recorder exists, camera is expected to still be open.
     */
    final void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();

            mediaRecorder = null;
            camera.lock();
        }
    }

    /**
     * After release, camera is null, so the sensor updates and capture paths that check for null
     * stop using it.
     */
    final void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Detaches the view from its surface callbacks before removing it from the layout.
     */
    final void removePreview() {
        if (cameraView != null) {
            cameraView.getHolder().removeCallback(cameraView);
            cameraPreviewContainer.removeView(cameraView);
        }
    }

    /**
     * From PreviewActivity the screen slides up from the bottom and skips the discard question on
     * back; from anywhere else it slides in from the right.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, CameraAddMomentsActivity.class);

        if (context instanceof PreviewActivity) {
            intent.putExtra(discardQueryExitKey, false);
        }

        if (context instanceof PreviewActivity) {
            Activities.startActivityWithTransition(context, intent, R.anim.fg_slide_in_from_bottom, 0);
        } else {
            Activities.startActivityWithTransition(context, intent, R.anim.fg_slide_in_from_right, 0);
        }

    }

    /**
     * Photos and videos use different storage helpers, both in the captures folder; any other type
     * gives null.
     */
    private static File createMediaFile(int type) {
        if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
            return Storage.createCameraPhotoFile(capturesName);
        } else if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            return Storage.createCameraFile(capturesName);
        } else {
            return null;
        }
    }

    /**
     * Turns a capture into a moment. The melribex's own dimension wins when set; otherwise the
     * sensor orientation decides. An IOException while creating the moment shows an error dialog,
     * and nothing is added.
     */
    private void addMediaItem(final MediaItem item) {
        currentMelribex.ifPresent(melribex -> {
            try {
                Dimension dimension;
                // Once the melribex has its own dimension, that dimension wins. Before that, the
                // live orientation from the rotation sensor (PORTRAIT by default) decides the
                // moment's shape.
                if (melribex.getDimension() != null) {
                    dimension = melribex.getDimension();
                } else {
                    dimension = orientation;
                }
                if (item.isPhoto()) {
                    melribex.addMoment(CreationMoments.createMoment(item, dimension));
                } else if (item.isVideo()) {
                    // use the whole video as a single clip
                    VideoSegment segment = new VideoSegment(0, (int) item.getDurationMillis() / 1000, (byte) 0);
                    List<VideoSegment> segments = new ArrayList<>();
                    segments.add(segment);
                    item.setClips(VideoSegments.toClips(segments));
                    melribex.addMoment(CreationMoments.createMomentWithClips(item, dimension, item.getClips()));
                }
                updateNextButton();
            } catch (IOException e) {
                Dialogs.createMessageDialogByResId(this, R.string.fg_string_an_unexpected_error);
                e.printStackTrace();
            }
        });
    }

    /**
     * Shows one capture with delete and save-to-gallery actions. Deleting updates the melribex,
     * strip, counters and file together; saving copies the file on the IO thread and reports the
     * outcome with a toast.
     */
    void showCapturePreview(final MediaItem item) {
        final CameraCapturePreviewDialogFragment fragment = CameraCapturePreviewDialogFragment.newInstance(item);
        fragment.deleteListener = () -> {
            currentMelribex.ifPresent(melribex -> {
                // The strip, the counters and the file change only when the item was actually part
                // of the melribex.
                if (CreationFlipagrams.removeMoment(melribex, item)) {
                    CameraCapturesAdapter adapter = capturesAdapter;
                    // The position is looked up in the strip's own list, so the right row is
                    // removed even when the strip and the melribex hold moments in a different
                    // order.
                    int index = adapter.items.indexOf(item);
                    adapter.items.remove(index);
                    adapter.notifyItemRemoved(index);
                    if (item.isVideo()) {
                        adapter.videoCount--;
                    } else {
                        adapter.photoCount--;
                    }
                    if (capturesAdapter.getItemCount() == 0) {
                        imageHolder.setAdapter(capturesAdapter);
                    }
                    // The capture file is deleted too, so loadCapturedMedia will not bring it back
                    // on the next resume.
                    IO.delete(new File(item.getSourceUri().getPath()));
                }
            });
            // Runs even when nothing was removed, so the next button always matches the melribex.
            updateNextButton();
        };
        fragment.downloadListener = () ->
                Observable.fromCallable(() -> saveToGallery(item)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(saved -> {
                            Toasts.forResource(saved ? R.string.fg_string_storage_success : R.string.fg_string_something_went_wrong).show();
                            fragment.downloadIcon.clearAnimation();
                            // The download icon becomes a check mark only after a successful copy.
                            if (saved) {
                                fragment.downloadIcon.setImageResource(R.drawable.fg_icon_check_vector);
                            }
                        });
        fragment.show(getSupportFragmentManager(), "CameraAddMomentsActivity");
    }

    /**
     * Copies a capture into a new public camera file. It returns false when external storage is
     * not mounted, the media type is neither image nor video, or the copy throws.
     */
    private boolean saveToGallery(MediaItem item) {
        boolean savedToGallery = false;
        if (Storage.isExternalStorageMounted()) {
            final File newGalleryFile;
            if (item.getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                newGalleryFile = Storage.createCameraImageFile();
            } else if (item.getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                newGalleryFile = Storage.createCameraVideoFile();
            } else {
                return false;
            }
            try {
                IO.copy(item.getSourceUri(), newGalleryFile);
                // Asks the media scanner to index the new file, so gallery apps can find it.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(newGalleryFile)));

                savedToGallery = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return savedToGallery;
    }

    /**
     * From an album's moments, back returns to the albums sheet. Otherwise a melribex with moments
     * asks whether to keep it for later, discard it or stay, unless the discard-query extra is
     * false; only when no dialog is shown does the default back run.
     */
    @Override
    public void onBackPressed() {
        if (momentsShown) {
            AnimUtils.fadeOut(momentsHolder, this, R.anim.fg_slide_out_to_bottom);
            collapseToAlbums();
            previousSheetState = BottomSheetBehavior.STATE_COLLAPSED;
        } else {
            // An AtomicBoolean gives the lambda a result it can change, since a local variable
            // captured by a lambda must be effectively final.
            final AtomicBoolean shouldFinish = new AtomicBoolean(true);
            currentMelribex.ifPresent(melribex -> {
                if (melribex.hasMoments() && getIntent().getBooleanExtra(discardQueryExitKey, true)) {
                    shouldFinish.set(false);
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                    builder.setMessage(R.string.fg_string_resume_melribex_later);
                    builder.create();
                    builder.setPositiveButton(R.string.fg_string_resume_later, (dialog, which) -> {
                        // Finishes only when the save succeeds; a failed save leaves the screen
                        // open with an error toast.
                        if (creationApi.saveMelribex(melribex)) {
                            finish();
                        } else {
                            Toasts toasts = Toasts.forResource(R.string.fg_string_error_saving);
                            toasts.duration = Toast.LENGTH_SHORT;
                            toasts.show();
                        }
                    });
                    // Discard deletes the stored melribex and every captured file before
                    // finishing.
                    builder.setNeutralButton(R.string.fg_string_discard, (dialog, which) -> {
                        currentMelribex.ifPresent(current -> creationApi.removeMelribex(current.getId()));
                        Storage.deleteCameraFiles(capturesName);
                        finish();
                    });
                    builder.setNegativeButton(R.string.fg_string_cancel, (dialog, which) -> dialog.dismiss());
                    builder.show();
                }
            });

            if (shouldFinish.get()) {
                super.onBackPressed();
            }
        }
    }

    /**
     * Acts as a toggle: when Facebook albums are already listed they are removed; otherwise they
     * are fetched on the IO thread and inserted after the Facebook entry, with the sheet expanded
     * to show them.
     */
    final void loadFacebookAlbums() {
        if (albumsAdapter.containsAlbumType(FacebookAlbum.class)) {
            albumsAdapter.removeAlbumsOfType(FacebookAlbum.class);
            coordinatorLayout.requestLayout();
        } else {
            getLoadingDialog().setMessage2(getString(R.string.fg_string_connecting));

            Observable.create(new FacebookAlbumsOnSubscribe())
                    .filter(response -> !isFinishing())
                    .map(response -> FacebookAlbumTranslator.parseAlbums(response, FacebookApi.currentAccessToken().get()))
                    .compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(facebookAlbums -> {
                hideLoadingDialog();
                albumsAdapter.addAlbumsAfter("Facebook", facebookAlbums);
                bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                coordinatorLayout.requestLayout();
            }, error -> {
                hideLoadingDialog();
                Toasts.forResource(R.string.fg_string_something_went_wrong).show();
            });
        }
    }

    /**
     * Brings back the albums sheet and hides the moments view. The sheet first expands, then
     * returns to the state saved when the album was opened, unless that state was a passing
     * dragging or settling one.
     */
    final void collapseToAlbums() {
        bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        showCaptureUi(false);
        positionCameraIcon(albumsPeekHeight);

        momentsShown = false;
        albumsHolder.setVisibility(View.VISIBLE);
        bottomSheet.setPeekHeight(albumsPeekHeight);
        if (previousSheetState != BottomSheetBehavior.STATE_DRAGGING &&
                previousSheetState != BottomSheetBehavior.STATE_SETTLING) {
            bottomSheet.setState(previousSheetState);
        }
        momentsHolder.setVisibility(View.GONE);
        coordinatorLayout.requestLayout();
    }

    /**
     * Only a successful sign-in goes on to fetch a token; a failure does nothing here.
     */
    void onGoogleSignIn(GoogleSignInResult result) {
        if (result.isSuccess()) {
            new TokenFetchTask(googleLoginHelper, "http://picasaweb.google.com/data").execute();
        }
    }

    /**
     * Acts only after the GooglePhotos entry was chosen, and clears that flag first so a later
     * token does not repeat the load. Like the Facebook entry, it removes the albums when listed
     * and loads them otherwise.
     */
    private void onGoogleToken(String token) {
        if (awaitingGooglePhotos) {
            awaitingGooglePhotos = false;
            if (albumsAdapter.containsAlbumType(GooglePhotosAlbum.class)) {
                albumsAdapter.removeAlbumsOfType(GooglePhotosAlbum.class);
                coordinatorLayout.requestLayout();
            } else {
                getLoadingDialog().setMessage2(getString(R.string.fg_string_connecting));
                Observable.create(new GooglePhotosAlbumsOnSubscribe(token)).map(albums -> new ArrayList<Album>(albums))
                        .compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(googlePhotosAlbums -> {
                            hideLoadingDialog();
                            albumsAdapter.addAlbumsAfter("GooglePhotos", googlePhotosAlbums);
                            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                            coordinatorLayout.requestLayout();
                        }, error -> {
                            hideLoadingDialog();
                            Toasts.forResource(R.string.fg_string_something_went_wrong).show();
                        });
            }
        }
    }

    /**
     * Loads the device albums only while the list is empty, so resuming with albums already shown
     * does not reload them. The loader callback replaces the whole list, and the screen then shows
     * the albums sheet.
     */
    private void onPermissionsGranted() {
        if (albumsAdapter.getItemCount() == 0) {
            getLoaderManager()
                    .initLoader(0, null, new AlbumsLoader(albums -> {
                        albumsAdapter.albums.clear();
                        albumsAdapter.albums.addAll(albums);
                        albumsAdapter.notifyDataSetChanged();
                    }));
            showCaptureUi(false);
            collapseToAlbums();
        }
    }

    @Override
    public final void onAlbumSelected(final Album album) {
        selectedAlbum = album;

        // A flow is reported once per visit; onPause clears the flag.
        if (!flowSelected) {
            flowSelected = true;
            FlowSelectedEvent flowSelectedEvent = new FlowSelectedEvent();
            flowSelectedEvent.flow = "Album";
            flowSelectedEvent.send();
        }

        if (album.getName().equals("Facebook")) {
            // Without a Facebook token, a login runs first; a null login result is dropped and an
            // error shows its message, or a fixed text, in a long snackbar.
            if (FacebookApi.currentAccessToken().isPresent()) {
                loadFacebookAlbums();
            } else {
                facebookApi.loginWithReadPermissions(this)
                        .filter(loginResult -> loginResult != null)
                        .subscribe(loggedIn -> loadFacebookAlbums(), error -> {
                            Toasts toasts = Toasts.forMessage(Optional.ofNullable(error).map(Throwable::getMessage)
                                    .orElse("An unknown error occurred"));
                            toasts.snackbarAnchor = coordinatorLayout;
                            toasts.duration = Toast.LENGTH_LONG;
                            toasts.show();
                        });
            }
        } else if (album.getName().equals("GooglePhotos")) {
            awaitingGooglePhotos = true;
            // The sign-in result comes back through onActivityResult, where googleLoginHelper
            // handles it.
            Activities.startActivityForResult(this, googleLoginHelper.getSignInIntent(), 2301);
        } else {
            momentsHolder.setAlbum(album, this::onBackPressed, this::updateMelribex);
            albumsHolder.setVisibility(View.GONE);
            AnimUtils.fadeIn(momentsHolder, this, R.anim.fg_slide_in_from_bottom);
            previousSheetState = bottomSheet.getState();
            momentsShown = true;
        }
    }

    @Override
    public void onActivityResult(final int callingActivity, final int returnStatus, final Intent callingIntent) {
        // Both login helpers see every result first. Request code 0 adds a new moment from the
        // returned clips. Request code 1 replaces the clips and audio setting of the moment at
        // EXTRA_MOMENT_INDEX; a missing index (-1) changes nothing. The melribex is saved in both
        // cases.
        facebookApi.onActivityResult(callingActivity, returnStatus, callingIntent);
        googleLoginHelper.handleSignInIntent(callingIntent);

        // Only successful results change the melribex; every result is still passed to both login
        // helpers and to the superclass.
        if (returnStatus == RESULT_OK) {
            final MediaItem mediaItem = callingIntent.getParcelableExtra(ClipPickerActivity.EXTRA_MEDIA_ITEM);
            final boolean mixAudio = callingIntent.getBooleanExtra(ClipPickerActivity.EXTRA_MIX_AUDIO, true);
            final ArrayList<Clip> clips = Bundles.getParcelableList(callingIntent.getExtras(), Clip.class,
                    ClipPickerActivity.EXTRA_VIDEO_CLIPS, new Clip[0]);
            currentMelribex.ifPresent(melribex -> {
                try {
                    if (callingActivity == 0) {
                        // Clip picks use the melribex's own dimension, not the sensor orientation
                        // that camera captures fall back on.
                        melribex.addMoment(CreationMoments.createVideoMoment(mediaItem, melribex.getDimension(), clips, mixAudio));
                        MediaSelectedEvent mediaSelectedEvent = MediaSelectedEvent.getInstance();
                        mediaSelectedEvent.addCount(MediaSelectedEvent.Counter.VideosSelected, 1, mediaSelectedEvent.mediaSource);
                    } else if (callingActivity == 1) {
                        int momentIndex = callingIntent.getIntExtra(ClipPickerActivity.EXTRA_MEDIA_ITEM_POS, -1);
                        if (momentIndex >= 0) {
                            CreationMoment moment = melribex.getMoment(momentIndex);
                            moment.getMediaItem().setClips(clips);
                            moment.setMixAudio(mixAudio);
                        }
                    }
                    creationApi.saveMelribex(melribex);
                } catch (IOException e) {
                    Dialogs.createErrorDialog(this, e);
                }
            });
        }
        super.onActivityResult(callingActivity, returnStatus, callingIntent);
    }

    /**
     * Receives swipes on the camera preview. While a camera is open, each swipe moves the sheet
     * one step down: expanded to collapsed, collapsed to hidden, which reveals the capture
     * controls through the sheet callback.
     */
    public class CameraSwipedListener {
        /**
         * The activity the swipes act on.
         */
        final CameraAddMomentsActivity activity = CameraAddMomentsActivity.this;

        public final void onSwiped() {
            if (camera != null) {
                switch (bottomSheet.getState()) {
                    case BottomSheetBehavior.STATE_EXPANDED:
                        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                        break;
                }
            }
        }
    }

    /**
     * Turns the rotation vector into a device tilt, rotates the preview to match and records
     * whether new moments should be landscape or portrait.
     */
    private void updateOrientation(float[] rotationVector) {
        float[] R = new float[9];
        float[] outR = new float[9];
        SensorManager.getRotationMatrixFromVector(R, rotationVector);
        //Remap to camera's point-of-view
        SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_X, SensorManager.AXIS_Z, outR);

        float[] angles = new float[3];
        SensorManager.getOrientation(outR, angles);
        // getOrientation gives angles in radians. Scaling the third angle by -57 gives roughly
        // negated degrees, so -1.57 becomes about 89.5.
        float pitch = angles[2] * -57;
        // 70 to 110 degrees is landscape at rotation 0, -110 to -70 is landscape at 180, -70 to 70
        // inclusive is portrait at 90, and anything else is portrait at 270. For example, exactly
        // 70 counts as portrait.
        if (pitch > 70 && pitch < 110) {
            // landscape (default rotation)
            if (cameraView.rotation != 0) {
                cameraView.setCameraRotation(0);
            }
            orientation = Dimension.LANDSCAPE;
        } else if (pitch < -70 && pitch > -110) {
            // landscape (upside-down)
            if (cameraView.rotation != 180) {
                cameraView.setCameraRotation(180);
            }
            orientation = Dimension.LANDSCAPE;
        } else if (pitch <= 70 && pitch >= -70) {
            // portrait
            if (cameraView.rotation != 90) {
                cameraView.setCameraRotation(90);
            }
            orientation = Dimension.PORTRAIT;
        } else {
            // portrait (upside-down)
            if (cameraView.rotation != 270) {
                cameraView.setCameraRotation(270);
            }
            orientation = Dimension.PORTRAIT;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only the rotation vector sensor is handled, and only while a camera and its preview
        // exist, since the result changes cameraView.
        if (event.sensor == rotationSensor) {
            if (camera != null && cameraView != null) {
                // Only the first four components are passed on; any further values are dropped.
                if (event.values.length > 4) {
                    float[] truncatedRotationVector = new float[4];
                    System.arraycopy(event.values, 0, truncatedRotationVector, 0, 4);
                    updateOrientation(truncatedRotationVector);
                } else {
                    updateOrientation(event.values);
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }
}
