/*
 * Shows a melribex's cover image and plays its video into a TextureView through a player wrapper,
 * mapping the player's callbacks onto a local State that play, pause, resume and stop consult.
 * setMelribex must run before playback: it checks the video and cover URIs, builds a renderer from
 * a cached or network video URI, and resets the player to a paused start. The texture surface
 * arrives asynchronously, so a play request made while preparing and without a surface waits in
 * playPending until onSurfaceTextureAvailable. A static weak reference records the view that last
 * played or resumed, and a new one taking over pauses the old one. While playing, a handler loop
 * sends position and duration to the listener every 100 ms until stop cancels it.
 */
package com.dalviza.melribex.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.apptimize.ApptimizeVar;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.model.Melribex;
import com.dalviza.melribex.service.NetworkCacheService;
import com.dalviza.melribex.util.player.MelribexExoPlayer;
import com.dalviza.melribex.util.player.MelribexExoPlayerRendererBuilder;
import com.crashlytics.android.Crashlytics;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.util.Util;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Plays a melribex's video into a TextureView over a cover image. It keeps its own State to
 * mirror the ExoPlayer state, and that State drives the play, pause and resume decisions.
 */
public class MelribexVideoView extends AbstractVideoView implements MelribexExoPlayer.InfoListener, MelribexExoPlayer.InternalErrorListener, MelribexExoPlayer.Listener {

    /**
     * Boolean variable keyed "shouldFadeMusic", which reads false unless set otherwise.
     */
    private static ApptimizeVar<Boolean> fadeMusicFlag = ApptimizeVar.createBoolean("shouldFadeMusic", false);

    /**
     * Shared by all instances and only ever incremented, so each view gets a distinct id for its
     * log tag.
     */
    private static int instanceCounter = 0;
    /**
     * Held weakly so this static field does not keep a detached view alive; get() may return null
     * once the view is collected.
     */
    private static WeakReference<MelribexVideoView> currentPlayer = new WeakReference<MelribexVideoView>(null);

    private ImageView coverView;
    private TextView errorView;
    private TextureView textureView;

    private MelribexExoPlayer player;

    private Melribex melribex;
    private String logTag = "Fg/MelribexVideoView";
    private int instanceId;

    /**
     * Starts IDLE; setState leaves ERROR in place, but the player callbacks and setMelribex assign
     * this field directly and can leave ERROR.
     */
    private State state = State.IDLE;
    private Listener listener = new SimpleListener();

    private Surface surface = null;
    /**
     * Set when play() runs in PREPARING before a surface exists; cleared once
     * onSurfaceTextureAvailable starts playback.
     */
    private boolean playPending = false;
    /**
     * Marks that the next ready-but-paused callback follows a seek, so onPaused(true) is reported
     * once and the flag is cleared.
     */
    private boolean seekPending = false;

    /**
     * Polling loop keyed by message code 187: play() sends the first message, each handled message
     * re-posts itself, and stop() removes pending ones.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 187:
                    if (player != null) {
                        // Reports raw milliseconds, for example onProgress(2500, 10000) a quarter
                        // of the way into a 10 second clip.
                        listener.onProgress((int) player.getCurrentPosition(), (int) player.getDuration());
                        // Re-posting every 100 ms keeps the loop running; it ends when player is
                        // null or stop() removes the queued message.
                        sendMessageDelayed(obtainMessage(187), 100);
                    }
                    break;
            }
        }
    };

    /**
     * Runs for 1000 ms with a tick every 50 ms, raising the volume linearly from silence.
     */
    private CountDownTimer fadeTimer = new CountDownTimer(1000, 50) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Volume is the elapsed fraction: with 600 ms left, (1000 - 600) / 1000 gives 0.4.
            player.setVolume((1000 - millisUntilFinished) / 1000f);
        }

        @Override
        public void onFinish() {
            // The last tick may land before the full second, so the end sets full volume.
            player.setVolume(1.0f);
        }
    };

    public MelribexVideoView(final Context context) {
        super(context);
        initViews();
    }

    public MelribexVideoView(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews();
    }

    public MelribexVideoView(final Context context, final AttributeSet attributeSet, final int defStyle) {
        super(context, attributeSet, defStyle);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MelribexVideoView(final Context context, final AttributeSet attributeSet, final int defStyleAttr, final int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * Updates the state unless an error has already occurred
     */
    private synchronized void setState(State state) {
        if (this.state != State.ERROR) {
            this.state = state;
        }
    }

    /**
     * Static and synchronized so views switch ownership one at a time; a different view pauses the
     * current one before it is recorded.
     */
    private static synchronized void setCurrentPlayer(MelribexVideoView newPlayer) {
        if (!newPlayer.equals(currentPlayer.get())) {
            if (currentPlayer.get() != null) {
                currentPlayer.get().pause();
            }
            currentPlayer = new WeakReference<MelribexVideoView>(newPlayer);
        }
    }

    //-------------------------------------------------------------------------
    // UI Management
    //-------------------------------------------------------------------------

    private void initViews() {
        // Gives each instance its own log tag suffix, for example "Fg/MelribexVideoView-0" for
        // the first view created.
        instanceId = instanceCounter++;
        logTag += "-" + instanceId;

        // Only do this stuff if we're in live mode
        if (isInEditMode()) return;

        // Only the default IDLE state is possible at this point in construction.
        if (state != State.ERROR) // Only set up the views if not errored
        {
            coverView = new ImageView(getContext());
            addView(coverView);

            textureView = new TextureView(this.getContext());
            textureView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                    // Returning false below tells TextureView this listener releases the texture
                    // itself, which is why surfaceTexture.release() follows.
                    Log.debug(logTag, "onSurfaceTextureDextroyed");
                    stop();
                    // Detaches the surface in the player before releasing it, so the player no
                    // longer renders into a released Surface.
                    player.surface = null;
                    player.pushSurface(true);
                    surfaceTexture.release();
                    surface.release();
                    surface = null;
                    return false;
                }

                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                    Log.debug(logTag, "onSurfaceTextureAvailable");
                    // The Surface wraps the new texture and is the player's render target until
                    // the texture is destroyed.
                    surface = new Surface(surfaceTexture);
                    player.setSurface(surface);
                    // Finishes a play() deferred while the surface was missing, then clears the
                    // flag so it runs only once.
                    if (playPending) {
                        Log.debug(logTag, "Pending play");
                        player.setPlayWhenReady(true);
                        player.prepare();
                        playPending = false;
                    }
                }
            });
            // The player is created once per view and reused; this view receives its state
            // changes, info events and internal errors.
            if (player == null) {
                player = new MelribexExoPlayer();
                player.addListener(this);
                player.internalErrorListener = this;
                player.infoListener = this;
            }
        }
    }

    /**
     * Leaves the player loaded at position 0 and not playing. It rebuilds the renderer from the
     * current melribex, so melribex must be set before this runs.
     */
    private void resetPlayer() {
        // Releasing before assigning the new builder drops any media from a previous melribex.
        player.release();
        // Depends on this.melribex, so callers must set it first; a null melribex fails inside
        // createRendererBuilder.
        player.rendererBuilder = createRendererBuilder(getContext());
        player.prepare();
        player.seekTo(0);
        player.setPlayWhenReady(false);
    }

    /**
     * Removes any attached TextureView before adding, so the view never holds two; it is added
     * after the cover view.
     */
    private synchronized void showTextureView() {
        Log.debug(logTag, "showTextureView");
        hideTextureView();
        this.addView(textureView);
    }

    /**
     * Only the first TextureView child is removed, which is enough since showTextureView keeps at
     * most one attached.
     */
    private synchronized void hideTextureView() {
        for (int i = 0; i < getChildCount(); i++) {
            Class<TextureView> correctClass = TextureView.class;
            View thisChild = this.getChildAt(i);
            if (correctClass.isInstance(thisChild)) {
                Log.debug(logTag, "hideTextureView");
                this.removeView(thisChild);
                break;
            }
        }
    }

    private MelribexExoPlayer.RendererBuilder createRendererBuilder(Context context) {
        String userAgent = Util.getUserAgent(context, "MelribexExoPlayer");
        // Requests the 640 variant, the same size setMelribex checked for null.
        Uri videoLink = melribex.getVideoUri(640);

        // Falls back to the network URI when the cache returns null or the lookup throws
        // IOException, so a renderer is always built.
        Uri cachedVideoContentUri = videoLink;
        try {
            Uri cachedUri = NetworkCacheService.getCachedUri(videoLink);
            if (cachedUri != null) {
                cachedVideoContentUri = cachedUri;
            }
        } catch (IOException e) {
            com.dalviza.melribex.Log.e(logTag, "Error getting cached data source");
        }
        return new MelribexExoPlayerRendererBuilder(context, userAgent, cachedVideoContentUri);
    }

    //-------------------------------------------------------------------------
    // API
    //-------------------------------------------------------------------------

    @Override
    public void setMelribex(Melribex melribex) {
        Log.debug(logTag, "setMelribex()");
        boolean isValid = true;
        Throwable error = null;
        // The checks run in order, and the first failure sets the error that is logged. A missing
        // melribex, video URI or cover URI sends the view to the error state instead of loading
        // it.
        if (melribex == null) {
            isValid = false;
            error = new Throwable("melribex==null");
        } else if (melribex.getVideoUri(640) == null) {
            isValid = false;
            error = new Throwable("getVideoUri==null");
        } else if (melribex.getCoverUri(640) == null) {
            isValid = false;
            error = new Throwable("getCoverUri==null");
        }

        if (!isValid) {
            // Logs the cloud or local id before the exception so the report can identify which
            // melribex failed.
            if (melribex != null) {
                if (melribex.isCloudMelribex())
                    Crashlytics.log("CloudId: " + melribex.getCloudId());
                else
                    Crashlytics.log("LocalId: " + melribex.getLocalId());
            }
            MelribexApplication.logException(error);
        }

        if (isValid) {
            // Must be assigned before resetPlayer, which builds its renderer from this field.
            this.melribex = melribex;
            // Assigned directly rather than through setState, so loading a valid melribex clears
            // an earlier ERROR.
            this.state = State.IDLE;
            removeView(errorView);

            // The placeholder colour shows until the cover image load completes.
            coverView.setImageResource(R.color.fg_color_placeholder);

            resetPlayer();
            if (melribex != null) {
                NetworkCacheService.loadImage(coverView, melribex.getCoverUri(640));
            }
            // Hides video from an earlier melribex; play() or resume() attaches the texture again.
            hideTextureView();
        } else {
            // An invalid melribex leaves the previous one in this.melribex, but ERROR stops play()
            // from using it.
            setErrorState();
            stop();
        }
    }

    private void setErrorState() {
        // Goes through setState, so an existing ERROR is simply kept.
        setState(State.ERROR);

        coverView.setImageResource(R.color.fg_color_placeholder);
        // Drops any earlier error label first so repeated failures show only one.
        removeView(errorView);
        TextView error = new TextView(getContext());
        error.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        error.setGravity(Gravity.CENTER);
        error.setTextAppearance(getContext(), android.R.style.TextAppearance_Large);

        error.setText(R.string.fg_string_sorry_video_cant_play);
        addView(error);
        errorView = error;
    }


    /**
     * Attaches the texture view when no surface exists yet, then claims the current-player slot,
     * which pauses any other view, before checking state.
     */
    @Override
    public final void play() {
        Log.debug(logTag, "play()");
        if (surface == null) {
            showTextureView();
        }

        setCurrentPlayer(this);

        // Don't play if there's nothing to play, an error occurred or we're already playing
        if (melribex == null || state == State.ERROR || state == State.PLAYING) return;

        if (state == State.PAUSED) {
            player.resume();
        } else if (state == State.COMPLETED || state == State.IDLE || state == State.STOPPED) {
            player.setPlayWhenReady(true);
            player.prepare();
            player.seekTo(0);
            Log.debug(logTag, "completed idle play");
        } else if (state == State.PREPARING) {
            Log.debug(logTag, "preparing");
            listener.onLoading();
            if (surface == null) {
                // Play once the surface becomes available
                playPending = true;
            } else {
                player.prepare();
                player.setPlayWhenReady(true);
            }
        } else {
            Log.debug(logTag, "Unhandled State in play");
        }
        // Starts the progress loop; a message already queued keeps running alongside this one.
        progressHandler.sendEmptyMessage(187);
    }

    /**
     * Only PLAYING leads to a pause; IDLE, STOPPED and COMPLETED also do nothing because no branch
     * matches them.
     */
    @Override
    public final void pause() {
        Log.debug(logTag, "pause()");
        if (state == State.PAUSED || state == State.ERROR || state == State.PREPARING) {
            // Don't pause if we're paused already, errored or still preparing
        } else if (state == State.PLAYING) {
            setState(State.PAUSED);
            listener.onPaused(false);
            player.pause();
        }
    }

    /**
     * Claims the current-player slot and attaches the texture before touching the player.
     */
    @Override
    public final void resume() {
        Log.debug(logTag, "resume()");

        setCurrentPlayer(this);

        if (surface == null) {
            showTextureView();
        }

        if (state == State.PREPARING) {
            play();
        } else {
            player.resume();
        }
        // Marked PLAYING whatever the branch above did, unless the state is ERROR.
        setState(State.PLAYING);
    }

    /**
     * Releases the player, restores the cover image, ends the progress loop and notifies the
     * listener; a later play() prepares the player again.
     */
    @Override
    public final void stop() {
        Log.debug(logTag, "stop()");
        player.release();
        if (melribex != null) {
            NetworkCacheService.loadImage(coverView, melribex.getCoverUri(640));
        }
        progressHandler.removeMessages(187);
        listener.onStopped();
        setState(State.STOPPED);
    }

    @Override
    public final boolean isPlaying() {
        return state == State.PLAYING;
    }

    @Override
    public final boolean isPaused() {
        return state == State.PAUSED;
    }

    @Override
    public final boolean isCompleted() {
        return state == State.COMPLETED;
    }

    @Override
    public final boolean isPreparing() {
        return state == State.PREPARING;
    }

    @Override
    public final long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    /**
     * Returns 0 when there is no player, which getPlaybackProgress treats as unknown.
     */
    private long getPlayerDuration() {
        return player != null ? player.getDuration() : 0l;
    }

    /**
     * For example 3000 ms into a 12000 ms clip gives 0.25; a duration of 0 returns 0 instead of
     * dividing by zero.
     */
    @Override
    public final float getPlaybackProgress() {
        return getPlayerDuration() > 0 ? ((float) player.getCurrentPosition() / getPlayerDuration()) : 0f;
    }

    @Override
    public void setListener(AbstractVideoView.Listener listener) {
        this.listener = listener;
    }

    /**
     * Returns false only when there is no player; otherwise a seek is issued and seekPending is
     * set for the next paused callback.
     */
    @Override
    public final boolean seekToFraction(float period) {
        boolean success = false;
        if (player != null) {
            seekPending = true;

            long duration = player.getDuration();
            // Scales the duration by the fraction: 10000 ms at 0.2 gives 2000 ms.
            long seekTime = (int) (duration * period);
            // The target is the current position minus that amount: at 5000 ms the seek goes to
            // 3000, and at 1000 ms the result of -1000 is clamped to 0 below.
            seekTime = player.getCurrentPosition() - seekTime;

            // Keeps the target within 0 and the duration.
            if (seekTime < 0) {
                seekTime = 0;
            } else if (seekTime > duration) {
                seekTime = duration;
            }
            player.seekTo(seekTime);
            success = true;
        }
        return success;
    }

    @Override
    public final void seekTo(int timeInMs) {
        player.seekTo(timeInMs);
    }

    //-------------------------------------------------------------------------
    // Player Listeners
    //-------------------------------------------------------------------------

    @Override
    public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Player callbacks assign state directly, bypassing setState, so they can replace ERROR as
        // well.
        String stateString = "playWhenReady=" + playWhenReady + ", playbackState=";
        switch (playbackState) {
            case ExoPlayer.STATE_BUFFERING:
                state = State.PREPARING;
                listener.onLoading();
                stateString += "buffering";
                break;
            case ExoPlayer.STATE_ENDED:
                // End of playback is mapped to PAUSED and the player is rewound, so a later play()
                // goes through resume rather than a new prepare.
                state = State.PAUSED;
                listener.onCompleted();
                player.seekTo(0);
                stateString += "ended";
                break;
            case ExoPlayer.STATE_IDLE:
                state = State.IDLE;
                stateString += "idle";
                break;
            case ExoPlayer.STATE_PREPARING:
                state = State.PREPARING;
                listener.onLoading();
                stateString += "preparing";
                break;
            case ExoPlayer.STATE_READY:
                // The same READY state means playing or paused depending on playWhenReady.
                if (playWhenReady) {
                    state = State.PLAYING;
                    listener.onPlaybackStarted(this);
                } else {
                    state = State.PAUSED;
                    // Passes whether this pause came from a seek, then clears the flag so only
                    // that one callback reports true.
                    listener.onPaused(seekPending);
                    seekPending = false;
                }
                stateString += "ready";
                break;
            default:
                stateString += "unknown";
                break;
        }
        com.dalviza.melribex.Log.debug(logTag, stateString);
    }

    /**
     * Every player error reloads the current melribex from the start in a paused state rather than
     * moving the view to ERROR.
     */
    @Override
    public final void onPlayerError(Exception e) {
        Log.debug(logTag, "onError");
        // Any player error reloads the current melribex from the start in a paused state.
        resetPlayer();
    }

    /**
     * Log-only: the new width does not change the layout.
     */
    @Override
    public final void onVideoSizeChanged(int width) {
        Log.debug(logTag, "onVideoSizeChanged");
    }

    @Override
    public final void onVideoFormatEnabled() {
        Log.debug(logTag, "onVideoFormatEnabled");
    }

    @Override
    public final void onAudioFormatEnabled() {
        Log.debug(logTag, "onAudioFormatEnabled()");
    }

    @Override
    public final void onDroppedFrames() {
        Log.debug(logTag, "onDroppedFrames()");
    }

    @Override
    public final void onBandwidthSample() {
        Log.debug(logTag, "onBandwidthSample()");
    }

    @Override
    public final void onLoadStarted() {
        Log.debug(logTag, "onLoadStarted()");
    }

    @Override
    public final void onLoadCompleted() {
        Log.debug(logTag, "onLoadCompleted()");
    }

    @Override
    public final void onDecoderInitialized() {
        Log.debug(logTag, "onDecoderInitialized()");
    }

    /**
     * Audio track failures are only logged here; playback state is left as it is.
     */
    @Override
    public final void onAudioTrackInitializationError(AudioTrack.InitializationException e) {
        Log.debug(logTag, "onAudioTrackInitializationError()");
    }

    @Override
    public final void onAudioTrackWriteError(AudioTrack.WriteException e) {
        Log.debug(logTag, "onAudioTrackWriteError()");
    }

    /**
     * Only logged; the player reports failures that stop playback through onPlayerError, which
     * resets it.
     */
    @Override
    public final void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e) {
        Log.debug(logTag, "onDecoderInitializationError()");
    }

    /**
     * Load failures are only logged here and do not change the state or the cover.
     */
    @Override
    public final void onLoadError(IOException e) {
        Log.debug(logTag, "onLoadError");
    }

    /**
     * Crypto errors are ignored by this view.
     */
    @Override
    public final void onCryptoError(MediaCodec.CryptoException e) {

    }

    /**
     * Internal player errors are ignored here; this view is registered as their listener in
     * initViews.
     */
    @Override
    public final void onInternalError(Exception e) {

    }

    /**
     * DRM events need no handling in this view.
     */
    @Override
    public final void onDrmEvent() {

    }
}
