/*
 * Wraps a video view with a play button, loading, buffer and play progress bars and a touch
 * overlay, and sizes itself to an aspect ratio. The inflated AbstractVideoView reports its states
 * through a listener that switches which controls show and forwards pre/post-roll events. Overlay
 * taps go through a GestureDetector to togglePlayback, double taps go to the view listener, and
 * horizontal drags seek. A "StandardView" event is sent at most once per start from position 0,
 * after 3 seconds or at completion. Frame durations locate the current frame so nextFrame can seek
 * to the next one; setMelribex must come before tracking, pausing or frame navigation.
 */
package com.dalviza.melribex.widget;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dalviza.melribex.R;
import com.dalviza.melribex.model.Melribex;
import com.dalviza.melribex.tracking.CustomDimension;
import com.dalviza.melribex.util.Tracking;

public class MelribexPlayerView extends FrameLayout {

    /**
     * Empty defaults for each pre/post-roll callback, so the player can call them without null
     * checks; MelribexPlayerPostRollListener itself declares nothing.
     */
    public static class SimpleMelribexPlayerPrePostRollListener implements MelribexPlayerPostRollListener {
        public void onPostRollStart(){};

        public void onPrePostRollShown(){}
        public void onPrePostRollHidden(){}

        public void onPostRollShown(){}

        public void onVideoPrepared(){}
        public void onVideoPaused(){}
        public void onVideoStopped(){}
    }

    /**
     * No-op default; onDoubleTap returns false, so a double tap is reported as not consumed.
     */
    public static class SimpleMelribexPlayerViewListener implements MelribexPlayerViewListener {

        @Override
        public void onPlay() {
        }

        @Override
        public boolean onDoubleTap(MelribexPlayerView playerView) {
            return false;
        }

        @Override
        public void onPlaybackStarted(MelribexPlayerView playerView) {
        }
    }

    public static interface MelribexPlayerViewListener {
        public void onPlay();
        public boolean onDoubleTap(MelribexPlayerView playerView);
        public void onPlaybackStarted(MelribexPlayerView playerView);
    }

    public static interface MelribexPlayerPostRollListener {

    }

    private MelribexPlayerViewListener listener = new SimpleMelribexPlayerViewListener();

    /**
     * Set once the view event is sent, and cleared when playback starts at position 0.
     */
    private boolean hasTrackedView = false;

    /**
     * Index of the frame that covers the playback position; set by updateCurrentFrame and advanced
     * by nextFrame.
     */
    public int currentFrameIndex = 0;
    /**
     * Stays 0 until updateCurrentFrame first runs.
     */
    public int frameCount = 0;
    /**
     * Counts nextFrame calls and labels each Navigate event; reset here and whenever the view is
     * attached.
     */
    public int navigationCount = 0;
    /**
     * Width over height; exactly 1 gives a square view (see onMeasure).
     */
    public float aspectRatio = 1.0f;
    private SimpleMelribexPlayerPrePostRollListener prePostRollListener = new SimpleMelribexPlayerPrePostRollListener();

    public MelribexPlayerView(Context context) {
        this(context, null);
    }

    public MelribexPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private int screenWidth;
    private int screenHeight;

    public MelribexPlayerView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Set screen dimensions in members
        final Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        // Below API 16 a different layout is inflated; both must hold every id looked up below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            // Build.VERSION.SDK_INT < 16
            View.inflate(context, R.layout.view_melribex_player_old, this);
        } else {
            // Build.VERSION.SDK_INT >= 16
            View.inflate(context, R.layout.view_melribex_player_new, this);
        }
        videoOverlay = findViewById(R.id.videoOverlay);
        playButton = (ImageView) findViewById(R.id.button_play);
        videoView = (AbstractVideoView) findViewById(R.id.video);
        loadingProgress = (ProgressBar) findViewById(R.id.progressLoading);
        playProgress = (ProgressBar) findViewById(R.id.progressPlay);
        bufferProgress = (ProgressBar) findViewById(R.id.progressBuffer);

        videoView.setListener(new AbstractVideoView.SimpleListener() {
            @Override
            public final void onLoading() {

                // While loading, only the spinner shows.
                loadingProgress.setVisibility(VISIBLE);
                playButton.setVisibility(INVISIBLE);
                bufferProgress.setVisibility(INVISIBLE);
                playProgress.setVisibility(INVISIBLE);

                prePostRollListener.onPrePostRollHidden();
            }

            @Override
            public final void onVideoReset() {

                // Hidden and then shown, so the pre/post-roll listener can reset its state.
                prePostRollListener.onPrePostRollHidden();
                prePostRollListener.onPrePostRollShown();
            }

            @Override
            public final void onPlaybackStarted(AbstractVideoView v) {

                loadingProgress.setVisibility(INVISIBLE);
                playButton.setVisibility(INVISIBLE);
                bufferProgress.setVisibility(VISIBLE);
                playProgress.setVisibility(VISIBLE);
                playProgress.setMax(100);
                playProgress.setProgress(0);

                playProgress.setMax(100);
                playProgress.setProgress(0);

                prePostRollListener.onPrePostRollHidden();
                prePostRollListener.onPrePostRollShown();
                prePostRollListener.onVideoPrepared();

                // Only a start reported at position 0 counts as new playback: the listener is told
                // and tracking is re-armed.
                if(v.getPlaybackProgress() == 0){
                    listener.onPlaybackStarted(MelribexPlayerView.this);
                    hasTrackedView = false;
                }
            }

            @Override
            public final void onPaused(boolean loading) {
                loadingProgress.setVisibility(INVISIBLE);
                playButton.setVisibility(VISIBLE);
                bufferProgress.setVisibility(VISIBLE);
                playProgress.setVisibility(VISIBLE);

                prePostRollListener.onPrePostRollHidden();

                // The frame is recorded and onVideoPaused sent only when the pause comes with
                // loading true.
                if(loading){
                    updateCurrentFrame();
                    prePostRollListener.onVideoPaused();
                }

            }

            @Override
            public final void onStopped() {
                loadingProgress.setVisibility(INVISIBLE);
                playButton.setVisibility(VISIBLE);
                bufferProgress.setVisibility(INVISIBLE);
                playProgress.setVisibility(INVISIBLE);

                prePostRollListener.onPrePostRollHidden();
            }

            @Override
            public final void onCompleted() {

                loadingProgress.setVisibility(INVISIBLE);
                playButton.setVisibility(VISIBLE);
                bufferProgress.setVisibility(INVISIBLE);
                playProgress.setVisibility(INVISIBLE);
                // The video is stopped on completion before the post-roll starts.
                videoView.stop();

                prePostRollListener.onPostRollStart();

                // Catches playbacks that end before onProgress reports 3 seconds, such as clips
                // shorter than that.
                if(!hasTrackedView) {
                    hasTrackedView = true;

                    // melribex must have been set through setMelribex before playback completes
                    // or passes the threshold.
                    Tracking.trackGaEvent("Content","StandardView",null,null, CustomDimension.builder().put(4, melribex.getCloudId()).build());
                }
            }

            @Override
            public final void onProgress(int position, int total) {

                playProgress.setMax(total);
                playProgress.setProgress(position);

                int dbg = videoView.getWidth();

                if(!hasTrackedView) {
                    // 3 * 1000 ms: playback counts as viewed at 3 seconds, sent once with the
                    // cloud id as custom dimension 4.
                    if (position >= 3 * 1000) {
                        hasTrackedView = true;

                        Tracking.trackGaEvent("Content","StandardView",null, null, CustomDimension.builder().put(4, melribex.getCloudId()).build());
                    }
                }
            }

            @Override
            public final void onBufferingUpdate(int percent) {

                // Buffering comes in percent, so the maximum is fixed at 100.
                bufferProgress.setMax(100);
                bufferProgress.setProgress(percent);
            }
        });

        playButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MelribexPlayerView.this.togglePlayback();
            }
        });

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The outer listener decides whether the double tap is consumed.
                return listener.onDoubleTap(MelribexPlayerView.this);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A confirmed single tap fires only when no second tap follows, so a double tap
                // doesn't also toggle playback.
                MelribexPlayerView.this.togglePlayback();
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

                // Scrubbing applies only to MelribexVideoView. Drag distance becomes a fraction
                // of the width: 54 px on a 1080 px view gives 0.05, with the sign taken from
                // distanceX.
                if(MelribexVideoView.class.isInstance(videoView)){
                    // Scrubbing works only for MelribexVideoView. The drag distance becomes a
                    // fraction of the width: 54 px on a 1080 px view gives 0.05, signed as
                    // distanceX is.
                    float ratio = distanceX / videoView.getWidth();
                    videoView.seekToFraction(ratio);
                }
                return false;
            }
        });
        videoOverlay.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        navigationCount = 0;
    }

    public void setPrePostRollListener(SimpleMelribexPlayerPrePostRollListener prePostRollListener){

        this.prePostRollListener = prePostRollListener;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each time the view is attached to a window, navigation counting starts over.
        navigationCount = 0;
    }

    public void setListener(MelribexPlayerViewListener listener) {
        this.listener = listener;
    }

    public AbstractVideoView videoView;
    private ImageView playButton;
    private ProgressBar loadingProgress;
    private ProgressBar playProgress;
    private View videoOverlay;

    private ProgressBar bufferProgress;
    private GestureDetector gestureDetector;

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

        // Display width over height: 1080x1920 gives 0.5625.
        final float screenAspectRatio = (float) screenWidth / screenHeight;

        final int viewMeasuredWidth = MeasureSpec.getSize(widthMeasureSpec);

        final int targetWidthMeasureSpec, targetHeightMeasureSpec;

        // The compare is exact, so only exactly 1.0 gives a square as wide as the width spec.
        if (aspectRatio == 1) {
            targetWidthMeasureSpec = MeasureSpec.makeMeasureSpec(viewMeasuredWidth, MeasureSpec.EXACTLY);
            targetHeightMeasureSpec = MeasureSpec.makeMeasureSpec(viewMeasuredWidth, MeasureSpec.EXACTLY);
        } else {
            // With a 0.5625 screen, content at 0.5 takes this branch and gets the full screen
            // height, 1920, by 960 wide. Content at 16/9 falls to the else branch, taking the
            // parent width, 1080, by 1080 / 1.778 = 607.
            if (screenAspectRatio >= aspectRatio) {
                final int height = screenHeight;
                targetWidthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (height * aspectRatio), MeasureSpec.EXACTLY);
                targetHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            } else {
                targetWidthMeasureSpec = MeasureSpec.makeMeasureSpec(viewMeasuredWidth, MeasureSpec.EXACTLY);
                targetHeightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (viewMeasuredWidth / aspectRatio), MeasureSpec.EXACTLY);
            }
        }

        super.onMeasure(targetWidthMeasureSpec, targetHeightMeasureSpec);
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;

        requestLayout();
        invalidate();
    }

    public final void togglePlayback() {

        // MelribexVideoView pauses record the current frame and show the post-roll. Other views
        // send the completed and preparing states to stopPlayback.
        if(MelribexVideoView.class.isInstance(videoView)){
            // Pausing records the frame first, so nextFrame steps on from where playback stopped.
            if(videoView.isPlaying()){
                updateCurrentFrame();
                videoView.pause();
                prePostRollListener.onPostRollShown();
            } else if(videoView.isPaused()){
                videoView.resume();
            } else {
                startPlayback();
            }

        } else {
            if(videoView.isPlaying()){
                videoView.pause();
            } else if(videoView.isPaused()){
                videoView.resume();
            } else if(videoView.isCompleted()) {
                // For other views, a completed or still-preparing video is stopped rather than
                // restarted.
                stopPlayback();
            } else if(videoView.isPreparing()) {
                stopPlayback();
            } else {
                startPlayback();
            }
        }
    }

    public final void startPlayback() {
        videoView.play();
        listener.onPlay();
    }

    public final void stopPlayback(){
        videoView.stop();
        // Stopping also tells the pre/post-roll listener.
        prePostRollListener.onVideoStopped();
    }

    public Melribex melribex;

    /**
     * Both this field and the video view get the melribex. Tracking and frame navigation
     * dereference it.
     */
    public void setMelribex(Melribex melribex) {
        this.melribex = melribex;
        videoView.setMelribex(melribex);
    }

    private void updateCurrentFrame() {

        // Cloud and local melribexes keep durations in different lists, moments and frames, but
        // the search is the same.
        if(melribex.isCloudMelribex()){

            frameCount = melribex.getAsCloudMelribex().getFullyPopulatedMelribex().getMoments().size();
            long current = videoView.getCurrentPosition();
            long total = 0;

            // Cumulative durations form [start, start + duration) ranges. With 1000, 2000 and
            // 1500, position 2500 falls in 1000-2999, giving index 1. A position past the last
            // frame keeps the old index.
            for (int i = 0; i < frameCount; i++) {
                final long f = melribex.getAsCloudMelribex().getFullyPopulatedMelribex().getMoments().get(i).getDuration();
                if (current < total || current >= total + f) {
                    total += f;
                    continue;
                }
                currentFrameIndex = i;
                break;
            }

        } else {
            frameCount = melribex.getAsLocalMelribex().getFrames().size();
            long current = videoView.getCurrentPosition();
            long total = 0;

            for (int i = 0; i < frameCount; i++) {
                final long f = melribex.getAsLocalMelribex().getFrames().get(i).getDurationMillis();
                if (current < total || current >= total + f) {
                    total += f;
                    continue;
                }
                currentFrameIndex = i;
                break;
            }
        }
    }

    /**
     * Wraps to 0 after the last frame, then sums the earlier durations to get the new frame's
     * start: with 1000, 2000 and 1500, moving from 1 to 2 seeks to 3000. Before updateCurrentFrame
     * runs, frameCount is 0, so this seeks to 0.
     */
    public final void nextFrame() {
        if (currentFrameIndex < frameCount - 1) {
            currentFrameIndex++;
        } else {
            currentFrameIndex = 0;
        }
        int currentFrameStartPosition = 0;

        for (int i = 0; i < frameCount; i++) {

            long duration = 0;

            if(melribex.isCloudMelribex()){
                duration = melribex.getAsCloudMelribex().getFullyPopulatedMelribex().getMoments().get(i).getDuration();
            } else {
                duration = melribex.getAsLocalMelribex().getFrames().get(i).getDurationMillis();
            }

            if (i == currentFrameIndex) {
                break;
            }
            currentFrameStartPosition += duration;
        }
        videoView.seekTo(currentFrameStartPosition);
        navigationCount++;

        // Each call sends a Navigate event labelled with the running count.
        Tracking.trackGaEvent("Content", "Navigate", String.valueOf(navigationCount), new CustomDimension[0]);
    }
}
