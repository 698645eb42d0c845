/*
 * Plays one Melribex item through a MediaPlayer drawn on a TextureView, keeping its own State so
 * each MediaPlayer call happens only in a state that allows it. setMelribex checks the item and
 * resets the view. Each play call moves one step: from IDLE it sets the data source and calls
 * prepareAsync, onPrepared calls play again, and from PREPARED playback starts with a new texture
 * view and a progress loop. A static weak reference lets only one instance play at a time, because
 * play stops the previous current view. MediaPlayer callbacks set COMPLETED, call stop on errors
 * and pass buffering percentages to the listener.
 */
package com.dalviza.melribex.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.apptimize.ApptimizeVar;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.model.Melribex;
import com.dalviza.melribex.service.NetworkCacheService;
import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class MelribexVideoViewOld extends AbstractVideoView {

    /**
     * Boolean variable named shouldFadeMusic with default false; when its value is true, starting
     * from PREPARED mutes the player and runs fadeTimer.
     */
    private static ApptimizeVar<Boolean> fadeMusicVar = ApptimizeVar.createBoolean("shouldFadeMusic", false);

    /**
     * The view that last called play. It is held weakly so a discarded view can still be
     * collected, and get() then returns null.
     */
    private static WeakReference<MelribexVideoViewOld> currentPlayer = new WeakReference<MelribexVideoViewOld>(null);

    /**
     * Synchronized on the class so two views can't swap the reference at the same time. If a
     * different view was current, it is stopped before this one takes its place; calling again
     * with the same view does nothing. player must not be null, because equals is called on it.
     */
    private static synchronized void setCurrentPlayer(MelribexVideoViewOld player) {
        if (!player.equals(currentPlayer.get())) {
            if (currentPlayer.get() != null) {
                currentPlayer.get().stop();
            }
            currentPlayer = new WeakReference<MelribexVideoViewOld>(player);
        }
    }

    private Melribex melribex;

    /**
     * First child, added in initialize; it shows a placeholder colour or the cover that stop
     * loads.
     */
    private ImageView coverImage;
    private TextView sorryView;
    /**
     * Surface made from the TextureView's texture; onSurfaceTextureUpdated creates one only while
     * this is still null.
     */
    private Surface videoSurface;
    MediaPlayer mediaPlayer;
    /**
     * Set by play just before prepareAsync. onPrepared calls play again only if it is still true,
     * so a pause during PREPARING cancels the automatic start.
     */
    boolean playWhenPrepared = false;
    /**
     * Once this is ERROR, setState cannot change it. Only the direct assignment in setMelribex
     * clears it.
     */
    State state = State.IDLE;

    /**
     * Receives loading, start, progress, buffering, pause, completion and reset events; callbacks
     * call it without a null check.
     */
    Listener listener = new SimpleListener();
    /**
     * Read from the player in onPrepared and reset to 0 for a new melribex; getTotalDuration uses
     * it outside PLAYING and PAUSED.
     */
    long duration = 0;

    // Progress handler
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Message code 0xBB reposts itself every 100 ms while playing. The loop ends on its
            // own once state leaves PLAYING, and stop also removes any pending message.
            if (message.what == 0xBB && isPlaying()) {
                listener.onProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                sendMessageDelayed(obtainMessage(0xBB), 100);
            }
        }
    };

    /**
     * Raises volume from silence to full over 1000 ms in 50 ms ticks. Volume is the elapsed
     * fraction: with 400 ms left, (1000 - 400) / 1000 = 0.6.
     */
    private CountDownTimer fadeTimer = new CountDownTimer(1000, 50) {
        @Override
        public void onTick(long millisUntilFinished) {
            float left = (1000 - millisUntilFinished) / 1000f;
            mediaPlayer.setVolume(left, left);
        }

        @Override
        public void onFinish() {
            // Ticks need not land on zero remaining time, so the end sets full volume explicitly.
            mediaPlayer.setVolume(1, 1);
        }
    };

    final synchronized void setState(State newState) {
        if (this.state != State.ERROR) {
            this.state = newState;
        }
    }

    /**
     * All four constructors pass their arguments to the matching super constructor and then run
     * initialize.
     */
    public MelribexVideoViewOld(Context context) {
        super(context);
        initialize(context);
    }

    public MelribexVideoViewOld(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public MelribexVideoViewOld(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MelribexVideoViewOld(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    /**
     * In the layout editor this returns at once, so there coverImage and mediaPlayer stay null.
     */
    private void initialize(Context context) {
        if (isInEditMode() || state == State.ERROR) {
            return;
        }

        coverImage = new ImageView(context);
        addView(coverImage);

        // Creates the player only once; an existing player keeps its callbacks.
        if (state == State.ERROR || mediaPlayer != null) {
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // A prepare result is dropped unless the view still waits for it, for example
                // after stop has moved state back to IDLE.
                if (state != State.PREPARING) {
                    return;
                }

                duration = mp.getDuration();
                setState(State.PREPARED);
                // play sees PREPARED and starts playback; the flag is cleared in every case
                // afterwards.
                if (playWhenPrepared && mediaPlayer != null) {
                    play();
                }
                playWhenPrepared = false;
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // From COMPLETED the next play call stops first and prepares again from IDLE.
                setState(State.COMPLETED);
                listener.onCompleted();
            }
        });

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int error, int extra) {
                // Known error codes are logged by name with their extra value; any other code is
                // logged as a number.
                switch (error) {
                    case MediaPlayer.MEDIA_ERROR_IO:
                        Log.e("Melribex/MelribexVideoViewOld", "error: MEDIA_ERROR_IO " + extra);
                        break;
                    case MediaPlayer.MEDIA_ERROR_MALFORMED:
                        Log.e("Melribex/MelribexVideoViewOld", "error: MEDIA_ERROR_MALFORMED " + extra);
                        break;
                    case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                        Log.e("Melribex/MelribexVideoViewOld", "error: MEDIA_ERROR_UNSUPPORTED " + extra);
                        break;
                    case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                        Log.e("Melribex/MelribexVideoViewOld", "error: MEDIA_ERROR_TIMED_OUT " + extra);
                        break;
                    case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                        Log.e("Melribex/MelribexVideoViewOld", "error: MEDIA_ERROR_UNKNOWN " + extra);
                        break;
                    case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                        Log.e("Melribex/MelribexVideoViewOld", "error: MEDIA_ERROR_SERVER_DIED " + extra);
                        break;
                    case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                        Log.e("Melribex/MelribexVideoViewOld", "error: MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK " + extra);
                        break;
                    default:
                        Log.e("Melribex/MelribexVideoViewOld", "error: " + error + " " + extra);
                }

                // stop resets the player. Returning true marks the error handled, so MediaPlayer
                // does not also call onCompletion.
                stop();
                return true;
            }
        });

        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        Log.i("Melribex/MelribexVideoViewOld", "info: MEDIA_INFO_BUFFERING_END " + extra);
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        Log.i("Melribex/MelribexVideoViewOld", "info: MEDIA_INFO_BUFFERING_START " + extra);
                        break;
                    case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                        Log.i("Melribex/MelribexVideoViewOld", "info: MEDIA_INFO_BAD_INTERLEAVING " + extra);
                        break;
                    case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                        Log.i("Melribex/MelribexVideoViewOld", "info: MEDIA_INFO_NOT_SEEKABLE " + extra);
                        break;
                    case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                        Log.i("Melribex/MelribexVideoViewOld", "info: MEDIA_INFO_METADATA_UPDATE " + extra);
                        break;
                    case MediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                        Log.i("Melribex/MelribexVideoViewOld", "info: MEDIA_INFO_SUBTITLE_TIMED_OUT " + extra);
                        break;
                    case MediaPlayer.MEDIA_INFO_UNKNOWN:
                        Log.i("Melribex/MelribexVideoViewOld", "info: MEDIA_INFO_UNKNOWN " + extra);
                        break;
                    case MediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                        Log.i("Melribex/MelribexVideoViewOld", "info: MEDIA_INFO_UNSUPPORTED_SUBTITLE " + extra);
                        break;
                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        Log.i("Melribex/MelribexVideoViewOld", "info: MEDIA_INFO_VIDEO_RENDERING_START " + extra);
                        break;
                    case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                        Log.i("Melribex/MelribexVideoViewOld", "info: MEDIA_INFO_VIDEO_TRACK_LAGGING " + extra);
                        break;
                    default:
                        Log.i("Melribex/MelribexVideoViewOld", "info: " + what + " " + extra);
                }
                // Returning false leaves info events unhandled; they are only logged.
                return false;
            }
        });

        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                // percent is the buffered share of the stream, from 0 to 100.
                listener.onBufferingUpdate(percent);
            }
        });
    }

    /**
     * Removes only the first TextureView child found; addTextureView keeps at most one present.
     */
    private synchronized void removeTextureView() {
        for (int it = 0; it < getChildCount(); it++) {
            if (TextureView.class.isInstance(getChildAt(it))) {
                removeView(getChildAt(it));
                break;
            }
        }
    }

    /**
     * Runs each time playback starts from PREPARED, replacing any old texture view so the player
     * gets a new surface.
     */
    private synchronized void addTextureView() {
        removeTextureView();
        TextureView textureView = new TextureView(getContext());
        textureView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        addView(textureView);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                // Sets a surface when a frame arrives and none has been made yet; videoSurface is
                // never set back to null in this class.
                if (videoSurface == null) {
                    videoSurface = new Surface(surface);
                    mediaPlayer.setSurface(videoSurface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                // Each size change makes a new Surface from the same texture and hands it to the
                // player.
                Surface s = new Surface(surface);
                mediaPlayer.setSurface(s);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning false means the texture is not released by TextureView, so it is
                // released here.
                mediaPlayer.setDisplay(null);
                surface.release();
                return false;
            }

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Usual path: the player gets a surface as soon as the texture exists, and
                // videoSurface records it.
                Surface s = new Surface(surface);
                videoSurface = s;
                mediaPlayer.setSurface(s);
            }
        });
    }

    @Override
    public void setMelribex(Melribex melribex) {
        // For the same melribex, playback and state are kept and only the reference is refreshed.
        if (this.melribex != null && this.melribex.equals(melribex)) {
            this.melribex = melribex;
            return;
        }

        this.melribex = melribex;
        // The duration belonged to the previous item.
        duration = 0;

        // Sanity Check that the videoUri is not null.
        Throwable e = null;
        // Checks stop at the first missing value, so only one cause is reported.
        if (this.melribex == null) {
            e = new Throwable("melribex==null");
        } else if (this.melribex.getVideoUri(640) == null) {
            e = new Throwable("getVideoUri==null");
        } else if (this.melribex.getCoverUri(640) == null) {
            e = new Throwable("getCoverUri==null");
        }

        // A missing melribex, video URI or cover URI at width 640 puts the view in ERROR. The ids
        // are logged first so the exception report can identify the item.
        boolean isSane = true;
        if (e != null) {
            isSane = false;
            if (melribex != null) {
                if (melribex.isCloudMelribex()) {
                    Crashlytics.log("CloudId: " + melribex.getCloudId());
                } else {
                    Crashlytics.log("LocalId: " + melribex.getLocalId());
                }
            }
            MelribexApplication.logException(e);
        }

        if (isSane) {
            // Assigned directly, not through setState, so an ERROR left by the previous melribex
            // is cleared.
            state = State.IDLE;
            if (sorryView != null) {
                removeView(sorryView);
            }
            // The placeholder shows until stop loads the cover at width 640.
            coverImage.setImageResource(R.color.fg_color_placeholder);
            // stop resets the player, loads the cover and removes the texture view.
            stop();
        } else {
            // ERROR is set before stop, so stop only resets the player and sends onVideoReset, and
            // skips the cover load.
            setErrorState();
            stop();
        }
    }

    /**
     * Replaces any earlier sorry message with a new full-size, centred one over the placeholder.
     */
    private void setErrorState() {
        setState(State.ERROR);
        coverImage.setImageResource(R.color.fg_color_placeholder);
        if (sorryView != null) {
            removeView(sorryView);
        }
        sorryView = new TextView(getContext());
        sorryView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        sorryView.setGravity(Gravity.CENTER);
        sorryView.setTextAppearance(getContext(), android.R.style.TextAppearance_Large);
        sorryView.setText(R.string.fg_string_sorry_video_cant_play);
        addView(sorryView);
    }

    /**
     * Does one step per call. COMPLETED is first stopped back to IDLE, so a replay needs a new
     * prepare.
     */
    @Override
    public final void play() {
        // Registers this view as current even when the call returns early below, so any other
        // current view is stopped.
        setCurrentPlayer(MelribexVideoViewOld.this);
        if (melribex == null || state == State.ERROR || state == State.PLAYING) {
            return;
        }
        if (state == State.COMPLETED) {
            stop();
        }
        if (state == State.IDLE) {
            if (mediaPlayer != null) {
                try {
                    Uri videoUri = melribex.getVideoUri(640);
                    if (videoUri == null) {
                        throw new IOException("melribex.getVideoUri is null");
                    }
                    NetworkCacheService.setDataSource(mediaPlayer, getContext(), videoUri);
                    setState(State.INITIALIZED);
                } catch (IOException e) {
                    Log.d("Melribex/MelribexVideoViewOld", "Error setting MediaPlayer data source", e);
                    mediaPlayer.reset();
                    setErrorState();

                    return;
                }
                // INITIALIZED lasts only until this line.
                setState(State.PREPARING);
                listener.onLoading();
                playWhenPrepared = true;
                mediaPlayer.prepareAsync();
            }
        } else if (state == State.PREPARED) {
            setState(State.PLAYING);
            // The texture view is added before start so the player receives its surface when the
            // texture becomes available.
            addTextureView();
            // Both onPlaybackStarted overloads fire on the first start; resuming from PAUSED calls
            // only the one that takes this view.
            listener.onPlaybackStarted();
            listener.onPlaybackStarted(this);
            progressHandler.sendEmptyMessage(0xBB);
            mediaPlayer.start();
            // With the flag on, playback starts muted and fadeTimer raises the volume.
            if (fadeMusicVar.value()) {
                mediaPlayer.setVolume(0, 0);
                fadeTimer.start();
            }
        } else if (state == State.PAUSED) {
            setState(State.PLAYING);
            listener.onPlaybackStarted(this);
            progressHandler.sendEmptyMessage(0xBB);
            mediaPlayer.start();
        }
    }

    /**
     * During PREPARING only the automatic start is cancelled and state stays PREPARING, so play
     * does nothing until prepare finishes and another play call arrives. IDLE, PREPARED and
     * COMPLETED are left unchanged.
     */
    @Override
    public final void pause() {
        if (state == State.PAUSED || state == State.ERROR) {
            return;
        }
        if (state == State.PREPARING) {
            playWhenPrepared = false;
        } else if (state == State.PLAYING) {
            setState(State.PAUSED);
            listener.onPaused(false);
            mediaPlayer.pause();
        }
    }

    @Override
    public final void stop() {
        // onVideoReset is sent only when stopping from a state other than PLAYING or PAUSED.
        if (state != State.PLAYING && state != State.PAUSED) {
            listener.onVideoReset();
        }
        if (mediaPlayer != null) {
            // The player is reset in every state, ERROR included; the rest of the teardown runs
            // only outside ERROR.
            mediaPlayer.reset();
        }
        if (state == State.ERROR) {
            return;
        }
        setState(State.IDLE);
        playWhenPrepared = false;
        if (melribex != null) {
            // Reloads the cover so a still image shows where the removed video was.
            NetworkCacheService.loadImage(coverImage, melribex.getCoverUri(640));
        }
        removeTextureView();
        // Ends the progress loop.
        progressHandler.removeMessages(0xBB);
    }

    /**
     * Same as play: from COMPLETED it stops and prepares again, and from PLAYING it does nothing.
     */
    @Override
    public final void restart() {
        play();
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
        return mediaPlayer.getCurrentPosition();
    }

    /**
     * While playing or paused it asks the player; otherwise it uses the value saved by onPrepared,
     * or 0.
     */
    private long getTotalDuration() {
        return isPlaying() || isPaused() ? mediaPlayer.getDuration() : duration;
    }

    @Override
    public final float getProgress() {
        // A zero duration gives 0 instead of dividing by zero. Example: position 15000 ms of 60000
        // ms gives 0.25.
        if (getTotalDuration() > 0) {
            return getCurrentPosition() / (float) getTotalDuration();
        }
        return 0.0f;
    }

    @Override
    public final void seekTo(int timeInMs) {
        // Only a prepared, playing or paused MediaPlayer can seek.
        if (state == State.PREPARED || state == State.PLAYING || state == State.PAUSED) {
            mediaPlayer.seekTo(timeInMs);
        }
    }

    /**
     * Replaces the default SimpleListener; pass a non-null listener, since it is called without a
     * check.
     */
    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
