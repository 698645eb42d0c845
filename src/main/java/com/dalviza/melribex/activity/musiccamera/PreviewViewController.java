/*
 * Plays the current local music video's clips back to back on a display surface while an audio
 * player plays the soundtrack from the matching point. loadClips builds one video renderer per
 * clip and pushes a state, and onSurfaceAvailable pushes a surface; an Rx combineLatest waits for
 * both, drops incomplete or unrenderable pairs and calls startPlayback once per distinct start
 * time. startPlayback seeks the audio, prepares the first clip on the UI thread and posts later
 * clip switches and the stop to a background handler timed by uptime. onResume must run first so
 * that handler exists, and onPause tears it down. Playing state, current clip index and audio
 * progress go out through subjects.
 */
package com.dalviza.melribex.activity.musiccamera;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.view.Surface;

import com.dalviza.melribex.RxBaseActivity;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Plays the clips of the current local music video one after another on a
 * surface, in time with the video's audio track.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class PreviewViewController {
    private HandlerThread backgroundThread;
    private Handler handler;
    private Surface surface;

    /**
     * One video renderer per clip, in clip order; loadClips refills this same list object and
     * hands it to every state it emits, so renderer i always matches clip i.
     */
    private List<MediaCodecVideoTrackRenderer> renderers = new ArrayList<>();

    private RxBaseActivity activity;
    private MusicVideoManager musicVideoManager = MusicVideoManager.getInstance();

    /**
     * Carries the current Surface, or null once it is gone or playback stopped with notification;
     * a null pairs into a state that canRender rejects.
     */
    private final PublishSubject<Surface> surfaceSubject = PublishSubject.create();
    private final PublishSubject<PreviewStateHolder> stateSubject = PublishSubject.create();
    private final PublishSubject<Boolean> playingSubject = PublishSubject.create();
    private final PublishSubject<Long> progressSubject = PublishSubject.create();
    private final PublishSubject<Integer> indexSubject = PublishSubject.create();

    private ExoPlayer videoPlayer;
    private ExoPlayer audioPlayer;

    /**
     * Snapshot of what one playback run needs; withSurface copies it rather than changing it, so
     * the state held by combineLatest stays without a surface.
     */
    static class PreviewStateHolder {
        private List<MediaCodecVideoTrackRenderer> renderers;
        private List<LocalMusicVideoClip> clips;
        private Surface surface;
        private long startTime;
        private int index;


        private PreviewStateHolder() {}

        public static PreviewStateHolder create(
                List<MediaCodecVideoTrackRenderer> renderers, List<LocalMusicVideoClip> clips,
                int startingIndex, long startTime) {
            PreviewStateHolder holder = new PreviewStateHolder();
            holder.renderers = renderers;
            holder.clips = clips;
            holder.startTime = startTime;
            holder.index = startingIndex;
            return holder;
        }

        public static PreviewStateHolder withSurface(PreviewStateHolder holder, Surface surface) {
            PreviewStateHolder newHolder = new PreviewStateHolder();
            newHolder.renderers = holder.renderers;
            newHolder.clips = holder.clips;
            newHolder.startTime = holder.startTime;
            newHolder.index = holder.index;
            newHolder.surface = surface;
            return newHolder;
        }

        /**
         * Needs a non-null, still valid surface and at least one renderer.
         */
        public boolean canRender() {
            return surface != null && surface.isValid() &&
                    renderers != null && renderers.size() > 0;
        }

        /**
         * Needs non-empty clip and renderer lists of equal length, a positive start time and an
         * index below the clip count; with 3 clips, index 3 fails.
         */
        public boolean isComplete() {
            return clips != null && clips.size() > 0 &&
                    renderers != null && renderers.size() > 0 &&
                    startTime > 0 && clips.size() == renderers.size() &&
                    index < clips.size();
        }
    }

    public PreviewViewController(RxBaseActivity activity) {
        this.activity = activity;
        // The video player is built for one renderer, matching the one-element array prepareClip
        // passes; audio progress values are forwarded to progressSubject.
        this.videoPlayer = ExoPlayer.Factory.newInstance(1, 1000, 5000);
        this.audioPlayer = ExoPlayerFactory.createAudioPlayer(
                musicVideoManager.getLocalVideo().getAudioInfo(),
                progressSubject::onNext);

        // distinctUntilChanged keys on the start time set by loadClips, so a new surface arriving
        // for the same loaded state, such as after a stop pushed null, does not restart playback;
        // only a later loadClips call does.
        Observable.combineLatest(
                // Start playing once we have a state (e.g. the clip index for initial playback)
                stateSubject.filter(s -> s.isComplete()),
                // Fetch the surface from an event we'll throw down once it's ready
                surfaceSubject,
                (holder, surface) -> PreviewStateHolder.withSurface(holder, surface))
                // Verify that all of the pieces of the state have been set
                .filter(PreviewViewController::isReady)
                // Stop all this business if the activity goes away
                .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                .distinctUntilChanged(PreviewViewController::getStartTime)
                .subscribe(this::startPlayback);
    }

    /**
     * False for null and for states whose surface is missing or invalid or whose renderer list is
     * empty.
     */
    static Boolean isReady(PreviewStateHolder s) {
        return s != null && s.canRender();
    }

    static Long getStartTime(PreviewStateHolder s) {
        return s.startTime;
    }

    void startPlayback(PreviewStateHolder state) {
        // Audio position is the video offset plus the durations of the clips before the starting
        // index; offset 500 with durations 2000, 3000, 1500 and index 2 seeks to 5500.
        long targetTime = musicVideoManager.getLocalVideo().getOffset();
        for (int i = 0; i < state.index; i++) {
            targetTime += state.clips.get(i).getDuration();
        }
        playingSubject.onNext(true);

        audioPlayer.seekTo(targetTime);
        audioPlayer.setPlayWhenReady(true);
        // Uptime is used because Handler.postAtTime schedules against the uptime clock.
        long startTime = SystemClock.uptimeMillis();

        // Start rendering the first one now
        postPrepareClip(state, state.index);

        // Enqueue the rest of them to start up at that time
        long accumulatedOffset =
                state.clips.get(state.index).getDuration();
        // Each later clip is posted at start plus the summed durations before it; durations 2000,
        // 3000, 1500 from index 0 switch to clip 1 at +2000, clip 2 at +5000, and the stop runs at
        // +6500.
        for (int i = state.index + 1; i < state.clips.size(); i++) {
            final int index = i;
            handler.postAtTime(() -> seekToClip(state, index), startTime + accumulatedOffset);
            accumulatedOffset += state.clips.get(i).getDuration();
        }

        // Enqueue loop back
        handler.postAtTime(() -> onPlaybackFinished(), startTime + accumulatedOffset);
    }

    void seekToClip(PreviewStateHolder state, int index) {
        postPrepareClip(state, index);
    }

    void onPlaybackFinished() {
        stopPlayback(true);
    }

    /**
     * Clearing the handler cancels every pending clip switch and the scheduled stop, and the
     * players pause on the UI thread where prepareClip also drives the video player. With
     * notifyPlayback, false is sent as the playing state and the surface is withdrawn, leaving no
     * renderable state in the pipeline.
     */
    public void stopPlayback(boolean notifyPlayback) {
        // Stop playing everything we have scheduled
        handler.removeCallbacksAndMessages(null);
        activity.runOnUiThread(() -> pauseAll());
        if (notifyPlayback) {
            playingSubject.onNext(false);
            surfaceSubject.onNext(null);
        }
    }

    // UI Thread
    void pauseAll() {
        audioPlayer.setPlayWhenReady(false);
        videoPlayer.setPlayWhenReady(false);
    }

    private void postPrepareClip(PreviewStateHolder state, int index) {
        activity.runOnUiThread(() -> prepareClip(state, index));
    }

    // UI Thread
    private void prepareClip(PreviewStateHolder state, int index) {
        // The clip's renderer receives the surface first; the player is then stopped, rewound and
        // prepared with only that renderer, so each switch starts the new clip from its beginning.
        videoPlayer.sendMessage(state.renderers.get(index), 1, state.surface);
        videoPlayer.setPlayWhenReady(false);
        videoPlayer.stop();
        videoPlayer.seekTo(0L);
        videoPlayer.prepare(new TrackRenderer[]{state.renderers.get(index)});
        videoPlayer.setPlayWhenReady(true);
        indexSubject.onNext(index);
    }


    /**
     * Releases any earlier Surface before wrapping the new texture, so one Surface is held at a
     * time; onDestroy releases the last one.
     */
    public void onSurfaceAvailable(SurfaceTexture surface) {
        if (this.surface != null) {
            this.surface.release();
        }
        this.surface = new Surface(surface);
        surfaceSubject.onNext(this.surface);
    }

    /**
     * Only signals absence; the Surface object is kept until a new texture replaces it or
     * onDestroy runs.
     */
    public void onSurfaceDestroyed(SurfaceTexture surface) {
        surfaceSubject.onNext(null);
    }

    /**
     * Stops without notification, so no false playing state is sent, then rebuilds the renderers
     * from the current clips. The wall-clock start time gives each load a distinct key for
     * distinctUntilChanged and meets isComplete's positive start time.
     */
    public void loadClips(int index) {
        stopPlayback(false);
        renderers.clear();
        List<LocalMusicVideoClip> clips =
                musicVideoManager.getLocalVideo().getClips();
        for (LocalMusicVideoClip clip : clips) {
            renderers.add(ExoPlayerFactory.createVideoRenderer(clip));
        }
        long startTime = System.currentTimeMillis();
        stateSubject.onNext(PreviewStateHolder.create(renderers, clips, index, startTime));
    }

    public void startBackgroundThread() {
        this.backgroundThread =
                new HandlerThread("PreviewBackground");
        backgroundThread.start();
        this.handler = new Handler(backgroundThread.getLooper());
    }

    /**
     * quitSafely lets already-due messages run, and join waits for the thread to end before the
     * fields are cleared; if interrupted, the fields stay set.
     */
    public void stopBackgroundThread() {
        backgroundThread.quitSafely();
        try {
            backgroundThread.join();
            backgroundThread = null;
            handler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void onResume() {
        startBackgroundThread();
    }

    /**
     * The scheduling thread stops first so no clip switch runs afterwards, then both players
     * pause.
     */
    public void onPause() {
        stopBackgroundThread();
        pausePlayers(audioPlayer, videoPlayer);
    }

    public void onDestroy() {
        releasePlayers(audioPlayer, videoPlayer);
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    private void pausePlayers(ExoPlayer... players) {
        for (ExoPlayer player : players) {
            if (player != null) {
                player.setPlayWhenReady(false);
            }
        }
    }

    /**
     * Null players are skipped.
     */
    private void releasePlayers(ExoPlayer... players) {
        for (ExoPlayer player : players) {
            if (player != null) {
                player.release();
            }
        }
    }

    /**
     * Emits true when a run starts and false when a stop notifies.
     */
    public Observable<Boolean> observePlaying() {
        return playingSubject.asObservable();
    }

    public Observable<Integer> observeIndex() {
        return indexSubject.asObservable();
    }

    public Observable<Long> observeProgress() {
        return progressSubject.asObservable();
    }
}
