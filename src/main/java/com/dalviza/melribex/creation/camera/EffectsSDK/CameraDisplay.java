/*
 * Drives a camera preview with beauty, sticker, filter and reshape effects and records clips with
 * optional background music through a MediaProcessPresenter. The constructor builds the presenter
 * and the buffered audio recorder, unpacks effect assets and marks the display ready. The camera
 * is then opened either right away or when the SurfaceHolder callback reports a surface, and
 * surfaceDestroyed tears it down again. The audio recorder calls initWavFile, addPCMData and
 * closeWavFile, which forward PCM to the presenter. A rotation-vector sensor listener, registered
 * in resume and unregistered in stopRecording, feeds device rotation to the presenter. Public
 * fields such as cameraFacing, rotation, music, musicOffsetMillis and mediaPlayer are shared with
 * the companion listener and consumer classes.
 */
package com.dalviza.melribex.creation.camera.EffectsSDK;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.annimon.stream.Optional;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.api.music.AudioInfo;
import com.jakewharton.rxrelay.BehaviorRelay;
import com.jakewharton.rxrelay.PublishRelay;
import com.ss.android.medialib.FaceBeautyInvoker;
import com.ss.android.medialib.FaceBeautyManager;
import com.ss.android.medialib.camera.CameraListener;
import com.ss.android.medialib.camera.IESCameraManager;
import com.ss.android.medialib.listener.NativeInitListener;
import com.ss.android.medialib.presenter.CameraPreviewSizeInterface;
import com.ss.android.medialib.presenter.CameraRotationInterface;
import com.ss.android.medialib.presenter.IMediaConcatView;
import com.ss.android.medialib.presenter.MediaProcessPresenter;

import java.io.File;

import org.libsdl.app.AudioRecorderInterface;
import org.libsdl.app.BufferedAudioRecorder;

import rx.Subscription;

public class CameraDisplay implements Camera.PreviewCallback, SurfaceHolder.Callback, CameraPreviewSizeInterface, CameraRotationInterface, IMediaConcatView, AudioRecorderInterface {

    // Constants
    private static final String TAG = "fg/CameraDisplay";

    public SurfaceView preview;
    public Activity activity;
    public IESCameraManager cameraManager;

    /**
     * Becomes true only after the presenter, audio recorder and sensor fields are set up. resume,
     * stopRecording and the surface callbacks do nothing while it is false.
     */
    public boolean ready = false;
    private boolean faceBeautyReady = false;
    private boolean torchSupported = false;

    /**
     * Starts true. stopRecording only does its stop work when recording is true and paused is
     * false, and it sets paused back to true afterwards.
     */
    public boolean paused = true;
    public int rotation;
    public boolean recording = false;
    public boolean blacklisted = true;
    public boolean playing = false;
    boolean beautyEnabled = false;
    public boolean cameraOpenFailed = false;
    /**
     * Names the camera that openCamera opens. CameraInfoListener flips it after a successful
     * switch.
     */
    public int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * Music time used up by earlier clips. stopRecording advances it and PlayMusicConsumer adds it
     * to the start position of the next playback.
     */
    public long musicOffsetMillis = 0L;
    public double playbackRate = 1;
    private String reshapePath = "";
    private String stickerPath = "";

    /**
     * Empty unless setMusic received an AudioInfo whose file is valid.
     */
    public Optional<AudioInfo> music = Optional.empty();

    public MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Wall-clock time of the first PCM buffer, or -1 until one arrives. addPCMData fills it in.
     */
    public long recordStartTime;
    public Subscription progressSubscription;
    public PublishRelay<Integer> progressRelay = PublishRelay.create();
    /**
     * Emits null when the native layer reports a negative status. As a BehaviorRelay it replays
     * the last emission to new subscribers.
     */
    public BehaviorRelay<Void> errorRelay = BehaviorRelay.create();

    public MediaProcessPresenter presenter;
    public BufferedAudioRecorder audioRecorder;

    private SensorManager sensorManager;
    private Sensor accelerometer;
    private SensorListener sensorListener;

    public CameraDisplay(int cameraFacing, final Activity activity, SurfaceView preview) {
        this.blacklisted = EncodeBlackList.isBlacklistedDevice();
        this.preview = preview;
        this.preview.getHolder().addCallback(this);
        this.stickerPath = "";
        this.activity = activity;
        this.cameraFacing = cameraFacing;

        // Prepare the camera
        this.cameraManager = IESCameraManager.getInstance();
        this.cameraManager.init(activity);

        // If the presenter or audio recorder can't be built, the constructor returns early with
        // ready false and the sensor fields null. The ready checks keep resume and stopRecording
        // from touching those fields.
        try {
            this.presenter = new MediaProcessPresenter(this);
            this.audioRecorder = new BufferedAudioRecorder(this);
            this.audioRecorder.init();
        } catch (Throwable e) {
            this.ready = false;
            return;
        }

        this.sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // The sensor is the rotation vector. SensorListener passes its values to the presenter.
        this.accelerometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        this.sensorListener = new SensorListener();

        // Unpack the beauty preset and the filters from the assets
        try {
            // Extraction failures are only printed, so the display still becomes ready. unzipAsset
            // stops at the first entry already on disk, so building a display again leaves earlier
            // extracted files as they are.
            FileUtils.unzipAsset(activity, "effectsSDK/Beauty_12.zip", FileUtils.resourceDir);
            FileUtils.unzipAsset(activity, "filter.zip", FileUtils.getStorageSubPath(""));
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.ready = true;
        // When the surface already exists the camera opens now; otherwise surfaceCreated opens it.
        if (preview.getHolder().getSurface().isValid()) {
            this.openCamera(preview.getHolder());
        }
    }

    public final void toggleBeauty() {
        this.beautyEnabled = !this.beautyEnabled;

        // Mode 3 with the extracted beauty preset turns beauty on and zeroes reshape, and mode 0
        // with an empty path turns it off. When the camera reopens, onOpenSuccess applies mode 3
        // again with a face intensity of 0.3 instead of 0.45.
        if (this.beautyEnabled) {
            this.presenter.setBeautyFace(3, FileUtils.beautyDir);
            this.presenter.setReshapeIntensity(0f);
            this.presenter.setBeautyFaceIntensity(0.45f, 0.0f);
        } else {
            this.presenter.setBeautyFace(0, "");
        }
    }

    public final void applySticker(String stickerPath) {
        // Null and empty both clear the sticker. The raw argument is stored so that resume can
        // reapply it through this same method.
        if (TextUtils.isEmpty(stickerPath)) {
            this.presenter.setStickerPath("", false);
        } else {
            this.presenter.setStickerPath(stickerPath, false);
        }

        this.stickerPath = stickerPath;
    }

    public final void applyFilter(String filterFile, String filterResFile, float strength) {
        // Both names resolve under the filter folder from getStorageSubPath, the tree into which
        // the constructor unpacks filter.zip.
        String filterPath = FileUtils.getStorageSubPath("filter") + File.separator + filterFile;
        String filterResPath = FileUtils.getStorageSubPath("filter") + File.separator + filterResFile;
        this.presenter.setFilter(filterPath, filterResPath, strength);
    }

    public final void setMusic(AudioInfo music) {
        this.music = Optional.ofNullable(music).filter(m -> m.hasValidFile());
    }

    public final int getOtherCameraId() {
        // Any value other than CAMERA_FACING_BACK counts as front, so the result is then BACK.
        if (this.cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            return Camera.CameraInfo.CAMERA_FACING_FRONT;
        } else {
            return Camera.CameraInfo.CAMERA_FACING_BACK;
        }
    }

    public final void resume() {
        // Reapplies the saved sticker and reshape to the presenter, with reshape intensity 1 when
        // a reshape path is set and 0 otherwise. It then registers the rotation sensor that
        // stopRecording unregisters.
        if (this.ready) {
            this.applySticker(this.stickerPath);
            String reshape = this.reshapePath;
            if (TextUtils.isEmpty(reshape)) {
                this.presenter.setReshape("");
                this.presenter.setReshapeIntensity(0f);
            } else {
                this.presenter.setReshape(reshape);
                this.presenter.setReshapeIntensity(1f);
            }
            this.reshapePath = reshape;
            this.sensorManager.registerListener(this.sensorListener, this.accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public final void stopRecording() {
        if (!this.ready) {
            return;
        }

       if (recording && !paused) {
           this.recording = false;
           // -1 means no audio buffer has arrived yet, because addPCMData replaces it on the first
           // one. In that case recording is stopped but no elapsed time is counted.
           if (recordStartTime != -1) {
               long currentTime = System.currentTimeMillis();
               long stopTime;
               if (this.music.isPresent()) {
                   // With music, the clip length is the presenter's end frame time divided by
                   // 1000. Without music, it is the wall-clock time since the first audio buffer.
                   stopTime = this.presenter.getEndFrameTime() / 1000;
               } else {
                   stopTime = currentTime - recordStartTime;
               }
               // Both branches stop music and recording in the presenter and in the audio
               // recorder. The extra stopMusic call is made only when music is set.
               this.presenter.stopMusicImmediately();
               this.presenter.stopRecordImmediately();
               this.presenter.stopRecord();
               this.audioRecorder.stopRecording();

               music.ifPresent(music -> this.presenter.stopMusic());

               // A clip length from 1 to 10 deletes the last fragment. Any other length advances
               // the music offset by the length divided by playbackRate: 3000 at rate 1.5 adds
               // 2000, and a length of 0 adds nothing. The compound assignment truncates the
               // double result back to a long.
               if (stopTime <= 10 && stopTime > 0) {
                   this.presenter.deleteLastFrag();
               } else {
                   musicOffsetMillis += stopTime * 1d / playbackRate;
               }

               paused = true;
           } else {
               this.presenter.stopMusicImmediately();
               this.presenter.stopRecordImmediately();
               this.presenter.stopRecord();
               this.audioRecorder.stopRecording();

               music.ifPresent(music -> this.presenter.stopMusic());

               paused = true;
           }
        }


        // Runs whenever ready is true, even if nothing was recording, so any stop call also stops
        // the sensor.
        this.sensorManager.unregisterListener(this.sensorListener);
    }

    private void openCamera(SurfaceHolder holder) {
        this.preview.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The native listener is set before attaching, so onSTCallBack failures reach errorRelay.
        // This display receives the rotation and preview-size callbacks, and previewSize then
        // initialises face-beauty playback.
        FaceBeautyInvoker.setNativeInitListener(this.nativeInitListener);
        this.cameraManager.attach(holder, this.presenter);
        this.cameraManager.setCameraRotationInterface(this);
        this.cameraManager.setCameraPreviewSizeInterface(this);

        CameraListener callback = new CameraListener() {
            @Override
            public void onOpenSuccess() {
                cameraManager.start(activity);
                boolean isFrontCamera = cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT;
                // For the front camera, 180 is added to the current rotation (rotation 90 gives
                // 270) and flag 1 is passed. The back camera uses the rotation unchanged with flag
                // 0.
                presenter.startPlay(preview.getHolder().getSurface(), rotation + 180 * (isFrontCamera ? 1 : 0), isFrontCamera ? 1 : 0, 0, "null", "null", 0.0f, 0, "", 0, "");
                if (beautyEnabled) {
                    CameraDisplay.this.presenter.setBeautyFace(3, FileUtils.beautyDir);
                    CameraDisplay.this.presenter.setReshapeIntensity(0f);
                    CameraDisplay.this.presenter.setBeautyFaceIntensity(0.3f, 0.0f);
                }
            }

            @Override
            public void onOpenFail() {
                Log.e(TAG, "Camera init failed!");
            }
        };
        // cameraId is the opposite of cameraFacing and the branch below inverts it again, so the
        // camera opened is the one cameraFacing names.
        int cameraId = this.cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        this.torchSupported = this.cameraManager.isTorchSupported();
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            this.cameraManager.open(Camera.CameraInfo.CAMERA_FACING_FRONT, callback);
        } else {
            this.cameraManager.open(Camera.CameraInfo.CAMERA_FACING_BACK, callback);
        }

        // Setting the same layout params and requesting layout makes the preview lay itself out
        // again after the camera is attached.
        this.preview.setLayoutParams(this.preview.getLayoutParams());
        this.preview.requestLayout();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated");
        if (this.ready) {
            this.openCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (this.ready) {
            // Teardown order is: detach the camera, clear the sticker caller, stop and then finish
            // playback, and drop the native and OpenGL callbacks. A later surfaceCreated runs
            // openCamera again.
            this.cameraManager.detach();
            FaceBeautyManager.getInstance().set3DStickerCaller(null);
            this.presenter.stopPlay();
            this.presenter.finish();
            FaceBeautyInvoker.setNativeInitListener(null);
            this.presenter.setOnOpenGLCallback(null);
        }
    }

    @Override
    public void onCameraRotationChanged(int i) {
        // The latest rotation is read by onOpenSuccess and CameraInfoListener to build the
        // presenter rotation.
        this.rotation = i;
    }

    @Override
    public void onConcatFinished(int i) {

    }

    @Override
    public void previewSize(int width, int height) {

        // The reported width and height are not used; the fixed sizes 1280x720 and 960x540 are
        // passed instead. The music flag reflects whether music is set at the moment this callback
        // arrives.
        String licensePath = FileUtils.getStorageSubPath("SenseME.lic");
        this.presenter.initFaceBeautyPlay(this.activity.getApplicationContext(),
                1280, 720, 960, 540,
                licensePath, "face_track.model", "", false,
                this.music.isPresent() ? 1 : 0, Build.MODEL);
        this.faceBeautyReady = true;
    }

    @Override
    public void onPreviewFrame(byte[] frame, Camera camera) {

    }

    @Override
    public int initWavFile(int sampleRateInHz, int channelConfig, double duration) {
        return this.presenter.initWavFile(sampleRateInHz, channelConfig, duration);
    }

    @Override
    public int addPCMData(byte[] output, int size) {
        // Forwards the buffer first, then stamps recordStartTime on the first buffer while it is
        // -1. stopRecording uses that stamp as the clip start.
        int r =  this.presenter.addPCMData(output, size);

        if (this.recordStartTime == -1) {
            this.recordStartTime = System.currentTimeMillis();
        }

        return r;
    }

    @Override
    public int closeWavFile() {
        return this.presenter.closeWavFile();
    }

    @Override
    public void lackPermission() {

    }

    public final void stopMusicPlayback() {
        // Only acts when music is set. It cancels the 50 ms progress ticker, then stops and resets
        // the MediaPlayer, which returns it to idle so it needs a source and prepare before
        // playing again.
        if (this.music.isPresent()) {
            if (this.progressSubscription != null && !this.progressSubscription.isUnsubscribed()) {
                this.progressSubscription.unsubscribe();
            }
            if (this.mediaPlayer != null) {
                this.mediaPlayer.stop();
                this.mediaPlayer.reset();
            }
        }
    }

    public interface FpsChangeListener {

    }

    private class SensorListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            // A new four-slot array is built for each event. The null check skips events that
            // arrive while no presenter exists.
            float[] gravity = new float[4];
            gravity[0] = event.values[0];
            gravity[1] = event.values[1];
            gravity[2] = event.values[2];

            // The array always has four slots; when the event carries fewer than four values,
            // the fourth is 0.
            if (event.values.length >= 4) {
                gravity[3] = event.values[3];
            } else {
                gravity[3] = 0;
            }

            if (presenter != null) {
                presenter.setDeviceRotation(gravity);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }

    private NativeInitListener nativeInitListener = new NativeInitListener() {
        @Override
        public void onSTCallBack(int i) {
            // Only negative status codes are treated as errors.
            if (i < 0) {
                errorRelay.call(null);
            }
        }

        @Override
        public void onNativeInitCallBack(int i) {

        }

        @Override
        public void onNativeInitHardEncoderRetCallback(int i) {

        }
    };
}
