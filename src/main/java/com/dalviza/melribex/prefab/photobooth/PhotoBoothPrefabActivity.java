/*
 * Runs a front-camera selfie booth where the user takes photos one at a time (manual mode) or as a
 * timed run of 6, 9, 15 or 30 (auto mode). Each photo first appears as a placeholder in a
 * scrolling film strip while it is saved in the background. In auto mode, a start click launches a
 * countdown task, and each picture taken then schedules an auto-capture task for the next one
 * until remainingPhotos runs out. finishPhotos hands the saved URIs to the media fragment, whose
 * processing callbacks drive a progress dialog and finally build a melribex, store it and open its
 * preview. The camera is released in onPause and reopened in onResume, and capture state is kept
 * across recreation through the saved instance state.
 */
package com.dalviza.melribex.prefab.photobooth;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.RectF;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalviza.melribex.BaseActivity;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.Logger;
import com.dalviza.melribex.PreviewActivity;
import com.dalviza.melribex.R;
import com.dalviza.melribex.cache.SquareCachedImageView;
import com.dalviza.melribex.concurrent.ImageLoader;
import com.dalviza.melribex.dialog.DialogUtils;
import com.dalviza.melribex.fragment.PrepareMediaItemsFragment;
import com.dalviza.melribex.fragment.PhotoBoothListener;
import com.dalviza.melribex.db.MelribexDao;
import com.dalviza.melribex.manager.WorkingMelribexManager;
import com.dalviza.melribex.model.FrameData;
import com.dalviza.melribex.model.FrameInfo;
import com.dalviza.melribex.model.LocalMelribex;
import com.dalviza.melribex.renderer.AVProfile;
import com.dalviza.melribex.util.BitmapUtils;
import com.dalviza.melribex.util.UriUtil;
import com.dalviza.melribex.util.BundleUtil;
import com.dalviza.melribex.util.CameraController;
import com.dalviza.melribex.util.ProcessingListener;
import com.dalviza.melribex.util.IntentKeys;
import com.dalviza.melribex.view.CameraView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class PhotoBoothPrefabActivity extends BaseActivity
        implements Camera.PictureCallback, Camera.ShutterCallback, View.OnClickListener, PhotoBoothListener, ProcessingListener {
    /**
     * The auto-run sizes the numPhotos button cycles through; autoPhotoIndex must stay within 0 to
     * 3 because it indexes this array directly.
     */
    private final static int[] PHOTO_COUNTS = {6, 9, 15, 30};
    PrepareMediaItemsFragment mediaFragment;
    // Layout
    private View titleBar;
    /**
     * Set by finishPhotos when saves are still running, so the URIs are not handed to the media
     * fragment yet.
     */
    boolean finishAfterSave;
    private View cameraButton;
    private CameraView cameraPreview;
    ViewGroup filmStrip;
    TextView countDownText;
    private View numPhotosButton;
    private TextView manualButton;
    private TextView autoButton;
    private View cancelButton;
    ProgressBar progressTimer;
    private TextView flashLabel;
    private View flashButton;
    private ImageView startButton;
    private View doneButton;
    private View doneContainer;
    TextView titleText;
    private HorizontalScrollView filmStripScroll;
    private View ghettoFlashView;
    // Camera
    private FlashMode flashMode = FlashMode.AUTO;
    Animation fadeOutAnimation;
    CameraController cameraController;
    private int autoPhotoIndex = 0;
    private boolean autoMode = true;
    private Resources resources;
    /**
     * URIs of the photos taken so far, in capture order; they are saved in the instance state and
     * used to rebuild the film strip.
     */
    List<Uri> capturedUris = new ArrayList<>();
    /**
     * While either task field is non-null, an auto run is in progress, and any click in onClick
     * stops it instead of doing the button's own action.
     */
    private volatile AutoCaptureTask autoCaptureTask = null;
    private volatile CountdownTask countdownTask = null;
    private TextView numPhotosText;
    private RectF cropRect;
    /**
     * Decremented by takePhoto and compared against the chosen photo count in
     * scheduleNextAutoPhoto, both to word the title and to decide whether to shoot again.
     */
    AtomicInteger remainingPhotos = new AtomicInteger(0);

    /**
     * Photo saves still in flight; finishPhotos only prepares the URIs when this list is empty.
     */
    ArrayList<AsyncTask<byte[], Void, File>> pendingSaveTasks = new ArrayList<>();

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photobooth_prefab);

        flashButton = findViewById(R.id.btnFlash);
        flashLabel = (TextView) findViewById(R.id.txtFlash);
        titleText = (TextView) findViewById(R.id.txtTitle);
        cameraButton = findViewById(R.id.btnCamera);
        cameraPreview = (CameraView) findViewById(R.id.cameraPreview);
        filmStrip = (ViewGroup) findViewById(R.id.filmStrip);
        countDownText = (TextView) findViewById(R.id.txtCountDown);
        autoButton = (TextView) findViewById(R.id.btnAuto);
        manualButton = (TextView) findViewById(R.id.btnManual);
        cancelButton = findViewById(R.id.btnCancel);
        startButton = (ImageView) findViewById(R.id.btnStart);
        numPhotosText = (TextView) findViewById(R.id.txtNumPhotos);
        numPhotosButton = findViewById(R.id.btnNumPhotos);
        ghettoFlashView = findViewById(R.id.ghettoFlash);
        doneButton = findViewById(R.id.btnDone);
        doneContainer = findViewById(R.id.btnDoneContainer);
        titleBar = findViewById(R.id.titleBar);
        progressTimer = (ProgressBar) findViewById(R.id.progressTimer);
        filmStripScroll = (HorizontalScrollView) findViewById(R.id.hScrollView);

        resources = getResources();

        // Progress timer
        progressTimer.setMax(100);
        // The bar is set to 100 steps and shown half full.
        progressTimer.setProgress(50);

        // Add click listeners.
        numPhotosButton.setOnClickListener(this);
        autoButton.setOnClickListener(this);
        manualButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        mediaFragment = PrepareMediaItemsFragment.findOrCreate(this);

        titleBar.bringToFront();
        titleBar.requestLayout();
        filmStrip.removeAllViews();
        findViewById(R.id.root).invalidate();

        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fg_fade_out_1s);
        fadeOutAnimation.setAnimationListener(new FadeOutListener(this));

        cameraController = new CameraController();
        cameraController.attach(this);
        cameraPreview.setCamera(cameraController);

        // Opened before the restore below, so that setFlashMode there has a camera to apply the
        // flash setting to.
        cameraController.open(Camera.CameraInfo.CAMERA_FACING_FRONT);

        if (savedInstanceState != null) {
            // Stored as an ordinal, so reordering the FlashMode constants changes what a restored
            // value means. Applied to the camera opened above and to the label.
            setFlashMode(FlashMode.values()[savedInstanceState.getInt("flashMode")]);
            autoMode = savedInstanceState.getInt("autoMode") == 1;
            // Restores the index into PHOTO_COUNTS, not the count itself.
            setAutoPhotoCount(savedInstanceState.getInt("autoPhotoCount"));
            restoreCaptureState(savedInstanceState);
            if (!freshStart)
                for (Uri uri : BundleUtil.getParcelableArray(savedInstanceState, Uri.class, "files", new Uri[0]))
                    capturedUris.add(uri);
            // Any run that was in progress is not resumed; this also resets the start button image
            // and the title.
            stopAutoCapture();
            numPhotosButton.setVisibility(autoMode ? View.VISIBLE : View.GONE);
            doneContainer.setVisibility(!autoMode ? View.VISIBLE : View.GONE);
            // Re-applies the button colours and visibility for the restored mode; the two
            // visibility lines above set the same values.
            setAutoMode(autoMode);
        } else {
            resetCapture();
            // Index 0 selects the smallest run, 6 photos.
            setAutoPhotoCount(0);
        }
    }

    @Override
    protected void onResume() {
        // On a fresh start the strip and the list are emptied, even if a restore above filled the
        // list.
        if (freshStart) {
            filmStrip.removeAllViews();
            capturedUris.clear();
        } else {
            // Posted, so the frames are added after the strip's layout pass has given it the
            // height they are sized by.
            filmStrip.post(new Runnable() {
                @Override
                public void run() {
                    filmStrip.removeAllViews();
                    for (Uri uri : capturedUris) {
                        addFilmStripFrame(uri);
                    }
                }
            });
        }

        // Reopens the camera that onPause released and re-applies the flash mode to it. A
        // cameraIndex of -1 means no camera was opened, so nothing is reopened.
        CameraController ctrl = cameraController;
        if (ctrl.cameraIndex != -1 && ctrl.camera == null) {
            ctrl.open(ctrl.cameraIndex);
            setFlashMode(flashMode);
        }

        // The camera check runs after the reopen above, so the error dialog reflects the camera as
        // it is now.
        super.onResume();
        if (!cameraController.isAvailable()) {
            DialogUtils.show(this,
                  null,
                  resources.getString(R.string.fg_string_there_was_a_problem_with_your_camera_with_message)
                        + cameraController.errorMessage,
                  new CameraErrorListener(this));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Each key here must match the one read in onCreate or restoreCaptureState.
        outState.putInt("flashMode", flashMode.ordinal());
        outState.putInt("autoPhotoCount", autoPhotoIndex);
        outState.putInt("autoMode", autoMode ? 1 : 0);
        outState.putParcelableArray("files", capturedUris.toArray(new Uri[0]));
        saveCaptureState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        // Checked before the button identity, so while a run is active even the cancel button only
        // stops the run.
        if (autoCaptureTask != null || countdownTask != null)
            stopAutoCapture();
        else if (v.equals(cancelButton)) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (v.equals(cameraButton)) {
            // Switch to the next camera and re-apply the flash mode
            CameraController ctrl = cameraController;
            // Asks for the camera after the current one; how an index past the last camera is
            // handled is left to CameraController.
            ctrl.open(ctrl.cameraIndex + 1);
            setFlashMode(flashMode);
        } else if (v.equals(numPhotosButton)) {
            // Cycles through the counts, wrapping back to the first; for example, at index 3 (30
            // photos), 3 + 1 = 4 is not below the length 4, so the index returns to 0 (6 photos).
            if (autoPhotoIndex + 1 >= PHOTO_COUNTS.length)
                setAutoPhotoCount(0);
            else
                setAutoPhotoCount(autoPhotoIndex + 1);
        } else if (v.equals(autoButton)) {
            setAutoMode(true);
        } else if (v.equals(manualButton)) {
            setAutoMode(false);
        } else if (v.equals(flashButton)) {
            // Steps through the FlashMode constants in declaration order and wraps to the first
            // after the last.
            int index = flashMode.ordinal() + 1;
            if (index >= FlashMode.values().length)
                index = 0;
            setFlashMode(FlashMode.values()[index]);
        } else if (v.equals(startButton)) {
            // Manual mode shoots one photo per press; auto mode starts a countdown that receives
            // the chosen photo count.
            if (!autoMode) {
                takePhoto();
            } else if (autoCaptureTask == null && countdownTask == null) {
                numPhotosButton.setVisibility(View.VISIBLE);
                doneContainer.setVisibility(View.GONE);
                Logger.log(Log.DEBUG, "Fg/PhotoBoothPrefabActivity", "startPhotoCountdown");
                if (countdownTask != null) {
                    CountdownTask.detach(countdownTask);
                    countdownTask.cancel(false);
                }
                countdownTask = new CountdownTask(this);
                countdownTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, PHOTO_COUNTS[autoPhotoIndex]);
                // The pause image marks a running sequence; stopAutoCapture sets the normal image
                // back.
                startButton.setImageResource(R.drawable.fg_image_circle_button_pause);
            } else
                stopAutoCapture();
        } else if (v.equals(doneButton)) {
            finishPhotos();
        }
    }

    @Override
    protected void onPause() {
        // The camera is released on every pause, and its field is set to null so that onResume
        // knows to reopen it.
        super.onPause();
        stopAutoCapture();
        CameraController ctrl = cameraController;
        if (ctrl.camera != null) {
            ctrl.camera.stopPreview();
            ctrl.camera.release();
            ctrl.camera = null;
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        Logger.log(Log.INFO, "Fg/PhotoBoothPrefabActivity", "Done taking photo");
        // Hides the overlay that onShutter or takePhoto showed.
        ghettoFlashView.setVisibility(View.GONE);
        // Adds an empty placeholder frame straight away; a null URI means no image is loaded into
        // it.
        addFilmStripFrame((Uri) null);

        Logger.log(Log.INFO, "Fg/PhotoBoothPrefabActivity", "Saving new photo");
        File outputFile = UriUtil.createOutputFile();
        AsyncTask<byte[], Void, File> task = new SavePhotoTask(this,
                outputFile);
        // Tracked so that finishPhotos can tell whether saves are still outstanding.
        pendingSaveTasks.add(task);
        task.executeOnExecutor(MelribexApplication.getInstance().imageExecutor, data);

        try {
            cameraController.resumePreview();
        } catch (Throwable e) {
            if (autoCaptureTask != null) {
                new AlertDialog.Builder(this).setMessage(R.string.fg_string_there_was_a_problem_with_your_camera_try_again)
                        .setNegativeButton(R.string.fg_string_no, null)
                        .setPositiveButton(R.string.fg_string_yes, new RetryPhotoListener(this)).show();
            } else {
                DialogUtils.show(this, R.string.fg_string_an_unexpected_error, null);
            }
            // Returns without scheduling the next auto photo, so the run pauses until the user
            // picks an option in the dialog.
            return;
        }
        // After a successful preview restart, the next auto photo is scheduled; in manual mode
        // this does nothing.
        scheduleNextAutoPhoto();
    }

    @Override
    public void onShutter() {
        // Shows the overlay view as the shutter fires; onPictureTaken hides it again.
        ghettoFlashView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onCameraReady(final CameraController cameraController) {
        final Camera camera = cameraController.camera;
        if (camera != null) {
            camera.setDisplayOrientation(90);

            final AVProfile profile = AVProfile.get();
            // The parameters are changed locally and then applied as a whole with setParameters.
            Camera.Parameters p = camera.getParameters();

            // Pick the best picture size for the video frame size
            CameraController current = this.cameraController;
            int videoWidth = profile.getVideoFrameWidth();
            int videoHeight = profile.getVideoFrameHeight();
            Camera.Size bestSize;
            if (current.camera == null) {
                bestSize = null;
            } else {
                bestSize = CameraController.findBestSize(current.camera.getParameters().getSupportedPictureSizes(),
                        videoWidth,
                        videoHeight);
            }
            Logger.log(Log.DEBUG, "Fg/PhotoBoothPrefabActivity", "We chose " + bestSize.width + "x" + bestSize.height + " as the bestSize");

            p.setPictureSize(bestSize.width, bestSize.height);
            camera.setParameters(p);

            // The crop rectangle comes from the chosen picture size, is kept in the saved instance
            // state, and is later applied to every frame in onProcessingFinished.
            cropRect = BitmapUtils.centerCropRect(bestSize.height, bestSize.width);
        }
    }

    @Override
    protected void onActivityResult(int req, int rc, Intent i) {
        super.onActivityResult(req, rc, i);
        // A cancelled preview leaves the booth open so more photos can be taken.
        if (rc == RESULT_CANCELED)
            return;
        switch (req) {
            // 1234 is the request code used when opening PreviewActivity in onProcessingFinished;
            // the preview's data URI is passed back as this activity's result.
            case 1234:
                setResult(RESULT_OK, new Intent().setData(i.getData()));
                finish();
                break;
        }
    }

    @Override
    public final void onProcessingStart() {
        if (DialogUtils.canShow(this)) {
            // Shows a determinate progress dialog starting at 0 of 1 until onProgressUpdate
            // supplies the real total.
            getLoadingDialog().setMessage2(getString(R.string.fg_string_processing_photos))
                    .makeUncancelable()
                    .setIndeterminate(false)
                    .setProgress(0)
                    .setMax(1);
        }
    }

    @Override
    public final void onProgressUpdate(int progress, int total) {
        if (DialogUtils.canShow(this)) {
            getLoadingDialog().setMessage2(getString(R.string.fg_string_processing_photos))
                    .makeUncancelable()
                    .setIndeterminate(false)
                    .setProgress(progress)
                    .setMax(total);
        }
    }

    @Override
    public final void onProcessingFinished(FrameInfo[] tempFrames, int duration) {
        hideLoadingDialog();
        // An empty result only shows a message; the captured photos are kept so the user can
        // continue.
        if (tempFrames.length <= 0) {
            DialogUtils.show(this, R.string.fg_string_please_add_at_least_one_photo, null);
            return;
        }
        LocalMelribex melribex = WorkingMelribexManager.getInstance().createWorkingMelribex(null);
        melribex.caption.setText(getString(R.string.fg_string_caption_selfie));
        melribex.autoTime = null;
        for (FrameInfo frame : tempFrames) {
            melribex.addFrame(frame);
        }
        for (FrameData frame : melribex.getFrames()) {
            // Every frame gets the same crop, computed from the picture size in onCameraReady.
            frame.setCrop(cropRect);
        }
        new MelribexDao().update(melribex);
        // Empties the captured list before the preview opens, so coming back through onResume
        // starts with an empty strip.
        clearCapturedPhotos();
        startActivityForResult(new Intent(this, PreviewActivity.class).setData(melribex.getDataUri())
                .putExtra(IntentKeys.FROM_PHOTO_BOOTH, true), 1234);
    }

    private void finishPhotos() {
        stopAutoCapture();
        // The dialog's maximum is the number of captured photos, for example 9 after a 9-photo
        // run.
        if (DialogUtils.canShow(PhotoBoothPrefabActivity.this)) {
            getLoadingDialog().setMessage2(getString(R.string.fg_string_processing_photos))
                    .makeUncancelable()
                    .setIndeterminate(false)
                    .setProgress(0)
                    .setMax(capturedUris.size());
        }
        // With saves still pending, preparation is deferred and only finishAfterSave is set here.
        if (pendingSaveTasks.isEmpty()) {
            mediaFragment.prepareUris(capturedUris.toArray(new Uri[0]));
        } else {
            finishAfterSave = true;
        }
    }

    final void scheduleNextAutoPhoto() {
        if (autoMode) {
            // A full remaining count means no photo has been taken yet. Otherwise the title shows
            // the next photo's number: with 9 chosen and 6 remaining, photoNum is 3 and the title
            // shows 4 of 9.
            if (remainingPhotos.get() == PHOTO_COUNTS[autoPhotoIndex]) {
                titleText.setText(R.string.fg_string_get_ready);
            } else {
                final int photoNum = PHOTO_COUNTS[autoPhotoIndex] - remainingPhotos.get();
                titleText.setText(getString(R.string.fg_string_i_of_n,
                        photoNum + 1,
                        PHOTO_COUNTS[autoPhotoIndex]));
            }

            if (remainingPhotos.get() > 0) {
                autoCaptureTask = new AutoCaptureTask(this);
                // Starts the next auto-capture task with the value 3.
                autoCaptureTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 3);
            } else {
                // When no photos remain, the run ends by processing the captured photos.
                finishPhotos();
            }
        }
    }

    final void stopAutoCapture() {
        Logger.log(Log.DEBUG, "Fg/PhotoBoothPrefabActivity", "autoPhotoFinished()");

        // Each task is detached and then cancelled with cancel(false), which does not interrupt
        // work already running; the fields are cleared even when nothing was running.
        if (autoCaptureTask != null) {
            AutoCaptureTask.detach(autoCaptureTask);
            autoCaptureTask.cancel(false);
        }
        autoCaptureTask = null;
        if (countdownTask != null) {
            CountdownTask.detach(countdownTask);
            countdownTask.cancel(false);
        }
        countdownTask = null;
        startButton.setImageResource(R.drawable.fg_image_circle_button);
        titleText.setText(R.string.fg_string_selfie_cam);
    }

    private void addFilmStripFrame(Uri uri) {
        // Frames are square, with the side equal to the strip's height, so the strip must already
        // be laid out; this is why onResume posts its rebuild.
        int frameSize = filmStrip.getHeight();
        // Add new pending frame and scroll to it
        SquareCachedImageView pendingStill = new SquareCachedImageView(this);
        pendingStill.setScaleType(ImageView.ScaleType.FIT_CENTER);
        pendingStill.setMatchWidthToHeight(true);
        pendingStill.setBackgroundColor(resources.getColor(android.R.color.white));
        pendingStill.setImageResource(R.color.fg_color_placeholder);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(frameSize, frameSize);
        params.rightMargin = 10;
        filmStrip.addView(pendingStill, params);
        filmStrip.requestLayout();

        // Scrolls to the number of frames times the frame size, for example 5 × 120 = 600 pixels;
        // HorizontalScrollView clamps this to its end, which brings the newest frame into view.
        filmStripScroll.smoothScrollTo(frameSize * filmStrip.getChildCount(), 0);

        if (uri != null)
            ImageLoader.loadImage(pendingStill, uri);
    }

    final void takePhoto() {
        Logger.log(Log.DEBUG, "Fg/PhotoBoothPrefabActivity", "Taking photo");
        // Counted before the capture is attempted, so a failed capture still uses up one photo of
        // the run.
        remainingPhotos.decrementAndGet();

        ghettoFlashView.setVisibility(View.VISIBLE);
        try {
            cameraController.takePicture(this, this);
        } catch (Throwable e) {
            new AlertDialog.Builder(this).setMessage(R.string.fg_string_there_was_a_problem_with_your_camera_try_again)
                    .setNegativeButton(R.string.fg_string_no, null)
                    .setPositiveButton(R.string.fg_string_yes, new RetryCaptureListener(this)).show();
        }
    }

    private void setAutoPhotoCount(int index) {
        autoPhotoIndex = index;
        // Shows the photo count itself, for example index 2 shows 15.
        numPhotosText.setText("" + PHOTO_COUNTS[autoPhotoIndex]);
    }

    private void setAutoMode(boolean autoMode) {
        this.autoMode = autoMode;
        // Auto mode shows the count button and hides Done; manual mode does the reverse, since
        // manual photos end only when Done is pressed.
        if (autoMode) {
            autoButton.setTextColor(resources.getColor(R.color.fg_color_melribex_red));
            manualButton.setTextColor(resources.getColor(android.R.color.black));
            numPhotosButton.setVisibility(View.VISIBLE);
            doneContainer.setVisibility(View.GONE);
        } else {
            autoButton.setTextColor(resources.getColor(android.R.color.black));
            manualButton.setTextColor(resources.getColor(R.color.fg_color_melribex_red));
            numPhotosButton.setVisibility(View.GONE);
            doneContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True from a fresh start (or after the photos were handed to a melribex) until a photo is
     * saved; onResume then empties the film strip.
     */
    boolean freshStart = true;

    /**
     * Starts with no photos taken.
     */
    private void resetCapture() {
        capturedUris.clear();
        pendingSaveTasks.clear();
        finishAfterSave = false;
        remainingPhotos.set(0);
        freshStart = true;
    }

    /**
     * The captured photos now belong to the melribex made of them: the list is emptied, and the
     * next resume starts the film strip over.
     */
    private void clearCapturedPhotos() {
        capturedUris.clear();
        freshStart = true;
    }

    private void saveCaptureState(Bundle outState) {
        // freshStart, remainingPhotos and cropRect are restored by restoreCaptureState under these
        // same keys, with defaults of true, 0 and null when a key is absent.
        outState.putBoolean("freshStart", freshStart);
        outState.putInt("remainingPhotos", remainingPhotos.get());
        outState.putParcelable("cropRect", cropRect);
    }

    private void restoreCaptureState(Bundle savedInstanceState) {
        freshStart = savedInstanceState.getBoolean("freshStart", true);
        remainingPhotos.set(savedInstanceState.getInt("remainingPhotos", 0));
        cropRect = savedInstanceState.getParcelable("cropRect");
    }

    /**
     * Applies the mode to the camera and the label and stores it in the field, so onResume and the
     * camera switch can re-apply it later.
     */
    private void setFlashMode(FlashMode flashMode) {
        switch (flashMode) {
            case OFF:
                cameraController.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                flashLabel.setText(getString(R.string.fg_string_off));
                this.flashMode = FlashMode.OFF;
                break;
            case AUTO:
                cameraController.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                flashLabel.setText(getString(R.string.fg_string_auto));
                this.flashMode = FlashMode.AUTO;
                break;
            case ON:
            // Any value other than OFF or AUTO is treated as ON.
            default:
                cameraController.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                flashLabel.setText(getString(R.string.fg_string_on));
                this.flashMode = FlashMode.ON;
                break;
        }
    }
}
