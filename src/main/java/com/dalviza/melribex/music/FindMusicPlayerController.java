package com.dalviza.melribex.music;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.api.music.MusicTrack;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Plays the preview of one track at a time for the music picker (SelectMusicViewImpl), looping it,
 * and tells the listener when playback starts and stops and how far it has got.
 */
public class FindMusicPlayerController {
    private static final String TAG = "FG/FindMusicPlayerController";
    private static final long PROGRESS_INTERVAL_MS = 50L;

    private final Context context;
    private final MusicTrackPlayListener listener;

    MediaPlayer mediaPlayer;
    /**
     * The progress ticker; live only while the preview plays.
     */
    Subscription subscription;
    /**
     * The track being previewed, with the section and row it was started from; null when stopped.
     */
    MusicTrack track;
    String source;
    int index = -1;

    public FindMusicPlayerController(Context context, MusicTrackPlayListener listener) {
        this.context = context;
        this.listener = listener;
        mediaPlayer = new MediaPlayer();
    }

    /**
     * Stops any preview, then downloads and plays this track's preview; playback starts once the
     * player is prepared. False when the preview could not be started.
     */
    public final boolean play(MusicTrack track, String source, int index) {
        stop();
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        this.track = track;
        this.source = source;
        this.index = index;
        try {
            mediaPlayer.setLooping(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(player -> resume());
            mediaPlayer.setDataSource(context, track.getTrackPreviewUrl());
            mediaPlayer.prepareAsync();
            return true;
        } catch (Exception e) {
            Log.w(TAG, "Could not play the preview of track " + track.getId(), e);
            stop();
            return false;
        }
    }

    /**
     * Starts or resumes the prepared preview and reports its progress until it is paused or
     * stopped.
     */
    public final void resume() {
        if (mediaPlayer == null || track == null) {
            return;
        }
        mediaPlayer.start();
        listener.onPlaybackStarted();
        if (subscription == null || subscription.isUnsubscribed()) {
            subscription = Observable.interval(PROGRESS_INTERVAL_MS, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(tick -> {
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            // SelectMusicViewImpl.onProgressUpdated takes the duration first.
                            listener.onProgressUpdated(mediaPlayer.getDuration(), mediaPlayer.getCurrentPosition());
                        }
                    }, error -> Log.w(TAG, "Failed to update progress", error));
        }
    }

    public final boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Stops the preview, forgets the track and tells the listener.
     */
    public final void stop() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        track = null;
        listener.onPlaybackStopped();
    }
}
