/*
 * Runs a hold-to-record camera screen that records video clips in step with a music track, lets
 * the user choose where the music starts, and plays recorded clips back. Camera2 work runs on a
 * background handler thread. configureCameras picks sizes for the front and back lenses,
 * openCamera opens the selected device under a one-permit semaphore, and every capture session
 * feeds both the on-screen texture and a freshly prepared MediaRecorder surface. Touches on the
 * record area move MusicCameraActivityHelper between states, and onStateTransition responds by
 * animating the UI and starting or stopping the recorder and audio player. After each stop, clips
 * are synced off the main thread and inserted in timestamp order into the thumbnail strip.
 */
package com.dalviza.melribex.activity.musiccamera;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Size;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.api.creation.Dimension;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.metrics.MetricsClient;
import com.dalviza.melribex.util.Graphics;
import com.dalviza.melribex.view.Coachmark;
import com.dalviza.melribex.view.MultiChoiceDialogBuilder;
import com.dalviza.melribex.view.UsefulHorizontalScrollView;
import com.dalviza.melribex.view.ViewResizeHelper;
import com.dalviza.melribex.view.animation.AnimUtils;
import com.google.android.exoplayer.ExoPlayer;
import com.trello.rxlifecycle.ActivityEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

/**
 * TargetApi only silences lint for the API 21 camera2 calls made here. It adds no runtime check.
 */
@TargetApi(21)
public class MusicCameraActivity extends RxBaseActivity {

    @Bind(R.id.preview_container)
    View previewContainer;
    @Bind(R.id.texture)
    TextureView cameraPreviewTexture;
    @Bind(R.id.preview_texture)
    FrameLayout previewTextureFrame;
    @Bind(R.id.bottom_container)
    View bottomContainer;
    @Bind(R.id.tabs)
    TabLayout tabs;

    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.clip_audio_controls)
    View clipAudioControls;
    @Bind(R.id.action_controls)
    View actionControls;
    @Bind(R.id.preview_button_container)
    View previewButtonContainer;
    @Bind(R.id.reshoot_container)
    View reshootContainer;
    @Bind(R.id.record_container)
    View recordContainer;
    @Bind(R.id.record_button_background)
    View recordButtonBackground;
    @Bind(R.id.clip_audio)
    ImageView clipAudio;
    @Bind(R.id.flip_camera)
    ImageView flipCamera;
    @Bind(R.id.reshoot)
    ImageView reshoot;
    @Bind(R.id.record)
    ImageView record;
    @Bind(R.id.preview)
    ImageView preview;
    @Bind(R.id.actions_container)
    View actionsContainer;
    @Bind(R.id.video_clip_thumbnails)
    RecyclerView videoClipThumbnails;
    @Bind(R.id.waveform_container)
    UsefulHorizontalScrollView waveformContainer;
    @Bind(R.id.waveform)
    WaveformView waveformView;
    @Bind(R.id.preview_progress)
    ProgressBar previewProgress;

    /**
     * Holds the id, preview size, video size and sensor orientation for each lens, plus which lens
     * is selected. configureCameras writes it; updatePreviewSize, openCamera and
     * prepareMediaRecorder read from it.
     */
    private CameraHardwareState cameraState = new CameraHardwareState();

    /**
     * Single permit shared by open and close. openCamera takes it, and onOpened or a failed open
     * gives it back. closeCamera also takes it, so it blocks until an open that is still in flight
     * has finished.
     */
    private Semaphore cameraLock = new Semaphore(1);

    /**
     * Created in onResume and cleared in onPause. The device callbacks and the repeating preview
     * request run on this thread's looper.
     */
    private HandlerThread cameraThread;
    private Handler cameraHandler;

    /**
     * Current device, request builder, session and built request. closeCamera nulls the device and
     * the session.
     */
    private CameraDevice cameraDevice;
    private CaptureRequest.Builder previewRequestBuilder;
    private CameraCaptureSession captureSession;
    private CaptureRequest previewRequest;

    /**
     * Rebuilt for every capture session by prepareMediaRecorder, each time writing to a newly
     * created clip file.
     */
    private MediaRecorder mediaRecorder;

    /**
     * Both players exist only when the local video has valid audio, so every use of either one is
     * null-checked.
     */
    private ExoPlayer previewPlayer;
    private ExoPlayer audioPlayer;

    private LinearLayoutManager thumbnailsLayoutManager;
    private VideoClipThumbnailsAdapter thumbnailsAdapter;
    /**
     * Stay null until setupRecordButtonAnimation succeeds once the record container has been laid
     * out; the recording transitions start them.
     */
    private AnimatorSet recordScaleUp;
    private AnimatorSet recordScaleDown;

    /**
     * TextureView used for clip playback, replaced each time by showPreviewTexture.
     */
    private TextureView previewView;

    private MusicCameraActivityHelper stateHelper;

    private MusicVideoManager musicVideoManager = MusicVideoManager.getInstance();
    /**
     * UI-side clip list handed to thumbnailsAdapter, which shows it directly. insertClip keeps it
     * in timestamp order. Changes must be followed by an adapter notify call on the main thread.
     */
    private List<LocalMusicVideoClip> clips = new ArrayList<>();
    /**
     * Gates the record press. It is cleared when recording starts, during restoreClips and in
     * restartCamera, and set again in the session's onReady, in onClipsUpdated and at the end of
     * restoreClips.
     */
    private AtomicBoolean recordReady = new AtomicBoolean(false);
    /**
     * Gates flipCamera and starts out true. It is cleared by a flip or restart and set again in
     * onReady or releaseLostCamera.
     */
    private AtomicBoolean cameraReady = new AtomicBoolean(true);

    /**
     * These three subjects feed bindWaveformScroll: the waveform's scroll x, whether the waveform
     * is being touched, and whether the screen is in clip-audio state.
     */
    private final BehaviorSubject<Integer> scrollOffsetSubject = BehaviorSubject.create();
    private final BehaviorSubject<Boolean> recordPressSubject = BehaviorSubject.create();
    private final BehaviorSubject<MusicCameraActivityHelper.State> stateSubject = BehaviorSubject.create();
    /**
     * Wall-clock millisecond marks, used for duration logging and, when there is no audio player,
     * for the playback position computed in refreshThumbnails.
     */
    private long recordStartTime;
    private long audioStartTime;
    private long audioStopTime;
    private long videoStopTime;
    private PreviewViewController previewController;

    /**
     * Installed in onResume when the camera texture is not ready yet. Once the texture becomes
     * available, configureCameras runs with its size; later size changes are only logged.
     */
    private TextureView.SurfaceTextureListener cameraSurfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            log("SurfaceTextureListener onSurfaceTextureAvailable", new Object[0]);
            configureCameras(width, height);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            log("SurfaceTextureListener onSurfaceTextureSizeChanged", new Object[0]);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            log("SurfaceTextureListener onSurfaceTextureDestroyed", new Object[0]);
            // Returning false tells TextureView not to release the SurfaceTexture itself.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture s) {

        }
    };

    /**
     * Callback for openCamera, run on cameraHandler's thread.
     */
    private CameraDevice.StateCallback cameraStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice device) {
            log("CameraDevice.StateCallback onOpened", new Object[0]);
            cameraDevice = device;
            // Returns the permit openCamera took, so a waiting closeCamera can proceed. Only then
            // is the session built on the newly stored device.
            cameraLock.release();
            createCameraPreviewSession();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            log("CameraDevice.StateCallback onDisconnected", new Object[0]);
            // A disconnect and an error are handled the same way: the device is closed and the
            // lock state is repaired.
            releaseLostCamera(camera);
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            log("CameraDevice.StateCallback onError", new Object[0]);
            releaseLostCamera(camera);
        }

        @Override
        public void onClosed(CameraDevice camera) {
            log("CameraDevice.StateCallback onClosed", new Object[0]);
        }
    };

    /**
     * Attached to the repeating preview request. It only logs failures and the end or abort of a
     * capture sequence.
     */
    private CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request, long timestamp, long frameNumber) {
            super.onCaptureStarted(session, request, timestamp, frameNumber);
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
        }

        @Override
        public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
            log("CameraCaptureSession.CaptureCallback onCaptureFailed", new Object[0]);
            super.onCaptureFailed(session, request, failure);
        }

        @Override
        public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult) {
        }

        @Override
        public void onCaptureSequenceAborted(CameraCaptureSession session, int sequenceId) {
            log("CameraCaptureSession.CaptureCallback onCaptureSequenceAborted seqId:%d", sequenceId);
            super.onCaptureSequenceAborted(session, sequenceId);
        }

        @Override
        public void onCaptureSequenceCompleted(CameraCaptureSession session, int sequenceId, long frameNumber) {
            log("CameraCaptureSession.CaptureCallback onCaptureSequenceCompleted seqId:%d", sequenceId);
            super.onCaptureSequenceCompleted(session, sequenceId, frameNumber);
        }
    };

    /**
     * Builds a fresh session callback for each session that createCameraPreviewSession creates.
     */
    private CameraCaptureSession.StateCallback createCaptureSessionCallback() {
        return new CameraCaptureSession.StateCallback() {
            @Override
            public void onConfigured(CameraCaptureSession session) {
                log("CameraCaptureSession.StateCallback onConfigured", new Object[0]);
                captureSession = session;
                try {
                    // Continuous-picture autofocus and auto-flash exposure are set on a builder
                    // that already targets both the preview and recorder surfaces. The repeating
                    // request therefore streams frames to both, and the recorder writes them only
                    // while it is started.
                    previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                    previewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
                    previewRequest = previewRequestBuilder.build();
                    captureSession.setRepeatingRequest(previewRequest, captureCallback, cameraHandler);
                } catch (CameraAccessException e) {
                    // If this fails, the session stays stored but runs no repeating request.
                    e.printStackTrace();
                }
            }

            @Override
            public void onConfigureFailed(CameraCaptureSession session) {
                log("CameraCaptureSession.StateCallback onConfigureFailed", new Object[0]);
            }

            @Override
            public void onReady(CameraCaptureSession session) {
                log("CameraCaptureSession.StateCallback onReady", new Object[0]);
                // Both flags are re-armed whenever the session reports it is ready, which
                // re-enables flipping and recording.
                cameraReady.set(true);
                recordReady.set(true);
            }

            @Override
            public void onSurfacePrepared(CameraCaptureSession session, Surface surface) {
                log("CameraCaptureSession.StateCallback onSurfacePrepared", new Object[0]);
            }
        };
    }

    /**
     * Attached to every playback TextureView built by showPreviewTexture. It hands the surface to
     * previewController when it appears and tells the controller when it is gone.
     */
    private TextureView.SurfaceTextureListener previewSurfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            previewController.onSurfaceAvailable(surface);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            previewController.onSurfaceDestroyed(surface);
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    private MusicCameraActivityHelper.OnStateChangedListener stateChangedListener = transition -> onStateTransition(transition);

    /**
     * Called for each transition the helper reports. Transitions without a case here leave the UI
     * unchanged.
     */
    private void onStateTransition(MusicCameraActivityHelper.StateTransition transition) {
        switch(transition) {
            case DEFAULT_TO_RECORDING:
                log("DEFAULT_TO_RECORDING", new Object[0]);
                // Cleared first so a second touch-down cannot start another recording.
                // onClipsUpdated sets it again after the stop.
                recordReady.set(false);
                log("set isRecordReady to false", new Object[0]);
                clipAudio.setEnabled(false);
                Graphics.tintImageView(clipAudio, getResources().getColor(R.color.fg_color_grey_text));
                reshootContainer.setVisibility(View.GONE);
                previewButtonContainer.setVisibility(View.GONE);
                // The record icon is hidden while its background scales up, then shown again when
                // the scale-down animation ends.
                record.setVisibility(View.INVISIBLE);
                recordScaleUp.start();
                // Relies on the recorder prepared by the most recent capture session.
                startRecording();
                break;
            case DEFAULT_TO_CLIP_AUDIO:
                log("DEFAULT_TO_CLIP_AUDIO", new Object[0]);
                AnimUtils.fadeIn(clipAudioControls, this, R.anim.fg_fade_in_fast);
                AnimUtils.fadeOut(actionControls, this, R.anim.fg_fade_out_fast);
                // Pushing CLIP_AUDIO lets bindWaveformScroll begin forwarding scroll offsets to
                // the waveform.
                stateSubject.onNext(MusicCameraActivityHelper.State.CLIP_AUDIO);
                Graphics.tintImageView(clipAudio, getResources().getColor(R.color.fg_color_melribex_red));
                showDragAudioCoachmark();
                break;
            case DEFAULT_TO_PLAYBACK:
                AnimUtils.fadeOut(actionsContainer, this, R.anim.fg_fade_out_fast);
                break;
            case PLAYBACK_TO_DEFAULT:
                AnimUtils.fadeOut(previewTextureFrame, this, R.anim.fg_fade_out_fast);
                AnimUtils.fadeIn(actionsContainer, this, R.anim.fg_fade_in_fast);
                // Swaps in a fresh playback TextureView so the next preview starts on a new
                // surface.
                showPreviewTexture();
                break;
            case RECORDING_TO_DEFAULT:
                log("RECORDING_TO_DEFAULT", new Object[0]);
                thumbnailsAdapter.setFooterVisible(false);
                // stopRecording is not called here. It runs from the scale-down animation's end
                // listener, so the recorder keeps capturing for the length of that animation.
                recordScaleDown.start();
                break;
            case CLIP_AUDIO_TO_DEFAULT:
                log("CLIP_AUDIO_TO_DEFAULT", new Object[0]);
                AnimUtils.fadeOut(clipAudioControls, this, R.anim.fg_fade_out_fast);
                AnimUtils.fadeIn(actionControls, this, R.anim.fg_fade_in_fast);
                if (previewPlayer != null) {
                    // Pauses any audio that was playing while the start point was being dragged.
                    previewPlayer.setPlayWhenReady(false);
                }
                // Pushing DEFAULT stops the waveform from receiving scroll offsets.
                stateSubject.onNext(MusicCameraActivityHelper.State.DEFAULT);
                Graphics.tintImageView(clipAudio, getResources().getColor(R.color.fg_color_button_grey));
                break;
        }
    }

    /**
     * The message is always treated as a format string, even when no arguments are passed, so a
     * literal percent sign would have to be doubled.
     */
    private void log(String message, Object... args) {
        Log.d("MusicCamera", String.format(message, args));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_camera);
        // Binding must come before anything below touches a view field.
        ButterKnife.bind(this);
        // The helper must exist before the touch, tab and back handlers query or change its state.
        stateHelper = new MusicCameraActivityHelper(stateChangedListener);
        // previewController is created here because onResume and the playback streams depend on
        // it.
        setupPreviewController();
        bindWaveformScroll();
        setupPlayers();
        // The system can clear the immersive flags, so every visibility change re-applies them.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> onUiVisibilityChanged(visibility));

        log("============== onCreate ==============", new Object[0]);

        // A touch listener is used instead of a click so that press and release can map to start
        // and stop.
        recordContainer.setOnTouchListener((view, event) -> onRecordTouch(view, event));
        waveformContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Waits until the container has been measured, then removes itself and makes the
                // waveform three times as wide, for example 1080 px becomes 3240 px. Returning
                // true lets the draw go ahead either way.
                if (waveformContainer.getHeight() > 0 && waveformContainer.getWidth() > 0) {
                    waveformContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                    final ViewGroup.LayoutParams layoutParams = waveformView.getLayoutParams();
                    final float scale = 3f;
                    layoutParams.width = (int) (waveformContainer.getWidth() * scale);
                    waveformView.setLayoutParams(layoutParams);
                }
                return true;
            }
        });


        thumbnailsLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        videoClipThumbnails.setLayoutManager(thumbnailsLayoutManager);
        thumbnailsAdapter = new VideoClipThumbnailsAdapter(clips);
        videoClipThumbnails.setAdapter(thumbnailsAdapter);
        // Only a full data change triggers this observer: it scrolls to the last item and rebuilds
        // the menu. notifyItemInserted does not reach onChanged, so insertClip handles its own
        // scrolling.
        thumbnailsAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if (thumbnailsAdapter.getItemCount() > 0) {
                    int position = thumbnailsAdapter.getItemCount() - 1;
                    thumbnailsLayoutManager.scrollToPosition(position);
                }
                supportInvalidateOptionsMenu();

            }
        });
        // Tapping a thumbnail starts playback from that clip's index.
        thumbnailsAdapter.observeClicks()
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(position -> onPreviewIndexChanged(position));

        hideTabs();
        // The tabs are hidden, but their selection listener is still routed to the helper.
        tabs.setOnTabSelectedListener(stateHelper.getTabSelectedListener());

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ViewResizeHelper.resize(previewContainer, Dimension.SQUARE, ViewResizeHelper.ResizeAnchor.WIDTH);

        Graphics.tintImageView(clipAudio, getResources().getColor(R.color.fg_color_button_grey));
        Graphics.tintImageView(flipCamera, getResources().getColor(R.color.fg_color_button_grey));
        Graphics.tintImageView(preview, getResources().getColor(R.color.fg_color_almost_white));
        Graphics.tintImageView(reshoot, getResources().getColor(R.color.fg_color_almost_white));
        Graphics.tintImageView(record, getResources().getColor(R.color.fg_color_almost_white));

        // Re-runs on every layout until setupRecordButtonAnimation finds nonzero sizes. Then it
        // removes itself and shows the coachmarks once, anchored to views that have been laid out.
        recordContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (setupRecordButtonAnimation()) {
                    recordContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    showClipAudioCoachmark();
                    showRecordCoachmark();
                }
            }
        });

        setImmersiveMode();
    }

    /**
     * The visibility value is ignored; any change simply re-applies the flags.
     */
    private void onUiVisibilityChanged(final int visibility) {
        setImmersiveMode();
    }

    final boolean onRecordTouch(View view, MotionEvent event) {
        boolean onTouch = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press is ignored while not ready, but the release below still requests
                // DEFAULT.
                if (recordReady.get()) {
                    stateHelper.setState(MusicCameraActivityHelper.State.RECORDING);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                stateHelper.setState(MusicCameraActivityHelper.State.DEFAULT);
                break;
            default:
                // Other actions, such as moves, are reported as not handled.
                onTouch = false;
                break;
        }
        return onTouch;
    }

    private void onPreviewIndexChanged(Integer index) {
        startPreview(index);
    }

    private void setupPlayers() {
        if (musicVideoManager.getLocalVideo().hasValidAudio()) {
            audioPlayer = ExoPlayerFactory.create(musicVideoManager.getLocalVideo().getAudioInfo());
            previewPlayer = ExoPlayerFactory.create(musicVideoManager.getLocalVideo().getAudioInfo());
            // The sound file is decoded on the computation scheduler and handed to the waveform on
            // the main thread. The subscription ends with the activity lifecycle.
            musicVideoManager.loadSoundFile().subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(soundFile -> waveformView.setSoundFile(soundFile), ex -> onMusicLoadError(ex));
        }
    }

    private void onMusicLoadError(Throwable throwable) {
        Dialogs.createMessageDialogByResId(this, R.string.fg_string_music_not_found);
    }

    /**
     * Observes three controller streams on the main thread until destroy. The playing and progress
     * streams drop consecutive duplicates.
     */
    private void setupPreviewController() {
        previewController = new PreviewViewController(this);
        previewController.observePlaying()
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(playing -> onPlaybackChanged(playing));
        previewController.observeIndex()
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(idx -> onThumbnailOffsetChanged(idx));
        previewController.observeProgress()
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(progress -> onPlaybackPosition(progress));
    }

    /**
     * Playing switches to PLAYBACK and shows the progress bar. Stopping clears the thumbnail
     * highlight, returns to DEFAULT and hides the bar.
     */
    private void onPlaybackChanged(Boolean playing) {
        if (! playing) {
            thumbnailsAdapter.clearSelection();
            thumbnailsAdapter.notifyDataSetChanged();
        }
        final MusicCameraActivityHelper.State state = playing ? MusicCameraActivityHelper.State.PLAYBACK : MusicCameraActivityHelper.State.DEFAULT;
        final int progresVisibility = playing ? View.VISIBLE : View.INVISIBLE;
        stateHelper.setState(state);
        previewProgress.setVisibility(progresVisibility);
    }

    private void onThumbnailOffsetChanged(Integer idx) {
        thumbnailsAdapter.setSelectedPosition(idx);
        thumbnailsAdapter.notifyDataSetChanged();
    }

    private void onPlaybackPosition(Long progress) {
        // Divides by 1000 and subtracts the stored offset; for example 7,500,000 becomes 7500,
        // minus an offset of 2000 gives 5500. Integer division drops any remainder. startPreview
        // sets the bar's maximum.
        int positionMs = (int) ((progress / 1000) - musicVideoManager.getLocalVideo().getOffset());
        previewProgress.setProgress(positionMs);
    }


    private void hideTabs() {
        tabs.setVisibility(View.GONE);
    }

    private void showPreviewTexture() {
        previewTextureFrame.removeAllViews();
        if (previewView != null && previewView.isAvailable()) {
            // The old view's listener returns false from onSurfaceTextureDestroyed, so its
            // SurfaceTexture is released here while it is still available.
            previewView.getSurfaceTexture().release();
        }
        previewView = new TextureView(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        previewView.setLayoutParams(layoutParams);
        previewTextureFrame.addView(previewView);
        previewView.setSurfaceTextureListener(previewSurfaceListener);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            log("onWindowFocusChanged, hasFocus=true", new Object[0]);
            setImmersiveMode();
        }
    }

    /**
     * Sticky immersive flags hide the bars, and the layout flags let content sit under them.
     */
    private void setImmersiveMode() {
        log("setImmersiveUiMode", new Object[0]);

        getWindow().getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE|
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|
            View.SYSTEM_UI_FLAG_FULLSCREEN|
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );

        // This one-shot pre-draw listener re-runs updatePreviewSize against the layout produced
        // with the new flags. requestLayout forces that pass.
        bottomContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                bottomContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                updatePreviewSize();
                return true;
            }
        });

        bottomContainer.requestLayout();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // Pressed the back button in the toolbar
            case android.R.id.home:
                // Toolbar home shows the exit choices instead of navigating up.
                showExitDialog();
                break;
            // Pressed the next button in the toolbar
            case R.id.menu_item_next:
                onNextClicked();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void onNextClicked() {
        musicVideoManager.toMelribex();
    }

    /**
     * super is never called, so back never finishes the screen directly. Clip-audio state is left
     * without saving, playback is stopped, and otherwise the exit dialog is shown.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    public void onBackPressed() {
        if (stateHelper.getState() == MusicCameraActivityHelper.State.CLIP_AUDIO) {
            toggleClipAudio(false);
        } else if (stateHelper.getState() == MusicCameraActivityHelper.State.PLAYBACK) {
            previewController.stopPlayback(true);
        } else {
            showExitDialog();
        }
    }

    private void showExitDialog() {
        new MultiChoiceDialogBuilder(this)
                .setTitle(R.string.fg_string_start_over_new_song)
                .addOption(R.string.fg_string_start_over, view -> onCancelClicked(view))
                .addOption(R.string.fg_string_discard_and_exit, view -> onDoneClicked(view))
                .addCancel().show();
    }

    private void onCancelClicked(View view) {
        finishEditing(false);
    }

    private void onDoneClicked(View view) {
        finishEditing(true);
    }

    /**
     * The shared video is reset before finishing. RESULT_OK is set only when saved is true;
     * otherwise the default result applies.
     */
    private void finishEditing(boolean saved) {
        musicVideoManager.resetVideo();
        if(saved) {
            setResult(RESULT_OK);
        }
        finish();
    }

    private void resetClipAudio() {
        // Drops the finished clips and seeks audio to the new total duration. It resets the
        // waveform scroll, re-enables clip audio and empties the thumbnail list.
        musicVideoManager.getLocalVideo().discardCompleteClips();
        if (audioPlayer != null) {
            audioPlayer.seekTo(musicVideoManager.getTotalDuration());
        }
        waveformContainer.scrollTo(0, 0);
        clipAudio.setEnabled(true);
        Graphics.tintImageView(clipAudio, getResources().getColor(R.color.fg_color_button_grey));
        clips.clear();
        thumbnailsAdapter.notifyDataSetChanged();
    }

    /**
     * startWith seeds each source so that combineLatest emits before all three subjects have
     * fired. debounce(250 ms) passes a combination only after 250 ms with no change, so a fling
     * sends just its resting offset.
     */
    private void bindWaveformScroll() {
        // Forward scroll offsets to the waveform only while clipping audio and not touching it
        Observable.combineLatest(
                scrollOffsetSubject.asObservable().startWith(0),
                recordPressSubject.asObservable().startWith(false),
                stateSubject.asObservable().startWith(MusicCameraActivityHelper.State.DEFAULT),
                (s, r, c) -> new Object[]{s, r, c})
                .debounce(250, TimeUnit.MILLISECONDS)
                .filter(vals -> !((Boolean)vals[1]) && vals[2] == MusicCameraActivityHelper.State.CLIP_AUDIO)
                .map(vals -> ((Integer)vals[0]))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(offset -> waveformView.setPixelsOffset(offset));
        // Scroll and touch events on the container only push values into the subjects above.
        waveformContainer.setOnScrollChangedListener(x -> onScrollChanged(x));
        waveformContainer.setOnTouchListener((v, e) -> onWaveformTouch(v, e));
    }

    private void onScrollChanged(int x) {
        scrollOffsetSubject.onNext(x);
    }

    private boolean onWaveformTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Marks the waveform as pressed and pauses preview audio. On release the flag is
                // cleared, so the settled offset is forwarded once the debounce ends.
                recordPressSubject.onNext(true);
                if (previewPlayer != null) {
                    previewPlayer.setPlayWhenReady(false);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                recordPressSubject.onNext(false);
                break;
        }
        // Always give control to the wrapped view
        return false;
    }

    @Override
    protected void onDestroy() {
        // The controller is torn down first, then both players are released, then the shared video
        // is reset.
        previewController.onDestroy();
        if (audioPlayer != null) {
            audioPlayer.release();
        }
        if (previewPlayer != null) {
            previewPlayer.release();
        }
        musicVideoManager.resetVideo();
        super.onDestroy();
    }

    /**
     * Returns false while sizes are zero, for example before layout, so the layout listener keeps
     * retrying. With a 200 px square container and a 100 px button, maxSize is 100 and innerSize
     * is 150. The scale is 200 / 150 ≈ 1.33, which is capped to 1.25.
     */
    private boolean setupRecordButtonAnimation() {
        final boolean valid;
        int maxSize = Math.min(recordContainer.getWidth() - record.getWidth(),
                recordContainer.getHeight() - record.getHeight());
        if (maxSize != 0) {
            valid = true;
            int innerSize = record.getWidth() + (maxSize / 2);
            final ViewGroup.LayoutParams layoutParams = recordButtonBackground.getLayoutParams();
            layoutParams.width = innerSize;
            layoutParams.height = innerSize;
            recordButtonBackground.requestLayout();
            float scale = Math.min(recordContainer.getWidth(), recordContainer.getHeight()) / (float) innerSize;
            scale = Math.min(scale, 1.25f);
            // Uses half the platform's short animation time for both directions.
            int duration = getResources().getInteger(android.R.integer.config_shortAnimTime) / 2;
            recordScaleUp = new AnimatorSet();
            ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(recordButtonBackground, View.SCALE_X, scale);
            ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(recordButtonBackground, View.SCALE_Y, scale);
            recordScaleUp.setDuration(duration);
            recordScaleUp.setInterpolator(new DecelerateInterpolator());
            recordScaleUp.playTogether(scaleUpX, scaleUpY);

            recordScaleDown = new AnimatorSet();
            ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(recordButtonBackground, View.SCALE_X, 1f);
            ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(recordButtonBackground, View.SCALE_Y, 1f);
            recordScaleDown.setDuration(duration);
            recordScaleDown.setInterpolator(new DecelerateInterpolator());
            recordScaleDown.playTogether(scaleDownX, scaleDownY);
            // Recording actually stops when the scale-down ends: the controls reappear and then
            // stopRecording runs.
            recordScaleDown.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    log("scaleRecordDown onAnimationEnd", new Object[0]);
                    reshootContainer.setVisibility(View.VISIBLE);
                    previewButtonContainer.setVisibility(View.VISIBLE);
                    record.setVisibility(View.VISIBLE);
                    stopRecording();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        } else {
            valid = false;
        }
        return valid;
    }

    @OnClick({R.id.clip_audio, R.id.clip_edit_done})
    protected void onToggleClipAudio(View view) {
        // clip_edit_done saves the change, while the clip_audio button toggles without saving.
        toggleClipAudio(view.getId() == R.id.clip_edit_done);
    }

    @OnClick(R.id.reshoot)
    protected void onReshoot() {
        // Does nothing when there are no clips. Otherwise it offers to remove the last clip or to
        // start over.
        if (clips != null && clips.size() > 0) {
            MultiChoiceDialogBuilder builder = new MultiChoiceDialogBuilder(this);
            builder.setTitle(R.string.fg_string_reshoot_clip);
            builder.addOption(R.string.fg_string_reshoot_last_clip, view -> onResetConfirmed(view));
            builder.addOption(R.string.fg_string_start_over, view -> onResetClicked(view));
            builder.show();
        }
    }

    private void onResetConfirmed(View view) {
        restoreClips();
    }

    private void onResetClicked(View view) {
        resetClipAudio();
    }

    private void restoreClips() {
        // Holds recordReady false while the last clip is removed and the list is rebuilt from the
        // manager. It then seeks audio to the new total duration.
        if (musicVideoManager.hasClips()) {
            recordReady.set(false);
            musicVideoManager.removeLastClip();
            clips.clear();
            clips.addAll(musicVideoManager.getLocalVideo().getClips());
            thumbnailsAdapter.notifyDataSetChanged();
            if (audioPlayer != null) {
                audioPlayer.seekTo(musicVideoManager.getTotalDuration());
            }
            recordReady.set(true);
        }
    }

    @OnClick(R.id.preview)
    protected void onPreview() {
        startPreview(0);
    }

    private void startPreview(int fromIndex) {
        // The progress bar's maximum is the duration of the valid clips. The frame fades in only
        // when not already in playback, so a tap during playback does not fade it in again.
        previewProgress.setMax(musicVideoManager.getLocalVideo().getValidClipsDuration());

        if (stateHelper.getState() != MusicCameraActivityHelper.State.PLAYBACK) {
            AnimUtils.fadeIn(previewTextureFrame, this, R.anim.fg_fade_in_fast);
        }

        previewController.loadClips(fromIndex);
    }

    /**
     * From CLIP_AUDIO it returns to DEFAULT, storing an offset only when save is true. From any
     * other state it enters CLIP_AUDIO.
     */
    private void toggleClipAudio(boolean save) {
        if (stateHelper.getState() == MusicCameraActivityHelper.State.CLIP_AUDIO) {
            stateHelper.setState(MusicCameraActivityHelper.State.DEFAULT);
            if (save) {
                musicVideoManager.setOffset(1234L);
                if (audioPlayer != null) {
                    audioPlayer.seekTo(1234L);
                }
            }
        } else {
            stateHelper.setState(MusicCameraActivityHelper.State.CLIP_AUDIO);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.music_camera, menu);
        // Rebuilt through supportInvalidateOptionsMenu after clip changes. Next is enabled only
        // once clips exist, and clip audio only while there are none.
        menu.findItem(R.id.menu_item_next).setEnabled(clips.size() > 0);
        clipAudio.setEnabled(clips.size() == 0);
        return true;
    }

    @OnClick(R.id.flip_camera)
    protected void flipCamera() {
        // cameraReady blocks a second flip until the new session reports ready or the camera is
        // lost. Preview views are resized for the new lens before it is reopened.
        if (cameraReady.get()) {
            cameraReady.set(false);
            cameraState.switchCamera();
            closeCamera();
            updatePreviewSize();
            openCamera();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The thread must start first because configureCameras and openCamera pass cameraHandler.
        // Without a ready texture, the surface listener configures the camera later.
        startCameraThread();
        previewController.onResume();
        if (cameraPreviewTexture.isAvailable()) {
            configureCameras(cameraPreviewTexture.getWidth(), cameraPreviewTexture.getHeight());
        } else {
            cameraPreviewTexture.setSurfaceTextureListener(cameraSurfaceListener);
        }
    }

    @Override
    protected void onPause() {
        // The camera is closed before its handler thread is stopped.
        closeCamera();
        stopCameraThread();
        previewController.onPause();
        if (previewPlayer != null) {
            previewPlayer.setPlayWhenReady(false);
        }
        super.onPause();
    }

    private void startCameraThread() {
        cameraThread = new HandlerThread("CameraBackground");
        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper());
        // Also starts the preview controller's own background thread.
        previewController.startBackgroundThread();
    }

    private void stopCameraThread() {
        // quitSafely lets messages that are already due run, and join waits for the thread to end.
        // On interrupt the fields stay set.
        cameraThread.quitSafely();

        try {
            cameraThread.join();
            cameraThread = null;
            cameraHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * For each back or front lens, it records preview and video sizes chosen from the texture and
     * recorder output sizes, plus the sensor orientation. Lenses facing any other way are skipped.
     * It then selects the default lens, sizes the views and opens the camera.
     */
    private void configureCameras(int width, int height) {
        final CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] cameraIds = cameraManager.getCameraIdList();
            for (String id : cameraIds) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK) {
                    int sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                    Size previewSize = MusicCameraPreviewHelper.choosePreviewSize(Arrays.asList(map.getOutputSizes(SurfaceTexture.class)), width, height);
                    Size videoSize = MusicCameraPreviewHelper.choosePreviewSize(Arrays.asList(map.getOutputSizes(MediaRecorder.class)), width, height);
                    cameraState.setBackCamera(id, previewSize, videoSize, sensorOrientation);
                } else if (characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT) {
                    int sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                    Size previewSize = MusicCameraPreviewHelper.choosePreviewSize(Arrays.asList(map.getOutputSizes(SurfaceTexture.class)), width, height);
                    Size videoSize = MusicCameraPreviewHelper.choosePreviewSize(Arrays.asList(map.getOutputSizes(MediaRecorder.class)), width, height);
                    cameraState.setFrontCamera(id, previewSize, videoSize, sensorOrientation);
                }
            }
            cameraState.selectDefaultCamera();
            updatePreviewSize();
            openCamera();
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until a camera has been recorded. If the texture has not been measured yet, the
     * work waits for one pre-draw.
     */
    private void updatePreviewSize() {
        if (cameraState.hasCamera()) {
            final Size previewSize = cameraState.getPreviewSize();
            if (cameraPreviewTexture.getWidth() > 0) {
                fitViewToPreview(previewSize, cameraPreviewTexture);
                fitViewToPreview(previewSize, previewTextureFrame);
                showPreviewTexture();
            } else {
                cameraPreviewTexture.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        cameraPreviewTexture.getViewTreeObserver().removeOnPreDrawListener(this);
                        fitViewToPreview(previewSize, cameraPreviewTexture);
                        fitViewToPreview(previewSize, previewTextureFrame);
                        showPreviewTexture();
                        return true;
                    }
                });
            }
        }
    }

    /**
     * For a 1920x1080 preview on a 1080 px wide view, the height becomes 1080 / 1080 * 1920 =
     * 1920. The overflow is 840, halved to 420, minus a toolbar of 168 gives 252, so the view
     * shifts up by 252 px. A non-positive result leaves the translation untouched.
     */
    private void fitViewToPreview(Size previewSize, View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int minSide = Math.min(previewSize.getWidth(), previewSize.getHeight());
        int maxSide = Math.max(previewSize.getWidth(), previewSize.getHeight());
        float height = (float) view.getWidth() / minSide * maxSide;
        params.height = (int) height;
        view.setLayoutParams(params);
        float overflow = height - view.getWidth();
        overflow = (overflow / 2) - (toolbar.getHeight());
        if (overflow > 0) {
            view.setTranslationY(-overflow);
        }
    }

    private void openCamera() {
        final CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            // Blocks while an earlier open still holds the permit. On success the permit comes
            // back in onOpened or releaseLostCamera; an access error returns it immediately.
            cameraLock.acquire();
            cameraManager.openCamera(cameraState.getCameraId(), cameraStateCallback, cameraHandler);
        } catch (CameraAccessException e) {
            cameraLock.release();
            e.printStackTrace();
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while trying to lock camera opening.", e);
        }
    }

    private void releaseLostCamera(CameraDevice camera) {
        // A matching device means onOpened already ran and returned the permit, so only the
        // reference is dropped. Otherwise the loss came before onOpened, so the permit that
        // openCamera took is still held and is returned here.
        if (cameraDevice == camera) {
            cameraDevice = null;
        } else {
            cameraLock.release();
        }
        camera.close();
        cameraReady.set(true);
    }

    private void createCameraPreviewSession() {
        try {
            // Prepares a new recorder, and with it a new clip file, before the session is built.
            prepareMediaRecorder();
            Size previewSize = cameraState.getPreviewSize();
            SurfaceTexture texture = cameraPreviewTexture.getSurfaceTexture();
            // Sizes the texture buffer to the chosen preview size so preview frames match it.
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            log("createCameraPreviewSession before createCaptureRequest", new Object[0]);
            previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            List<Surface> surfaces = new ArrayList<>();
            Surface previewSurface = new Surface(texture);
            surfaces.add(previewSurface);
            previewRequestBuilder.addTarget(previewSurface);
            Surface recorderSurface = mediaRecorder.getSurface();
            surfaces.add(recorderSurface);
            previewRequestBuilder.addTarget(recorderSurface);
            log("createCameraPreviewSession before call into the camera device", new Object[0]);
            // A null handler delivers the session callbacks on the calling thread's looper.
            cameraDevice.createCaptureSession(surfaces, createCaptureSessionCallback(), null);
        } catch (CameraAccessException ex) {
            log("createCameraPreviewSession, [%s] %s", ex.getClass().getSimpleName(), ex.getMessage());
            MetricsClient.logException(ex);
            // An access error closes and reopens the camera, with both ready flags cleared.
            restartCamera();
        } catch (IOException ex) {
            log("createCameraPreviewSession, [%s] %s", ex.getClass().getSimpleName(), ex.getMessage());
            // An I/O failure is only logged, and no session is created.
            MetricsClient.logException(ex);
        }
    }

    private void restartCamera() {
        cameraReady.set(false);
        recordReady.set(false);
        closeCamera();
        openCamera();
    }

    /**
     * The setters follow MediaRecorder's required order: source, output format, then file, encoder
     * settings and size, and prepare last. Any previous recorder is released first.
     */
    private void prepareMediaRecorder() throws IOException {
        String filename = musicVideoManager.createClip().getVideoFile().getAbsolutePath();
        Size videoSize = cameraState.getVideoSize();
        int sensorOrientation = cameraState.getSensorOrientation();
        if (mediaRecorder != null) {
            mediaRecorder.release();
        }
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(filename);
        // 10,000,000 bit/s, that is 10 Mbps, at 30 frames per second.
        mediaRecorder.setVideoEncodingBitRate(10000000);
        mediaRecorder.setVideoFrameRate(30);
        mediaRecorder.setVideoSize(videoSize.getWidth(), videoSize.getHeight());
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        // Uses the sensor orientation so players rotate the recorded video.
        mediaRecorder.setOrientationHint(sensorOrientation);
        mediaRecorder.prepare();
    }

    private void startRecording() {
        // Frames already reach the recorder through the repeating request, so starting it begins
        // writing. The wall-clock marks feed the logging and the fallback position.
        thumbnailsAdapter.setFooterVisible(true);
        recordStartTime = System.currentTimeMillis();
        mediaRecorder.start();
        if (audioPlayer != null) {
            audioStartTime = System.currentTimeMillis();
            audioPlayer.setPlayWhenReady(true);
        }
    }

    /**
     * The order matters. First, audio stop time is taken and the player is updated. Next, captures
     * are aborted so no more frames reach the recorder surface. Only then is the recorder stopped
     * and reset. Just a RuntimeException from stop or reset is caught, and the method goes on
     * after logging it.
     */
    private void stopRecording() {
        if (audioPlayer != null) {
            log("stopRecording::pause audio", new Object[0]);
            audioStopTime = System.currentTimeMillis();
            audioPlayer.setPlayWhenReady(false);
        }
        try {
            log("stopRecording::abortCaptures", new Object[0]);
            captureSession.abortCaptures();
        } catch (CameraAccessException ex) {
            log("stopRecording:[%s]:%s", ex.getClass().getSimpleName(), ex.getMessage());
            MetricsClient.logException(ex);
        }
        try {
            videoStopTime = System.currentTimeMillis();
            log("stopRecording before mediaRecorder stop", new Object[0]);
            mediaRecorder.stop();
            log("stopRecording before mediaRecorder reset", new Object[0]);
            mediaRecorder.reset();
        } catch (RuntimeException ex) {
            log("stopRecording:[%s]:%s", ex.getClass().getSimpleName(), ex.getMessage());
            MetricsClient.logException(ex);
        }
        // After the stop, clips are synced for the thumbnails, and a new session with a new
        // recorder is built for the next clip.
        refreshThumbnails();
        createCameraPreviewSession();
        Log.i("MusicCamera", "Time between start/stop commands:");
        Log.d("MusicCamera", String.format("audio:%d ms, video:%d ms", (audioStopTime - audioStartTime), (videoStopTime - recordStartTime)));
    }

    private void refreshThumbnails() {
        log("refreshThumbnails", new Object[0]);
        // Without an audio player, the position is estimated as total duration plus recorded time;
        // for example 4000 + 2500 gives 6500 ms.
        long currentPositionMs = audioPlayer != null ? audioPlayer.getCurrentPosition()
                : musicVideoManager.getTotalDuration() + (videoStopTime - recordStartTime);
        Log.d("MusicCamera", String.format("New audio position: %d", currentPositionMs));
        // defer makes syncClips run at subscription on the io scheduler, not on the main thread
        // while the chain is built.
        Observable.defer(() -> createClipsObservable(currentPositionMs))
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(result -> onClipsUpdated((List) result));
    }

    private Observable createClipsObservable(long currentPositionMs) {
        return Observable.just(musicVideoManager.syncClips(currentPositionMs));
    }

    private void onClipsUpdated(List clips) {
        log("update clips callback", new Object[0]);
        for(LocalMusicVideoClip clip : (List<LocalMusicVideoClip>) clips) {
            // Adds only complete clips not already in the list, using equals, so repeated syncs do
            // not duplicate thumbnails.
            if (clip.isComplete() && !this.clips.contains(clip)) {
                insertClip(clip);
            }
        }
        recordReady.set(true);
        Log.d("MusicCamera", String.format("Reset audio position to: %d", musicVideoManager.getTotalDuration()));
        if (audioPlayer != null) {
            // Seeks audio to the new total duration so the next recording continues the track from
            // the end of the clips.
            audioPlayer.seekTo(musicVideoManager.getTotalDuration());
        }
        supportInvalidateOptionsMenu();
    }

    private void insertClip(LocalMusicVideoClip newClip) {
        // Keep the clips ordered by timestamp
        int i = clips.size();
        for (; i >= 0; --i) {
            if (i == 0 || newClip.getTimestamp() > clips.get(i - 1).getTimestamp()) {
                clips.add(i, newClip);
                thumbnailsAdapter.notifyItemInserted(i);
                if (i > 0) {
                    // Scrolls to show the new item, offset by the width of the first visible
                    // thumbnail. This is skipped while that width is still zero.
                    final View child = videoClipThumbnails.getChildAt(0);
                    View inner = ButterKnife.findById(child, R.id.thumbnail);
                    final int width = inner.getWidth();
                    if (width > 0) {
                        thumbnailsLayoutManager.scrollToPositionWithOffset(i, width);
                    }
                }
                break;
            }
        }
    }

    private void closeCamera() {
        try {
            // Closes the session, then the device, then the recorder, all under the lock so an
            // open cannot run in between.
            cameraLock.acquire();
            if (captureSession != null) {
                captureSession.close();
                captureSession = null;
            }
            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }
            if (null != mediaRecorder) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while trying to lock camera closing.", e);
        } finally {
            cameraLock.release();
        }
    }

    private void showClipAudioCoachmark() {
        // Each coachmark has its own key and is marked to show only once.
        new Coachmark(this, "MusicCamera-ClipAudio", getResources().getColor(R.color.fg_color_melribex_red), getResources().getColor(android.R.color.white))
                .setTextSize(16f)
                .setShowOnce(true)
                .addTarget(new Coachmark.Target(clipAudio)
                        .setDirection(Coachmark.Target.Direction.North)
                        .highlight()
                        .setText(R.string.fg_string_set_music_start)
                ).show();
    }

    private void showDragAudioCoachmark() {
        new Coachmark(this, "MusicCamera-DragAudio", getResources().getColor(R.color.fg_color_melribex_red), getResources().getColor(android.R.color.white))
                .setTextSize(16f)
                .setShowOnce(true)
                .addTarget(new Coachmark.Target(waveformContainer)
                        .setDirection(Coachmark.Target.Direction.South)
                        .highlight()
                        .setPadding(Coachmark.Target.Direction.South, 16)
                        .setText(R.string.fg_string_drag_to_set_start)
                ).show();
    }

    private void showRecordCoachmark() {
        new Coachmark(this, "MusicCamera-RecordButton", getResources().getColor(R.color.fg_color_melribex_red), getResources().getColor(android.R.color.white))
                .setShowOnce(true)
                .setTextSize(16f)
                .addTarget(new Coachmark.Target(recordButtonBackground)
                        .setDirection(Coachmark.Target.Direction.South)
                        .highlight()
                        .setText(R.string.fg_string_press_and_hold_to_record)
                ).show();
    }

    /**
     * Starts the screen for a result; finishEditing sets RESULT_OK only on the save path.
     */
    public static void start(Activity activity, int requestCode) {
        final Intent i = new Intent(activity, MusicCameraActivity.class);
        Activities.startActivityForResult(activity, i, requestCode);
    }

}
