package com.dalviza.melribex.creation;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.annimon.stream.Optional;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.activity.share.FinishMelribexCoverImageActivity;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.creation.CreationFlipagrams;
import com.dalviza.melribex.api.creation.Dimension;
import com.dalviza.melribex.api.music.AudioInfo;
import com.dalviza.melribex.api.music.CheapSoundFile;
import com.dalviza.melribex.creation.beatbrushes.BeatBrushPath;
import com.dalviza.melribex.creation.beatbrushes.DrawingController;
import com.dalviza.melribex.creation.loaders.MyMusicLoader;
import com.dalviza.melribex.creation.renderer.BasicFilterInfo;
import com.dalviza.melribex.creation.renderer.BeatBrush;
import com.dalviza.melribex.creation.renderer.ExoPlayerRenderer;
import com.dalviza.melribex.creation.renderer.PreviewGLRenderer;
import com.dalviza.melribex.creation.renderer.RenderManager;
import com.dalviza.melribex.creation.view.CreationToolView;
import com.dalviza.melribex.creation.view.DrawingSurfaceView;
import com.dalviza.melribex.creation.view.DrawingSurfaceView$$Lambda$1;
import com.dalviza.melribex.creation.view.DrawingSurfaceView$$Lambda$2;
import com.dalviza.melribex.creation.view.DrawingToolsView;
import com.dalviza.melribex.creation.view.EffectsControlsView;
import com.dalviza.melribex.creation.view.EffectsControlsView$$Lambda$20;
import com.dalviza.melribex.creation.view.SpeedControlsView;
import com.dalviza.melribex.creation.view.SpeedControlsView$$Lambda$13;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.metrics.events.creation.ChangeSongEvent;
import com.dalviza.melribex.metrics.events.creation.EditTappedEvent;
import com.dalviza.melribex.metrics.events.creation.EffectsAppliedEvent;
import com.dalviza.melribex.metrics.events.creation.EffectsTappedEvent;
import com.dalviza.melribex.metrics.events.creation.MusicTappedEvent;
import com.dalviza.melribex.metrics.events.creation.PaintAppliedEvent;
import com.dalviza.melribex.metrics.events.creation.PaintTappedEvent;
import com.dalviza.melribex.metrics.events.creation.PreviewScreenCompleteEvent;
import com.dalviza.melribex.metrics.events.creation.RemoveSongEvent;
import com.dalviza.melribex.metrics.events.creation.SpeedTappedEvent;
import com.dalviza.melribex.music.SelectMusicView;
import com.dalviza.melribex.player.VideoPlayerProgressHelper;
import com.dalviza.melribex.render.renderGraph.RenderEffectMeta;
import com.dalviza.melribex.render.renderGraph.RenderEngine;
import com.dalviza.melribex.rx.OnlyNextObserver;
import com.dalviza.melribex.util.ABTest;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.Bundles;
import com.dalviza.melribex.util.LayoutParamsBuilder;
import com.dalviza.melribex.util.PermissionHelper;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.StatusBars;
import com.dalviza.melribex.view.BottomSheetDialogs;
import com.dalviza.melribex.view.animation.AnimUtils;
import com.dalviza.melribex.widget.ViewUtil;
import com.dalviza.melribex.widget.WaveformScrollView;
import com.crashlytics.android.Crashlytics;
import com.google.android.exoplayer.melribex.openGL.OpenGLResourceManager;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxrelay.BehaviorRelay;
import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.RxLifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.internal.operators.OperatorAsObservable;
import rx.internal.operators.OperatorDistinctUntilChanged;
import rx.schedulers.Schedulers;

/**
 * The preview screen of the creation flow. It plays the melribex through PreviewFilterPlayer and
 * switches between preview, speed, music, draw and effects modes, each of which saves its changes
 * back to the melribex store.
 */
public class PreviewActivity extends AbstractCreationActivity {

    public static final String previewModeKey = ActivityConstants.extraName("PREVIEW_MODE");

    @Bind(R.id.preview_toolbar_container)
    View toolbarContainer;

    @Bind(R.id.preview_layout_holder)
    CoordinatorLayout container;

    @Bind(R.id.preview_options_container)
    View optionsContainer;

    @Bind(R.id.preview_music_controls)
    View musicControls;

    @Bind(R.id.preview_surface_view)
    SurfaceView previewSurfaceView;

    @Bind(R.id.preview_top_gradient)
    View topGradient;

    @Bind(R.id.preview_bottom_gradient)
    View bottomGradient;

    @Bind(R.id.preview_waveform)
    WaveformScrollView waveformScrollView;

    @Bind(R.id.preview_rewind)
    ImageView rewindButton;

    @Bind(R.id.preview_play)
    ImageView playButton;

    @Bind(R.id.preview_next_button)
    View nextButton;

    @Bind(R.id.preview_song_name)
    TextView songName;

    @Bind(R.id.preview_edit_tool)
    CreationToolView editToolView;

    @Bind(R.id.preview_speed_tool)
    CreationToolView speedToolView;

    @Bind(R.id.preview_music_tool)
    CreationToolView musicToolView;

    @Bind(R.id.preview_draw_tool)
    CreationToolView drawToolView;

    @Bind(R.id.preview_effects_tool)
    CreationToolView effectsToolView;

    @Bind(R.id.preview_speed_controls_sheet)
    SpeedControlsView speedControlsView;

    @Bind(R.id.preview_speed_tool_container)
    View speedToolContainer;

    @Bind(R.id.preview_effects_tool_container)
    View effectsToolViewContainer;

    @Bind(R.id.preview_music_tool_container)
    View musicToolViewContainer;

    @Bind(R.id.preview_draw_tool_container)
    View drawToolViewContainer;

    @Bind(R.id.preview_drawing_tools)
    DrawingToolsView drawingToolsView;

    @Bind(R.id.preview_effects_controls_sheet)
    EffectsControlsView effectsControlsView;

    @Bind(R.id.draw_new_badge)
    View drawNewBadge;

    @Bind(R.id.effects_new_badge)
    View effectsNewBadge;

    @Bind(R.id.preview_progress_bar)
    ProgressBar progressBar;

    @Bind(R.id.drawing_surface)
    DrawingSurfaceView drawingSurfaceView;

    PreviewFilterPlayer filterPlayer;

    SelectMusicView selectMusicView;

    /**
     * True while a song is being picked. The player is muted whenever this is set.
     */
    boolean awaitingAudio = false;

    /**
     * Speed in seconds per moment, restored when speed editing is cancelled. 0.7 is the value
     * logged as "Default".
     */
    float savedSpeed = 0.7f;


    RenderEffectMeta savedBasicFilter = null;
    RenderEffectMeta savedVibeFilter = null;


    enum PreviewMode {
        PREVIEW,
        SPEED,
        MUSIC,
        DRAW,
        EFFECTS
    }

    /**
     * CLEAR_TOP makes the launch return to an existing preview instead of stacking another one.
     */
    public static void startPreview(AbstractCreationActivity from, CreationMelribex melribex) {
        CreationFlowHelper helper = new CreationFlowHelper(from);
        helper.melribexId = melribex.getId();
        CreationFlowHelper flowHelper = helper.withDefaultBackStack();
        flowHelper.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP;
        flowHelper.launch();
    }

    PreviewMode previewMode = PreviewMode.PREVIEW;
    CreationSpeedController speedController = new CreationSpeedController();
    ProgressDialog progressDialog;

    Dimension melribexDimension;

    DrawingController drawingController;
    RenderManager renderManager;
    RenderEngine renderEngine = null;

    /**
     * Checked and cleared when the music panel is cancelled.
     */
    boolean changingSong = false;

    /**
     * Carries every melribex that needs to be re-rendered. Editors call it after saving.
     */
    final BehaviorRelay<CreationMelribex> melribexSubject = BehaviorRelay.a();

    /**
     * The storage permission is requested first, since the music loader below runs only once it is
     * granted.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.permissionRequester.request(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
        // This must come before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (ABTest.isPreviewV2Enabled()) setContentView(R.layout.activity_creation_preview_v2);
        else setContentView(R.layout.activity_creation_preview);
        this.getWindow().addFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );
        // Binding needs the content view already inflated.
        ButterKnife.bind(this);

        getWindow().getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );

        // setStatusBarColor exists only from Lollipop onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.black_overlay));
        }

        // The layout draws under the status bar (fullscreen and stable flags), so the toolbar is
        // pushed down by the status bar height.
        LayoutParamsBuilder.Builder builder = LayoutParamsBuilder.from(toolbarContainer.getLayoutParams());
        ((ViewGroup.MarginLayoutParams) builder.params).topMargin = StatusBars.getStatusBarHeight(getResources());
        toolbarContainer.setLayoutParams(builder.params);

        setupToolbar(false, true);
        getToolbar().setNavigationIcon(R.drawable.fg_icon_preview_back_arrow);
        getToolbar().setTitle(R.string.fg_string_preview);
        getToolbar().setTitleTextColor(0xffffffff);

        Bundle extras = Bundles.getActivityExtras(this, savedInstanceState);
        if (extras == null) {
            extras = new Bundle();
        }

        // Select music overlay
        int layoutId = ABTest.isNativeMusicV2Enabled() ? R.layout.view_find_music_native_v2 : R.layout.view_find_music_native;
        selectMusicView = (SelectMusicView) LayoutInflater.from(this).inflate(layoutId, container, false);
        container.addView(selectMusicView);
        selectMusicView.setLoading(true);

        previewSurfaceView.setZOrderMediaOverlay(false);

        Crashlytics.a("PreviewActivity onCreate");

        drawingController = new DrawingController();

        // Filter player (preview)
        SurfaceView filterSurface = effectsControlsView.filtersSurfaceView;
        filterSurface.setZOrderMediaOverlay(true);
        renderManager = new RenderManager();

        // These are seeded so a cancel before Effects is ever opened still restores the initial
        // filter and vibe.
        savedBasicFilter = renderManager.currentFilter;
        savedVibeFilter = renderManager.currentVibe;

        renderEngine = new RenderEngine();
        renderEngine.renderManager = renderManager;

        filterPlayer = new PreviewFilterPlayer(renderManager, renderEngine, previewSurfaceView, filterSurface);
        drawingController.pathRelay.a(bindUntilEvent(ActivityEvent.DESTROY)).a(OperatorDistinctUntilChanged.a())
            .a(OnlyNextObserver.create(PreviewActivity$$Lambda$42.a(this)));
        drawingController.touchRelay.a(bindUntilEvent(ActivityEvent.DESTROY)).a(OperatorDistinctUntilChanged.a())
            .a(OnlyNextObserver.create(PreviewActivity$$Lambda$43.a(this)));
        drawingController.resetRelay.a(bindUntilEvent(ActivityEvent.DESTROY))
            .a(OnlyNextObserver.create(PreviewActivity$$Lambda$44.a(this)));
        drawingController.clearRelay.a(bindUntilEvent(ActivityEvent.DESTROY))
            .a(OnlyNextObserver.create(PreviewActivity$$Lambda$45.a(this)));
        // The listener is stored on the player and also attached to a progress helper that already
        // exists.
        PreviewFilterPlayer player = filterPlayer;
        VideoPlayerProgressHelper.OnProgressListener progressListener = player.progressListener = PreviewActivity$$Lambda$46.a(this);
        if (player.progressHelper != null) {
            player.progressHelper.listener = progressListener;
        }
        filterPlayer.frameListener = PreviewActivity$$Lambda$47.a(this);
        filterPlayer.playerRelay.a(OperatorAsObservable.a()).a(bindUntilEvent(ActivityEvent.DESTROY)).a(AndroidSchedulers.a())
            .c(PreviewActivity$$Lambda$48.a(this));
        filterPlayer.glRenderer.transformMatrix = new float[] { 1, 1, 1, 1 };
        filterPlayer.drawingSurface = this.drawingSurfaceView;

        filterPlayer.start();

        CreationApi.getInstance().currentMelribexRelay
            .a(OperatorAsObservable.a())
            .a(bindUntilEvent(ActivityEvent.DESTROY))
            .d(PreviewActivity$$Lambda$1.a())
            .h()
            .c(PreviewActivity$$Lambda$2.a(this));

        // The local music list is loaded only for the older music view, and only when storage can
        // be read.
        if (!ABTest.isNativeMusicV2Enabled()) {
            if (selectMusicView != null) {
                if (PermissionHelper.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    new MyMusicLoader(getSupportLoaderManager(), PreviewActivity$$Lambda$3.a(this));
                }
            }
        }

        RxView.b(rewindButton)
            .a(bindUntilEvent(ActivityEvent.DESTROY))
            .a(AbstractCreationActivity$$Lambda$7.a(this))
            .a(AndroidSchedulers.a())
            .c(PreviewActivity$$Lambda$4.a(this));

        RxView.b(nextButton)
            .d(1000L, TimeUnit.MILLISECONDS)
            .a(bindUntilEvent(ActivityEvent.DESTROY))
            .a(AndroidSchedulers.a())
            .f(PreviewActivity$$Lambda$5.a(this))
            .d(PreviewActivity$$Lambda$6.a())
            .f(PreviewActivity$$Lambda$7.a())
            .c(PreviewActivity$$Lambda$8.a(this));

        RxView.b(speedToolContainer)
            .a(bindUntilEvent(ActivityEvent.DESTROY))
            .a(AndroidSchedulers.a())
            .a(AbstractCreationActivity$$Lambda$11.a(this))
            .c(PreviewActivity$$Lambda$9.a(this));

        RxView.b(editToolView)
            .a(bindUntilEvent(ActivityEvent.DESTROY))
            .a(AndroidSchedulers.a())
            .a(AbstractCreationActivity$$Lambda$11.a(this))
            .c(PreviewActivity$$Lambda$10.a(this));

        // The draw tool is hidden on API 22 and below.
        if (Build.VERSION.SDK_INT <= 22) {
            drawToolViewContainer.setVisibility(View.GONE);
        }

        RxView.b(drawToolViewContainer)
            .a(bindUntilEvent(ActivityEvent.DESTROY))
            .a(AndroidSchedulers.a())
            .a(AbstractCreationActivity$$Lambda$11.a(this))
            .c(PreviewActivity$$Lambda$11.a(this));

        RxView.b(effectsToolViewContainer)
            .a(bindUntilEvent(ActivityEvent.DESTROY))
            .a(AndroidSchedulers.a())
            .a(AbstractCreationActivity$$Lambda$11.a(this))
            .c(PreviewActivity$$Lambda$12.a(this));

        RxView.b(musicToolViewContainer)
            .a(bindUntilEvent(ActivityEvent.DESTROY))
            .a(AndroidSchedulers.a())
            .a(AbstractCreationActivity$$Lambda$11.a(this))
            .c(PreviewActivity$$Lambda$13.a(this));

        RxView.b(findView(R.id.preview_music_options))
            .a(bindUntilEvent(ActivityEvent.DESTROY))
            .a(AndroidSchedulers.a())
            .a(AbstractCreationActivity$$Lambda$11.a(this))
            .c(PreviewActivity$$Lambda$14.a(this));

        speedController.speedRelay
            .a(OperatorAsObservable.a())
            .a(OperatorDistinctUntilChanged.a())
            .a(AndroidSchedulers.a())
            .a(bindUntilEvent(ActivityEvent.DESTROY))
            .a(AbstractCreationActivity$$Lambda$11.a(this))
            .c(PreviewActivity$$Lambda$15.a(this));

        waveformScrollView.scrollMillis
            .a(bindUntilEvent(ActivityEvent.DESTROY))
            .c(100L, TimeUnit.MILLISECONDS)
            .a(AndroidSchedulers.a())
            .a(AbstractCreationActivity$$Lambda$15.a(this))
            .c(PreviewActivity$$Lambda$16.a(this));

        // This local shadows the previewMode field. It reads back the mode saved under
        // previewModeKey by onSaveInstanceState, with PREVIEW as the fallback value. The field
        // changes only when switchMode runs.
        PreviewMode previewMode = (PreviewMode) Optional.b(extras.getSerializable(previewModeKey))
            .a(PreviewActivity$$Lambda$17.a(PreviewMode.class))
            .c(PreviewMode.PREVIEW);

        this.melribexRelay
            .a(OperatorAsObservable.a())
            .a(bindUntilEvent(ActivityEvent.DESTROY))
            .a(AndroidSchedulers.a())
            .h()
            .c(PreviewActivity$$Lambda$18.a(this, previewMode));

        this.melribexRelay
            .a(OperatorAsObservable.a())
            .a(bindUntilEvent(ActivityEvent.DESTROY))
            .a(AndroidSchedulers.a())
            .h()
            .c(PreviewActivity$$Lambda$19.a(this));

        this.melribexRelay
            .a(OperatorAsObservable.a())
            .a(bindUntilEvent(ActivityEvent.DESTROY))
            .a(AndroidSchedulers.a())
            .h()
            .c(PreviewActivity$$Lambda$20.a(this));

        if (selectMusicView != null) {
            selectMusicView.setMusicActionsListener(new PreviewActivity$1(this));
        }

        // Under preview v2 speed is controlled from the effects sheet and the separate speed tool
        // is hidden. Otherwise the standalone speed sheet gets the controller and its own cancel
        // and done handlers.
        if (ABTest.isPreviewV2Enabled()) {
            effectsControlsView.setSpeedController(speedController);
            speedToolContainer.setVisibility(View.GONE);
        } else {
            speedToolContainer.setVisibility(View.VISIBLE);
            speedControlsView.setSpeedController(speedController);

            speedControlsView.cancelRelay
                .a(bindUntilEvent(ActivityEvent.DESTROY))
                .a(AndroidSchedulers.a())
                .a(AbstractCreationActivity$$Lambda$11.a(this))
                .c(PreviewActivity$$Lambda$21.a(this));
            speedControlsView.doneRelay
                .a(bindUntilEvent(ActivityEvent.DESTROY))
                .a(AndroidSchedulers.a())
                .a(AbstractCreationActivity$$Lambda$11.a(this))
                .c(PreviewActivity$$Lambda$22.a(this));
        }

        drawingToolsView.doneRelay
            .a(bindUntilEvent(ActivityEvent.DESTROY))
            .a(AndroidSchedulers.a())
            .a(AbstractCreationActivity$$Lambda$11.a(this))
            .c(PreviewActivity$$Lambda$23.a(this));

        // Set up Effects
        renderManager.nameRelay
            .a(bindUntilEvent(ActivityEvent.DESTROY))
            .a(AndroidSchedulers.a())
            .c(PreviewActivity$$Lambda$24.a(this));

        renderManager.nameRelay
            .a(bindUntilEvent(ActivityEvent.DESTROY))
            .a(AndroidSchedulers.a())
            .a(AbstractCreationActivity$$Lambda$11.a(this))
            .c(PreviewActivity$$Lambda$25.a(this));

        effectsControlsView.setRenderManager(renderManager);
        effectsControlsView.cancelRelay
            .a(bindUntilEvent(ActivityEvent.DESTROY))
            .a(AndroidSchedulers.a())
            .a(AbstractCreationActivity$$Lambda$11.a(this))
            .c(PreviewActivity$$Lambda$26.a(this));
        effectsControlsView.doneRelay.a(bindUntilEvent(ActivityEvent.DESTROY)).a(AndroidSchedulers.a())
            .c(PreviewActivity$$Lambda$27.a(this));

        // Closing the effects sheet either way, or finishing drawing, all reach one shared
        // handler.
        Observable.a(effectsControlsView.cancelRelay, effectsControlsView.doneRelay, drawingToolsView.doneRelay)
            .a(RxLifecycle.a(lifecycleSubject))
            .c(PreviewActivity$$Lambda$28.a(this));

        musicControls.setOnTouchListener(PreviewActivity$$Lambda$29.a());
        speedControlsView.setOnTouchListener(PreviewActivity$$Lambda$30.a());

        ViewUtil.setVisible(effectsNewBadge, !Prefs.hasClickedEffectsTool());
        ViewUtil.setVisible(drawNewBadge, !Prefs.hasClickedDrawTool());
    }

    /**
     * Without storage read permission, this screen finishes and sends the user back to
     * AddMomentsActivity with CLEAR_TOP.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (!PermissionHelper.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            finish();

            Intent intent = new Intent(getApplicationContext(), AddMomentsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            Activities.startActivityWithTransition((Context) this,
                                                   intent,
                                                   R.anim.fg_slide_in_from_bottom,
                                                   0);
        }
    }

    /**
     * Subscriptions bound to PAUSE are rebuilt on each resume. Those made in onCreate are bound to
     * DESTROY and created only once. The player is restarted here to pair with release() in
     * onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        OpenGLResourceManager.b();
        showProgressDialog();
        melribexSubject
            .d(1L, TimeUnit.SECONDS)
            .a(RxLifecycle.a(lifecycleSubject))
            .a(Schedulers.d())
            .b(PreviewActivity$$Lambda$31.a(this))
            .f(PreviewActivity$$Lambda$32.a(this))
            .a(AndroidSchedulers.a())
            .c(PreviewActivity$$Lambda$33.a(this));

        // Every melribex from melribexRelay is fed into melribexSubject, which drives the
        // pipeline above.
        melribexRelay
            .a(OperatorAsObservable.a())
            .a(RxLifecycle.a(lifecycleSubject))
            .a(AndroidSchedulers.a())
            .h()
            .c(melribexSubject);

        this.melribexRelay
            .a(OperatorAsObservable.a())
            .a(bindUntilEvent(ActivityEvent.PAUSE))
            .a(AndroidSchedulers.a())
            .c(PreviewActivity$$Lambda$34.a(this));

        this.melribexRelay
            .a(OperatorAsObservable.a())
            .a(bindUntilEvent(ActivityEvent.PAUSE))
            .a(Schedulers.d())
            .a(AbstractCreationActivity$$Lambda$11.a(this))
            .d(PreviewActivity$$Lambda$35.a())
            .f(PreviewActivity$$Lambda$36.a())
            .f(PreviewActivity$$Lambda$37.a())
            .a(AbstractCreationActivity$$Lambda$11.a(this))
            .e(PreviewActivity$$Lambda$38.a(this))
            .a(AndroidSchedulers.a())
            .a(PreviewActivity$$Lambda$39.a(this),
               PreviewActivity$$Lambda$40.a(this));

        refreshEditIcon();

        if (filterPlayer != null) {
            filterPlayer.start();
        }
    }

    /**
     * This does anything only on API 22 and below, where it resets the edit icon and the tool icon
     * sizes.
     */
    final void refreshEditIcon() {
        if (Build.VERSION.SDK_INT <= 22) {
            editToolView.setIcon(R.drawable.fg_icon_preview_edit);
            updateToolIcons();
        }
    }

    final void updateToolIcons() {
        boolean isHighRes = (Boolean) currentMelribex
            .a(PreviewActivity$$Lambda$41.a())
            .c(true);

        if (isHighRes) {
            speedToolView.setIcon(R.drawable.fg_speed_small);
            musicToolView.setIcon(R.drawable.fg_music_small);
            effectsToolView.setIcon(R.drawable.fg_effects_small);
            drawToolView.setIcon(R.drawable.fg_draw_small);
        } else {
            speedToolView.setIcon(R.drawable.fg_speed);
            musicToolView.setIcon(R.drawable.fg_music);
            effectsToolView.setIcon(R.drawable.fg_effects);
            drawToolView.setIcon(R.drawable.fg_draw);
        }
    }

    /**
     * Dialog work is posted to the UI thread, so these helpers may be called from background
     * pipelines.
     */
    final void dismissProgressDialog() {
        runOnUiThread(PreviewActivity$$Lambda$49.a(this));
    }

    final void showProgressDialog() {
        runOnUiThread(PreviewActivity$$Lambda$50.a(this));
    }

    /**
     * Non-portrait flipagrams get black tool tints and toolbar, and the gradients are hidden.
     * Portrait flipagrams get white tints. The speed tool is tinted black only when there is a
     * photo to time.
     */
    final void applyMelribexTheme(CreationMelribex melribex) {
        if (melribex.getDimension() != Dimension.PORTRAIT) {
            if (CreationFlipagrams.hasPhoto(melribex)) {
                speedToolView.a(0xFF000000);
            }
            musicToolView.a(0xFF000000);
            drawToolView.a(0xFF000000);
            effectsToolView.a(0xFF000000);
            drawingToolsView.setDefaultTextColor(0xFF000000);
            editToolView.a(0xFF000000);

            TextView doneButton = (TextView) findViewById(R.id.drawing_tools_done);
            doneButton.setTextColor(0xFF000000);

            TextView undoButton = (TextView) findViewById(R.id.drawing_tools_undo);
            undoButton.setTextColor(0xFF000000);

            refreshEditIcon();

            getToolbar().setTitleTextColor(0xff000000);
            topGradient.setVisibility(View.INVISIBLE);
            bottomGradient.setVisibility(View.INVISIBLE);

            setToolbarTint(0xFF000000);
        } else {
            setToolbarTint(0xFFFFFFFF);

            drawingToolsView.setDefaultTextColor(0xFFFFFFFF);
            drawToolView.a(0xFFFFFFFF);
            effectsToolView.a(0xFFFFFFFF);
            musicToolView.a(0xFFFFFFFF);
            editToolView.a(0xFFFFFFFF);
            refreshEditIcon();

        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        this.currentMelribex.a(PreviewActivity$$Lambda$52.a(this));
        return true;
    }

    /**
     * Music preview playback stops and the player releases its resources whenever the activity
     * pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        selectMusicView.stopPlayback();
        if (filterPlayer != null) {
            filterPlayer.release();
        }
    }

    /**
     * In PREVIEW, back leaves the screen only while the music list is still loading. A loaded,
     * non-empty list just restores the controls, and an empty one ignores back. In any other mode,
     * back closes the open panels and restores the filter and vibe saved when Effects was entered.
     */
    @Override
    public void onBackPressed() {
        if (previewMode == PreviewMode.PREVIEW) {
            if (selectMusicView.isLoading()) {
                super.onBackPressed();
            } else if (!selectMusicView.isEmpty()) {
                setControlsVisible(true);
            }
        } else {
            AnimUtils.fadeOut(musicControls, this, R.anim.fg_slide_out_to_bottom);
            speedControlsView.bottomSheet.c(5);
            if (effectsControlsView.active) {
                effectsControlsView.hideFilterStrength();
                // savedBasicFilter must be non-null here. It is set in onCreate and refreshed each
                // time Effects mode opens.
                effectsControlsView.setFilterName(savedBasicFilter.name);
                renderManager.setCurrentFilter(savedBasicFilter);
                renderManager.setCurrentVibe(savedVibeFilter);
            }
            drawingToolsView.setExpanded(true);
            drawingSurfaceView.setVisibility(View.GONE);
            currentMelribex.a(PreviewActivity$$Lambda$53.a(this));
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fg_slide_out_to_right, 0);
    }

    /**
     * The mode is saved so it can be read back from the saved state in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(previewModeKey, previewMode);
    }

    /**
     * Home is consumed in MUSIC and SPEED modes. All other modes fall through to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case (android.R.id.home) : {
                if (previewMode == PreviewMode.MUSIC || previewMode == PreviewMode.SPEED) {
                    this.currentMelribex.a(PreviewActivity$$Lambda$54.a(this));
                    return true;
                } else {
                    break;
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected final void onMelribexLoaded(@NonNull CreationMelribex melribex) {
        SpeedControlsView speedControlsView = this.speedControlsView;
        speedControlsView.controller.a(SpeedControlsView$$Lambda$13.a(speedControlsView));

        EffectsControlsView effectsControlsView = this.effectsControlsView;
        Optional.b(effectsControlsView.controller).a(EffectsControlsView$$Lambda$20.a(effectsControlsView));

        // Initialize song name display
        if (melribex.hasAudio()) {
            songName.setText(melribex.getAudioInfo().getDisplayText());
        }
    }

    /**
     * Cancelling the music panel always clears changingSong. The mode goes back to PREVIEW
     * directly only when no song change was in progress.
     */
    @OnClick(R.id.preview_music_cancel)
    protected void editMusicCancelled() {
        setControlsVisible(true);
        AnimUtils.fadeOut(musicControls, this, R.anim.fg_slide_out_to_bottom);
        if (changingSong) {
            currentMelribex.a(PreviewActivity$$Lambda$55.a())
                            .a(PreviewActivity$$Lambda$56.a(this));
        } else {
            previewMode = PreviewMode.PREVIEW;
        }
        changingSong = false;
    }

    /*
     * Switch the UI to the given mode.
     */
    private void switchMode(CreationMelribex melribex, PreviewMode mode) {
        switch (mode) {
            case PREVIEW: {
                setControlsVisible(true);
                break;
            }

            case SPEED: {
                setControlsVisible(false);
                this.speedControlsView.bottomSheet.c(3);
                break;
            }

            case MUSIC: {
                setControlsVisible(false);
                AnimUtils.fadeIn(musicControls, this, R.anim.fg_slide_in_from_bottom_slow);
                break;
            }

            case DRAW: {
                setControlsVisible(false);
                drawingToolsView.collapse();
                drawingSurfaceView.setVisibility(View.VISIBLE);
                PaintTappedEvent event = new PaintTappedEvent();
                event.hasMusic = melribex.hasAudio();
                event.log();
                break;
            }

            // The current filter and vibe are snapshotted before the sheet opens. Cancel and back
            // restore exactly these values.
            case EFFECTS: {
                setControlsVisible(false);
                this.savedBasicFilter = this.renderManager.currentFilter;
                this.savedVibeFilter = this.renderManager.currentVibe;
                EffectsControlsView effectsControlsView = this.effectsControlsView;
                effectsControlsView.active = true;
                effectsControlsView.controlsSheet.setVisibility(View.VISIBLE);
                effectsControlsView.filtersSurfaceView.setVisibility(View.VISIBLE);
                effectsControlsView.selectionAction.call(effectsControlsView.selection);
                effectsControlsView.bottomSheet.c(3);
                EffectsControlsView.activeAction.call(effectsControlsView.active);
                break;
            }
        }

        // This runs for every mode, so leaving DRAW always hides the drawing surface.
        ViewUtil.setVisible(drawingSurfaceView, mode == PreviewMode.DRAW);
        previewMode = mode;
    }

    /**
     * Showing the controls always clears awaitingAudio and unmutes the player. Hiding them enters
     * full screen and blanks the toolbar title.
     */
    public final void setControlsVisible(boolean visible) {
        if (!visible) {
            enterFullScreen();
            optionsContainer.setVisibility(View.GONE);
            nextButton.setVisibility(View.INVISIBLE);
            getToolbar().setTitle(null);
            getToolbar().setVisibility(View.INVISIBLE);
        } else {
            awaitingAudio = false;
            filterPlayer.setMuted(awaitingAudio);
            setupToolbar(false, true);
            optionsContainer.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            getToolbar().setTitle(R.string.fg_string_preview);
            getToolbar().setVisibility(View.VISIBLE);
        }
    }

    static void access$4100(PreviewActivity activity, CreationMelribex melribex, PreviewMode mode) {
        activity.switchMode(melribex, mode);
    }

    static boolean access$4300(PreviewActivity activity) {
        activity.changingSong = false;
        return false;
    }

    /**
     * Applies a loaded melribex. The dimension goes to both the player and its GL renderer before
     * updateDimension(), and saved filter and vibe info go into the render manager. The brush
     * count is pushed through brushCountRelay so listeners see it.
     */
    static void access$4400(PreviewActivity activity, CreationMelribex melribex) {
        activity.applyMelribexTheme(melribex);
        activity.drawingToolsView.setDrawingController(activity.drawingController);
        DrawingController drawingController = activity.drawingController;
        int brushCount = drawingController.brushCount = melribex.getBeatBrushes().size();
        drawingController.brushCountRelay.call(brushCount);
        activity.melribexDimension = melribex.getDimension();
        Crashlytics.a("dimension = " + melribex.getDimension().aspectRatio);
        PreviewFilterPlayer filterPlayer = activity.filterPlayer;
        Dimension dimension = filterPlayer.dimension = activity.melribexDimension;
        PreviewGLRenderer glRenderer = filterPlayer.glRenderer;
        glRenderer.dimension = dimension;
        glRenderer.updateDimension();
        BasicFilterInfo basicFilterInfo = melribex.getBasicFilterInfo();
        activity.renderManager.applyFilterInfo(basicFilterInfo);
        BasicFilterInfo vibeFilterInfo = melribex.getVibeFilterInfo();
        activity.renderManager.applyVibeInfo(vibeFilterInfo);
        activity.effectsControlsView.setFilterName(activity.renderManager.getFilterName());
    }

    static void access$4500(PreviewActivity activity, List list) {
        activity.selectMusicView.setMyAudioFiles(list);
    }

    static void access$4600(PreviewActivity activity) {
        activity.filterPlayer.rewind();
        activity.rewindButton.setVisibility(View.INVISIBLE);
    }

    /**
     * The creation flag from this activity's intent is passed on to the cover image screen.
     */
    static void access$4800(PreviewActivity activity) {
        PreviewScreenCompleteEvent.create().log();
        FinishMelribexCoverImageActivity.start(activity,
                activity.getIntent().getBooleanExtra(ActivityConstants.EXTRA_CREATION_FLAG, false));
    }

    /**
     * Speed editing requires at least one photo. Otherwise an explanatory dialog is shown.
     */
    static void access$4900(PreviewActivity activity, CreationMelribex melribex) {
        if (CreationFlipagrams.hasPhoto(melribex)) {
            new SpeedTappedEvent().log();
            activity.switchMode(melribex, PreviewMode.SPEED);
        } else {
            Dialogs.build(activity, R.string.fg_string_cannot_change_speed, R.string.fg_string_need_photos_speed).show();
        }
    }

    static void access$5000(PreviewActivity activity) {
        new EditTappedEvent().log();
        OrganizeMomentsActivity.start(activity,
                activity.getIntent().getBooleanExtra(ActivityConstants.EXTRA_CREATION_FLAG, false));
    }

    /**
     * Without audio, the drawing surface is hidden and the render engine is set to silent before
     * entering DRAW.
     */
    static void access$5100(PreviewActivity activity, CreationMelribex melribex) {
        if (!melribex.hasAudio()) {
            activity.drawingSurfaceView.setVisibility(View.GONE);
            if (activity.renderEngine != null) {
                activity.renderEngine.setSilentMode(true);
            }
        }
        // Marking the tool as clicked and then reading the flag back hides the "new" badge.
        Prefs.setClickedDrawTool();
        ViewUtil.setVisible(activity.drawNewBadge, !Prefs.hasClickedDrawTool());
        activity.switchMode(melribex, PreviewMode.DRAW);
    }

    static void access$5200(PreviewActivity activity, CreationMelribex melribex) {
        EffectsTappedEvent event = new EffectsTappedEvent();
        event.hasMusic = melribex.hasAudio();
        event.log();
        Prefs.setClickedEffectsTool();
        ViewUtil.setVisible(activity.effectsNewBadge, !Prefs.hasClickedEffectsTool());
        activity.switchMode(melribex, PreviewMode.EFFECTS);
    }

    /**
     * With no song yet, the music picker opens and playback is muted until audio arrives. With a
     * song, the music controls open.
     */
    static void access$5300(PreviewActivity activity, CreationMelribex melribex) {
        new MusicTappedEvent().log();
        if (!melribex.hasAudio()) {
            activity.setControlsVisible(false);
            activity.awaitingAudio = true;
            activity.filterPlayer.setMuted(activity.awaitingAudio);
            activity.selectMusicView.open();
        } else {
            activity.switchMode(melribex, PreviewMode.MUSIC);
        }
    }

    static void access$5400(PreviewActivity activity, CreationMelribex melribex) {
        new BottomSheetDialogs.Builder(activity)
                .addItem(activity.getString(R.string.fg_string_change_song), 1, PreviewActivity$$Lambda$69.a(activity))
                .addItem(activity.getString(R.string.fg_string_remove_song), 1,
                        PreviewActivity$$Lambda$70.a(activity, melribex))
                .addItem(activity.getString(R.string.fg_string_cancel), 1, null).build().show();
    }

    /**
     * Speed is in seconds per moment and is stored as milliseconds. A speed of 0.7 becomes 700 ms.
     * The player is rewound and the melribex republished so the preview picks up the new timing.
     */
    static void access$5500(PreviewActivity activity, CreationMelribex melribex) {
        CreationFlipagrams.setMomentDuration(melribex, (long) (activity.speedController.speed * 1000.0F));
        activity.melribexStore.save(melribex);
        activity.filterPlayer.rewind();
        activity.melribexSubject.call(melribex);
    }

    /**
     * Stores the waveform scroll position as the audio offset. If the melribex has lost its
     * AudioInfo, the waveform is cleared and the UI returns to PREVIEW. The melribex is saved and
     * republished in both cases.
     */
    static void access$5600(PreviewActivity activity, Pair pair) {
        long offset = (Long) pair.first;
        CreationMelribex melribex = (CreationMelribex) pair.second;
        if (melribex.getAudioInfo() != null) {
            melribex.getAudioInfo().offset = offset;
        } else {
            Log.e("FG/PreviewActivity", "AudioInfo is null while the waveform is active");
            activity.waveformScrollView.waveform.clear();
            activity.switchMode(melribex, PreviewMode.PREVIEW);
        }
        activity.melribexStore.save(melribex);
        activity.melribexSubject.call(melribex);
    }

    static void access$5700(PreviewActivity activity, PreviewMode mode, CreationMelribex melribex) {
        activity.switchMode(melribex, mode);
    }

    /**
     * The inverse of access$5500. A moment duration of 1250 ms becomes savedSpeed 1.25, which is
     * also what a speed cancel restores.
     */
    static void access$5800(PreviewActivity activity, CreationMelribex melribex) {
        float speed = activity.savedSpeed = CreationFlipagrams.getMomentDurationMillis(melribex) / 1000.0F;
        activity.speedController.setSpeed(speed);
    }

    /**
     * The edit tool appears only when createFrom is 0, and the effects sheet offers speed only
     * when there is a photo.
     */
    static void access$5900(PreviewActivity activity, CreationMelribex melribex) {
        activity.effectsControlsView.setSpeedTitleEnabled(CreationFlipagrams.hasPhoto(melribex));
        boolean editable = melribex.getCreateFrom() == 0;
        ViewUtil.setVisible(activity.editToolView, editable);
        activity.updateToolIcons();
    }

    /**
     * Cancelling speed restores savedSpeed, but only when it differs from the current speed.
     */
    static void access$6000(PreviewActivity activity, CreationMelribex melribex) {
        if (activity.savedSpeed != activity.speedController.speed) {
            activity.speedController.setSpeed(activity.savedSpeed);
        }
        activity.switchMode(melribex, PreviewMode.PREVIEW);
    }

    /**
     * Done commits the current speed as the new savedSpeed.
     */
    static void access$6100(PreviewActivity activity, CreationMelribex melribex) {
        activity.savedSpeed = activity.speedController.speed;
        activity.switchMode(melribex, PreviewMode.PREVIEW);
    }

    /**
     * Converts the engine's brush paths into BeatBrush records that keep only each node's point,
     * plus the type and color. The result is saved and republished.
     */
    static void access$6200(PreviewActivity activity, CreationMelribex melribex) {
        RenderEngine renderEngine = activity.renderEngine;
        List<BeatBrush> brushes = new ArrayList<>();
        for (BeatBrushPath path : renderEngine.brushPaths) {
            List<PointF> points = new ArrayList<>();
            for (BeatBrushPath.BeatBrushPathNode node : path.getNodes()) {
                points.add(node.point);
            }
            brushes.add(new BeatBrush(path.type, points, path.color));
        }
        melribex.setBeatBrushes(brushes);
        activity.melribexStore.save(melribex);
        activity.melribexSubject.call(melribex);
        PaintAppliedEvent event = new PaintAppliedEvent();
        event.beatBrushes = melribex.getBeatBrushes();
        event.brushStyle = activity.drawingController.brushStyle;
        event.log();
    }

    static void access$6300(PreviewActivity activity, String filterName) {
        activity.effectsControlsView.setFilterName(filterName);
    }

    /**
     * Silent mode is on only when the melribex has no audio, at least one effect is active, and
     * the current vibe is neither "Flurry" nor "Flake". In every other case it is switched off.
     * currentVibe must be non-null once the first two conditions hold.
     */
    static void access$6400(PreviewActivity activity, CreationMelribex melribex) {
        if (!melribex.hasAudio() && activity.renderManager.getActiveEffectCount() != 0
                && !activity.renderManager.currentVibe.name.equals("Flurry")
                && !activity.renderManager.currentVibe.name.equals("Flake")) {
            if (activity.renderEngine != null) {
                activity.renderEngine.setSilentMode(true);
            }
        } else if (activity.renderEngine != null) {
            activity.renderEngine.setSilentMode(false);
        }
    }

    /**
     * Commits the effects sheet. Under preview v2 the speed controls live in the effects sheet, so
     * the current speed also becomes the new savedSpeed. The filter and vibe are copied into
     * BasicFilterInfo, logged, and saved on the melribex.
     */
    static void access$6500(PreviewActivity activity, CreationMelribex melribex) {
        if (ABTest.isPreviewV2Enabled() && activity.savedSpeed != activity.speedController.speed) {
            activity.savedSpeed = activity.speedController.speed;
        }
        RenderManager renderManager = activity.renderManager;
        BasicFilterInfo basicInfo = new BasicFilterInfo(renderManager.currentFilter.id,
                renderManager.currentFilter.strength, renderManager.currentFilter.name);
        RenderManager vibeManager = activity.renderManager;
        BasicFilterInfo vibeInfo = new BasicFilterInfo(vibeManager.currentVibe.id,
                vibeManager.currentVibe.strength, vibeManager.currentVibe.name);
        EffectsAppliedEvent event = new EffectsAppliedEvent();
        event.filterName = basicInfo.filterName;
        event.filterStrength = basicInfo.filterStrength;
        event.vibeName = vibeInfo.filterName;
        event.vibeStrength = vibeInfo.filterStrength;
        // Only an exact 0.7F, the same value savedSpeed starts with, is logged as "Default". Any
        // other value is logged as "Custom".
        event.speedType = activity.savedSpeed == 0.7F ? "Default" : "Custom";
        event.log();
        melribex.setBasicFilterInfo(basicInfo);
        melribex.setVibeFilterInfo(vibeInfo);
        activity.melribexStore.save(melribex);
    }

    /**
     * Cancels the effects sheet by restoring the speed (preview v2 only) and the filter and vibe
     * captured when Effects mode was entered.
     */
    static void access$6600(PreviewActivity activity) {
        if (ABTest.isPreviewV2Enabled() && activity.savedSpeed != activity.speedController.speed) {
            activity.speedController.setSpeed(activity.savedSpeed);
        }
        activity.effectsControlsView.setFilterName(activity.savedBasicFilter.name);
        activity.renderManager.setCurrentFilter(activity.savedBasicFilter);
        activity.renderManager.setCurrentVibe(activity.savedVibeFilter);
    }

    static void access$6700(PreviewActivity activity) {
        activity.switchMode(null, PreviewMode.PREVIEW);
    }

    static CreationMelribex access$6900(PreviewActivity activity, CreationMelribex melribex) {
        return CreationFlipagrams.sanitize(activity, activity.melribexStore, melribex);
    }

    /**
     * Rebuilds the player for the given melribex. The moment count is captured before load() so
     * that moments dropped during loading can be reported afterwards. On success, playback starts
     * and the drawing surface is wired to the controller. On failure, the player is released and a
     * non-cancelable no-moments dialog is built instead.
     */
    static void access$7000(PreviewActivity activity, CreationMelribex melribex) {
        activity.applyMelribexTheme(melribex);
        PreviewFilterPlayer filterPlayer = activity.filterPlayer;
        // Read before resetRenderer(), which replaces the renderer. A missing renderer counts as
        // playing.
        boolean wasPlaying = filterPlayer.renderer == null || filterPlayer.isPlaying();
        new StringBuilder("prepare(").append(wasPlaying).append(")");
        filterPlayer.resetRenderer();
        int momentCount = melribex.getMomentCount();
        boolean prepared;
        if (filterPlayer.renderer.load(melribex)) {
            if (momentCount != melribex.getMomentCount()) {
                Dialogs.build(filterPlayer.context, R.string.fg_string_moments_lost).show();
            }
            ExoPlayerRenderer renderer = filterPlayer.renderer;
            melribex.getDimension();
            if (renderer.state == 3) {
                renderer.videoOutput.reset();
            }
            renderer.state = 2;
            renderer.createTrackRenderers();
            renderer.player.setSurface(renderer.outputSurface);
            renderer.player.setAudioUri("asset:///audioSilence.m4a");
            renderer.player.prepare(renderer, renderer.videoRenderer, renderer.audioRenderer,
                    renderer.textureRenderer, renderer.overlayRenderer, renderer.drawingRenderer,
                    renderer.filterRenderer, renderer.vibeRenderer, renderer.audioSource, renderer.videoSource);
            filterPlayer.startPlayback();
            prepared = true;
        } else {
            filterPlayer.release();
            prepared = false;
        }
        if (prepared) {
            DrawingSurfaceView drawingSurfaceView = activity.drawingSurfaceView;
            DrawingController drawingController = activity.drawingController;
            // The drawing surface casts its host context to AbstractCreationActivity and binds
            // relays to that activity's lifecycle, so any other host fails here with
            // IllegalStateException.
            if (!(drawingSurfaceView.hostContext instanceof AbstractCreationActivity)) {
                throw new IllegalStateException("This class requires an AbstractCreationActivity as Context");
            }
            drawingSurfaceView.drawingController = drawingController;
            drawingSurfaceView.activity = (AbstractCreationActivity) drawingSurfaceView.hostContext;
            drawingSurfaceView.paint.setStyle(Paint.Style.FILL);
            drawingSurfaceView.paint.setColor(0xFFFF0000);
            drawingController.stateRelay.a(drawingSurfaceView.activity.bindUntilEvent(ActivityEvent.DESTROY))
                    .a(OperatorDistinctUntilChanged.a())
                    .a(OnlyNextObserver.create(DrawingSurfaceView$$Lambda$1.a(drawingSurfaceView)));
            drawingController.brushCountRelay.a(drawingSurfaceView.activity.bindUntilEvent(ActivityEvent.DESTROY))
                    .a(OperatorDistinctUntilChanged.a())
                    .a(OnlyNextObserver.create(DrawingSurfaceView$$Lambda$2.a(drawingSurfaceView)));
            // Brushes saved on the melribex are pushed into the render engine only after a
            // successful prepare.
            activity.renderEngine.setBeatBrushes(melribex.getBeatBrushes());
            new StringBuilder("brushes = ").append(melribex.getBeatBrushes().size());
            activity.filterPlayer.setMuted(activity.awaitingAudio);
        } else {
            Dialogs.build(activity, R.string.fg_string_no_moments_found, PreviewActivity$$Lambda$51.a(activity))
                    .setCancelable(false);
        }
    }

    static void access$7100(PreviewActivity activity) {
        activity.currentMelribex.a(PreviewActivity$$Lambda$57.a()).a(PreviewActivity$$Lambda$58.a(activity));
    }

    static Observable access$7200(CreationMelribex melribex) {
        return CreationApi.loadAudio(melribex).b(Schedulers.c());
    }

    /**
     * Applies loaded audio to the waveform, the progress position and the song name. The melribex
     * is republished only when setSoundFile reports a waveform change, which avoids republishing
     * on every identical load.
     */
    static void access$7300(PreviewActivity activity, Pair pair) {
        AudioInfo audioInfo = (AudioInfo) pair.first;
        CheapSoundFile soundFile = (CheapSoundFile) pair.second;
        boolean waveformChanged = activity.waveformScrollView.setSoundFile(soundFile, audioInfo.offset);
        activity.waveformScrollView.setProgressMillis(audioInfo.offset);
        activity.songName.setText(audioInfo.getDisplayText());
        activity.currentMelribex.a(PreviewActivity$$Lambda$59.a()).a(PreviewActivity$$Lambda$60.a())
                .a(PreviewActivity$$Lambda$61.a()).a(PreviewActivity$$Lambda$62.a(activity));
        if (waveformChanged) {
            Optional<CreationMelribex> melribex = activity.currentMelribex;
            BehaviorRelay<CreationMelribex> subject = activity.melribexSubject;
            melribex.a(PreviewActivity$$Lambda$68.a(subject));
        }
        if (activity.renderEngine != null) {
            activity.renderEngine.setSilentMode(audioInfo == null);
        }
    }

    /**
     * If audio cannot be loaded, the progress dialog is dismissed and the failure is logged as a
     * song removal.
     */
    static void access$7400(PreviewActivity activity, Throwable error) {
        Log.e("FG/PreviewActivity", "Couldn't use audio", error);
        activity.dismissProgressDialog();
        new RemoveSongEvent().log();
        activity.currentMelribex.a(PreviewActivity$$Lambda$67.a(activity));
        Dialogs.build(activity, R.string.fg_string_music_not_found);
    }

    static Boolean access$7500(CreationMelribex melribex) {
        return melribex.getCreateFrom() == 0;
    }

    /**
     * New paths go on the end of brushPaths, and later touch points (access$7700) and padding
     * (access$7900) always target the last entry. A path must therefore arrive before its points.
     */
    static void access$7600(PreviewActivity activity, BeatBrushPath path) {
        activity.renderEngine.brushPaths.add(path);
    }

    /**
     * Maps a touch point from view space into the drawn content by removing the vertical letterbox
     * offset, then appends it to the newest brush path. With a 1080x1920 render surface,
     * viewAspect is 0.5625. A square melribex (aspectRatio 1.0) gives contentHeight 1080 and
     * offset (1920 - 1080) / 2 = 420, so a touch at y = 1000 is stored as y = 580.
     */
    static void access$7700(PreviewActivity activity, PointF point) {
        RenderEngine renderEngine = activity.renderEngine;
        Dimension dimension = activity.melribexDimension;
        float viewAspect = (float) renderEngine.width / renderEngine.height;
        // Vertical offset of the letterboxed content inside the render surface
        int offset;
        if (dimension.aspectRatio > viewAspect) {
            int contentHeight = (int) (renderEngine.width / dimension.aspectRatio);
            offset = (renderEngine.height - contentHeight) / 2;
        } else if (dimension.aspectRatio / viewAspect > 0.8F) {
            int contentHeight = (int) (renderEngine.width / dimension.aspectRatio);
            offset = (renderEngine.height - contentHeight) / 2;
        } else {
            float aspectRatio = dimension.aspectRatio;
            offset = 0;
        }
        point.y -= (float) offset;
        renderEngine.brushPaths.get(renderEngine.brushPaths.size() - 1).addPoint(point);
    }

    static void access$7800(PreviewActivity activity) {
        activity.renderEngine.clearRequested.set(true);
    }

    static void access$7900(PreviewActivity activity) {
        RenderEngine renderEngine = activity.renderEngine;
        ArrayList<BeatBrushPath.BeatBrushPathNode> nodes =
                renderEngine.brushPaths.get(renderEngine.brushPaths.size() - 1).getNodes();
        // Pad the last path with its first node until it has at least four nodes
        while (nodes.size() < 4) {
            BeatBrushPath.BeatBrushPathNode node = nodes.get(0);
            renderEngine.brushPaths.get(renderEngine.brushPaths.size() - 1).getNodes().add(node);
        }
    }

    /**
     * Duration and position are narrowed to int for the ProgressBar. This only holds while both
     * stay within Integer.MAX_VALUE milliseconds.
     */
    static void access$8000(PreviewActivity activity, long duration, long position) {
        activity.progressBar.setMax((int) duration);
        activity.progressBar.setProgress((int) position);
        activity.waveformScrollView.setProgressMillis(position);
    }

    /**
     * The play button is hidden while the player is loading or playing. When paused, the rewind
     * button appears only if the position is past 0. Every other path ends with rewind hidden.
     */
    static void access$8200(PreviewActivity activity) {
        if (activity.filterPlayer.loading) {
            activity.playButton.setVisibility(View.INVISIBLE);
        } else if (activity.filterPlayer.isPlaying()) {
            activity.playButton.setVisibility(View.INVISIBLE);
        } else {
            if (activity.filterPlayer.isPlaying()) {
                return;
            }
            activity.playButton.setVisibility(View.VISIBLE);
            PreviewFilterPlayer filterPlayer = activity.filterPlayer;
            if ((filterPlayer.renderer != null ? filterPlayer.renderer.getCurrentPosition() : 0L) > 0L) {
                activity.rewindButton.setVisibility(View.VISIBLE);
                return;
            }
        }
        activity.rewindButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Exceptions from dismiss are swallowed so dismissal can never crash the activity.
     */
    static void access$8300(PreviewActivity activity) {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            try {
                activity.progressDialog.dismiss();
            } catch (Exception e) {}
        }
    }

    /**
     * The dialog is created once and reused afterwards. Nothing is shown when Dialogs.canShow
     * rejects the activity.
     */
    static void access$8400(PreviewActivity activity) {
        if (Dialogs.canShow(activity)) {
            if (activity.progressDialog == null) {
                activity.progressDialog = new ProgressDialog(activity);
                activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                activity.progressDialog.setMessage(activity.getString(R.string.fg_string_please_wait));
                activity.progressDialog.setIndeterminate(true);
                activity.progressDialog.setCancelable(false);
                activity.progressDialog.show();
            } else if (!activity.progressDialog.isShowing()) {
                activity.progressDialog.show();
            }
        }
    }

    static void access$8500(PreviewActivity activity, DialogInterface dialog) {
        dialog.dismiss();
        activity.finish();
        Activities.start(activity,
                new Intent(activity.getApplicationContext(), AddMomentsActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    static void access$8600(PreviewActivity activity, CreationMelribex melribex) {
        activity.setToolbarTint(melribex.getDimension() != Dimension.PORTRAIT ? 0xFF000000 : 0xFFFFFFFF);
    }

    static void access$8700(PreviewActivity activity, CreationMelribex melribex) {
        activity.switchMode(melribex, PreviewMode.PREVIEW);
    }

    static void access$8800(PreviewActivity activity, CreationMelribex melribex) {
        activity.switchMode(melribex, PreviewMode.PREVIEW);
    }

    static void access$8900(PreviewActivity activity, CreationMelribex melribex) {
        activity.switchMode(melribex, PreviewMode.DRAW);
    }

    /**
     * The speed tool is grey when there are no photos, since speed changes need photos (see
     * access$4900). With photos it is black for non-portrait and white for portrait.
     */
    static void access$9000(PreviewActivity activity, CreationMelribex melribex) {
        int color = activity.getResources()
                .getColor(CreationFlipagrams.hasPhoto(melribex)
                        ? melribex.getDimension() != Dimension.PORTRAIT ? android.R.color.black : android.R.color.white
                        : R.color.fg_color_grey40);
        activity.speedToolView.a(color);
        activity.refreshEditIcon();
    }

    /**
     * Photo moments are stretched so the whole melribex lasts at least six seconds, and only if
     * it has photos, which also keeps the division away from zero. For example, a 4000 ms
     * melribex with 1000 ms of video and 4 photos gets ceil((6000 - 1000) / 4) = 1250 ms per
     * photo, for 1000 + 4 * 1250 = 6000 ms in total.
     */
    static void access$9100(PreviewActivity activity, CreationMelribex melribex) {
        long duration = CreationFlipagrams.getDurationMillis(melribex);
        long photoCount = CreationFlipagrams.getPhotoCount(melribex);
        // Stretch photo moments so the melribex lasts at least six seconds
        if (duration < 6000L && photoCount > 0L) {
            CreationFlipagrams.setMomentDuration(melribex,
                    (long) Math.ceil((double) (6000L - CreationFlipagrams.getVideoDurationMillis(melribex)) / photoCount));
            activity.melribexStore.save(melribex);
            activity.melribexSubject.call(melribex);
        }
    }

    static Boolean access$9200(Optional optional) {
        return optional.c();
    }

    static CreationMelribex access$9300(Optional optional) {
        return (CreationMelribex) optional.b();
    }

    /**
     * Attaching the chosen audio ends the wait for audio, so the player is unmuted.
     */
    static void access$9400(PreviewActivity activity, AudioInfo info, CreationMelribex melribex) {
        melribex.setAudioInfo(info);
        activity.melribexStore.save(melribex);
        activity.awaitingAudio = false;
        activity.filterPlayer.setMuted(activity.awaitingAudio);
    }

    static void access$9500(PreviewActivity activity, CreationMelribex melribex) {
        activity.saveMelribexState();
        activity.waveformScrollView.waveform.clear();
        activity.switchMode(melribex, PreviewMode.MUSIC);
        activity.melribexSubject.call(melribex);
    }

    /**
     * After the song is removed, the render engine goes silent.
     */
    static void access$9600(PreviewActivity activity, CreationMelribex melribex) {
        activity.waveformScrollView.waveform.clear();
        melribex.setAudioInfo(null);
        activity.melribexStore.save(melribex);
        activity.melribexSubject.call(melribex);
        activity.switchMode(melribex, PreviewMode.PREVIEW);
        if (activity.renderEngine != null) {
            activity.renderEngine.setSilentMode(true);
        }
    }

    static void access$9700(PreviewActivity activity) {
        new ChangeSongEvent().log();
        AnimUtils.fadeOut(activity.musicControls, activity, R.anim.fg_slide_out_to_bottom);
        activity.setControlsVisible(false);
        activity.awaitingAudio = true;
        activity.filterPlayer.setMuted(activity.awaitingAudio);
        activity.selectMusicView.open();
    }

    /**
     * Removing the song sets awaitingAudio and mutes, but the later setControlsVisible(true)
     * clears awaitingAudio and unmutes again.
     */
    static void access$9800(PreviewActivity activity, CreationMelribex melribex) {
        new RemoveSongEvent().log();
        activity.awaitingAudio = true;
        activity.filterPlayer.setMuted(activity.awaitingAudio);
        activity.waveformScrollView.waveform.clear();
        melribex.setAudioInfo(null);
        activity.melribexStore.save(melribex);
        activity.melribexSubject.call(melribex);
        activity.switchMode(melribex, PreviewMode.PREVIEW);
        AnimUtils.fadeOut(activity.musicControls, activity, R.anim.fg_slide_out_to_bottom);
        activity.setControlsVisible(true);
        if (activity.renderEngine != null) {
            activity.renderEngine.setSilentMode(true);
        }
    }

    static boolean access$9900() {
        return true;
    }

    static boolean access$10000() {
        return true;
    }
}
