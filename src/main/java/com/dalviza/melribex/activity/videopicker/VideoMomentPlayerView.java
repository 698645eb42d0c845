/*
 * Plays only the seconds a user marked in a video, as a sequence of slides driven through a
 * MelribexExoPlayer. Marked seconds are collected by addMoment and turned into FGSlide records by
 * buildSlides. playCurrentSlide then starts slide 0, each ExoPlayer ended event advances
 * slideIndex to the next slide, and the player's stop time bounds each slide. A State field
 * follows the player's callbacks and gates play, pause and resume. Progress is reported every 100
 * ms on a timeline with the unmarked seconds removed, which is also the timeline that seekTo
 * accepts.
 */
package com.dalviza.melribex.activity.videopicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.dalviza.melribex.model.Melribex;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.player.MelribexExoPlayer;
import com.dalviza.melribex.util.player.MelribexExoPlayerRendererBuilder;
import com.dalviza.melribex.widget.AbstractVideoView;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class VideoMomentPlayerView extends AbstractVideoView implements View.OnClickListener,
        MelribexExoPlayer.InfoListener, MelribexExoPlayer.InternalErrorListener, MelribexExoPlayer.Listener {
    private final int backgroundColor;
    public Context context;
    /**
     * Applied in updateTransform as a view rotation of 90 degrees per unit.
     */
    public float       quarterTurns = 0.0f;
    public Handler               progressHandler;
    public          RectF              cropRect = null;
    public          MelribexExoPlayer player;
    public          TextureView        textureView;
    /**
     * Set by play while the player is preparing but no Surface exists yet;
     * VideoMomentSurfaceListener starts playback and clears this flag once the surface arrives.
     */
    boolean playPending = false;
    /**
     * Created and released by VideoMomentSurfaceListener; play treats null as meaning there is no
     * surface yet.
     */
    Surface surface = null;
    /**
     * Seconds marked by the user
     */
    public List<Integer> moments;
    private float                    rotationDegrees         = 0.0f;
    /**
     * Index into slides of the slide now playing; it stays -1 until playCurrentSlide or seekTo
     * selects a slide.
     */
    private int                      slideIndex              = -1;
    /**
     * Milliseconds of unmarked video skipped before the current slide; it is subtracted from the
     * player position when progress is reported.
     */
    private long                     slideOffset     = 0;
    private OnVideoMomentPlayerViewListener listener;
    private State               state                   = State.IDLE;
    /**
     * List of slides used to represent sections
     */
    private List<FGSlide>  slides ;
    public enum State {
        ERROR, IDLE, INITIALIZED, PREPARING, PREPARED, PLAYING, PAUSED, COMPLETED
    }

    public VideoMomentPlayerView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public VideoMomentPlayerView(Context context) {
        this(context, null);
    }

    public VideoMomentPlayerView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.progressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 187 is the progress update message
                if (msg.what == 187 && VideoMomentPlayerView.this.player != null) {
                    // Subtracting the current slide's offset maps the real video position onto the
                    // marked-only timeline: at 7500 ms into the video, in a slide whose offset is
                    // 4000, progress is 3500. listener is used without a null check, so it must be
                    // set before playback starts.
                    int currentPostion = (int) (VideoMomentPlayerView.this.player.getCurrentPosition() - VideoMomentPlayerView.this.slideOffset);
                    VideoMomentPlayerView.this.listener.onProgress(currentPostion);
                    // Each handled message reposts itself, so the single message sent by
                    // playCurrentSlide starts a loop that keeps running while player is not null,
                    // including while paused.
                    sendMessageDelayed(obtainMessage(187), 100);
                }
            }
        };
        this.context = context;
        setWillNotDraw(false);
        // In the layout editor the color is 0 and Prefs is not read.
        this.backgroundColor = isInEditMode() ? 0 : Prefs.getBackgroundColor();
        this.moments = new ArrayList();
        this.slides = new ArrayList();
        this.rotationDegrees = 0.0f;
        this.quarterTurns = 0.0f;
    }

    public void setListener(OnVideoMomentPlayerViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void setListener(AbstractVideoView.Listener listener) {
    }

    public synchronized void setState(State state) {
        // Once ERROR is set this method accepts no other state; seekTo writes the field directly
        // and so bypasses this guard.
        if (this.state != State.ERROR) {
            this.state = state;
        }
    }

    public final synchronized void showTextureView() {
        addView(this.textureView);
    }

    private synchronized void hideTextureView() {
        removeView(this.textureView);
    }

    public static MelribexExoPlayer.RendererBuilder createRendererBuilder(Context context, Uri uri) {
        String userAgent = Util.getUserAgent(context, "MelribexExoPlayer");
        return new MelribexExoPlayerRendererBuilder(context, userAgent, uri);
    }

    @Override
    public void setMelribex(Melribex melribex) {

    }

    /**
     * Turns the marked seconds into slides, merging consecutive seconds into one slide.
     * @param mute whether the slides play muted
     */
    public final void buildSlides(boolean mute) {
        // Sorting is required because a slide only grows while each moment is exactly one more
        // than the last. With moments 2, 3, 4, 7: moment 2 opens a slide at 2000 ms with offset
        // 2000, because lastSecond starts at -1 and seconds 0 and 1 count as skipped. Moments 3
        // and 4 extend that slide to 3000 ms. Moment 7 opens a second slide at 7000 ms whose
        // offset becomes 4000 once seconds 5 and 6 are added. New slides are appended to the
        // existing list, which clearSlides empties.
        Collections.sort(this.moments);
        int lastSecond = -1;
        int slideContinuationSeconds = 1;
        FGSlide slide = null;
        int skippedSeconds = 0;
        for (Integer moment : this.moments) {
            // A duplicate moment gives a difference of 0 and would lengthen the slide, which is
            // why addMoment ignores repeats.
            if (slide == null || moment - lastSecond > 1) {
                slide = new FGSlide();
                if (moment != 0) {
                    skippedSeconds += (moment - lastSecond) - 1;
                }
                slide.startTime = TimeUnit.SECONDS.toMillis(moment);
                slide.muted = mute;
                this.slides.add(slide);
                slideContinuationSeconds = 1;
            } else {
                slideContinuationSeconds++;
            }
            // Duration and offset are rewritten for every moment, so the values left after the
            // slide's last moment are the final ones.
            slide.duration = TimeUnit.SECONDS.toMillis(slideContinuationSeconds);
            slide.offset = TimeUnit.SECONDS.toMillis(skippedSeconds);
            lastSecond = moment;
        }
    }

    public final void addMoment(int second) {
        if (!this.moments.contains(second)) {
            this.moments.add(second);
        }
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Despite its name, it always starts from slide 0, so slides must hold at least one slide
     * because get(0) is called without a size check.
     */
    private void playCurrentSlide() {
        if (this.slides != null) {
            setWillNotDraw(true);
            this.slideIndex = 0;
            FGSlide slide = this.slides.get(this.slideIndex);
            boolean muted = slide.muted;
            long startTime = slide.startTime;
            long duration = slide.duration;
            this.slideOffset = slide.offset;
            if (this.player != null) {
                // The slide's start is the seek target and its end becomes the player's stop time.
                this.player.seekTo(startTime);
                this.player.setStopTime(startTime + duration); //this is the stop time
                this.player.setMuted(muted); //Set mute or not
                this.player.setPlayWhenReady(true); //Set play when ready
                this.progressHandler.sendEmptyMessage(187);
            } else {
                Log.e("VideoPickerPlayer", "resume:player is null");
            }
        } else {
            Log.e("VideoPickerPlayer", "resume:SlideList is null");
        }
    }

    /**
     * Acts on the current state. PLAYING does nothing, and PAUSED just resumes the player.
     * COMPLETED or IDLE prepare the player and restart from the first slide. PREPARING starts at
     * once, or defers through playPending when there is no surface yet. ERROR, INITIALIZED and
     * PREPARED do nothing.
     */
    public final void play() {
        setWillNotDraw(true);
        if (this.state != State.ERROR) {
            if (this.state == State.PLAYING) {
                return;
            }
            if (this.state == State.PAUSED) {
                this.player.setPlayWhenReady(true);
                return;
            }
            if (this.state == State.COMPLETED || this.state == State.IDLE) {
                this.player.prepare();
                playCurrentSlide();
            } else if (this.state == State.PREPARING) {
                if (this.surface == null) {
                    this.playPending = true;
                    return;
                }
                this.player.setPlayWhenReady(true);
            }
        }
    }

    @Override
    public final void stop() {
        if (this.player != null) {
            // Setting COMPLETED first also makes any later ended callback return without advancing
            // to another slide.
            setState(State.COMPLETED);
            this.player.setPlayWhenReady(false);
            removeView(this.textureView);
            return;
        }
        Log.e("VideoPickerPlayer", "stop: player is null");
    }

    @Override
    public final void pause() {
        // The whole condition reduces to state == PLAYING, because the other checks cannot change
        // the result.
        if (this.state != State.PAUSED && this.state != State.ERROR && this.state != State.PREPARING && this.state == State.PLAYING) {
            this.player.pause();
            setState(State.PAUSED);
        }
    }

    @Override
    public final void resume() {
        // From PREPARING it restarts at slide 0, and from any other state it calls the player's
        // resume. PLAYING is then requested through setState, which keeps ERROR in place.
        if (this.state == State.PREPARING) {
            playCurrentSlide();
        } else {
            this.player.resume();
        }
        setState(State.PLAYING);
    }

    public final boolean isPlayerReleased() {
        return this.player == null;
    }

    @Override
    public final void onStart() {
    }

    public final void clearSlides() {
        if (this.slides != null) {
            this.slides.clear();
        }
    }

    @Override
    public final long getCurrentPosition() {
        return this.player.getCurrentPosition();
    }

    private long getTotalDuration() {
        // Zero in every state other than playing or paused, so getProgress returns 0 there instead
        // of dividing by zero.
        return !(isPlaying() || isPaused()) ? 0 : this.player.getDuration();
    }

    @Override
    public final float getProgress() {
        // Uses the raw player position over the whole video duration, unlike the slide-relative
        // value sent to onProgress.
        return getTotalDuration() > 0 ? ((float) this.player.getCurrentPosition()) / ((float) getTotalDuration()) : 0.0f;
    }

    @Override
    public final void seekTo(int position) {
        if (this.player != null) {
            int lowerBounds = 0;
            int upperBounds = this.slides.size() - 1;
            // Binary search over slides by their range on the marked-only timeline, from startTime
            // - offset up to that value plus duration, exclusive. It relies on slides being in
            // ascending order, which buildSlides provides by sorting. With the slides from the
            // buildSlides example, position 3500 misses slide 0 (0 to 3000) and lands in slide 1
            // (3000 to 4000), so the player seeks to 3500 - 3000 + 7000 = 7500 ms. A position that
            // falls in no slide changes nothing and does not call onSeekComplete.
            while (lowerBounds <= upperBounds) {
                int middle = lowerBounds + ((upperBounds - lowerBounds) / 2);
                FGSlide slide = this.slides.get(middle);
                long startTime = slide.startTime;
                long duration = slide.duration;
                long startTimeOffset = startTime - slide.offset;
                if (position >= startTimeOffset && position < startTimeOffset + duration) {
                    this.slideIndex = middle;
                    this.slideOffset = slide.offset;
                    this.player.setStopTime(startTime + duration);
                    this.player.seekTo((((long) position) - startTimeOffset) + startTime);
                    this.state = State.PAUSED;
                    this.listener.onSeekComplete();
                    return;
                } else if (((long) position) > startTimeOffset) {
                    lowerBounds = middle + 1;
                } else {
                    upperBounds = middle - 1;
                }
            }
        }
    }

    @Override
    public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        String log = "playWhenReady=" + playWhenReady + ", playbackState=";
        switch (playbackState) {
            case ExoPlayer.STATE_IDLE:
                log = log + "idle";
                return;
            // Preparing and buffering both map to PREPARING, so play and resume treat buffering in
            // the middle of playback the same as initial preparation.
            case ExoPlayer.STATE_PREPARING:
                setState(State.PREPARING);
                log = log + "preparing";
                return;
            case ExoPlayer.STATE_BUFFERING:
                setState(State.PREPARING);
                log = log + "buffering";
                return;
            case ExoPlayer.STATE_READY:
                // READY becomes PLAYING or PAUSED, depending on whether the player was asked to
                // play, and the listener is told which.
                if (playWhenReady) {
                    setState(State.PLAYING);
                    if (this.listener != null) {
                        this.listener.onPlaybackStarted();
                    }
                } else {
                    setState(State.PAUSED);
                    if (this.listener != null) {
                        this.listener.onPaused();
                    }
                }
                log = log + "ready";
                return;
            case ExoPlayer.STATE_ENDED:
                log = log + "ended";
                // Every ended event is taken as the end of the current slide unless stop already
                // marked COMPLETED. The next slide, if any, gets its own seek, stop time and mute
                // flag. After the last slide the view marks COMPLETED and notifies the listener.
                if (this.state == State.COMPLETED) {
                    return;
                }
                this.slideIndex++;
                boolean mayPlay = this.slideIndex < this.slides.size();
                if (mayPlay) {
                    FGSlide slide = this.slides.get(this.slideIndex);
                    boolean muted = slide.muted;
                    this.slideOffset = slide.offset;
                    this.player.seekTo(slide.startTime);
                    this.player.setStopTime(slide.startTime + slide.duration);
                    this.player.setMuted(muted);
                    this.player.setPlayWhenReady(true);
                }
                if (!mayPlay) {
                    setState(State.COMPLETED);
                    if (this.listener != null) {
                        this.listener.onCompleted();
                    }
                    hideTextureView();
                    showTextureView();
                    return;
                }
                return;
            default:
                log = log + "unknown";
                return;
        }
    }

    @Override
    public final void onError(Exception e) {
        Log.e("VideoPickerPlayer", "Error: ", e);
        setState(State.ERROR);
    }

    @Override
    public final void onVideoSizeChanged() {
    }

    @Override
    public final void onRenderedFirstFrame() {
    }

    @Override
    public final void onDroppedFrames() {
    }

    @Override
    public final void onBufferingUpdate() {
    }

    @Override
    public final void onPlaybackEnded() {
    }

    @Override
    public final void setRotation(int degrees) {
        this.rotationDegrees = (float) degrees;
        updateTransform();
    }

    @Override
    public final void onSeekStarted() {
    }

    @Override
    public final void onSeekFinished() {
    }

    @Override
    public final void onAudioTrackInitializationError(AudioTrack.InitializationException e) {
        Log.e("VideoPickerPlayer", "onAudioTrackInitializationError:", e);
    }

    @Override
    public final void onAudioTrackWriteError(AudioTrack.WriteException e) {
        Log.e("VideoPickerPlayer", "onAudioTrackWriteError:", e);
    }

    @Override
    public final void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e) {
        Log.e("VideoPickerPlayer", "onDecoderInitializationError:", e);
    }

    @Override
    public final void onLoadError(IOException e) {
        Log.e("VideoPickerPlayer", "onLoadError:", e);
    }

    @Override
    public final void onCryptoError(MediaCodec.CryptoException e) {
        Log.e("VideoPickerPlayer", "onCryptoError:", e);
    }

    @Override
    public final void onDrmSessionManagerError(Exception e) {
        Log.e("VideoPickerPlayer", "onDrmSessionManagerError:", e);
    }

    @Override
    public final void onAvailableRangeChanged() {
        Log.e("VideoPickerPlayer", "onAvailableRangeChanged");
    }

    public final void updateTransform() {
        if (this.player != null && this.cropRect != null) {
            float width = (float) getWidth();
            float height = (float) getHeight();
            float centerX = width / 2.0f;
            float centerY = height / 2.0f;
            Matrix matrix = new Matrix();
            matrix.setRotate(this.rotationDegrees, centerX, centerY);
            // cropRect is treated as fractions of the view. The matrix rotates about the center,
            // moves the crop's center to the view's center and scales by the inverse of the crop
            // size. For a crop from 0.25 to 0.75 on both axes, the translation is (-(1.0) + 1) *
            // width / 2 = 0 and the scale is 2, so the middle half fills the view.
            matrix.postTranslate(((-(this.cropRect.left + this.cropRect.right)) + 1.0f) * width / 2.0f, ((-(this.cropRect.top + this.cropRect.bottom)) + 1.0f) * height / 2.0f);
            matrix.postScale(1.0f / this.cropRect.width(), 1.0f / this.cropRect.height(), centerX, centerY);
            this.textureView.setTransform(matrix);
            // Does nothing until both player and cropRect are set; quarterTurns is applied as a
            // separate view rotation on top of the matrix.
            this.textureView.setRotation(90.0f * this.quarterTurns);
        }
    }

    public final boolean isFinished() {
        return this.player != null && this.state == State.COMPLETED;
    }

    @Override
    public final boolean isPaused() {
        return this.player != null && this.state == State.PAUSED;
    }

    @Override
    public final boolean isPlaying() {
        return this.player != null && this.state == State.PLAYING;
    }

    @Override
    public final boolean isCompleted() {
        // Unlike isFinished, this does not check whether a player exists.
        return this.state == State.COMPLETED;
    }

    @Override
    public final boolean isPreparing() {
        return this.state == State.PREPARING;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // play and playCurrentSlide call setWillNotDraw(true), after which Android stops calling
        // onDraw, so this background shows only before playback starts.
        canvas.drawColor(this.backgroundColor);
    }

    public interface OnVideoMomentPlayerViewListener {
        void onPlaybackStarted();

        /**
         * Receives milliseconds on the marked-only timeline, passed as a float.
         */
        void onProgress(float progress);

        void onCompleted();

        void onPaused();

        void onSeekComplete();
    }
}
