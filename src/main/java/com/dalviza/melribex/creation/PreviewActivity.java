/*
 * Runs the preview screen of the creation flow. onCreate builds a RenderManager and RenderEngine
 * and hands them, with the preview and filters surfaces, to a PreviewFilterPlayer. It also
 * subscribes button clicks, drawing gestures, speed changes and waveform scrolls as Rx streams
 * that end with the activity lifecycle. Editors change the current melribex, save it through
 * creationApi and mostly republish it on melribexSubject, whose pipeline from onResume rebuilds
 * playback. switchMode moves the UI between the PreviewMode values. previewMode, savedSpeed, the
 * saved filter and vibe, awaitingAudio and changingSong carry state between handlers, so cancel
 * and back can undo an unfinished edit.
 */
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

    /**
     * Extras and saved-state key for a PreviewMode. onCreate reads it to pick the starting mode,
     * and onSaveInstanceState writes the current mode under it so a recreated screen reopens where
     * it was.
     */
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

    /**
     * Plays the preview and drives the filters surface. It is created and started in onCreate,
     * released in onPause and started again on every onResume, so code that touches it between
     * pause and resume sees a released player.
     */
    PreviewFilterPlayer filterPlayer;

    SelectMusicView selectMusicView;

    /**
     * True while the user is choosing a song for a melribex that has none. Each writer passes it
     * straight to setMuted, so playback stays silent during the pick. setControlsVisible(true)
     * resets it to false and unmutes.
     */
    boolean awaitingAudio = false;

    /**
     * Last committed speed in seconds per moment. access$5800 seeds it from the first photo's
     * duration, done handlers overwrite it, and cancel handlers move the speed controller back to
     * it. The effects event reports exactly this starting value as the default speed.
     */
    float savedSpeed = 0.7f;


    /**
     * Filter and vibe that were active when the effects sheet last opened. Back and effects cancel
     * write them back into renderManager, so filters the user only tried out are dropped.
     */
    RenderEffectMeta savedBasicFilter = null;
    RenderEffectMeta savedVibeFilter = null;


    /**
     * One UI state per tool. switchMode shows the matching panel and then records the value in
     * previewMode, which back, home and saved state all depend on.
     */
    enum PreviewMode {
        PREVIEW,
        SPEED,
        MUSIC,
        DRAW,
        EFFECTS
    }

    /**
     * Opens the preview for this melribex by its id with the default back stack.
     * FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing preview in the task instead
     * of piling a second preview on top.
     */
    public static void startPreview(AbstractCreationActivity from, CreationMelribex melribex) {
        CreationFlowHelper helper = new CreationFlowHelper(from);
        helper.melribexId = melribex.getId();
        CreationFlowHelper flowHelper = helper.withDefaultBackStack();
        flowHelper.launchFlags = Intent.FLAG_ACTIVITY_CLEAR_TOP;
        flowHelper.launch();
    }

    /**
     * Mode on screen now. onBackPressed and onOptionsItemSelected branch on it, and
     * onSaveInstanceState persists it.
     */
    PreviewMode previewMode = PreviewMode.PREVIEW;
    /**
     * One controller is shared by whichever sheet hosts speed (the effects sheet or the speed
     * sheet, depending on the A/B flag) and by this activity. Its speedRelay feeds the speed
     * subscription set up in onCreate.
     */
    CreationSpeedController speedController = new CreationSpeedController();
    ProgressDialog progressDialog;

    /**
     * Dimension of the melribex last applied by access$4400. The touch mapper reads its
     * aspectRatio, so it must be set before any drawing point arrives.
     */
    Dimension melribexDimension;

    DrawingController drawingController;
    RenderManager renderManager;
    /**
     * Created in onCreate right after the render manager. The audio and effects helpers still
     * check it for null before toggling volume taps.
     */
    RenderEngine renderEngine = null;

    /**
     * Tells editMusicCancelled whether a song change was under way. Each cancel clears it, and so
     * does access$4300.
     */
    boolean changingSong = false;

    /**
     * Carries every melribex that needs to be re-rendered. Editors call it after saving.
     */
    final BehaviorRelay<CreationMelribex> melribexSubject = BehaviorRelay.create();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for storage read access with request code 99. onStart leaves for AddMomentsActivity
        // while access is missing, and the device music loader further down runs only if access is
        // already granted.
        this.permissionHelper.checkOrRequest(99, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Android requires window features to be requested before setContentView, so this call
        // must stay above the layout choice.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The A/B flag picks the layout. The same flag later decides whether the speed control
        // lives in the effects sheet or in its own sheet, so both decisions must stay in step.
        if (ABTest.isShowPhotosSpeedInEffects()) setContentView(R.layout.activity_creation_preview_v2);
        else setContentView(R.layout.activity_creation_preview);
        this.getWindow().addFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );
        // Binding must follow setContentView so the @Bind fields find their views. Every view
        // access below depends on it.
        ButterKnife.bind(this);

        // Lets content draw under the status bar. That is why the toolbar container gets a top
        // margin equal to the status bar height just below.
        getWindow().getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The status bar color API exists only from Lollipop, hence the version check.
            getWindow().setStatusBarColor(getResources().getColor(R.color.black_overlay));
        }

        LayoutParamsBuilder.Builder builder = LayoutParamsBuilder.forParams(toolbarContainer.getLayoutParams());
        ((ViewGroup.MarginLayoutParams) builder.params).topMargin = StatusBars.getStatusBarHeight(getResources());
        toolbarContainer.setLayoutParams(builder.params);

        configureActionBar(false, true);
        getToolbar().setNavigationIcon(R.drawable.fg_icon_preview_back_arrow);
        getToolbar().setTitle(R.string.fg_string_preview);
        getToolbar().setTitleTextColor(0xffffffff);

        // Extras come from the intent or from saved state after recreation. A new empty Bundle is
        // used when neither exists, so the mode lookup below needs no null check.
        Bundle extras = Bundles.getActivityExtras(this, savedInstanceState);
        if (extras == null) {
            extras = new Bundle();
        }

        // Select music overlay
        int layoutId = ABTest.isNewFindMusicUi() ? R.layout.view_find_music_native_v2 : R.layout.view_find_music_native;
        // Inflated without attaching and then added by hand, so the picker becomes the last child
        // of the coordinator layout and sits above the preview.
        selectMusicView = (SelectMusicView) LayoutInflater.from(this).inflate(layoutId, container, false);
        container.addView(selectMusicView);
        selectMusicView.setUp(true);

        // Keeps the main preview surface under the filters surface, which is marked as a media
        // overlay a few lines below so it draws on top.
        previewSurfaceView.setZOrderMediaOverlay(false);

        Crashlytics.log("PreviewActivity onCreate");

        drawingController = new DrawingController();

        // Filter player (preview)
        SurfaceView filterSurface = effectsControlsView.filtersSurfaceView;
        filterSurface.setZOrderMediaOverlay(true);
        renderManager = new RenderManager();

        // Snapshots the render manager's starting filter and vibe, so back or cancel before any
        // effects session still restores a real value.
        savedBasicFilter = renderManager.currentFilter;
        savedVibeFilter = renderManager.currentVibe;

        renderEngine = new RenderEngine();
        // The engine reads filters through this same render manager, so effects changes reach
        // rendering without further wiring.
        renderEngine.renderManager = renderManager;

        // The player gets both surfaces: the main preview and the one inside the effects sheet.
        filterPlayer = new PreviewFilterPlayer(renderManager, renderEngine, previewSurfaceView, filterSurface);
        // Subscribes to the drawing controller's path, touch, reset and clear relays until
        // destroy. Only the path and touch streams skip consecutive duplicate values.
        drawingController.pathRelay.compose(bindUntilEvent(ActivityEvent.DESTROY)).lift(OperatorDistinctUntilChanged.instance())
            .subscribe(OnlyNextObserver.create(PreviewActivity$$Lambda$42.lambdaFactory$(this)));
        drawingController.touchRelay.compose(bindUntilEvent(ActivityEvent.DESTROY)).lift(OperatorDistinctUntilChanged.instance())
            .subscribe(OnlyNextObserver.create(PreviewActivity$$Lambda$43.lambdaFactory$(this)));
        drawingController.resetRelay.compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(OnlyNextObserver.create(PreviewActivity$$Lambda$44.lambdaFactory$(this)));
        drawingController.clearRelay.compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(OnlyNextObserver.create(PreviewActivity$$Lambda$45.lambdaFactory$(this)));
        PreviewFilterPlayer player = filterPlayer;
        // The listener is stored on the player and also copied onto the progress helper if it
        // already exists. Without the copy, an existing helper would keep reporting to no one.
        VideoPlayerProgressHelper.OnProgressListener progressListener = player.progressListener = PreviewActivity$$Lambda$46.lambdaFactory$(this);
        if (player.progressHelper != null) {
            player.progressHelper.progressListener = progressListener;
        }
        filterPlayer.frameListener = PreviewActivity$$Lambda$47.lambdaFactory$(this);
        filterPlayer.playerRelay.lift(OperatorAsObservable.instance()).compose(bindUntilEvent(ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread())
            .subscribe(PreviewActivity$$Lambda$48.lambdaFactory$(this));
        filterPlayer.glRenderer.transformMatrix = new float[] { 1, 1, 1, 1 };
        // Gives the player the drawing surface before start(), so the first frame can already
        // include it.
        filterPlayer.drawingSurface = this.drawingSurfaceView;

        // Started here so the player exists before the first melribex arrives. onResume starts it
        // again after onPause has released it.
        filterPlayer.start();

        // Takes only the first value from the shared current-melribex relay that passes the
        // filter, then unsubscribes.
        CreationApi.getInstance().currentMelribexRelay
            .lift(OperatorAsObservable.instance())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .filter(PreviewActivity$$Lambda$1.getInstance())
            .first()
            .subscribe(PreviewActivity$$Lambda$2.create(this));

        // Device music is listed only for the older picker, and only when storage access has
        // already been granted at this point.
        if (!ABTest.isNewFindMusicUi()) {
            if (selectMusicView != null) {
                if (PermissionHelper.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    new MyMusicLoader(getSupportLoaderManager(), PreviewActivity$$Lambda$3.create(this));
                }
            }
        }

        RxView.clicks(rewindButton)
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .compose(AbstractCreationActivity$$Lambda$7.lambdaFactory$(this))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(PreviewActivity$$Lambda$4.lambdaFactory$(this));

        // throttleFirst lets through one tap per second, so a double tap cannot launch the next
        // screen twice. The map and filter steps decide whether a tap continues to the handler.
        RxView.clicks(nextButton)
            .throttleFirst(1000L, TimeUnit.MILLISECONDS)
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .observeOn(AndroidSchedulers.mainThread())
            .map(PreviewActivity$$Lambda$5.lambdaFactory$(this))
            .filter(PreviewActivity$$Lambda$6.lambdaFactory$())
            .map(PreviewActivity$$Lambda$7.lambdaFactory$())
            .subscribe(PreviewActivity$$Lambda$8.lambdaFactory$(this));

        // Each tool click runs through the same base-activity transformer before its handler, and
        // all of them end on destroy.
        RxView.clicks(speedToolContainer)
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .observeOn(AndroidSchedulers.mainThread())
            .compose(AbstractCreationActivity$$Lambda$11.lambdaFactory$(this))
            .subscribe(PreviewActivity$$Lambda$9.lambdaFactory$(this));

        RxView.clicks(editToolView)
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .observeOn(AndroidSchedulers.mainThread())
            .compose(AbstractCreationActivity$$Lambda$11.lambdaFactory$(this))
            .subscribe(PreviewActivity$$Lambda$10.create(this));

        // The draw tool is hidden on API 22 and below. refreshEditIcon uses the same cutoff.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            drawToolViewContainer.setVisibility(View.GONE);
        }

        RxView.clicks(drawToolViewContainer)
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .observeOn(AndroidSchedulers.mainThread())
            .compose(AbstractCreationActivity$$Lambda$11.lambdaFactory$(this))
            .subscribe(PreviewActivity$$Lambda$11.create(this));

        RxView.clicks(effectsToolViewContainer)
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .observeOn(AndroidSchedulers.mainThread())
            .compose(AbstractCreationActivity$$Lambda$11.lambdaFactory$(this))
            .subscribe(PreviewActivity$$Lambda$12.create(this));

        RxView.clicks(musicToolViewContainer)
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .observeOn(AndroidSchedulers.mainThread())
            .compose(AbstractCreationActivity$$Lambda$11.lambdaFactory$(this))
            .subscribe(PreviewActivity$$Lambda$13.create(this));

        RxView.clicks(findViewById(R.id.preview_music_options))
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .observeOn(AndroidSchedulers.mainThread())
            .compose(AbstractCreationActivity$$Lambda$11.lambdaFactory$(this))
            .subscribe(PreviewActivity$$Lambda$14.create(this));

        // A speed value reaches the handler only when it differs from the previous one, so setting
        // the same speed twice does not save twice.
        speedController.speedRelay
            .lift(OperatorAsObservable.instance())
            .lift(OperatorDistinctUntilChanged.instance())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .compose(AbstractCreationActivity$$Lambda$11.lambdaFactory$(this))
            .subscribe(PreviewActivity$$Lambda$15.create(this));

        // debounce waits for 100 ms without scrolling before emitting. A drag therefore saves one
        // final offset rather than one per scroll event.
        waveformScrollView.scrollMillis
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .debounce(100L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .compose(AbstractCreationActivity$$Lambda$15.lambdaFactory$(this))
            .subscribe(PreviewActivity$$Lambda$16.create(this));

        // A stored mode is cast back to PreviewMode. When nothing was stored, the screen opens in
        // PREVIEW.
        PreviewMode previewMode = (PreviewMode) Optional.ofNullable(extras.getSerializable(previewModeKey))
            .map(PreviewActivity$$Lambda$17.create(PreviewMode.class))
            .orElse(PreviewMode.PREVIEW);

        // Three one-shot subscriptions on the first melribex. The first receives the starting mode
        // and the other two run more setup, all on the main thread.
        this.melribexRelay
            .lift(OperatorAsObservable.instance())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .observeOn(AndroidSchedulers.mainThread())
            .first()
            .subscribe(PreviewActivity$$Lambda$18.create(this, previewMode));

        this.melribexRelay
            .lift(OperatorAsObservable.instance())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .observeOn(AndroidSchedulers.mainThread())
            .first()
            .subscribe(PreviewActivity$$Lambda$19.create(this));

        this.melribexRelay
            .lift(OperatorAsObservable.instance())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .observeOn(AndroidSchedulers.mainThread())
            .first()
            .subscribe(PreviewActivity$$Lambda$20.create(this));

        if (selectMusicView != null) {
            selectMusicView.setMusicActionsListener(new PreviewActivity$1(this));
        }

        // With the flag on, the effects sheet hosts the speed control and the separate speed tool
        // is hidden. Otherwise the speed sheet gets the controller along with its own cancel and
        // done streams.
        if (ABTest.isShowPhotosSpeedInEffects()) {
            effectsControlsView.setSpeedController(speedController);
            speedToolContainer.setVisibility(View.GONE);
        } else {
            speedToolContainer.setVisibility(View.VISIBLE);
            speedControlsView.setSpeedController(speedController);

            speedControlsView.cancelRelay
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(AbstractCreationActivity$$Lambda$11.lambdaFactory$(this))
                .subscribe(PreviewActivity$$Lambda$21.create(this));
            speedControlsView.doneRelay
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(AbstractCreationActivity$$Lambda$11.lambdaFactory$(this))
                .subscribe(PreviewActivity$$Lambda$22.create(this));
        }

        drawingToolsView.doneRelay
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .observeOn(AndroidSchedulers.mainThread())
            .compose(AbstractCreationActivity$$Lambda$11.lambdaFactory$(this))
            .subscribe(PreviewActivity$$Lambda$23.create(this));

        // Set up Effects
        renderManager.nameRelay
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(PreviewActivity$$Lambda$24.create(this));

        renderManager.nameRelay
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .observeOn(AndroidSchedulers.mainThread())
            .compose(AbstractCreationActivity$$Lambda$11.lambdaFactory$(this))
            .subscribe(PreviewActivity$$Lambda$25.create(this));

        effectsControlsView.setRenderManager(renderManager);
        effectsControlsView.cancelRelay
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .observeOn(AndroidSchedulers.mainThread())
            .compose(AbstractCreationActivity$$Lambda$11.lambdaFactory$(this))
            .subscribe(PreviewActivity$$Lambda$26.create(this));
        // Effects done runs straight on the main thread, without the shared transformer the cancel
        // stream uses.
        effectsControlsView.doneRelay.compose(bindUntilEvent(ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread())
            .subscribe(PreviewActivity$$Lambda$27.create(this));

        // Cancel or done on the effects sheet, or done on the drawing tools, all trigger one
        // shared handler until the lifecycle ends.
        Observable.merge(effectsControlsView.cancelRelay, effectsControlsView.doneRelay, drawingToolsView.doneRelay)
            .compose(RxLifecycle.bindActivity(lifecycleSubject))
            .subscribe(PreviewActivity$$Lambda$28.create(this));

        musicControls.setOnTouchListener(PreviewActivity$$Lambda$29.getInstance());
        speedControlsView.setOnTouchListener(PreviewActivity$$Lambda$30.getInstance());

        // A tool's new badge shows until that tool has been tapped once. The tap helpers set the
        // preference and then re-evaluate visibility.
        ViewUtil.setVisible(effectsNewBadge, !Prefs.hasClickedEffectsTool());
        ViewUtil.setVisible(drawNewBadge, !Prefs.hasClickedDrawTool());
    }

    @Override
    public void onStart() {
        super.onStart();

        // Checked on every start, so revoking storage access while the app is in the background
        // also closes the preview. The user goes back to AddMomentsActivity with CLEAR_TOP,
        // sliding in from the bottom.
        if (!PermissionHelper.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            finish();

            Intent intent = new Intent(getApplicationContext(), AddMomentsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            Activities.startActivityWithTransition((Context) this,
                                                   intent,
                                                   R.anim.fg_slide_in_from_bottom,
                                                   0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        OpenGLResourceManager.flushResources();
        // The wait dialog goes up on every resume. dismissProgressDialog is the only shown way to
        // close it.
        showProgressDialog();
        // Rebuild pipeline. throttleFirst passes at most one melribex per second and drops any
        // later one in that second. The side step and map run on the io scheduler, and the result
        // is applied on the main thread. Binding to lifecycleSubject ends it, and each resume
        // subscribes it again.
        melribexSubject
            .throttleFirst(1L, TimeUnit.SECONDS)
            .compose(RxLifecycle.bindActivity(lifecycleSubject))
            .observeOn(Schedulers.io())
            .doOnNext(PreviewActivity$$Lambda$31.create(this))
            .map(PreviewActivity$$Lambda$32.create(this))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(PreviewActivity$$Lambda$33.create(this));

        // Every melribex from melribexRelay is fed into melribexSubject, which drives the
        // pipeline above.
        melribexRelay
            .lift(OperatorAsObservable.instance())
            .compose(RxLifecycle.bindActivity(lifecycleSubject))
            .observeOn(AndroidSchedulers.mainThread())
            .first()
            .subscribe(melribexSubject);

        // These two streams end on pause, so repeated resumes do not stack duplicate subscribers.
        this.melribexRelay
            .lift(OperatorAsObservable.instance())
            .compose(bindUntilEvent(ActivityEvent.PAUSE))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(PreviewActivity$$Lambda$34.create(this));

        // Audio chain: each melribex is filtered and mapped on io, then flatMapped into another
        // observable. Both results and errors come back on the main thread through separate
        // callbacks.
        this.melribexRelay
            .lift(OperatorAsObservable.instance())
            .compose(bindUntilEvent(ActivityEvent.PAUSE))
            .observeOn(Schedulers.io())
            .compose(AbstractCreationActivity$$Lambda$11.lambdaFactory$(this))
            .filter(PreviewActivity$$Lambda$35.getInstance())
            .map(PreviewActivity$$Lambda$36.getInstance())
            .map(PreviewActivity$$Lambda$37.getInstance())
            .compose(AbstractCreationActivity$$Lambda$11.lambdaFactory$(this))
            .flatMap(PreviewActivity$$Lambda$38.create(this))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(PreviewActivity$$Lambda$39.lambdaFactory$(this),
               PreviewActivity$$Lambda$40.lambdaFactory$(this));

        refreshEditIcon();

        // The null check guards only the field; start() also runs in onCreate.
        if (filterPlayer != null) {
            filterPlayer.start();
        }
    }

    /**
     * Only on API 22 and below does this reset the edit icon and resize the tool icons. On newer
     * versions it does nothing.
     */
    final void refreshEditIcon() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            editToolView.setIcon(R.drawable.fg_icon_preview_edit);
            updateToolIcons();
        }
    }

    /**
     * Uses the flag mapped from the current melribex to choose icons. With no current melribex the
     * flag defaults to true, so the small set is shown.
     */
    final void updateToolIcons() {
        boolean isHighRes = (Boolean) currentMelribex
            .map(PreviewActivity$$Lambda$41.lambdaFactory$())
            .orElse(true);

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
     * Posted to the UI thread so callers on any thread, such as the error path of the audio chain,
     * may use it.
     */
    final void dismissProgressDialog() {
        runOnUiThread(PreviewActivity$$Lambda$49.lambdaFactory$(this));
    }

    /**
     * Posted to the UI thread like dismissProgressDialog. access$8400 holds the work.
     */
    final void showProgressDialog() {
        runOnUiThread(PreviewActivity$$Lambda$50.lambdaFactory$(this));
    }

    /**
     * Non-portrait melribexes get black tints, black drawing-tool text, a black title and hidden
     * gradients. Portrait ones get white tints and a white navigation icon. The speed tool is
     * tinted here only for non-portrait melribexes with a photo. The portrait branch leaves the
     * title color and gradients as they were.
     */
    final void applyMelribexTheme(CreationMelribex melribex) {
        if (melribex.getDimension() != Dimension.PORTRAIT) {
            if (CreationFlipagrams.hasPhoto(melribex)) {
                speedToolView.setTintColor(0xFF000000);
            }
            musicToolView.setTintColor(0xFF000000);
            drawToolView.setTintColor(0xFF000000);
            effectsToolView.setTintColor(0xFF000000);
            drawingToolsView.setDefaultTextColor(0xFF000000);
            editToolView.setTintColor(0xFF000000);

            TextView doneButton = (TextView) findViewById(R.id.drawing_tools_done);
            doneButton.setTextColor(0xFF000000);

            TextView undoButton = (TextView) findViewById(R.id.drawing_tools_undo);
            undoButton.setTextColor(0xFF000000);

            refreshEditIcon();

            getToolbar().setTitleTextColor(0xff000000);
            topGradient.setVisibility(View.INVISIBLE);
            bottomGradient.setVisibility(View.INVISIBLE);

            setNavigationIconColor(0xFF000000);
        } else {
            setNavigationIconColor(0xFFFFFFFF);

            drawingToolsView.setDefaultTextColor(0xFFFFFFFF);
            drawToolView.setTintColor(0xFFFFFFFF);
            effectsToolView.setTintColor(0xFFFFFFFF);
            musicToolView.setTintColor(0xFFFFFFFF);
            editToolView.setTintColor(0xFFFFFFFF);
            refreshEditIcon();

        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Returns true so the menu is shown, whether or not a current melribex exists.
        this.currentMelribex.ifPresent(PreviewActivity$$Lambda$52.lambdaFactory$(this));
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears any picked song and releases the player. onResume starts it again, and the
        // rebuild pipeline reloads the melribex.
        selectMusicView.clearSelection();
        if (filterPlayer != null) {
            filterPlayer.release();
        }
    }

    @Override
    public void onBackPressed() {
        // In PREVIEW the music picker sees back first. Only a true from handleBack leaves the
        // activity, and if the picker is not open the controls come back. In every other mode back
        // hides the music panel, closes the speed sheet, restores the saved filter and vibe if
        // effects were active, expands the drawing tools and hides the drawing surface.
        if (previewMode == PreviewMode.PREVIEW) {
            if (selectMusicView.handleBack()) {
                super.onBackPressed();
            } else if (!selectMusicView.isOpen()) {
                setControlsVisible(true);
            }
        } else {
            AnimUtils.fadeOut(musicControls, this, R.anim.fg_slide_out_to_bottom);
            speedControlsView.bottomSheet.setState(5);
            if (effectsControlsView.active) {
                effectsControlsView.hideFilterStrength();
                effectsControlsView.setFilterName(savedBasicFilter.name);
                renderManager.setCurrentFilter(savedBasicFilter);
                renderManager.setCurrentVibe(savedVibeFilter);
            }
            drawingToolsView.setExpanded(true);
            drawingSurfaceView.setVisibility(View.GONE);
            currentMelribex.ifPresent(PreviewActivity$$Lambda$53.lambdaFactory$(this));
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.fg_slide_out_to_right);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written so that onCreate's extras lookup restores the same mode after recreation.
        outState.putSerializable(previewModeKey, previewMode);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case (android.R.id.home) : {
                // Home in MUSIC or SPEED is consumed and handled on the current melribex. It
                // returns true even when no melribex is present. Any other mode falls through to
                // the base class.
                if (previewMode == PreviewMode.MUSIC || previewMode == PreviewMode.SPEED) {
                    this.currentMelribex.ifPresent(PreviewActivity$$Lambda$54.lambdaFactory$(this));
                    return true;
                } else {
                    break;
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onMelribexLoaded(@NonNull CreationMelribex melribex) {
        SpeedControlsView speedControlsView = this.speedControlsView;
        speedControlsView.speedController.ifPresent(SpeedControlsView$$Lambda$13.lambdaFactory$(speedControlsView));

        EffectsControlsView effectsControlsView = this.effectsControlsView;
        Optional.ofNullable(this.speedController).ifPresent(EffectsControlsView$$Lambda$20.lambdaFactory$(effectsControlsView));

        // Initialize song name display
        if (melribex.hasAudio()) {
            songName.setText(melribex.getAudioInfo().getDisplayText());
        }
    }

    @OnClick(R.id.preview_music_cancel)
    protected void editMusicCancelled() {
        setControlsVisible(true);
        AnimUtils.fadeOut(musicControls, this, R.anim.fg_slide_out_to_bottom);
        if (changingSong) {
            currentMelribex.filter(PreviewActivity$$Lambda$55.lambdaFactory$())
                            .ifPresent(PreviewActivity$$Lambda$56.lambdaFactory$(this));
        } else {
            previewMode = PreviewMode.PREVIEW;
        }
        changingSong = false;
    }

    /*
     * Switch the UI to the given mode.
     */
    private void switchMode(CreationMelribex melribex, PreviewMode mode) {
        // Only the DRAW branch reads the melribex (for hasAudio), so null is accepted for every
        // other mode, as access$6700 relies on. Entering EFFECTS snapshots the current filter and
        // vibe for a later restore.
        switch (mode) {
            case PREVIEW: {
                setControlsVisible(true);
                break;
            }

            case SPEED: {
                setControlsVisible(false);
                this.speedControlsView.bottomSheet.setState(3);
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
                event.send();
                break;
            }

            case EFFECTS: {
                setControlsVisible(false);
                this.savedBasicFilter = this.renderManager.currentFilter;
                this.savedVibeFilter = this.renderManager.currentVibe;
                EffectsControlsView effectsControlsView = this.effectsControlsView;
                effectsControlsView.active = true;
                effectsControlsView.filtersContainer.setVisibility(View.VISIBLE);
                effectsControlsView.filtersSurfaceView.setVisibility(View.VISIBLE);
                // Re-emits the sheet's current mode and its active state, so listeners refresh as
                // the sheet opens.
                effectsControlsView.modeRelay.call(effectsControlsView.mode);
                effectsControlsView.bottomSheet.setState(3);
                EffectsControlsView.visibilityRelay.call(effectsControlsView.active);
                break;
            }
        }

        // Set last from the mode, so any switch away from DRAW hides the drawing surface, even if
        // a branch above showed it.
        ViewUtil.setVisible(drawingSurfaceView, mode == PreviewMode.DRAW);
        previewMode = mode;
    }

    /**
     * Hiding clears the toolbar title and makes the next button INVISIBLE, which keeps its space
     * in the layout. Showing also sets awaitingAudio to false and unmutes, so returning to the
     * controls always ends a pending song pick.
     */
    public final void setControlsVisible(boolean visible) {
        if (!visible) {
            hideToolbar();
            optionsContainer.setVisibility(View.GONE);
            nextButton.setVisibility(View.INVISIBLE);
            getToolbar().setTitle(null);
            getToolbar().setVisibility(View.INVISIBLE);
        } else {
            awaitingAudio = false;
            filterPlayer.setMuted(awaitingAudio);
            configureActionBar(false, true);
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
        // Clears changingSong and always returns false.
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
        activity.drawingToolsView.bindController(activity.drawingController);
        DrawingController drawingController = activity.drawingController;
        // The number of saved beat brushes is stored in the controller's brushWidth and then
        // emitted on brushSizeRelay.
        int brushCount = drawingController.brushWidth = melribex.getBeatBrushes().size();
        drawingController.brushSizeRelay.call(brushCount);
        activity.melribexDimension = melribex.getDimension();
        Crashlytics.log("dimension = " + melribex.getDimension().aspectRatio);
        PreviewFilterPlayer filterPlayer = activity.filterPlayer;
        // The same dimension goes to the player and the GL renderer, and only then are the default
        // buffer sizes set.
        Dimension dimension = filterPlayer.videoDimension = activity.melribexDimension;
        PreviewGLRenderer glRenderer = filterPlayer.glRenderer;
        glRenderer.dimension = dimension;
        glRenderer.setDefaultBufferSizes();
        BasicFilterInfo basicFilterInfo = melribex.getBasicFilterInfo();
        activity.renderManager.applyFilter(basicFilterInfo);
        BasicFilterInfo vibeFilterInfo = melribex.getVibeFilterInfo();
        activity.renderManager.applyVibe(vibeFilterInfo);
        // The shown name is read back from renderManager after applying, so it matches whatever
        // applyFilter actually selected.
        activity.effectsControlsView.setFilterName(activity.renderManager.currentFilter.name);
    }

    static void access$4500(PreviewActivity activity, List list) {
        // Hands a list of device audio files to the music picker.
        activity.selectMusicView.setMyAudioFiles(list);
    }

    static void access$4600(PreviewActivity activity) {
        // Rewinding hides the rewind button. access$8200 shows it again once playback is paused
        // past position zero.
        activity.filterPlayer.seekToStart();
        activity.rewindButton.setVisibility(View.INVISIBLE);
    }

    static void access$4800(PreviewActivity activity) {
        // Logs completion and opens the cover image screen, carrying this intent's from-chatroom
        // flag forward.
        PreviewScreenCompleteEvent.getInstance().send();
        FinishMelribexCoverImageActivity.start(activity,
                activity.getIntent().getBooleanExtra(ActivityConstants.EXTRA_FROM_CHATROOM, false));
    }

    static void access$4900(PreviewActivity activity, CreationMelribex melribex) {
        // Speed applies only to photo moments, so a melribex without photos gets an explanatory
        // dialog and stays in its current mode.
        if (CreationFlipagrams.hasPhoto(melribex)) {
            new SpeedTappedEvent().send();
            activity.switchMode(melribex, PreviewMode.SPEED);
        } else {
            Dialogs.createAlertDialogByResIds(activity, R.string.fg_string_cannot_change_speed, R.string.fg_string_need_photos_speed);
        }
    }

    static void access$5000(PreviewActivity activity) {
        // Logs the tap and opens moment reordering, passing on the from-chatroom flag.
        new EditTappedEvent().send();
        OrganizeMomentsActivity.launch(activity,
                activity.getIntent().getBooleanExtra(ActivityConstants.EXTRA_FROM_CHATROOM, false));
    }

    static void access$5100(PreviewActivity activity, CreationMelribex melribex) {
        // Without audio the drawing surface is hidden and volume taps are switched on. switchMode
        // then sets the surface's visibility from the mode at its end.
        if (!melribex.hasAudio()) {
            activity.drawingSurfaceView.setVisibility(View.GONE);
            if (activity.renderEngine != null) {
                activity.renderEngine.setVolumeTapsActive(true);
            }
        }
        // The preference is marked before the badge check, so the check right after always hides
        // the badge.
        Prefs.markClickedDrawTool();
        ViewUtil.setVisible(activity.drawNewBadge, !Prefs.hasClickedDrawTool());
        activity.switchMode(melribex, PreviewMode.DRAW);
    }

    static void access$5200(PreviewActivity activity, CreationMelribex melribex) {
        EffectsTappedEvent event = new EffectsTappedEvent();
        event.hasMusic = melribex.hasAudio();
        event.send();
        // Same order as the draw tool: mark the preference, then hide the badge.
        Prefs.markClickedEffectsTool();
        ViewUtil.setVisible(activity.effectsNewBadge, !Prefs.hasClickedEffectsTool());
        activity.switchMode(melribex, PreviewMode.EFFECTS);
    }

    static void access$5300(PreviewActivity activity, CreationMelribex melribex) {
        new MusicTappedEvent().send();
        // With no song yet, the picker opens directly with playback muted, and previewMode is not
        // changed. With a song, the MUSIC panel and waveform open instead.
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
        // Options sheet for an existing song: change song, remove song (bound to this melribex)
        // and a cancel item with no action.
        new BottomSheetDialogs.Builder(activity)
                .addItem(activity.getString(R.string.fg_string_change_song), 1, PreviewActivity$$Lambda$69.lambdaFactory$(activity))
                .addItem(activity.getString(R.string.fg_string_remove_song), 1,
                        PreviewActivity$$Lambda$70.lambdaFactory$(activity, melribex))
                .addItem(activity.getString(R.string.fg_string_cancel), 1, null).create().show();
    }

    /**
     * Speed is in seconds per moment and is stored as milliseconds. A speed of 0.7 becomes 700 ms.
     * The player is rewound and the melribex republished so the preview picks up the new timing.
     */
    static void access$5500(PreviewActivity activity, CreationMelribex melribex) {
        CreationFlipagrams.setPhotoDurationMillis(melribex, (long) (activity.speedController.speed * 1000.0F));
        activity.creationApi.saveMelribex(melribex);
        // Rewinds before republishing, so the new timing plays from the first moment.
        activity.filterPlayer.seekToStart();
        activity.melribexSubject.call(melribex);
    }

    /**
     * Stores the waveform scroll position as the audio offset. If the melribex has lost its
     * AudioInfo, the waveform is cleared and the UI returns to PREVIEW. The melribex is saved and
     * republished in both cases.
     */
    static void access$5600(PreviewActivity activity, Pair pair) {
        // pair.first is the scroll offset in milliseconds and pair.second is the melribex it
        // belongs to.
        long offset = (Long) pair.first;
        CreationMelribex melribex = (CreationMelribex) pair.second;
        if (melribex.getAudioInfo() != null) {
            melribex.getAudioInfo().offset = offset;
        } else {
            Log.e("FG/PreviewActivity", "AudioInfo is null while the waveform is active");
            activity.waveformScrollView.waveform.clear();
            activity.switchMode(melribex, PreviewMode.PREVIEW);
        }
        activity.creationApi.saveMelribex(melribex);
        activity.melribexSubject.call(melribex);
    }

    static void access$5700(PreviewActivity activity, PreviewMode mode, CreationMelribex melribex) {
        // Applies the mode read from extras once the first melribex is known.
        activity.switchMode(melribex, mode);
    }

    static void access$5800(PreviewActivity activity, CreationMelribex melribex) {
        // Seeds savedSpeed and the controller from the first photo. A 1500 ms photo gives 1.5
        // seconds per moment, and 700 ms gives 0.7, the default.
        float speed = activity.savedSpeed = CreationFlipagrams.firstPhotoDurationMillis(melribex) / 1000.0F;
        activity.speedController.setSpeed(speed);
    }

    static void access$5900(PreviewActivity activity, CreationMelribex melribex) {
        activity.effectsControlsView.setSpeedTitleEnabled(CreationFlipagrams.hasPhoto(melribex));
        // The edit tool appears only when getCreateFrom() is 0, the same test access$7500 makes.
        boolean editable = melribex.getCreateFrom() == 0;
        ViewUtil.setVisible(activity.editToolView, editable);
        activity.updateToolIcons();
    }

    static void access$6000(PreviewActivity activity, CreationMelribex melribex) {
        // Speed cancel moves the controller back only if it changed. An unchanged speed does not
        // re-emit, though distinctUntilChanged would drop it anyway.
        if (activity.savedSpeed != activity.speedController.speed) {
            activity.speedController.setSpeed(activity.savedSpeed);
        }
        activity.switchMode(melribex, PreviewMode.PREVIEW);
    }

    static void access$6100(PreviewActivity activity, CreationMelribex melribex) {
        // Speed done commits the current speed as savedSpeed, so a later cancel keeps it.
        activity.savedSpeed = activity.speedController.speed;
        activity.switchMode(melribex, PreviewMode.PREVIEW);
    }

    static void access$6200(PreviewActivity activity, CreationMelribex melribex) {
        RenderEngine renderEngine = activity.renderEngine;
        // Each drawn path becomes a BeatBrush built from its curve node points, brush type and
        // color index. The melribex's brushes are replaced as a whole, and with no paths it ends
        // up with an empty list.
        List<BeatBrush> brushes = new ArrayList<>();
        for (BeatBrushPath path : renderEngine.beatBrushPaths) {
            List<PointF> points = new ArrayList<>();
            for (BeatBrushPath.BeatBrushPathNode node : path.getCurveNodes()) {
                points.add(node.point);
            }
            brushes.add(new BeatBrush(path.brushType, points, path.colorIndex));
        }
        melribex.setBeatBrushes(brushes);
        activity.creationApi.saveMelribex(melribex);
        activity.melribexSubject.call(melribex);
        PaintAppliedEvent event = new PaintAppliedEvent();
        event.brushes = melribex.getBeatBrushes();
        event.send();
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
        // Example: a silent melribex with one active effect and vibe Flurry gets volume taps
        // switched off. With vibe None and one effect they are switched on.
        if (!melribex.hasAudio() && activity.renderManager.getActiveEffectCount() != 0
                && !activity.renderManager.currentVibe.name.equals("Flurry")
                && !activity.renderManager.currentVibe.name.equals("Flake")) {
            if (activity.renderEngine != null) {
                activity.renderEngine.setVolumeTapsActive(true);
            }
        } else if (activity.renderEngine != null) {
            activity.renderEngine.setVolumeTapsActive(false);
        }
    }

    /**
     * Commits the effects sheet. Under preview v2 the speed controls live in the effects sheet, so
     * the current speed also becomes the new savedSpeed. The filter and vibe are copied into
     * BasicFilterInfo, logged, and saved on the melribex.
     */
    static void access$6500(PreviewActivity activity, CreationMelribex melribex) {
        if (ABTest.isShowPhotosSpeedInEffects() && activity.savedSpeed != activity.speedController.speed) {
            activity.savedSpeed = activity.speedController.speed;
        }
        RenderManager renderManager = activity.renderManager;
        BasicFilterInfo basicInfo = new BasicFilterInfo(renderManager.currentFilter.filterFile,
                renderManager.currentFilter.strength, renderManager.currentFilter.name);
        RenderManager vibeManager = activity.renderManager;
        BasicFilterInfo vibeInfo = new BasicFilterInfo(vibeManager.currentVibe.filterFile,
                vibeManager.currentVibe.strength, vibeManager.currentVibe.name);
        EffectsAppliedEvent event = new EffectsAppliedEvent();
        event.filter = basicInfo.filterName;
        event.filterStrength = basicInfo.filterStrength;
        event.vibe = vibeInfo.filterName;
        event.vibeStrength = vibeInfo.filterStrength;
        // Only a savedSpeed exactly equal to 0.7F counts as the default. A first photo of 700 ms
        // gives 700 / 1000F, which is that same float, while 0.8 reports Custom.
        event.flipSpeed = activity.savedSpeed == 0.7F ? "Default" : "Custom";
        event.send();
        melribex.setBasicFilterInfo(basicInfo);
        melribex.setVibeFilterInfo(vibeInfo);
        // Unlike the other editors, this saves without pushing to melribexSubject.
        activity.creationApi.saveMelribex(melribex);
    }

    static void access$6600(PreviewActivity activity) {
        // Under the A/B flag the speed lives in this sheet, so cancel reverts it too. It then
        // restores the filter name, filter and vibe snapshot taken when EFFECTS opened.
        if (ABTest.isShowPhotosSpeedInEffects() && activity.savedSpeed != activity.speedController.speed) {
            activity.speedController.setSpeed(activity.savedSpeed);
        }
        activity.effectsControlsView.setFilterName(activity.savedBasicFilter.name);
        activity.renderManager.setCurrentFilter(activity.savedBasicFilter);
        activity.renderManager.setCurrentVibe(activity.savedVibeFilter);
    }

    static void access$6700(PreviewActivity activity) {
        // Passes a null melribex, which switchMode accepts for PREVIEW.
        activity.switchMode(null, PreviewMode.PREVIEW);
    }

    static CreationMelribex access$6900(PreviewActivity activity, CreationMelribex melribex) {
        // Caches the melribex's moments and saves. The returned melribex is what flows on through
        // the pipeline.
        return CreationFlipagrams.cacheMomentsAndSave(activity, activity.creationApi, melribex);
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
        // A missing player counts as playing.
        boolean wasPlaying = filterPlayer.player == null || filterPlayer.isPlaying();
        new StringBuilder("prepare(").append(wasPlaying).append(")");
        filterPlayer.initialize();
        int momentCount = melribex.getMomentCount();
        boolean prepared;
        // A false return means nothing playable could be set. The player is released and the
        // no-moments dialog follows below.
        if (filterPlayer.player.setMelribex(melribex)) {
            // A changed count means moments were dropped while loading. For example, 10 before and
            // 8 after shows the moments-lost message, and playback still goes ahead.
            if (momentCount != melribex.getMomentCount()) {
                Dialogs.createMessageDialogByResId(filterPlayer.context, R.string.fg_string_moments_lost);
            }
            ExoPlayerRenderer renderer = filterPlayer.player;
            melribex.getDimension();
            // Builds the track renderers for the clip lists just set, photos included; the music
            // plays on its own track, and the extra audio track plays the silence asset.
            renderer.playerState = 2;
            renderer.rendererBuilder.setOverlayRenderer(renderer.overlayRenderer);
            renderer.rendererBuilder.setAudioUri("asset:///audioSilence.m4a");
            renderer.rendererBuilder.buildRenderersWithPhotos(renderer, renderer.videoClips, renderer.audioClips,
                    renderer.secondVideoClips, renderer.secondAudioClips, renderer.photoClips, renderer.audioPath,
                    renderer.audioOffsetUs, renderer.totalDurationUs, renderer.trackListener);
            filterPlayer.play();
            prepared = true;
        } else {
            filterPlayer.release();
            prepared = false;
        }
        if (prepared) {
            DrawingSurfaceView drawingSurfaceView = activity.drawingSurfaceView;
            DrawingController drawingController = activity.drawingController;
            // The drawing surface needs an AbstractCreationActivity context because its relay
            // subscriptions end on that activity's destroy event.
            if (!(drawingSurfaceView.context instanceof AbstractCreationActivity)) {
                throw new IllegalStateException("This class requires an AbstractCreationActivity as Context");
            }
            // Relays are subscribed only when this controller is first attached, so rebuilding for
            // each new melribex does not add duplicate color and brush-size listeners.
            boolean firstBind = drawingSurfaceView.controller != drawingController;
            drawingSurfaceView.controller = drawingController;
            drawingSurfaceView.activity = (AbstractCreationActivity) drawingSurfaceView.context;
            drawingSurfaceView.paint.setStyle(Paint.Style.FILL);
            drawingSurfaceView.paint.setColor(0xFFFF0000);
            if (firstBind) {
                drawingController.colorRelay.compose(drawingSurfaceView.activity.bindUntilEvent(ActivityEvent.DESTROY))
                        .lift(OperatorDistinctUntilChanged.instance())
                        .subscribe(OnlyNextObserver.create(DrawingSurfaceView$$Lambda$1.lambdaFactory$(drawingSurfaceView)));
                drawingController.brushSizeRelay.compose(drawingSurfaceView.activity.bindUntilEvent(ActivityEvent.DESTROY))
                        .lift(OperatorDistinctUntilChanged.instance())
                        .subscribe(OnlyNextObserver.create(DrawingSurfaceView$$Lambda$2.lambdaFactory$(drawingSurfaceView)));
            }
            // Brushes saved on the melribex are pushed into the render engine only after a
            // successful prepare.
            activity.renderEngine.setBeatBrushes(melribex.getBeatBrushes());
            new StringBuilder("brushes = ").append(melribex.getBeatBrushes().size());
            // Reapplies the mute state, so a melribex rebuilt during a song pick stays silent.
            activity.filterPlayer.setMuted(activity.awaitingAudio);
        } else {
            // The OK dialog cannot be cancelled, so the user must press OK to move on.
            Dialogs.createOkDialogWithListenerByResId(activity, R.string.fg_string_no_moments_found, PreviewActivity$$Lambda$51.lambdaFactory$(activity))
                    .setCancelable(false);
        }
    }

    static void access$7100(PreviewActivity activity) {
        // Runs the follow-up action only for a current melribex that passes the filter.
        activity.currentMelribex.filter(PreviewActivity$$Lambda$57.lambdaFactory$()).ifPresent(PreviewActivity$$Lambda$58.lambdaFactory$(activity));
    }

    static Observable access$7200(CreationMelribex melribex) {
        // Loads audio on the computation scheduler, whatever thread subscribes.
        return CreationApi.loadAudio(melribex).subscribeOn(Schedulers.computation());
    }

    /**
     * Applies loaded audio to the waveform, the progress position and the song name. The melribex
     * is republished only when setSoundFile reports a waveform change, which avoids republishing
     * on every identical load.
     */
    static void access$7300(PreviewActivity activity, Pair pair) {
        AudioInfo audioInfo = (AudioInfo) pair.first;
        CheapSoundFile soundFile = (CheapSoundFile) pair.second;
        // The waveform starts at the saved offset, and the returned flag decides whether the
        // melribex is republished below.
        boolean waveformChanged = activity.waveformScrollView.loadSoundFile(soundFile, audioInfo.offset);
        // Moves the waveform progress to the same offset, so playback and the scroll position
        // agree.
        activity.waveformScrollView.setProgressMillis(audioInfo.offset);
        activity.songName.setText(audioInfo.getDisplayText());
        activity.currentMelribex.filter(PreviewActivity$$Lambda$59.lambdaFactory$()).filter(PreviewActivity$$Lambda$60.lambdaFactory$())
                .filter(PreviewActivity$$Lambda$61.lambdaFactory$()).ifPresent(PreviewActivity$$Lambda$62.lambdaFactory$(activity));
        if (waveformChanged) {
            Optional<CreationMelribex> melribex = activity.currentMelribex;
            BehaviorRelay<CreationMelribex> subject = activity.melribexSubject;
            melribex.ifPresent(PreviewActivity$$Lambda$68.lambdaFactory$(subject));
        }
        if (activity.renderEngine != null) {
            // audioInfo was already read above, so it is non-null here and volume taps are
            // switched off once audio loads.
            activity.renderEngine.setVolumeTapsActive(audioInfo == null);
        }
    }

    static void access$7400(PreviewActivity activity, Throwable error) {
        // On audio failure: log, close the wait dialog, record a removed song, act on the current
        // melribex and tell the user the music was not found.
        Log.e("FG/PreviewActivity", "Couldn't use audio", error);
        activity.dismissProgressDialog();
        new RemoveSongEvent().send();
        activity.currentMelribex.ifPresent(PreviewActivity$$Lambda$67.lambdaFactory$(activity));
        Dialogs.createMessageDialogByResId(activity, R.string.fg_string_music_not_found);
    }

    static Boolean access$7500(CreationMelribex melribex) {
        // True only for createFrom 0. Any other source value hides editing.
        return melribex.getCreateFrom() == 0;
    }

    static void access$7600(PreviewActivity activity, BeatBrushPath path) {
        // Starts a new path. Touch points always go to the last path, so one must exist before any
        // point arrives.
        activity.renderEngine.beatBrushPaths.add(path);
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
        renderEngine.beatBrushPaths.get(renderEngine.beatBrushPaths.size() - 1).addPoint(point);
    }

    static void access$7800(PreviewActivity activity) {
        // Marks brush data as changed, so the render engine picks up the new paths.
        activity.renderEngine.beatBrushesDirty.set(true);
    }

    static void access$7900(PreviewActivity activity) {
        RenderEngine renderEngine = activity.renderEngine;
        // The last path must hold at least one node, since padding copies node 0.
        ArrayList<BeatBrushPath.BeatBrushPathNode> nodes =
                renderEngine.beatBrushPaths.get(renderEngine.beatBrushPaths.size() - 1).getCurveNodes();
        // Pad the last path with its first node until it has at least four nodes
        while (nodes.size() < 4) {
            // Example: a path with nodes A, B becomes A, B, A, A.
            BeatBrushPath.BeatBrushPathNode node = nodes.get(0);
            renderEngine.beatBrushPaths.get(renderEngine.beatBrushPaths.size() - 1).getCurveNodes().add(node);
        }
    }

    static void access$8000(PreviewActivity activity, long duration, long position) {
        // Duration and position are cast to int for the progress bar. Values above
        // Integer.MAX_VALUE would wrap.
        activity.progressBar.setMax((int) duration);
        activity.progressBar.setProgress((int) position);
        activity.waveformScrollView.setProgressMillis(position);
    }

    static void access$8200(PreviewActivity activity) {
        // The play button is hidden while the player is in state 2 or playing. When paused it
        // shows, and rewind appears only if the position is past zero. Every other path hides
        // rewind.
        if (activity.filterPlayer.player != null && activity.filterPlayer.player.playerState == 2) {
            activity.playButton.setVisibility(View.INVISIBLE);
        } else if (activity.filterPlayer.isPlaying()) {
            activity.playButton.setVisibility(View.INVISIBLE);
        } else {
            if (activity.filterPlayer.isPlaying()) {
                return;
            }
            activity.playButton.setVisibility(View.VISIBLE);
            PreviewFilterPlayer filterPlayer = activity.filterPlayer;
            if ((filterPlayer.player != null ? filterPlayer.player.getCurrentPosition() : 0L) > 0L) {
                activity.rewindButton.setVisibility(View.VISIBLE);
                return;
            }
        }
        activity.rewindButton.setVisibility(View.INVISIBLE);
    }

    static void access$8300(PreviewActivity activity) {
        // Dismisses only a dialog that is showing, and ignores any exception from dismiss.
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            try {
                activity.progressDialog.dismiss();
            } catch (Exception e) {}
        }
    }

    static void access$8400(PreviewActivity activity) {
        // Does nothing when the activity is not usable. The spinner dialog is built once, cannot
        // be cancelled by the user, and is reused on later calls.
        if (Dialogs.isActivityUsable(activity)) {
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
        // After the no-moments OK, closes the dialog and this screen and returns to
        // AddMomentsActivity with CLEAR_TOP.
        dialog.dismiss();
        activity.finish();
        Activities.startActivity(activity,
                new Intent(activity.getApplicationContext(), AddMomentsActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    static void access$8600(PreviewActivity activity, CreationMelribex melribex) {
        // Black icon for non-portrait melribexes, white for portrait, matching applyMelribexTheme.
        activity.setNavigationIconColor(melribex.getDimension() != Dimension.PORTRAIT ? 0xFF000000 : 0xFFFFFFFF);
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

    static void access$9000(PreviewActivity activity, CreationMelribex melribex) {
        // The speed tool tint is grey without photos. With photos it is black for non-portrait and
        // white for portrait.
        int color = activity.getResources()
                .getColor(CreationFlipagrams.hasPhoto(melribex)
                        ? melribex.getDimension() != Dimension.PORTRAIT ? android.R.color.black : android.R.color.white
                        : R.color.fg_color_grey40);
        activity.speedToolView.setTintColor(color);
        activity.refreshEditIcon();
    }

    /**
     * Photo moments are stretched so the whole melribex lasts at least six seconds, and only if
     * it has photos, which also keeps the division away from zero. For example, a 4000 ms
     * melribex with 1000 ms of video and 4 photos gets ceil((6000 - 1000) / 4) = 1250 ms per
     * photo, for 1000 + 4 * 1250 = 6000 ms in total.
     */
    static void access$9100(PreviewActivity activity, CreationMelribex melribex) {
        long duration = CreationFlipagrams.totalDurationMillis(melribex);
        long photoCount = CreationFlipagrams.countPhotos(melribex);
        // Stretch photo moments so the melribex lasts at least six seconds
        if (duration < 6000L && photoCount > 0L) {
            // ceil rounds up, so the total never falls short of six seconds. For example, 5000 ms
            // over 3 photos gives 1667 ms each, 1000 + 5001 = 6001 ms.
            CreationFlipagrams.setPhotoDurationMillis(melribex,
                    (long) Math.ceil((double) (6000L - CreationFlipagrams.totalVideoClipDurationMillis(melribex)) / photoCount));
            activity.creationApi.saveMelribex(melribex);
            activity.melribexSubject.call(melribex);
        }
    }

    static Boolean access$9200(Optional optional) {
        // Pairs with access$9300: get works only on values that have passed this isPresent check.
        return optional.isPresent();
    }

    static CreationMelribex access$9300(Optional optional) {
        return (CreationMelribex) optional.get();
    }

    static void access$9400(PreviewActivity activity, AudioInfo info, CreationMelribex melribex) {
        // Attaches the chosen song, saves and ends the muted waiting state. It does not republish
        // on melribexSubject.
        melribex.setAudioInfo(info);
        activity.creationApi.saveMelribex(melribex);
        activity.awaitingAudio = false;
        activity.filterPlayer.setMuted(activity.awaitingAudio);
    }

    static void access$9500(PreviewActivity activity, CreationMelribex melribex) {
        // Saves, clears the old waveform, opens MUSIC and then republishes the melribex.
        activity.creationApi.saveMelribex(melribex);
        activity.waveformScrollView.waveform.clear();
        activity.switchMode(melribex, PreviewMode.MUSIC);
        activity.melribexSubject.call(melribex);
    }

    static void access$9600(PreviewActivity activity, CreationMelribex melribex) {
        // Drops the song: clears the waveform, removes the AudioInfo, saves, republishes and
        // returns to PREVIEW. Volume taps turn on because the melribex is now silent.
        activity.waveformScrollView.waveform.clear();
        melribex.setAudioInfo(null);
        activity.creationApi.saveMelribex(melribex);
        activity.melribexSubject.call(melribex);
        activity.switchMode(melribex, PreviewMode.PREVIEW);
        if (activity.renderEngine != null) {
            activity.renderEngine.setVolumeTapsActive(true);
        }
    }

    static void access$9700(PreviewActivity activity) {
        // Change song closes the music panel, hides the controls and opens the picker with
        // playback muted until a song is chosen.
        new ChangeSongEvent().send();
        AnimUtils.fadeOut(activity.musicControls, activity, R.anim.fg_slide_out_to_bottom);
        activity.setControlsVisible(false);
        activity.awaitingAudio = true;
        activity.filterPlayer.setMuted(activity.awaitingAudio);
        activity.selectMusicView.open();
    }

    static void access$9800(PreviewActivity activity, CreationMelribex melribex) {
        // Removes the song. Playback is muted first and then unmuted by setControlsVisible(true)
        // at the end, which also sets awaitingAudio back to false.
        new RemoveSongEvent().send();
        activity.awaitingAudio = true;
        activity.filterPlayer.setMuted(activity.awaitingAudio);
        activity.waveformScrollView.waveform.clear();
        melribex.setAudioInfo(null);
        activity.creationApi.saveMelribex(melribex);
        activity.melribexSubject.call(melribex);
        activity.switchMode(melribex, PreviewMode.PREVIEW);
        AnimUtils.fadeOut(activity.musicControls, activity, R.anim.fg_slide_out_to_bottom);
        activity.setControlsVisible(true);
        if (activity.renderEngine != null) {
            activity.renderEngine.setVolumeTapsActive(true);
        }
    }

    static boolean access$9900() {
        // Always returns true.
        return true;
    }

    static boolean access$10000() {
        // Always returns true.
        return true;
    }
}
