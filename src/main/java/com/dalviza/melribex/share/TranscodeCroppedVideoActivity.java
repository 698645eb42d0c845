/*
 * Shows a preview of a melribex's video or a local video file cropped to a chosen output shape,
 * then transcodes that crop and hands the result to the caller's share intent. onCreate reads the
 * extras and watermark settings, then waits for storage permission before setupVideoPlayer builds
 * the GL player and connects the fit/fill, dimension and mute controls to relays. A single
 * combineLatest over those relays, the username switch, readyRelay and the measured frame sizes
 * recomputes the crop, resizes the preview and restarts playback whenever one of them changes, but
 * only after readyRelay carries true. readyRelay turns true once downloadVideoIfNeeded and
 * loadVideoMetadata have filled videoFile, the dimensions and the duration. onNext then transcodes
 * using the crop, dimension, mute and username state stored by that pipeline.
 */
package com.dalviza.melribex.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.api.creation.Dimension;
import com.dalviza.melribex.api.creation.MelribexTranscoder;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.Flipagrams;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.api.user.Users;
import com.dalviza.melribex.concurrent.FileDownloadOnSubscribe;
import com.dalviza.melribex.creation.MelribexEGLContextFactory;
import com.dalviza.melribex.creation.TranscodePlayer;
import com.dalviza.melribex.creation.renderer.ExoPlayerRenderer;
import com.dalviza.melribex.creation.view.NeedsPermissionsView;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.metrics.events.debug.Crashlytics56361Event;
import com.dalviza.melribex.metrics.events.melribex.MelribexShareCompletedEvent;
import com.dalviza.melribex.rx.Lambdas;
import com.dalviza.melribex.rx.OnlyNextObserver;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.Crops;
import com.dalviza.melribex.util.Enums;
import com.dalviza.melribex.util.IO;
import com.dalviza.melribex.util.PermissionHelper;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Storage;
import com.dalviza.melribex.util.Tuple4;
import com.dalviza.melribex.util.Uris;
import com.dalviza.melribex.view.ViewResizeHelper;
import com.dalviza.melribex.widget.MelribexShareHelper;
import com.crashlytics.android.Crashlytics;
import com.google.android.exoplayer.melribex.ClipInfo.ClipInfoAudio;
import com.google.android.exoplayer.melribex.ClipInfo.ClipInfoConfig;
import com.google.android.exoplayer.melribex.ClipInfo.ClipInfoVideo;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxCompoundButton;
import com.jakewharton.rxrelay.BehaviorRelay;
import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.RxLifecycle;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.internal.operators.OperatorDistinctUntilChanged;
import rx.internal.operators.OperatorOnBackpressureBuffer;
import rx.schedulers.Schedulers;

/**
 * Lets the user preview and adjust a crop of a melribex's video or a local video file (fit or
 * fill, output dimension, mute, username watermark), then transcodes it and shares the result
 * through the caller's intent.
 */
public class TranscodeCroppedVideoActivity extends RxBaseActivity {

    /**
     * Keys are built through ActivityConstants.extraName. destinationTargetKey is read from the
     * source intent, not from this activity's own intent. start does not put fileKey, so a
     * local-file launch has to add it to the intent directly.
     */
    private static final String sourceIntentKey = ActivityConstants.extraName("SOURCE_INTENT");
    public static final String destinationTargetKey = ActivityConstants.extraName("DESTINATION_TARGET");
    public static final String fileKey = ActivityConstants.extraName("FILE");
    public static final String melribexKey = ActivityConstants.extraName("MELRIBEX");

    // UI elements
    @Bind(R.id.glSurfaceView)   GLSurfaceView glSurfaceView;
    @Bind(R.id.video_frame_container)    View videoFrameContainer;
    @Bind(R.id.video_frame)    View videoFrame;
    @Bind(R.id.progress)        ProgressBar progressBar;
    @Bind(R.id.progress_text)   TextView progressText;
    @Bind(R.id.transcode_cropped_next) View next;
    @Bind(R.id.image_fit_fill) ImageView imageFitFill;
    @Bind(R.id.image_dimension) ImageView imageDimension;
    @Bind(R.id.mute_switch) ImageView muteSwitch;
    @Bind(R.id.username_layout) View usernameLayout;
    @Bind(R.id.username_switch) Switch usernameSwitch;
    @Bind(R.id.watermark_view) TranscodeWatermarkView watermarkView;
    @Bind(R.id.permissions_container) NeedsPermissionsView permissionsContainer;
    @Bind(R.id.main_content) View mainContent;

    /**
     * The share intent handed over by the caller; the transcoded file is shared through it.
     */
    Intent sourceIntent;

    private Melribex melribex;
    private Uri videoUri;
    /**
     * videoFile starts as the file extra. For a melribex it is set to the downloaded copy. onNext
     * transcodes from it and deletes it on success.
     */
    File videoFile;
    /**
     * cropRect, outputDimension and cropType hold the settings last applied by the pipeline in
     * setupVideoPlayer. onNext replaces cropRect with the player's panned rect before transcoding.
     */
    RectF cropRect;
    Dimension outputDimension;
    Crops.CropTypes cropType;

    String username;
    /**
     * For a local file the prefs are not read, so showWatermark stays false. In onCreate that
     * hides the watermark view, hides the username toggle and unchecks it.
     */
    boolean showUsername = true;
    boolean showWatermark, ownMelribex;
    /**
     * Set when onPause tears the player down, so that onResume knows it must rebuild the player.
     */
    private boolean wasPaused = false;
    TranscodePlayer transcodePlayer;
    /**
     * Holds the upright frame size: loadVideoMetadata swaps width and height for a 90 or 270
     * degree rotation.
     */
    int videoWidth, videoHeight;
    long videoDurationUs;
    private Observable<Pair<Integer,Integer>> videoSizes;

    /**
     * A BehaviorRelay replays its latest value to each new subscriber, so the combineLatest in
     * setupVideoPlayer receives the current settings at once. The click handlers read the current
     * value through withLatestFrom and push the next one.
     */
    final BehaviorRelay<Crops.CropTypes> cropTypeRelay = BehaviorRelay.create();
    final BehaviorRelay<Dimension> dimensionRelay = BehaviorRelay.create();
    /**
     * Gates the settings pipeline. Until it emits true the combined tuple is null and is filtered
     * out, so no crop is computed from unset video dimensions.
     */
    private final BehaviorRelay<Boolean> readyRelay = BehaviorRelay.create();
    final BehaviorRelay<Boolean> muteRelay = BehaviorRelay.create();
    boolean muted;
    /**
     * Rebuilt from the preview frame size on each settings change and passed into the local video
     * clip.
     */
    ClipInfoConfig clipInfoConfig = null;

    /**
     * The melribex and the share intent travel as parcelable extras. onCreate reads both back.
     */
    public static void start(Context context, Intent sourceIntent, Melribex melribex) {
        Intent intent = new Intent(context, TranscodeCroppedVideoActivity.class);
        intent.putExtra(sourceIntentKey, sourceIntent);
        intent.putExtra(melribexKey, melribex);
        Activities.startActivity(context, intent);
    }

    /**
     * Expects either a melribex or a file. With neither, only an exception is logged and videoUri
     * stays null.
     */
    @Override public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transcode_video);
        // Keeps the screen awake through download, preview and transcoding.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Binding has to come before the extras handling below, which already touches
        // usernameLayout, usernameSwitch and watermarkView.
        ButterKnife.bind(this);

        Bundle extras = getIntent().getExtras();
        sourceIntent = extras.getParcelable(sourceIntentKey);
        melribex = extras.getParcelable(melribexKey);
        videoFile = (File) extras.getSerializable(fileKey);

        if (melribex != null) {
            // videoFile is null on this path, so downloadVideoIfNeeded later fetches this URL into
            // a local file.
            videoUri = Flipagrams.getVideoAsset(melribex).getUrl();
            showWatermark = Prefs.isWatermarkEnabled();
            showUsername  = Prefs.isUsernameShown();
            // ownMelribex is reported as the "Own Melribex" property when the share completes.
            ownMelribex  = Users.isCurrentUser(melribex.getCreatedBy());
            // Someone else's melribex always carries the watermark and their username, and the
            // toggle is hidden so the user cannot turn them off.
            if (!Users.isCurrentUser(melribex.getCreatedBy())) {
                username      = melribex.getCreatedBy().getUsername();
                showUsername  = true;
                showWatermark = true;
                usernameLayout.setVisibility(View.GONE);
            } else {
                username = AuthApi.getCurrentUser().getUsername();
            }
        } else if (videoFile != null) {
            // A local file needs no download. It is counted as the user's own for the share event.
            videoUri   = Uris.getFileUri(MelribexApplication.getAppContext(), videoFile);
            ownMelribex = true;
            username   = AuthApi.getCurrentUser().getUsername();
        } else {
            Crashlytics.logException(new Exception());
        }

        // The username toggle shows only when both the watermark and the username are on. When
        // hidden it is unchecked, and checkedChanges emits the switch's current state, so the
        // pipeline starts with showUsername false. Example: your own melribex with the watermark
        // pref off gets no toggle and no username drawn.
        if (!showWatermark || !showUsername) {
            usernameLayout.setVisibility(View.GONE);
            usernameSwitch.setChecked(false);
        }

        if (!showWatermark) {
            watermarkView.setVisibility(View.GONE);
        } else {
            watermarkView.setVisibility(View.VISIBLE);
        }

        configureActionBar(false, true);
        // When the source intent names a destination, that string is inserted into the resize
        // title format.
        if (sourceIntent.hasExtra(destinationTargetKey)) {
            String destinationId = sourceIntent.getStringExtra(destinationTargetKey);
            setTitle(String.format(getString(R.string.fg_string_resize_video_title), destinationId));
        }

        permissionsContainer.hideDivider();
        // Taps on the permission view are throttled to one per 250 ms. When checkOrRequest returns
        // true, setupVideoPlayer runs right away. Otherwise the outcome comes back through
        // onRequestPermissionsResult.
        permissionsContainer.requestPermissionRelay
                .throttleFirst(250L, TimeUnit.MILLISECONDS)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    if (this.permissionHelper.checkOrRequest(
                            99,
                            new String[]{"android.permission.READ_EXTERNAL_STORAGE"})) {
                        setupVideoPlayer();
                    }
                });

        // Runs after the subscription above, so the permission view already reacts to taps by the
        // time it can be shown.
        checkStoragePermission();
    }

    /**
     * Shows the permission view instead of the content until read access to external storage is
     * granted.
     */
    private void checkStoragePermission() {
        if (PermissionHelper.isGranted("android.permission.READ_EXTERNAL_STORAGE")) {
            setupVideoPlayer();
        } else {
            permissionsContainer.setVisibility(View.VISIBLE);
        }
    }

    final void setupVideoPlayer() {
        mainContent.setVisibility(View.VISIBLE);
        permissionsContainer.setVisibility(View.GONE);
        // Both frames are forced square from their width. videoSizes below waits for that square
        // layout before letting the pipeline run.
        ViewResizeHelper.resize(videoFrameContainer, Dimension.SQUARE, ViewResizeHelper.ResizeAnchor.WIDTH);
        ViewResizeHelper.resize(videoFrame, Dimension.SQUARE, ViewResizeHelper.ResizeAnchor.WIDTH);

        // GLSurfaceView accepts the context factory and client version only before a renderer is
        // set, so they are applied before the player that wraps this view is created.
        glSurfaceView.setEGLContextFactory(new MelribexEGLContextFactory());
        glSurfaceView.setEGLContextClientVersion(2);

        transcodePlayer = new TranscodePlayer(glSurfaceView);
        // Only panning is enabled, so the user moves the crop by dragging. onNext reads the panned
        // result back through getCropRect.
        transcodePlayer.panEnabled = true;
        transcodePlayer.tapEnabled = false;
        transcodePlayer.scrollEnabled = false;
        // An all-ones RGBA clear colour, the same array onNext passes to transcode.
        transcodePlayer.renderer.clearColor = new float[] { 1f, 1f, 1f, 1f };

        // Initialize relays
        cropTypeRelay.call(Crops.CropTypes.FILL);
        dimensionRelay.call(Dimension.SQUARE);
        muteRelay.call(false);

        // (De)Select Fit/Fill and Dimension through clicks
        RxView.clicks(this.findViewById(R.id.share_fit_fill))
                .withLatestFrom(cropTypeRelay, (click, fitFill) -> fitFill)
                .compose(RxLifecycle.bindActivity(lifecycleSubject))
                .subscribe(OnlyNextObserver.next(fitFill -> cropTypeRelay.call(Enums.nextEnumConstant(Crops.CropTypes.class, fitFill))));
        // Dimension steps only through the values from Dimension.getSelectable(), not through
        // every constant.
        RxView.clicks(this.findViewById(R.id.share_dimension))
                .withLatestFrom(dimensionRelay, (c, aspectRatio) -> aspectRatio)
                .compose(RxLifecycle.bindActivity(lifecycleSubject))
                .subscribe(OnlyNextObserver.next(aspectRatio -> dimensionRelay.call(Enums.nextEnumValue(Dimension.getSelectable(), aspectRatio))));

        // Each tap pushes the negation of the current mute value.
        RxView.clicks(this.findViewById(R.id.mute_switch))
                .withLatestFrom(muteRelay, (click, isMuted) -> isMuted)
                .compose(RxLifecycle.bindActivity(lifecycleSubject))
                .subscribe(OnlyNextObserver.next(isMuted -> muteRelay.call(!isMuted)));

        // Filter out "dud" sizes before we know the layout size
        videoSizes = Observable.combineLatest(
                RxView.preDraws(videoFrame, () -> true)
                        .map(o -> videoFrame)
                        .filter(view -> view.getWidth() > 0)
                        .filter(view -> view.getWidth() == view.getHeight())
                        .map(view -> view.getWidth()),
                RxView.preDraws(videoFrameContainer, () -> true)
                        .map(o -> videoFrameContainer)
                        .filter(view -> view.getWidth() > 0)
                        .filter(view -> view.getWidth() == view.getHeight())
                        .map(view -> view.getWidth()),
                (frameWidth, containerWidth) -> Pair.create(frameWidth, containerWidth))
                .filter(p -> p.second >= p.first && p.first > 0)
                .lift(OperatorDistinctUntilChanged.instance())
                .compose(RxLifecycle.bindActivity(lifecycleSubject));

        // This uses all relays (user-adjustable controls) to run our player initialization logic
        Observable.combineLatest(cropTypeRelay,
                dimensionRelay,
                muteRelay,
                RxCompoundButton.checkedChanges(usernameSwitch),
                readyRelay.startWith(false),
                videoSizes,
                (cropType, outputDimension, muted, showUsername, ready, sizes) -> ready  ? new Tuple4<>(cropType, outputDimension, muted, showUsername) : null)
                .filter(tuple -> Lambdas.isNotNull(tuple))
                .compose(RxLifecycle.bindActivity(lifecycleSubject))
                .subscribe(OnlyNextObserver.next(r -> {
                    Crops.CropTypes cropType = r.a;
                    // Storing the values in fields keeps onNext and the share event on the
                    // settings last applied.
                    TranscodeCroppedVideoActivity.this.cropType = cropType;
                    Dimension outputDimension = r.b;
                    muted = r.c;
                    this.outputDimension = outputDimension;
                    showUsername = r.d;

                    watermarkView.setOutputDimension(outputDimension);
                    // null clears the drawn username while the switch is off.
                    watermarkView.watermarkText = showUsername ? username : null;
                    watermarkView.invalidate();

                    final int fitFillImage = cropType == Crops.CropTypes.FIT ? R.drawable.fg_share_fit : R.drawable.fg_share_fill;
                    imageFitFill.setImageResource(fitFillImage);

                    final int muteImage = muted ? R.drawable.fg_icon_video_clipper_sound_off : R.drawable.fg_icon_video_clipper_sound_on;
                    muteSwitch.setImageResource(muteImage);

                    // Resize output frame and player dimensions and switch out the icon based on outputDimension
                    final int largestDimension = Math.max(videoFrame.getWidth(), videoFrame.getHeight());
                    int width, height;
                    int ratioModeImage;
                    switch (outputDimension) {
                        case LANDSCAPE:
                            ratioModeImage = R.drawable.fg_share_landscape;
                            width = largestDimension;
                            height = (int) (width / outputDimension.aspectRatio);
                            break;
                        case PORTRAIT_45:
                            ratioModeImage = R.drawable.fg_share_portrait;
                            height = largestDimension;
                            width = (int) (height * outputDimension.aspectRatio);
                            break;
                        case SQUARE:
                        default:
                            ratioModeImage = R.drawable.fg_share_square;
                            width = largestDimension;
                            height = largestDimension;
                            break;
                    }
                    ViewResizeHelper.resize(videoFrame,
                            width,
                            height,
                            ViewResizeHelper.ResizeAnchor.NONE);
                    // Built from the preview size, not from the output dimension's size.
                    clipInfoConfig = new ClipInfoConfig(width, height);
                    imageDimension.setImageResource(ratioModeImage);

                    // Playback pauses before the crop and the renderer buffers change. It restarts
                    // below.
                    transcodePlayer.pause();
                    boolean muted = this.muted;
                    // Ratio of the upright frame, for example 1080/1920 = 0.5625 for a 1920x1080
                    // file with rotation 90. FIT and FILL pass the same inputs to different Crops
                    // helpers.
                    float videoAspectRatio = (float) videoWidth / videoHeight;
                    float canvasAspectRatio = outputDimension.aspectRatio;
                    if (cropType == Crops.CropTypes.FIT) {
                        cropRect = Crops.computeFitRect(videoAspectRatio, videoWidth, videoHeight,
                                canvasAspectRatio);
                    } else {
                        cropRect = Crops.computeFillRect(videoAspectRatio, videoWidth, videoHeight,
                                canvasAspectRatio);
                    }
                    TranscodeCroppedVideoActivity.this.cropRect = cropRect;

                    // The output dimension must be set before updateBufferSizes, so the buffers
                    // are sized for the new shape.
                    transcodePlayer.renderer.outputDimension = outputDimension;
                    transcodePlayer.renderer.updateBufferSizes();
                    if (videoFile != null) {
                        // Load the local file as the player's only video clip and audio clip
                        Uri uri = Uris.getFileUri(MelribexApplication.getAppContext(), videoFile);
                        // The player is re-initialised and its clip lists emptied on every
                        // settings change. Exactly one video clip and one audio clip, both
                        // spanning 0 to videoDurationUs, are then queued with the new crop.
                        transcodePlayer.initPlayer();
                        ExoPlayerRenderer exoRenderer = transcodePlayer.player;
                        exoRenderer.videoClips.clear();
                        exoRenderer.audioClips.clear();
                        exoRenderer.secondVideoClips.clear();
                        exoRenderer.secondAudioClips.clear();
                        exoRenderer.photoClips.clear();
                        exoRenderer.audioPath = null;
                        exoRenderer.currentClip = null;
                        // The video clip carries the current cropRect and clipInfoConfig. Muting
                        // is not done by leaving the audio clip out but through setVolume further
                        // down.
                        exoRenderer.videoClips.add(new ClipInfoVideo(0, uri, 0L, videoDurationUs, cropRect, 0L, 0, clipInfoConfig, null, false));
                        exoRenderer.audioClips.add(new ClipInfoAudio(1, uri, 0L, videoDurationUs, 0L, 1.0f));
                        exoRenderer.totalDurationUs = videoDurationUs;
                        // Rebuilds the renderers for these two clips.
                        exoRenderer.prepare();
                        transcodePlayer.play();
                    } else {
                        transcodePlayer.play();
                    }

                    // Volume 0 silences only the preview. The mute flag stays in the muted field
                    // for the transcode.
                    if (transcodePlayer.player != null) {
                        if (muted) {
                            transcodePlayer.player.setVolume(0f);
                        } else {
                            transcodePlayer.player.setVolume(1f);
                        }
                    }
                }));

        // Downloads the video if needed; once it is loaded, readyRelay triggers the first crop rendering
        downloadVideoIfNeeded();

    }

    /**
     * Rebuilds the player that onPause tore down. For a local file, emitting true again re-runs
     * the settings pipeline, which re-prepares the clip on the rebuilt player even when no setting
     * changed.
     */
    @Override public void onResume() {
        super.onResume();
        if (wasPaused) {
            transcodePlayer.initPlayer();
            glSurfaceView.onResume();
        }
        if (videoFile != null) {
            readyRelay.call(true);
        }
    }

    /**
     * Runs only once the player exists. The GL view pauses, cleanup runs through runSynchronized,
     * and wasPaused tells onResume to rebuild.
     */
    @Override public void onPause() {
        super.onPause();
        if (this.glSurfaceView != null && this.transcodePlayer != null) {
            this.glSurfaceView.onPause();
            this.transcodePlayer.runSynchronized(this.transcodePlayer::cleanup);
            wasPaused = true;
        }
    }

    @Override public boolean onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        setNavigationIconColor(Color.BLACK);
        return true;
    }

    /**
     * With no local file, the video URL is downloaded into a new export file while progress is
     * shown. On success the file is stored and its metadata loaded. The retry button of the error
     * dialog calls this method again.
     */
    final void downloadVideoIfNeeded() {
        if(videoFile == null) {
            FileDownloadOnSubscribe onSubscribe = new FileDownloadOnSubscribe();
            onSubscribe.uri = videoUri;
            onSubscribe.file = Storage.createExportVideoFile(videoUri);
            onSubscribe.progressListener = (total, bytesDownloaded) -> {
                // The percentage is computed in float, for example 2,500,000 of 10,000,000 bytes
                // gives 25.
                int percent = (int) (bytesDownloaded * 1f / total * 100);

                String progress = String.format(getString(R.string.fg_string_percent_downloaded), percent);
                progressBar.setProgress(percent);
                progressText.setText(progress);
            };
            onSubscribe.subscribeDownload(this,
                    value -> {
                        videoFile = value;
                        loadVideoMetadata();
                    },
                    e -> showError(e));
        }
        else {
            loadVideoMetadata();
        }
    }

    /**
     * Runs after the download, or directly for a local file. It fills videoWidth, videoHeight and
     * videoDurationUs, then emits ready so the pipeline applies its first crop.
     */
    final void loadVideoMetadata() {
        progressBar.setProgress(100);
        progressText.setText(R.string.fg_string_download_complete);

        final MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        final int rotationDegrees;
        try {
            metadataRetriever.setDataSource(videoFile.getAbsolutePath());
            // parseInt throws when a key is missing, which lands in the catch. The file length is
            // recorded, the retriever is released and the error dialog is shown, and ready is
            // never emitted.
            videoWidth  = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            rotationDegrees = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        } catch (Exception ex) {
            Crashlytics56361Event.customKeys.put("TCVA.output.length", videoFile.length() + "");
            Crashlytics56361Event.recordException(ex);
            try {
                metadataRetriever.release();
            } catch (IOException ignored) {
            }
            showError(ex);
            return;
        }
        // The swap makes ratios use the upright frame: a 1920x1080 file with rotation 90 becomes
        // 1080x1920.
        if (rotationDegrees == 90 || rotationDegrees == 270) {
            final int swap = videoWidth;
            videoWidth = videoHeight;
            videoHeight = swap;
        }
        // The duration is read before the retriever is released below.
        final String durationMs = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            metadataRetriever.release();
        } catch (IOException ignored) {
        }
        // The duration comes in milliseconds and is stored in microseconds, for example 15000
        // becomes 15,000,000.
        videoDurationUs = Long.parseLong(durationMs) * 1000;

        progressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);

        // The pipeline's first run and the next button both wait until the metadata is loaded.
        readyRelay.call(true);
        next.setVisibility(View.VISIBLE);
    }

    /**
     * Handles failures of both the download and the metadata read. An unknown host gets the
     * connection message, any other error the generic one. Retry reruns downloadVideoIfNeeded;
     * cancel finishes with RESULT_CANCELED. Nothing is shown if the activity is no longer usable.
     */
    private void showError(Throwable throwable) {
        Log.error("FG/TranscodeCroppedVideoActivity", "Error downloading file", throwable);

        if (Dialogs.isActivityUsable(this)) {
            int errorMessage = throwable instanceof UnknownHostException ? R.string.fg_creation_please_check_internet_connection : R.string.fg_string_an_unexpected_error;
            new AlertDialog.Builder(this)
                    .setMessage(errorMessage)
                    .setCancelable(true)
                    .setPositiveButton(R.string.fg_string_retry,  (dialog, which) ->
                            downloadVideoIfNeeded()
                    )
                    .setNegativeButton(R.string.fg_string_cancel, (dialog, which) -> {
                                setResult(Activity.RESULT_CANCELED);
                                finish();
                            }
                    )
                    .show();
        }
    }

    /** Transcode the cropped video and share it through the source intent. */
    @OnClick(R.id.transcode_cropped_next) protected void onNext() {
        // The loading dialog becomes an uncancelable determinate 0–100 bar, which the transcoder's
        // progress updates.
        getLoadingDialog()
                .makeUncancelable()
                .setIndeterminate(false)
                .setProgress(1)
                .setMax(100)
                .setMessage2(getString(R.string.fg_string_please_wait_rendering));

        // The crop is taken from the player so that any pan the user made is included, replacing
        // the rect the pipeline computed.
        cropRect = this.transcodePlayer.getCropRect();
        final File outputFile = Storage.createNamedExportVideoFile(Uris.getFileUri(MelribexApplication.getAppContext(), videoFile), "transcoded");
        final String watermarkText = showUsername ? username : null;
        // The transcoder's listener callbacks become onNext, onError and onCompleted. The work
        // runs on the io scheduler, and results arrive on the main thread until the activity is
        // destroyed.
        Observable.<File>create((Subscriber<? super File> subscriber) -> {
            new MelribexTranscoder().transcode(
                    videoFile,
                    outputFile,
                    showWatermark,
                    watermarkText,
                    muted,
                    cropRect,
                    outputDimension.outputWidth,
                    outputDimension.outputHeight,
                    new float[] { 1f, 1f, 1f, 1f },
                    1.0f,
                    new MelribexTranscoder.Listener() {
                        @Override public void onSuccess(File videoFile) {
                            // On success the input file is deleted, then the transcoded file is
                            // emitted and the stream completed.
                            IO.delete(TranscodeCroppedVideoActivity.this.videoFile);
                            subscriber.onNext(videoFile);
                            subscriber.onCompleted();
                        }
                        @Override public void onProgress(final long cumulative, final long total) {
                            // Progress is posted to the UI thread, for example 30 of 120 gives 25.
                            runOnUiThread(() -> getLoadingDialog().setProgress((int) (cumulative / (float)total * 100)));
                        }
                        @Override public void onError(Exception e) {
                            IO.delete(outputFile);
                            subscriber.onError(e);
                        }
                        // Completing without onSuccess deletes the output and emits nothing, so
                        // only the completion handler runs: it hides the dialog and nothing is
                        // shared.
                        @Override public void onComplete() {
                            IO.delete(outputFile);
                            subscriber.onCompleted();
                        }
                    },
                    false
            );
        })
                .lift(OperatorOnBackpressureBuffer.instance())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(transcodedFile -> {
                    // The share goes out through the caller's source intent. Once it is done, the
                    // callback records a share event and finishes the activity.
                    hideLoadingDialog();

                    MelribexShareHelper shareHelper = new MelribexShareHelper(this);
                    shareHelper.channelName = "Overflow";
                    shareHelper.scanAndShare(sourceIntent, transcodedFile, () -> {
                        MelribexShareCompletedEvent shareCompletedEvent = new MelribexShareCompletedEvent();
                        // Channel is the package name of the source intent's component. PORTRAIT
                        // and PORTRAIT_45 both report Portrait, LANDSCAPE reports Landscape, and
                        // anything else reports Square.
                        String channelName = sourceIntent.getComponent().getPackageName();
                        shareCompletedEvent.properties.put("Channel", channelName);
                        switch (outputDimension) {
                            case LANDSCAPE:
                                shareCompletedEvent.properties.put("Aspect Ratio", "Landscape");
                                break;
                            case PORTRAIT:
                            case PORTRAIT_45:
                                shareCompletedEvent.properties.put("Aspect Ratio", "Portrait");
                                break;
                            default:
                                shareCompletedEvent.properties.put("Aspect Ratio", "Square");
                                break;
                        }
                        shareCompletedEvent.properties.put("Share Type", MelribexShareCompletedEvent.ShareType.FILE.name());
                        shareCompletedEvent.properties.put("Fill", cropType == Crops.CropTypes.FILL);
                        shareCompletedEvent.properties.put("Mute", muted);
                        shareCompletedEvent.properties.put("Own Melribex", ownMelribex ? 1 : 0);
                        shareCompletedEvent.properties.put("Username", showUsername);
                        shareCompletedEvent.send();
                        this.finish();
                    });
                }, error -> {
                    Log.error("FG/TranscodeCroppedVideoActivity", "Error during transcode", error);
                    hideLoadingDialog();

                    // Every transcode error, whatever its cause, shows the same network error
                    // message.
                    Dialogs.createMessageDialogByResId(this, R.string.fg_string_error_network);
                }, () -> hideLoadingDialog());
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        // Every permission result rechecks storage access whatever the request code was, then
        // shows either the content or the permission view.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        checkStoragePermission();
    }

}
