/*
 * Lets the user choose which segments of a video to keep, preview them in a looping GL-backed
 * player, toggle sound and optionally re-render the source at another speed, then returns the
 * choice to the caller. onResume reads the intent into the media item, orientation and durations
 * and hands the video to the VideoSegmentView, whose callbacks then drive the screen:
 * onSegmentsChanged builds an ExoPlayerRenderer on first use and loadClips rebuilds playback,
 * while onSegmentsChosen keeps the list the done button returns. renderSpeed transcodes the source
 * on an IO thread and useRenderedFile swaps the preview to the result, resetting the selection to
 * the whole file. onPause tears down GL, player, surfaces and any transcode, so every resume
 * starts with a fresh renderer.
 */
package com.dalviza.melribex.creation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.api.creation.Clip;
import com.dalviza.melribex.api.creation.Dimension;
import com.dalviza.melribex.api.creation.MelribexTranscoder;
import com.dalviza.melribex.api.creation.MediaItem;
import com.dalviza.melribex.creation.model.album.Album;
import com.dalviza.melribex.creation.renderer.ClipGLRenderer;
import com.dalviza.melribex.creation.renderer.ExoPlayerRenderer;
import com.dalviza.melribex.creation.renderer.MelribexRendererBuilder;
import com.dalviza.melribex.creation.view.videopicker.VideoSegment;
import com.dalviza.melribex.creation.view.videopicker.VideoSegmentView;
import com.dalviza.melribex.creation.view.videopicker.VideoSegments;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.dialog.LoadingDialog;
import com.dalviza.melribex.metrics.events.creation.VideoPickerCompletedEvent;
import com.dalviza.melribex.player.VideoPlayerProgressHelper;
import com.dalviza.melribex.util.ABTest;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.IO;
import com.dalviza.melribex.util.LayoutParamsBuilder;
import com.dalviza.melribex.util.Storage;
import com.dalviza.melribex.view.AssetView;
import com.dalviza.melribex.view.BottomSheetDialogs;
import com.dalviza.melribex.view.MelribexColorSeekbar;
import com.dalviza.melribex.widget.ViewUtil;
import com.crashlytics.android.Crashlytics;
import com.google.android.exoplayer.util.Util;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxSeekBar;
import com.jakewharton.rxbinding.widget.SeekBarChangeEvent;
import com.jakewharton.rxbinding.widget.SeekBarProgressChangeEvent;
import com.jakewharton.rxbinding.widget.SeekBarStartChangeEvent;
import com.jakewharton.rxbinding.widget.SeekBarStopChangeEvent;
import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.RxLifecycle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.internal.operators.OperatorOnBackpressureBuffer;
import rx.internal.operators.OperatorPublish;
import rx.schedulers.Schedulers;

public class ClipPickerActivity extends RxBaseActivity implements VideoSegmentView.OnVideoSegmentSelectedListener {

    public static final String EXTRA_MEDIA_ITEM_EDITING = ActivityConstants.extraName("MEDIA_ITEM_EDITING");
    public static final String EXTRA_MEDIA_ITEM = ActivityConstants.extraName("MEDIA_ITEM");
    public static final String EXTRA_ALBUM_ID = ActivityConstants.extraName("ALBUM_ID");
    public static final String EXTRA_VIDEO_CLIPS = ActivityConstants.extraName("VIDEO_CLIPS");
    public static final String EXTRA_MEDIA_ITEM_POS = ActivityConstants.extraName("MEDIA_ITEM_POS");
    public static final String EXTRA_MIX_AUDIO = ActivityConstants.extraName("MIX_AUDIO");
    public static final String EXTRA_SPEED_RATE = ActivityConstants.extraName("SPEED_RATE");
    /**
     * Index of the media item in the caller's list, -1 when the intent has none; it is echoed back
     * in the done, error and back results.
     */
    int position;
    boolean editing;
    @Bind(R.id.fg_tool_bar)
    Toolbar toolbar;
    @Bind(R.id.clip_picker_asset_container)
    View assetViewContainer;
    @Bind(R.id.clip_picker_done)
    View doneButton;
    @Bind(R.id.clip_picker_play)
    View playButton;
    @Bind(R.id.clip_picker_time_container)
    View timeContainer;
    @Bind(R.id.clip_picker_speeds)
    View speedsTool;
    @Bind(R.id.clip_picker_speeds_icon)
    ImageView speedIcon;
    @Bind(R.id.clip_picker_sound_toggle_icon)
    ImageView soundToggleIcon;
    @Bind(R.id.clip_picker_current_time)
    TextView currentTime;
    @Bind(R.id.clip_picker_end_time)
    TextView endTime;
    @Bind(R.id.clip_picker_surface_view)
    GLSurfaceView glSurfaceView;
    ClipGLRenderer glRenderer;
    ExoPlayerRenderer renderer;
    @Bind(R.id.clip_picker_frame_picker)
    VideoSegmentView framePicker;
    Uri sourceUri;
    @Bind(R.id.clip_picker_surface_container)
    AssetView surfaceContainer;
    @Bind(R.id.clip_picker_video_container)
    ViewGroup videoContainer;
    @Bind(R.id.clip_picker_slide_progress)
    MelribexColorSeekbar videoProgress;
    /**
     * Wrap the six textures the GL renderer hands over; created in the GL listener, passed to the
     * player and released in releasePlayer.
     */
    Surface surface1;
    Surface surface2;
    Surface surface3;
    Surface surface4;
    Surface surface5;
    Surface surface6;
    boolean soundOn = true;
    /**
     * Only written by onAlternatingChanged.
     */
    private boolean segmentsLoading = false;
    /**
     * True between seek bar start and stop events; only then do progress events seek, so the
     * progress helper's own setProgress calls never move playback.
     */
    boolean seeking = false;
    /**
     * True while the user has stopped playback by tapping the video; the play button is shown
     * exactly then.
     */
    boolean paused = false;
    String albumId = null;
    MediaItem mediaItem = null;
    /**
     * Last list reported by onSegmentsChosen; returned by the done button and reapplied when the
     * activity resumes with a media item already loaded.
     */
    List<VideoSegment> videoSegments = new ArrayList<>();
    float speedRate = 1.0F;
    /**
     * Set when the previewed file changes so the next loadClips calls prepare even though it is
     * not a first load.
     */
    private boolean needsReload = false;
    boolean invertXAxis = false;
    MelribexTranscoder transcoder = new MelribexTranscoder();
    /**
     * segmentsReady is set by loadClips once a non-empty clip list plays, transcodeReady by player
     * state 4; the done button needs both, and onResume clears both.
     */
    boolean segmentsReady = false;
    boolean transcodeReady = false;
    VideoPickerCompletedEvent completedEvent;
    Dimension dimension;
    /**
     * True while a speed transcode is running; releasePlayer clears it, which keeps renderSpeed's
     * error handler from showing a dialog after teardown.
     */
    boolean rendering = false;
    /**
     * File being segmented and previewed: the intent data, else the source, later whichever file
     * useRenderedFile switched to.
     */
    Uri videoUri;
    /**
     * Duration of the original source, not of the previewed file; it decides which speed options
     * are offered.
     */
    long sourceDurationMs;
    private long videoDurationMs;
    private VideoPlayerProgressHelper progressHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creation_clip_picker);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ButterKnife.bind(this);
        configureActionBar(true, true);
        getToolbar().setTitle(R.string.fg_title_activity_edit_video);
        toolbar.setTitleTextColor(getResources().getColor(R.color.fg_color_dark_text));
        this.glRenderer = new ClipGLRenderer();
        // Runs when the GL renderer has its textures: wraps each in a Surface, clears the last
        // three, gives all six to the player and then updates the done button.
        this.glRenderer.listener = (surface1, surface2, surface3, surface4, surface5, surface6) -> {
            this.surface1 = new Surface(surface1);
            this.surface2 = new Surface(surface2);
            this.surface3 = new Surface(surface3);
            this.surface4 = new Surface(surface4);
            this.surface5 = new Surface(surface5);
            this.surface6 = new Surface(surface6);

            // Surfaces four to six are filled with fully transparent pixels so they start empty
            // rather than showing undefined contents.
            Canvas surface4a = this.surface4.lockCanvas(null);
            surface4a.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            this.surface4.unlockCanvasAndPost(surface4a);

            Canvas surface5a = this.surface5.lockCanvas(null);
            surface5a.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            this.surface5.unlockCanvasAndPost(surface5a);

            Canvas surface6a = this.surface6.lockCanvas(null);
            surface6a.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            this.surface6.unlockCanvasAndPost(surface6a);

            // Requires renderer to exist at this point; onSegmentsChanged creates it and links it
            // to glRenderer before resuming the GL view.
            renderer.setSurfaces(
                    this.surface1,
                    this.surface2,
                    this.surface3,
                    this.surface4,
                    this.surface5,
                    this.surface6
            );
            // Creating the observable with subscribeOn main thread moves the done button update
            // onto the UI thread, since this listener may be called elsewhere.
            Observable.create(sub -> {
                ViewUtil.setVisible(doneButton, this.videoSegments.size() > 0);
            })
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe();
        };
        // Requests an OpenGL ES 2 context through the custom factory; both must be set before
        // setRenderer.
        glSurfaceView.setEGLContextFactory(new MelribexEGLContextFactory());
        glSurfaceView.setEGLContextClientVersion(2);
        glSurfaceView.setRenderer(glRenderer);

        // throttleFirst keeps only the first tap in each 100 ms window, so a fast double tap does
        // not flip sound twice.
        RxView.clicks(findViewById(R.id.clip_picker_sound_toggle))
                .throttleFirst(100, TimeUnit.MILLISECONDS)
                .compose(RxLifecycle.bindActivity(lifecycleSubject))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(click -> {
                    this.soundOn = !this.soundOn;
                    updateSoundIcon();
                });

        RxView.clicks(findViewById(R.id.clip_picker_speeds))
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(click -> {
                    BottomSheetDialogs.Builder sheet = new BottomSheetDialogs.Builder(this).addItem(getString(R.string.fg_string_set_speed_to));
                    // Each faster option is offered only when the source lasts at least the factor
                    // in seconds; a 3500 ms source offers 3x and 2x but not 4x or 10x.
                    if (sourceDurationMs >= 10000) {
                        sheet.addItem(getString(R.string.fg_string_set_speed_mayhem), 1, view -> {
                            renderSpeed(10);
                        });
                    }
                    if (sourceDurationMs >= 4000) {
                        sheet.addItem(getString(R.string.fg_string_set_speed_ludicrous), 1, view -> {
                            renderSpeed(4);
                        });
                    }
                    if (sourceDurationMs >= 3000) {
                        sheet.addItem(getString(R.string.fg_string_set_speed_hyper), 1, view -> {
                            renderSpeed(3);
                        });
                    }

                    if (sourceDurationMs >= 2000) {
                        sheet.addItem(getString(R.string.fg_string_set_speed_fast), 1, view -> {
                            renderSpeed(2);
                        });
                    }

                    // Normal speed skips transcoding: the player and GL are torn down and the
                    // preview switches straight back to the original source file.
                    sheet.addItem(getString(R.string.fg_string_set_speed_normal), 1, view -> {
                        speedRate = 1.0F;
                        completedEvent.setSpeed(speedRate);
                        updateSpeedIcon(speedRate);
                        releasePlayer();
                        if (glRenderer != null && glSurfaceView != null) {
                            glSurfaceView.onPause();
                            glRenderer.release();
                        }
                        useRenderedFile(new File(sourceUri.getPath()));
                    })
                            .addItem(getString(R.string.fg_string_set_speed_slow), 1, view2 -> {
                                renderSpeed(0.5F);
                            })
                            .addItem(getString(R.string.fg_string_set_speed_epic), 1, view2 -> {
                                updateSpeedIcon(speedRate);
                                renderSpeed(0.25F);
                            })
                            .addItem(getString(R.string.fg_string_cancel), 0, getResources().getColor(R.color.fg_color_light_grey_text), null, null)
                            .create()
                            .show();
                });

        RxView.clicks(this.doneButton)
                .throttleFirst(100, TimeUnit.MILLISECONDS)
                .compose(RxLifecycle.bindActivity(lifecycleSubject))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(click -> {
                    // Ignored until a non-empty selection is playing and the player has reached
                    // state 4; otherwise taps do nothing.
                    if (segmentsReady && transcodeReady) {
                        List<Clip> clips = VideoSegments.toClips(this.videoSegments);
                        mediaItem.setClips(clips);


                        //Calculate media metrics before this screen is left
                        int segmentsSelected = videoSegments.size();
                        // Fraction of available segments chosen, formatted to one decimal: 3 of 10
                        // available gives "0.3". The denominator is the Long stored by
                        // onDurationChanged.
                        float ratio = (float) segmentsSelected / (long) completedEvent.properties.get("Video Segments Available");
                        completedEvent.properties.put("Video Segments Included", segmentsSelected);
                        completedEvent.properties.put("% Video Segments Included", String.format(Locale.US, "%.1f", ratio));
                        if (videoSegments.size() > 0) {
                            // Position of the last chosen segment as a fraction of all: if its
                            // start is 7 of 10 available, (7 + 1) / 10 gives "0.8".
                            int lastSegment = videoSegments.get(videoSegments.size() - 1).start + 1;
                            float lastRatio = (float) lastSegment / (long) completedEvent.properties.get("Video Segments Available");
                            completedEvent.properties.put("Last Segment Selected", String.format(Locale.US, "%.1f", lastRatio));
                        }
                        completedEvent.send();


                        // The result carries the previewed file as data, so after a speed change
                        // the caller receives the rendered file rather than the source.
                        Intent intent = new Intent();
                        intent.setData(this.videoUri);
                        intent.putExtra(EXTRA_MEDIA_ITEM, mediaItem);
                        intent.putExtra(EXTRA_ALBUM_ID, albumId);
                        intent.putExtra(EXTRA_VIDEO_CLIPS, clips.toArray(new Clip[clips.size()]));
                        intent.putExtra(EXTRA_MEDIA_ITEM_POS, position);
                        intent.putExtra(EXTRA_MIX_AUDIO, soundOn);
                        intent.putExtra(EXTRA_SPEED_RATE, speedRate);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });

        // Tapping the video toggles playback: when paused, setPlayWhenReady(true) resumes it,
        // otherwise false pauses it, and the flag then flips to match.
        RxView.clicks(this.glSurfaceView)
                .throttleFirst(100, TimeUnit.MILLISECONDS)
                .compose(RxLifecycle.bindActivity(lifecycleSubject))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(click -> {
                    if (renderer != null) {
                        renderer.setPlayWhenReady(paused);
                        paused = !paused;
                        playButton.setVisibility(paused ? View.VISIBLE : View.INVISIBLE);
                    }
                });

        // shared so that all three subscriptions see the same seek bar listener
        Observable<SeekBarChangeEvent> seekBarChanges = OperatorPublish.create(RxSeekBar.changeEvents(videoProgress))
                .refCount()
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread());

        // Progress events move playback only while a drag is in progress, because the progress
        // listener in loadClips also sets progress every tick.
        seekBarChanges.filter(e -> e instanceof SeekBarProgressChangeEvent)
                .map(e -> (SeekBarProgressChangeEvent) e)
                .subscribe(event -> {
                    if (renderer != null && seeking) {
                        renderer.seekTo(event.progress());
                    }
                });
        seekBarChanges.filter(e -> e instanceof SeekBarStartChangeEvent)
                .map(e -> (SeekBarStartChangeEvent) e)
                .subscribe(event -> {
                    // Pausing through the player directly stops playback from fighting the drag;
                    // the stop handler resumes it.
                    if (renderer != null) {
                        renderer.player.setPlayWhenReady(false);
                        seeking = true;
                    }
                });
        seekBarChanges.filter(e -> e instanceof SeekBarStopChangeEvent)
                .map(e -> (SeekBarStopChangeEvent) e)
                .subscribe(event -> {
                    if (renderer != null) {
                        // Seeks once more to the final thumb position, then resumes and ends the
                        // drag.
                        renderer.seekTo(event.view().getProgress());
                        renderer.setPlayWhenReady(true);
                        seeking = false;
                    }
                });

        assetViewContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener first makes this sizing run only once, on the first draw;
                // returning true lets that draw go ahead.
                assetViewContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                assetViewContainer.getLayoutParams().width = videoContainer.getWidth();
                assetViewContainer.getLayoutParams().height = videoContainer.getHeight();
                assetViewContainer.requestLayout();
                return true;
            }
        });

        this.surfaceContainer.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // Skips layout passes where the container has no size yet, so the asset view is never
            // collapsed to zero.
            if (surfaceContainer.getHeight() > 0 && surfaceContainer.getWidth() > 0) {
                assetViewContainer.getLayoutParams().height = surfaceContainer.getHeight();
                assetViewContainer.getLayoutParams().width = surfaceContainer.getWidth();
                assetViewContainer.requestLayout();
            }
        });

        // The editing flag only picks which screen name the completion metric reports and is
        // echoed back in cancel results.
        editing = getIntent().getBooleanExtra(EXTRA_MEDIA_ITEM_EDITING, false);
        completedEvent = new VideoPickerCompletedEvent();
        if (editing) {
            completedEvent.setCurrentScreen("Edit Moments");
        } else {
            completedEvent.setCurrentScreen("Add Moments");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hidden and gated again on every resume because onPause tore down the player; they are
        // set anew once playback is rebuilt.
        ViewUtil.setVisible(doneButton, false);
        transcodeReady = false;
        segmentsReady = false;
        // A null media item means the first resume, so the intent is read; later resumes only
        // reapply the stored selection.
        if (mediaItem == null) {
            try {
                position = getIntent().getIntExtra(EXTRA_MEDIA_ITEM_POS, -1);
                mediaItem = getIntent().getParcelableExtra(EXTRA_MEDIA_ITEM);
                albumId = getIntent().getStringExtra(EXTRA_ALBUM_ID);
                speedRate = getIntent().getFloatExtra(EXTRA_SPEED_RATE, 1.0F);
                completedEvent.setSpeed(speedRate);
                updateSpeedIcon(speedRate);
                sourceUri = mediaItem.getSourceUri();
                videoUri = this.getIntent().getData();
                invertXAxis = mediaItem.getInvertXAxis();
                // Without intent data the original source file is previewed.
                if (videoUri == null) {
                    videoUri = sourceUri;
                }
                try {
                    // Orientation from the rotated frame size: 1920x1080 with rotation 90 becomes
                    // 1080x1920 and counts as PORTRAIT; equal sides count as SQUARE.
                    Pair<Integer, Integer> dimensions = readVideoDimensions();
                    dimension = dimensions.second > dimensions.first ? Dimension.PORTRAIT : dimensions.first > dimensions.second ? Dimension.LANDSCAPE : Dimension.SQUARE;
                } catch (NumberFormatException e) {
                    // NumberFormatException must be caught before IllegalArgumentException, its
                    // superclass; both become InvalidVideoUri so the outer catch shows the error
                    // dialog.
                    throw new VideoSegmentView.InvalidVideoUri("Couldn't calculateDimension");
                } catch (IllegalArgumentException e) {
                    throw new VideoSegmentView.InvalidVideoUri("the file disappeared");
                }
                // Portrait video fills the width and landscape fills the height, while the other
                // side wraps its content.
                videoContainer.setLayoutParams(
                        LayoutParamsBuilder.forParams(videoContainer.getLayoutParams())
                                .width(dimension == Dimension.PORTRAIT ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT)
                                .height(dimension == Dimension.LANDSCAPE ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT)
                                .params);
                videoContainer.requestLayout();
                // The listener is set before setVideoUri so the picker's callbacks reach this
                // activity from the start.
                framePicker.setListener(this);
                framePicker.setVideoUri(this.videoUri, dimension, mediaItem);
                this.soundOn = getIntent().getBooleanExtra(EXTRA_MIX_AUDIO, true);
                updateSoundIcon();

                // Either read throws InvalidVideoUri when the duration is missing, which leads to
                // the same error dialog.
                videoDurationMs = readDurationMs(videoUri);
                sourceDurationMs = readDurationMs(sourceUri);

                if (mediaItem.getClips() != null && !mediaItem.getClips().isEmpty()) {
                    List<VideoSegment> segments = null;
                    // Saved clips are trimmed to the whole seconds of the previewed video: 12
                    // clips with a 9500 ms video keep the first 9, since 9500 / 1000 is 9.
                    if (mediaItem.getClips().size() > (int) (videoDurationMs / 1000)) {
                        segments = VideoSegments.toSegments(mediaItem.getClips().subList(0, (int) (videoDurationMs / 1000)));
                    } else {
                        segments = VideoSegments.toSegments(mediaItem.getClips());
                    }
                    framePicker.setSelectedVideoSegment(segments);
                }
            } catch (VideoSegmentView.InvalidVideoUri e) {
                // The dialog cannot be dismissed without OK, which cancels the screen and returns
                // the position and editing flag.
                new AlertDialog.Builder(this)
                        .setTitle(R.string.fg_string_error)
                        .setMessage(R.string.fg_string_sorry_cant_load_video)
                        .setPositiveButton(R.string.fg_string_ok, (di, which) -> {
                            Intent result = new Intent();
                            result.putExtra(EXTRA_MEDIA_ITEM_POS, position);
                            result.putExtra(EXTRA_MEDIA_ITEM_EDITING, editing);
                            setResult(RESULT_CANCELED, result);
                            finish();
                        })
                        .setCancelable(false)
                        .create()
                        .show();
            }
        } else {
            // Restores the previous selection into the picker, which again calls onSegmentsChanged
            // and rebuilds the player.
            if (videoSegments.size() > 0) {
                framePicker.setSelectedVideoSegment(videoSegments);
                updateSoundIcon();
            }
        }
        // The speed tool is shown only when the ABTest check allows it.
        ViewUtil.setVisible(speedsTool, ABTest.isShowSpeedIcon());
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onBackPressed() {
        // Back never leaves directly since super is not called; only confirming the dialog
        // cancels, returning the unchanged media item, position and editing flag.
        if (Dialogs.isActivityUsable(this)) {
            Dialogs.createConfirmDialog(this,
                    R.string.fg_string_video_picker_edit_warning,
                    R.string.fg_string_ok,
                    R.string.fg_string_cancel,
                    (di, which) -> {
                        Intent result = new Intent();
                        result.putExtra(EXTRA_MEDIA_ITEM, mediaItem);
                        result.putExtra(EXTRA_MEDIA_ITEM_POS, position);
                        result.putExtra(EXTRA_MEDIA_ITEM_EDITING, editing);
                        setResult(RESULT_CANCELED, result);
                        finish();
                    },
                    (di, which) -> di.cancel()
            ).setCancelable(true);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean ret = super.onPrepareOptionsMenu(menu);
        setNavigationIconColor(Color.BLACK);
        return ret;
    }

    @Override
    public void onPause() {
        // Tears down GL first, then player and surfaces, then any running transcode; renderer
        // becomes null so the next onSegmentsChanged builds a new one.
        super.onPause();
        ViewUtil.setVisible(doneButton, false);
        if (glRenderer != null && glSurfaceView != null) {
            glSurfaceView.onPause();
            glRenderer.release();
        }
        releasePlayer();
        transcoder.cancel();
    }

    @Override
    public void finish() {
        // The slide-out animation pairs with the slide-in used by start.
        super.finish();
        overridePendingTransition(0, R.anim.fg_slide_out_to_bottom);
    }

    /**
     * Applies the volume before swapping the icon so both follow the current soundOn value.
     */
    final void updateSoundIcon() {
        applySoundVolume();
        soundToggleIcon.setImageResource(soundOn ? R.drawable.fg_icon_video_clipper_sound_on : R.drawable.fg_icon_video_clipper_sound_off);
    }

    /**
     * Posted with runOnUiThread so it can be called from player callbacks; on the UI thread it
     * runs at once, and it does nothing before a renderer exists.
     */
    final void applySoundVolume() {
        runOnUiThread(() -> {
            if (renderer != null) {
                renderer.setVolume(soundOn ? 1f : 0f);
            }
        });
    }

    /**
     * Returns the video's duration in milliseconds. Throws InvalidVideoUri when the duration is
     * missing, and IllegalArgumentException when the path cannot be opened.
     */
    private static long readDurationMs(Uri uri) throws VideoSegmentView.InvalidVideoUri {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(uri.getPath());
            // A missing duration is null, which Long.parseLong rejects with NumberFormatException,
            // so absent metadata also ends up as InvalidVideoUri.
            return Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (NumberFormatException e) {
            throw new VideoSegmentView.InvalidVideoUri("Couldn't read duration");
        } finally {
            try {
                // Released in finally so the retriever is freed on every path, including thrown
                // parse errors.
                mmr.release();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Reads width and height of videoUri as displayed, swapping them for quarter-turn rotations; a
     * missing value throws NumberFormatException and an unopenable path IllegalArgumentException.
     */
    private Pair<Integer, Integer> readVideoDimensions() {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(videoUri.getPath());
            int width = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int rotation = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));

            // Swaps without a temporary copy of either side: for 1920 and 1080, height becomes
            // 1920 and width 1080.
            if (rotation == 90 || rotation == 270) {
                final int temp = width ^ height;
                height ^= temp;
                width = temp ^ height;
            }
            return Pair.create(width, height);
        } finally {
            try {
                mmr.release();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Rebuilds playback for the given clips: pauses, sends message 2 to each existing renderer
     * track, rebuilds the clip source and, for a non-empty list, restarts from zero with a new
     * progress helper.
     */
    private void loadClips(List<Clip> slices, boolean seek) {
        renderer.setPlayWhenReady(false);
        if (renderer.videoRenderer != null) {
            renderer.player.blockingSendMessage(renderer.videoRenderer, 2, null);
        }
        if (renderer.secondVideoRenderer != null) {
            renderer.player.blockingSendMessage(renderer.secondVideoRenderer, 2, null);
        }
        if (renderer.audioRenderer != null) {
            renderer.player.blockingSendMessage(renderer.audioRenderer, 2, null);
        }
        if (renderer.secondAudioRenderer != null) {
            renderer.player.blockingSendMessage(renderer.secondAudioRenderer, 2, null);
        }
        if (renderer.metadataRenderer != null) {
            renderer.player.blockingSendMessage(renderer.metadataRenderer, 2, null);
        }
        renderer.buildClipsFromUri(this.videoUri,
                slices,
                videoDurationMs,
                invertXAxis);
        // With an empty list playback stays paused and segmentsReady is not set, which keeps the
        // done button gated.
        if (slices.size() > 0) {
            renderer.buildClipsFromUri(this.videoUri,
                    slices,
                    videoDurationMs,
                    invertXAxis
            );
            // prepare runs only on the first load from onSegmentsChanged or after the previewed
            // file changed; plain selection edits reuse the prepared player.
            if (seek || needsReload) {
                renderer.prepare();
                needsReload = false;
            }
            renderer.seekTo(0);
            applySoundVolume();
            renderer.setPlayWhenReady(true);
            if (progressHelper != null) {
                // The old helper is stopped before it is replaced so two helpers never update the
                // seek bar at once.
                progressHelper.stop();
            }
            progressHelper = new VideoPlayerProgressHelper(renderer.playerControl);

            progressHelper.progressListener = (loading, duration) -> {
                // Converts the total from microseconds to milliseconds so it matches the progress
                // value and the seek bar scale used by seekTo.
                long totalDuration = renderer.totalDurationUs / ExoPlayerRenderer.microsPerMilli;
                videoProgress.setMax((int) totalDuration);
                videoProgress.setProgress((int) duration);
                if (surfaceContainer.getVisibility() == View.VISIBLE) {
                    // While the preview is hidden the counter shows "0:00" instead of the player's
                    // position.
                    currentTime.setText(ViewUtil.formatDuration(duration));
                } else {
                    currentTime.setText("0:00");
                }
                endTime.setText(ViewUtil.formatDuration(totalDuration));
                // Reaching the end restarts from zero, so the selection loops.
                if (duration >= totalDuration) {
                    renderer.seekTo(0);
                    renderer.setPlayWhenReady(true);
                }
            };
            progressHelper.start();
            segmentsReady = true;
        }
    }

    /**
     * Tears down everything tied to one player: loading dialog, rendering flag, progress helper,
     * renderer and the six surfaces; each step is skipped when its object is absent.
     */
    final void releasePlayer() {
        hideLoadingDialog();
        rendering = false;
        if (progressHelper != null) {
            progressHelper.stop();
            progressHelper = null;
        }
        if (renderer != null) {
            renderer.stop();
            renderer.release();
            // Cleared so onSegmentsChanged knows to build a new renderer and the null checks
            // elsewhere skip the old one.
            renderer = null;
        }
        if (surface1 != null) {
            surface1.release();
        }
        if (surface2 != null) {
            surface2.release();
        }
        if (surface3 != null) {
            surface3.release();
        }
        if (surface4 != null) {
            surface4.release();
        }
        if (surface5 != null) {
            surface5.release();
        }
        if (surface6 != null) {
            surface6.release();
        }
    }

    /**
     * Launches the picker for a result with request code 3, passing the album's name as its id or
     * null when there is no album.
     */
    public static void start(Activity activity, MediaItem mediaItem, Album album, boolean editing, int position, Uri videoUri, boolean mixAudio, float speed) {
        Intent intent = new Intent(activity, ClipPickerActivity.class);
        String albumId = album != null ? album.getName() : null;
        intent.putExtra(EXTRA_MEDIA_ITEM_EDITING, editing);
        intent.putExtra(EXTRA_MEDIA_ITEM, mediaItem);
        intent.putExtra(EXTRA_ALBUM_ID, albumId);
        intent.putExtra(EXTRA_MEDIA_ITEM_POS, position);
        intent.putExtra(EXTRA_MIX_AUDIO, mixAudio);
        intent.putExtra(EXTRA_SPEED_RATE, speed);
        intent.setData(videoUri);
        Activities.startActivityForResultWithTransition(activity, intent, 3, R.anim.fg_slide_in_from_bottom);
    }

    /**
     * Exact float comparison works because every caller passes one of these literals; any other
     * value leaves the icon unchanged.
     */
    private void updateSpeedIcon(float speed) {
        if (speed == 1.0f) {
            speedIcon.setImageResource(R.drawable.fg_icon_video_clipper_speed);
        } else if (speed == 10.0f) {
            speedIcon.setImageResource(R.drawable.fg_icon_video_clipper_speed_10x);
        } else if (speed == 4.0f) {
            speedIcon.setImageResource(R.drawable.fg_icon_video_clipper_speed_4x);
        } else if (speed == 3.0f) {
            speedIcon.setImageResource(R.drawable.fg_icon_video_clipper_speed_3x);
        } else if (speed == 2.0f) {
            speedIcon.setImageResource(R.drawable.fg_icon_video_clipper_speed_2x);
        } else if (speed == 0.5f) {
            speedIcon.setImageResource(R.drawable.fg_icon_video_clipper_speed_12);
        } else if (speed == 0.25f) {
            speedIcon.setImageResource(R.drawable.fg_icon_video_clipper_speed_14);
        }
    }

    /**
     * Re-renders the source at the given speed, showing percent progress in the loading dialog,
     * and switches the preview to the result; cancelling goes back to the file being previewed.
     */
    private void renderSpeed(float speed) {
        // Clears rendering via releasePlayer before setting it, so only this new transcode counts
        // as running.
        releasePlayer();
        this.rendering = true;
        if (glRenderer != null && glSurfaceView != null) {
            glSurfaceView.onPause();
            glRenderer.release();
        }
        getLoadingDialog()
                .setIndeterminate(false)
                .setProgress(1)
                .setMax(100)
                .setMessage2(getString(R.string.fg_string_please_wait_rendering));
        LoadingDialog loadingDialog = getLoadingDialog();
        // Cancelling stops the transcoder and reloads the previously previewed file along with the
        // saved selection.
        DialogInterface.OnCancelListener cancelListener = loadingDialog.cancelListener = di -> {
            transcoder.cancel();
            useRenderedFile(new File(videoUri.getPath()));
            try {
                this.framePicker.setVideoUri(videoUri, dimension, mediaItem);
                if (mediaItem.getClips() != null && !mediaItem.getClips().isEmpty()) {
                    this.framePicker.setSelectedVideoSegment(VideoSegments.toSegments(mediaItem.getClips()));
                }
            } catch (VideoSegmentView.InvalidVideoUri e) {
                e.printStackTrace();
            }
        };
        Dialog dialog = loadingDialog.getDialog();
        // The listener is also set on the dialog itself when one exists, so back or outside taps
        // trigger the same revert.
        if (dialog != null) {
            ((ProgressDialog) dialog).setOnCancelListener(cancelListener);
        }


        File file = new File(sourceUri.getPath());
        // The output name holds the speed and source name: speed 2 and "clip.mp4" give
        // "pre_rendered_speed2.0clip.mp4".
        File output = new File(Storage.getWorkingDir(), "pre_rendered_speed" + speed + file.getName());

        (output.exists() ? Observable.just(output) : Observable.create((Subscriber<? super File> subscriber) -> {
            this.transcoder.transcode(
                    file,
                    output,
                    false,
                    null,
                    new float[]{1f, 1f, 1f, 1f},
                    speed,
                    new MelribexTranscoder.Listener() {
                        @Override
                        public final void onSuccess(File file) {
                            subscriber.onNext(file);
                            subscriber.onCompleted();
                            Crashlytics.log("Transcoder onComplete: " + file.getPath());
                        }

                        @Override
                        public final void onProgress(long progress, long duration) {
                            runOnUiThread(() -> {
                                // Progress as a fraction of the duration, shown as a percent: 250
                                // of 1000 gives 25.
                                float prog = (float) progress / duration;
                                getLoadingDialog().setProgress((int) (100 * prog));
                            });
                        }

                        @Override
                        public final void onError(Exception e) {
                            runOnUiThread(ClipPickerActivity.this::hideLoadingDialog);
                            // A failed output is deleted so a partial file is not reused by the
                            // exists check later.
                            IO.deleteQuietly(output);
                            subscriber.onError(e);
                            Crashlytics.log(e.toString());
                            Crashlytics.logException(e);
                        }

                        @Override
                        public final void onComplete() {
                            runOnUiThread(ClipPickerActivity.this::hideLoadingDialog);
                            // Completion without onSuccess deletes the output and ends the stream
                            // without emitting a file.
                            IO.deleteQuietly(output);
                            subscriber.onCompleted();
                        }
                    },
                    invertXAxis
            );
        }).onBackpressureBuffer()
                .subscribeOn(Schedulers.io()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((File processed) -> {
                    // The speed is recorded only after a file arrives, so a cancelled or failed
                    // render keeps the old speed.
                    speedRate = speed;
                    hideLoadingDialog();
                    useRenderedFile(processed);
                    updateSpeedIcon(speed);
                    completedEvent.setSpeed(speed);
                }, (Throwable err) -> {
                    hideLoadingDialog();
                    // The error dialog appears only while this render still counts as running, not
                    // after releasePlayer ended it.
                    if (rendering) {
                        Dialogs.createMessageDialogByResId(
                                ClipPickerActivity.this,
                                R.string.fg_string_an_unexpected_error
                        );
                    }
                    Log.error("Fg/BaseActivity", "Error during transcode (speeds)", err);
                });
    }

    /**
     * Switches the preview to the given file and resets the selection to one segment covering all
     * of it; needsReload makes the next loadClips prepare again.
     */
    private void useRenderedFile(File file) {
        paused = false;
        playButton.setVisibility(View.INVISIBLE);
        needsReload = true;
        videoUri = Uri.fromFile(file);
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(videoUri.getPath());
            videoDurationMs = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } finally {
            try {
                mmr.release();
            } catch (IOException ignored) {
            }
        }
        mediaItem.getClips().clear();
        // The end is the duration in whole seconds, truncated: 7800 ms gives a segment from 0 to
        // 7.
        VideoSegment segment = new VideoSegment(0, (int) (videoDurationMs / 1000f));
        List<VideoSegment> segments = new ArrayList<>();
        segments.add(segment);
        mediaItem.setClips(VideoSegments.toClips(segments));
        try {
            this.framePicker.setVideoUri(videoUri, dimension, mediaItem);
            if (mediaItem.getClips() != null && !mediaItem.getClips().isEmpty()) {
                this.framePicker.setSelectedVideoSegment(VideoSegments.toSegments(mediaItem.getClips()));
            }
        } catch (VideoSegmentView.InvalidVideoUri e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onSegmentsChanged(List<VideoSegment> slices) {
        // The first call after a resume builds the renderer, sizes the preview to the video and
        // resumes the GL view; later calls only update visibility and reload clips.
        if (renderer == null) {
            Pair<Integer, Integer> dim = readVideoDimensions();
            surfaceContainer.setVisibility(View.VISIBLE);
            // The container gets the rotated frame size so its aspect matches the video.
            surfaceContainer.setSize(dim.first, dim.second);
            surfaceContainer.setLayoutParams(LayoutParamsBuilder.forParams(surfaceContainer.getLayoutParams())
                    .width(dimension == Dimension.PORTRAIT ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT)
                    .height(dimension == Dimension.LANDSCAPE ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT)
                    .params);
            surfaceContainer.requestLayout();
            String userAgent = Util.getUserAgent(this, "ExoplayerRenderer");
            this.renderer = new ExoPlayerRenderer(new MelribexRendererBuilder(this, userAgent));

            renderer.setPlayWhenReady(false);
            renderer.addListener(new ExoPlayerRenderer.Listener() {
                @Override
                public final void onPlayerStateChanged(int state) {
                    // State 5 restarts from zero with the current volume so playback loops; state
                    // 4 sets transcodeReady, the second flag the done button needs.
                    if (state == 5) {
                        //loop
                        applySoundVolume();
                        renderer.seekTo(0);
                        renderer.setPlayWhenReady(true);
                    } else if (state == 4) {
                        transcodeReady = true;
                    }
                }

                @Override
                public final void onError(Exception e) {
                    Log.error("Fg/BaseActivity", "Error", e);
                }
            });
            // Linked before the GL view resumes, so the surfaces the GL listener creates go to
            // this renderer.
            glRenderer.player = renderer;
            this.loadClips(VideoSegments.toClips(slices), true);
            glSurfaceView.onResume();
        } else {
            // An empty selection hides the timeline and preview; loadClips then leaves playback
            // paused.
            if (slices.size() > 0) {
                timeContainer.setVisibility(View.VISIBLE);
                videoProgress.setVisibility(View.VISIBLE);
                surfaceContainer.setVisibility(View.VISIBLE);
            } else {
                timeContainer.setVisibility(View.INVISIBLE);
                videoProgress.setVisibility(View.INVISIBLE);
                surfaceContainer.setVisibility(View.GONE);
            }
            this.loadClips(VideoSegments.toClips(slices), false);
        }
    }

    @Override
    public final void onSegmentsChosen(List<VideoSegment> slices) {
        // The stored list is replaced, not merged, so it always mirrors the picker's latest
        // choice.
        videoSegments.clear();
        videoSegments.addAll(slices);
        ViewUtil.setVisible(doneButton, slices.size() > 0);
    }

    @Override
    public final void onDurationChanged(long segmentsAvailable) {
        // Stored as a long; the done button divides by it for its ratios.
        completedEvent.properties.put("Video Segments Available", segmentsAvailable);
    }

    @Override
    public final void onSelectedCountChanged(int count) {
        // Only recorded for the completion metric.
        completedEvent.properties.put("Total Video Clips", count);
    }

    @Override
    public final void onAlternatingChanged(boolean loading) {
        segmentsLoading = loading;
    }

    @Override
    public final void onSelectionsUpdated(Map<Integer, Integer> weightedRanges) {
        // Adds one to the stored "Segment Adjust" count, then passes the ranges to the seek bar
        // and redraws it.
        completedEvent.properties.put("Segment Adjust", (int) completedEvent.properties.get("Segment Adjust") + 1);
        videoProgress.setWeightedRanges(weightedRanges);
        videoProgress.invalidate();
    }

}
