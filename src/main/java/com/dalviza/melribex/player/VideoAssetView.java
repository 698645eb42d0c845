/*
 * Shows a video by wiring a VideoPlayer to a child TextureView, with a debug TextView laid over
 * it; readAttributes builds every child, helper and listener. setVideo and setVideoFromMelribex go
 * through loadUri, which prepares the player at once when a Surface exists and otherwise parks the
 * URI in pendingUri until onSurfaceTextureAvailable loads it. Player state changes become
 * VideoListener calls on CompositeVideoListenerAdapter, with atomic flags pairing start and stop
 * events. Autoplay depends on preferences, how much of the view is on screen and the feed scroll
 * state, and attach and detach register and unregister the single-player broadcast receiver.
 */
package com.dalviza.melribex.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.api.melribex.Asset;
import com.dalviza.melribex.api.melribex.Assets;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.Flipagrams;
import com.dalviza.melribex.feed.FeedScrollingCoordinator;
import com.dalviza.melribex.rx.OnlyNextObserver;
import com.dalviza.melribex.util.LayoutParamsBuilder;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Views;
import com.dalviza.melribex.view.AssetView;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.util.DebugTextViewHelper;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.subjects.BehaviorSubject;
import rx.internal.operators.OperatorDistinctUntilChanged;

/**
 * View for playing back video assets.
 */
public class VideoAssetView extends AssetView {
    /**
     * Created in readAttributes and owned by this view; its playerControl is what start, pause and
     * seekTo go through.
     */
    public VideoPlayer player;
    private DebugTextViewHelper debugHelper;

    /**
     * Stretched to fill the view; its SurfaceTexture is the only source of surface, and its
     * transform holds any rotation set in onDroppedFrames.
     */
    private TextureView textureView;
    /**
     * Last rotation in degrees passed to loadUri, which the callers shown set to 0 or 90.
     */
    private int rotation = 0;

    /**
     * Non-null exactly while the TextureView's SurfaceTexture exists; loadUri uses it to choose
     * between preparing now and deferring.
     */
    private Surface surface = null;


    /**
     * Callbacks come from the player listener, the progress helper, the surface listener and
     * setVideoFromMelribex; onMelribexSet is the only one that does not receive this view.
     */
    public interface VideoListener {
        void onBuffering(VideoAssetView videoAssetView);
        void onPlaybackStarted(VideoAssetView videoAssetView);
        void onPlaybackReady(VideoAssetView videoAssetView);
        void onPlaybackCompleted(VideoAssetView videoAssetView);
        void onPlaybackPaused(VideoAssetView videoAssetView);
        void onSurfaceAvailable(VideoAssetView videoAssetView);
        void onFirstFrameRendered(VideoAssetView videoAssetView);
        void onMelribexSet(Melribex melribex, Asset asset);
        void onSurfaceDestroyed(VideoAssetView videoAssetView);
        void onProgress(VideoAssetView videoAssetView, long elapsed, long duration);
        void onPlaying(VideoAssetView videoAssetView);
        void onVideoEnded(VideoAssetView videoAssetView);
        void onStopped(VideoAssetView videoAssetView);
        void onSeekTo(VideoAssetView videoAssetView, int mSec);
    }

    /**
     * Fans each event out to every listener added through addVideoListener.
     */
    CompositeVideoListenerAdapter listenerAdapter;
    /**
     * Stays null in the layout editor, so the attach and detach hooks skip receiver registration
     * there.
     */
    private OnlyOnePlayerPlayingHelper playerHelper;
    private VideoPlayerProgressHelper progressHelper;

    /**
     * URI and rotation waiting for a Surface; cleared once loaded, or when setVideoFromMelribex
     * has nothing to play.
     */
    private Uri pendingUri = null;
    private int pendingRotation = 0;

    /**
     * Current item, read by the player listener to key play start and display times by its id.
     */
    private Melribex melribex = null;
    /**
     * Emitting on this ends the feed scroll-state subscription made in readAttributes. Created
     * there, as the super constructor calls readAttributes before field initializers run.
     */
    public BehaviorSubject<Boolean> stopSignal;


    public VideoAssetView(Context context) {
        super(context);
    }

    public VideoAssetView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public VideoAssetView(Context context, AttributeSet attributeSet, int styleAttrId) {
        super(context, attributeSet, styleAttrId);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VideoAssetView(Context context, AttributeSet attributeSet, int styleAttrId, int styleResId) {
        super(context, attributeSet, styleAttrId, styleResId);
    }

    @Override
    public final void readAttributes(Context context, AttributeSet attributeSet, int styleAttr, int styleRes) {
        super.readAttributes(context, attributeSet, styleAttr, styleRes);
        stopSignal = BehaviorSubject.create();

        // Keeps the display awake while this view is shown on screen.
        setKeepScreenOn(true);

        // Create the TextureView as the actual video viewfinder
        textureView = new TextureView(context);
        textureView.setLayoutParams(LayoutParamsBuilder.newFrameParams()
                .width(ViewGroup.LayoutParams.MATCH_PARENT)
                .height(ViewGroup.LayoutParams.MATCH_PARENT)
                .params);
        addView(textureView);

        // Create the TextView for debug output
        TextView debugTextView = new TextView(getContext());
        debugTextView.setBackgroundColor(Color.BLACK);
        debugTextView.setTextColor(Color.WHITE);
        debugTextView.setLayoutParams(LayoutParamsBuilder.newFrameParams()
                .width(ViewGroup.LayoutParams.WRAP_CONTENT)
                .height(ViewGroup.LayoutParams.WRAP_CONTENT)
                .gravity(Gravity.CENTER)
                .params);
        debugTextView.setVisibility(View.VISIBLE);
        addView(debugTextView);

        // Create the video player and video player listeners
        this.player = new VideoPlayer(getContext());
        this.debugHelper = new DebugTextViewHelper(this.player, debugTextView);

        // Create a composite listener adapter, to allow us to register multiple listeners
        // and dispatch all of the videoView's events to the registered listeners
        this.listenerAdapter = new CompositeVideoListenerAdapter();

        setAsset(null);

        // Create a notification system to ensure that only one active player is playing at a time
        if (!isInEditMode()) {
            // Only outside edit mode, so the layout editor never creates playerHelper or reads the
            // debug preference.
            playerHelper = new OnlyOnePlayerPlayingHelper(this.player);
            setDebugEnabled(Prefs.isVideoDebugEnabled());
        }

        // Set up our player's surface and cause the video to start playing locally or from pendingUri
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                // A second available callback without a destroy callback in between is rejected;
                // onSurfaceTextureDestroyed resets surface to null for the next round.
                if (VideoAssetView.this.surface != null) {
                    throw new IllegalArgumentException("this.surface != null");
                }

                VideoAssetView.this.surface = new Surface(surfaceTexture);
                VideoPlayer videoPlayer = VideoAssetView.this.player;
                Surface newSurface = VideoAssetView.this.surface;
                new StringBuilder("setSurface(").append(videoPlayer.hashCode()).append(", ")
                        .append(newSurface != null ? (Object) Integer.valueOf(newSurface.hashCode()) : "null").append(")");
                // The player gets the new Surface before onSurfaceAvailable fires, so listeners
                // see a player that has somewhere to render.
                videoPlayer.surface = newSurface;
                videoPlayer.pushSurface(false);
                VideoAssetView.this.listenerAdapter.onSurfaceAvailable(VideoAssetView.this);
                // A URI requested while no surface existed is loaded now; loadUri then clears the
                // pending fields because surface is set.
                if (pendingUri != null) {
                    VideoAssetView.this.loadUri(pendingUri, pendingRotation);
                }
                else {
                    boolean playSurface = false;
                    // Without a pending URI, autoplay applies only when the always-autoplay
                    // preference is on and at least 10% of the view's width is visible; e.g. a
                    // ratio of 0.05 pauses, while 0.5 starts if the feed coordinator is in its
                    // default state.
                    if (VideoAssetView.this.player != null && Prefs.isAutoPlayAlways()) {
                        float visibleWidthRatio = Views.getVisibleWidthRatio(VideoAssetView.this);
                        if (visibleWidthRatio < 0.1f) {
                            VideoAssetView.this.player.playerControl.pause();
                        } else {
                            playSurface = true;
                        }
                    }
                    if (playSurface && FeedScrollingCoordinator.getInstance().isDefault()) {
                        VideoAssetView.this.player.playerControl.start();
                    }
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) { }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // Listeners hear of the loss first, then the player drops the surface and is
                // unprepared, so it lets go of the Surface before that Surface is released.
                VideoAssetView.this.listenerAdapter.onSurfaceDestroyed(VideoAssetView.this);
                VideoAssetView.this.player.clearSurface();
                VideoAssetView.this.player.unprepare();
                if (VideoAssetView.this.surface != null) {
                    VideoAssetView.this.surface.release();
                    // Resetting to null lets the next onSurfaceTextureAvailable pass its check.
                    VideoAssetView.this.surface = null;
                }
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) { }
        });

        // Hook up helpers
        this.progressHelper = new VideoPlayerProgressHelper(this.player.playerControl);
        // The helper reports (duration, position) but listeners take (elapsed, duration), so the
        // order is swapped here; ticks while not playing are dropped.
        this.progressHelper.progressListener = (duration, position) -> {
            if (player.playerControl.isPlaying()) {
                listenerAdapter.onProgress(this, position, duration);
            }
        };

        // Hook up players state changes to progressHelper and listener
        this.player.addListener(new VideoPlayer.SimpleListener() {
            // Each flag is flipped with compareAndSet so a paired callback fires once per
            // transition; playing pairs onPlaying from onPlaybackStarted with onStopped from
            // onPlaybackStopped.
            private AtomicBoolean buffering = new AtomicBoolean(false);
            private AtomicBoolean ready = new AtomicBoolean(false);
            private AtomicBoolean playing = new AtomicBoolean(false);
            // Both maps are keyed by melribex id and keep one entry per id, overwritten on later
            // plays.
            private HashMap<String, Long> playStartTimes = new HashMap<>();
            private HashMap<String, Long> displayedTimes = new HashMap<>();

            @Override
            public final void onUnprepared() {
                VideoAssetView.this.progressHelper.stop();
            }

            @Override
            public final void onPlaybackStarted() {
                // Progress ticks begin with playback; onUnprepared and onPlaybackStopped end them.
                VideoAssetView.this.progressHelper.start();
                if (melribex != null) {
                    playStartTimes.put(melribex.getId(), System.currentTimeMillis());
                }
                if (playing.compareAndSet(false, true)) {
                    VideoAssetView.this.listenerAdapter.onPlaying(VideoAssetView.this);
                }
            }

            @Override
            public final void onPlaybackStopped() {
                VideoAssetView.this.progressHelper.stop();
                if (playing.compareAndSet(true, false)) {
                    VideoAssetView.this.listenerAdapter.onStopped(VideoAssetView.this);
                }
            }

            @Override
            public final void onStateChanged(int state) {
                switch (state) {
                    // Paired with STATE_READY through the buffering flag, so onPlaybackPaused
                    // fires only after a matching onPlaybackStarted.
                    case ExoPlayer.STATE_IDLE:
                        if (buffering.compareAndSet(true, false)) {
                            progressHelper.stop();
                            listenerAdapter.onPlaybackPaused(VideoAssetView.this);
                        }

                        // Records the time since the last playback start for this melribex id,
                        // overwriting earlier values.
                        if (melribex != null && playStartTimes.containsKey(melribex.getId())) {
                            // E.g. a start recorded at 10,000 ms and an idle state at 14,500 ms
                            // store 4,500 ms.
                            displayedTimes.put(melribex.getId(),
                                    System.currentTimeMillis() - playStartTimes.get(melribex.getId()));
                        }

                        break;

                    case ExoPlayer.STATE_PREPARING:
                        listenerAdapter.onBuffering(VideoAssetView.this);
                        break;

                    case ExoPlayer.STATE_BUFFERING:
                        // The ready flag lets onPlaybackReady fire only once until STATE_READY
                        // clears it and fires onPlaybackCompleted.
                        if (ready.compareAndSet(false, true)) {
                            listenerAdapter.onPlaybackReady(VideoAssetView.this);
                        }
                        break;

                    case ExoPlayer.STATE_ENDED:
                        listenerAdapter.onVideoEnded(VideoAssetView.this);
                        break;

                    case ExoPlayer.STATE_READY:
                        if (buffering.compareAndSet(false, true)) {
                            progressHelper.start();
                            listenerAdapter.onPlaybackStarted(VideoAssetView.this);
                        }
                        if (ready.compareAndSet(true, false)) {
                            listenerAdapter.onPlaybackCompleted(VideoAssetView.this);
                        }
                        if (player.playerControl.isPlaying()) {
                            // A start reported here, e.g. one requested before the player was
                            // active, is matched by onStopped at the next stop.
                            playing.set(true);
                            listenerAdapter.onPlaying(VideoAssetView.this);
                        }
                        break;
                }
            }

            @Override
            public final void onDroppedFrames(int degrees) {
                // Rotates the texture about the view's centre by the given degrees; for 90 or 270
                // the x and y scales undo the stretch from the swapped axes. E.g. a 1080 by 1920
                // view gives ratio 1920/1080 ≈ 1.78, so x scales by 0.5625 and y by 1.78.
                int width = getWidth();
                int height = getHeight();
                float pX = (width / 2f);
                float pY = (height / 2f);
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees, pX, pY);
                if (degrees == 90 || degrees == 270) {
                    float ratio = (float) height / (float) width;
                    matrix.postScale(1 / ratio, ratio, pX, pY);
                }
                textureView.setTransform(matrix);
            }

            @Override
            public final void onFirstFrameRendered() {
                VideoAssetView.this.listenerAdapter.onFirstFrameRendered(VideoAssetView.this);
            }

            @Override
            public final void onSeekTo(int mSec) {
                VideoAssetView.this.listenerAdapter.onSeekTo(VideoAssetView.this, mSec);
            }
        });

        if (isInEditMode()) {
            // In the layout editor, where no asset is set, the view gets the fixed ratio values
            // 16/9 and 9/16 so it has a size to preview.
            setAspectRatio(1.7777778f, 0.5625f);
        }

        if (context instanceof RxBaseActivity) {
            // Only for RxBaseActivity hosts: the scroll-state stream ends on activity DESTROY or
            // on any stopSignal emission, and repeated identical states are dropped so each change
            // acts once.
            FeedScrollingCoordinator.getInstance().stateRelay
                    .compose(((RxBaseActivity) context).bindUntilEvent(ActivityEvent.DESTROY))
                    .compose(observable -> observable.takeUntil(stopSignal))
                    .lift(OperatorDistinctUntilChanged.instance())
                    .subscribe(OnlyNextObserver.create(state -> {
                        // Scrolling pauses unconditionally; returning to DEFAULT starts playback
                        // only when always-autoplay is on, at least 70% of the height is visible
                        // and nothing is already playing, e.g. a ratio of 0.65 stays paused.
                        if (state == FeedScrollingCoordinator.State.SCROLLING) {
                            player.playerControl.pause();
                        } else if (state == FeedScrollingCoordinator.State.DEFAULT) {
                            boolean shouldAutoPlay = false;
                            if (player != null && Prefs.isAutoPlayAlways()) {
                                float visibleHeightRatio = Views.getVisibleHeightRatio(this);
                                if (visibleHeightRatio >= 0.7f) {
                                    shouldAutoPlay = true;
                                }
                            }
                            if (!player.playerControl.isPlaying() && shouldAutoPlay) {
                                player.playerControl.start();
                            }
                        }
                    }));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The active flag stops a receiver that is already registered from being registered again
        // for the four player actions.
        if (this.playerHelper != null) {
            OnlyOnePlayerPlayingHelper helper = this.playerHelper;
            if (!helper.active) {
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.dalviza.melribex.ACTION_PLAYER_STARTED");
                filter.addAction("com.dalviza.melribex.ACTION_STOP_ALL_PLAYERS");
                filter.addAction("com.dalviza.melribex.ACTION_UNPREPARE_ALL_PLAYERS");
                filter.addAction("com.dalviza.melribex.ACTION_RESUME_PLAYER");
                OnlyOnePlayerPlayingHelper.broadcastManager.registerReceiver(helper.receiver, filter);
                helper.active = true;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.playerHelper != null) {
            OnlyOnePlayerPlayingHelper helper = this.playerHelper;
            // Unregisters and clears active so the next attach registers again.
            OnlyOnePlayerPlayingHelper.broadcastManager.unregisterReceiver(helper.receiver);
            helper.active = false;
        }
    }

    /**
     * Appends each argument to the adapter's listener collection; listeners already there stay.
     */
    public final void addVideoListener(VideoListener... listeners) {
        for (VideoListener listener : listeners) {
            listenerAdapter.listeners.add(listener);
        }
    }

    public void setDebugEnabled(boolean enabled) {
        if (enabled) {
            debugHelper.start();
        }
        else {
            debugHelper.stop();
        }
    }

    public final boolean isPlayerReady() {
        // Both conditions are needed: an active player that has no surface yet, as before
        // onSurfaceTextureAvailable, reports false.
        return player.isActive() && player.surface != null;
    }

    /**
     * A landscape asset with rotateIfNeeded swaps width and height and loads with 90 degrees.
     * Otherwise the asset is applied as is and any earlier rotation transform is cleared.
     * listenerAdapter.onMelribexSet is called on every path, with a null asset when there is no
     * playable URL.
     */
    public void setVideoFromMelribex(Melribex melribex, boolean rotateIfNeeded) {
        this.melribex = melribex;
        if (melribex != null) {
            Asset asset = Flipagrams.getVideoAsset(melribex);
            if (asset != null && asset.getUrl() != null) {
                int degrees = 0;
                if (rotateIfNeeded && Assets.isLandscape(asset)) {
                    // Landscape assets with rotation take the view size swapped, e.g. a 1920 by
                    // 1080 asset gives setSize(1080, 1920) and loads at 90 degrees; setAsset is
                    // not called on this path and the texture transform is left as is.
                    this.setSize(asset.getHeight(), asset.getWidth());
                }
                else {
                    this.setAsset(asset);
                    // Clearing the transform removes a rotation left by an earlier item shown in
                    // this view.
                    this.textureView.setTransform(null);
                }
                listenerAdapter.onMelribexSet(melribex, asset);
                if (Assets.isLandscape(asset) && rotateIfNeeded) {
                    degrees = 90;
                }
                this.loadUri(asset.getUrl(), degrees);
            }
            else {
                // With no URL, the pending fields are cleared so a later surface does not load the
                // previous item, and the player is prepared with a null URI and rotation -1.
                pendingUri = null;
                pendingRotation = 0;
                player.prepare(null, -1);
                listenerAdapter.onMelribexSet(melribex, null);
            }
        }
        else {
            pendingUri = null;
            pendingRotation = 0;
            player.prepare(null, -1);
            listenerAdapter.onMelribexSet(null, null);
        }
    }

    public void setVideoFromMelribex(Melribex melribex) {
        this.setVideoFromMelribex(melribex, true);
    }

    public void setVideo(String uriStr, int width, int height) {
        // Plain URLs are not rotated: the size is taken as given and rotation is 0.
        this.setSize(width, height);
        this.loadUri(Uri.parse(uriStr), 0);
    }

    private void loadUri(Uri uri, int rotation) {
        // The rotation field is updated even when loading is deferred.
        this.rotation = rotation;
        // With a Surface the player prepares at once and seeks to 0, so a reused view starts the
        // new video from the beginning; without one the request waits in pendingUri, and only the
        // latest request is kept.
        if (surface != null) {
            player.prepare(uri, rotation);
            player.playerControl.seekTo(0);
            pendingUri = null;
            pendingRotation = 0;
        }
        else {
            this.pendingUri = uri;
            this.pendingRotation = rotation;
        }
    }
}
