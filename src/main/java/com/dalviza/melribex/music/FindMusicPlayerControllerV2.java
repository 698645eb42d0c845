/*
 * Plays a preview of one music track at a time for a list row on a single MediaPlayer, and
 * publishes state changes and playback progress through two BehaviorRelays. play stops any current
 * playback, records the row and track, emits DOWNLOADING and prepares the preview URL
 * asynchronously. Once preparation completes, the player starts and a 50 ms interval polls
 * position and duration while it is playing. stopPlayback emits STOP, clears the track, ends
 * polling and resets the player so that play can set it up again.
 */
package com.dalviza.melribex.music;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v4.util.Pair;
import android.util.Log;

import com.dalviza.melribex.api.music.MusicTrack;
import com.jakewharton.rxrelay.BehaviorRelay;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class FindMusicPlayerControllerV2 {
    private Context context;
    MediaPlayer mediaPlayer;

    /**
     * Snapshot of playback progress in milliseconds; the fields start at Integer.MIN_VALUE until
     * create or the polling loop fills them.
     */
    public static class PlayerProgress {
        MusicTrack track;
        int position = Integer.MIN_VALUE;
        int duration = Integer.MIN_VALUE;

        static PlayerProgress create(MusicTrack track, int duration, int position) {
            PlayerProgress progress = new PlayerProgress();
            progress.track = track;
            progress.duration = duration;
            progress.position = position;
            return progress;
        }
    }

    /**
     * Each state is paired with the row it applies to, and the relay replays the latest pair to
     * new subscribers. On the first play call currentRow is still null, so a STOP with a null row
     * is emitted before DOWNLOADING.
     */
    final BehaviorRelay<Pair<FindMusicAdapterV2New.FindMusicAdapterRow, PlayerState>> stateRelay = BehaviorRelay.create();
    final BehaviorRelay<PlayerProgress> progressRelay = BehaviorRelay.create();
    /**
     * Holds at most 20 progress objects that are recycled oldest-first, so an emitted object is
     * overwritten 20 ticks (about one second) later; subscribers must read it rather than keep it.
     */
    final List<PlayerProgress> progressPool = new ArrayList<>();
    Subscription progressSubscription;
    FindMusicAdapterV2New.FindMusicAdapterRow currentRow;
    MusicTrack track;

    public FindMusicPlayerControllerV2(Context context) {
        this.context = context;
        mediaPlayer = new MediaPlayer();
    }

    public enum PlayerState {
        DOWNLOADING,
        PLAYING,
        FINISHED_LOOP,
        PAUSE,
        STOP;

        private static final List<PlayerState> INACTIVE_STATES = new ArrayList<PlayerState>() {
            {
                add(PlayerState.PAUSE);
                add(PlayerState.STOP);
            }
        };
    }

    public final boolean play(final FindMusicAdapterV2New.FindMusicAdapterRow row) {
        boolean ret = true;
        try {
            // Ends the previous track's polling and returns the player to idle, which
            // setDataSource below requires; it also reports STOP for the previous row.
            stopPlayback();
            if (mediaPlayer == null) {
                // SelectMusicViewImplV2.handleBack releases the player and clears the field.
                mediaPlayer = new MediaPlayer();
            }
            currentRow = row;
            track = row.item.track;

            stateRelay.call(Pair.create(currentRow, PlayerState.DOWNLOADING));
            mediaPlayer.setLooping(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override public void onCompletion(MediaPlayer player) {
                    // Reads the currentRow field when it fires, so FINISHED_LOOP goes to whichever
                    // row is current at that time.
                    mediaPlayer.seekTo(0);
                    stateRelay.call(Pair.create(currentRow, PlayerState.FINISHED_LOOP));
                }
            });

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    stateRelay.call(Pair.create(currentRow, PlayerState.PLAYING));
                    // onPrepared and startPlayback each emit PLAYING, so subscribers see PLAYING
                    // twice per successful play.
                    startPlayback();
                }
            });

            mediaPlayer.setDataSource(context, track.getTrackPreviewUrl());
            // Returns at once, so a true result from play only means preparation began; the catch
            // covers only the synchronous setup above.
            mediaPlayer.prepareAsync();
        } catch (Exception ex) {
            Log.e("MusicPlayerController", String.format("Ex in music play [%s] %s", ex.getClass().getSimpleName(), ex.getMessage()), ex);
            stopPlayback();
            ret = false;
        }
        return ret;
    }

    public final void startPlayback() {
        stateRelay.call(Pair.create(currentRow, PlayerState.PLAYING));
        mediaPlayer.start();

        // A new poll is created only when none is active, so calling startPlayback again to resume
        // does not stack intervals.
        if (progressSubscription == null || progressSubscription.isUnsubscribed()) {
            progressSubscription =
                Observable.interval(50L, TimeUnit.MILLISECONDS)
                    .filter(new Func1() {
                        @Override
                        public Object call(Object aLong) {
                            // Ticks arrive on Rx's computation scheduler, and this skips them
                            // while the player is paused, stopped or cleared, before they are
                            // moved to the main thread.
                            return mediaPlayer != null && mediaPlayer.isPlaying();
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                            @Override
                            public void call(Long aLong) {
                                PlayerProgress progress;

                                // reuse up to 20 progress objects instead of allocating one per tick
                                if (progressPool.size() < 20) {
                                    progress = PlayerProgress.create(track, mediaPlayer.getDuration(), mediaPlayer.getCurrentPosition());
                                    progressPool.add(progress);
                                } else {
                                    progress = progressPool.remove(0);
                                    progress.track = track;
                                    progress.duration = mediaPlayer.getDuration();
                                    progress.position = mediaPlayer.getCurrentPosition();
                                    progressPool.add(progress);
                                }
                                progressRelay.call(progress);
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Log.e("MusicPlayerController", "Failed to update progress");
                            }
                        }
                    );
        }
    }

    public final void stopPlayback() {
        stateRelay.call(Pair.create(currentRow, PlayerState.STOP));
        track = null;

        if (progressSubscription != null && !progressSubscription.isUnsubscribed()) {
            progressSubscription.unsubscribe();
        }

        if (mediaPlayer != null) {
            // stop then reset keeps the same player instance but returns it to idle, so it can
            // take a new data source on the next play.
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
    }
}
