package com.dalviza.melribex.activity.musiccamera;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.api.music.AudioInfo;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.Util;

import java.io.File;

import rx.functions.Action1;

/**
 * Makes the ExoPlayers and renderers of the music camera and the music picker: an audio player
 * for a chosen track, and a video renderer for a recorded clip.
 */
public final class ExoPlayerFactory {
    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
    private static final int BUFFER_SEGMENT_COUNT = 160;
    /** How often a playing audio player reports its position. */
    private static final long PROGRESS_INTERVAL_MS = 50;

    private ExoPlayerFactory() {
    }

    /**
     * A player prepared with the track's audio; it starts once setPlayWhenReady(true) is called.
     * The track's local file is played when it has one, else its original uri.
     */
    public static ExoPlayer create(AudioInfo audioInfo) {
        ExoPlayer player = ExoPlayer.Factory.newInstance(1);
        player.prepare(createAudioRenderer(audioUri(audioInfo)));
        return player;
    }

    /**
     * Like {@link #create(AudioInfo)}; while it plays, the position in microseconds (as renderers
     * count time) is passed to progress on the thread that made the player.
     */
    public static ExoPlayer createAudioPlayer(AudioInfo audioInfo, final Action1<Long> progress) {
        final ExoPlayer player = create(audioInfo);
        final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        final Runnable reporter = new Runnable() {
            @Override
            public void run() {
                if (player.getPlayWhenReady() && player.getPlaybackState() == ExoPlayer.STATE_READY) {
                    progress.call(player.getCurrentPosition() * 1000L);
                    handler.postDelayed(this, PROGRESS_INTERVAL_MS);
                }
            }
        };
        player.addListener(new ExoPlayer.Listener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                handler.removeCallbacks(reporter);
                if (playWhenReady && playbackState == ExoPlayer.STATE_READY) {
                    handler.post(reporter);
                }
            }

            @Override
            public void onPlayWhenReadyCommitted() {
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                handler.removeCallbacks(reporter);
            }
        });
        return player;
    }

    /**
     * A renderer for the video of a recorded clip; the surface is sent to it with
     * {@link MediaCodecVideoTrackRenderer#MSG_SET_SURFACE}.
     */
    public static MediaCodecVideoTrackRenderer createVideoRenderer(LocalMusicVideoClip clip) {
        return new MediaCodecVideoTrackRenderer(createSampleSource(Uri.fromFile(clip.getVideoFile())), null, null);
    }

    private static MediaCodecAudioTrackRenderer createAudioRenderer(Uri uri) {
        return new MediaCodecAudioTrackRenderer(createSampleSource(uri), null, null);
    }

    private static SampleSource createSampleSource(Uri uri) {
        Context context = MelribexApplication.getAppContext();
        DataSource dataSource = new DefaultUriDataSource(context, null, Util.getUserAgent(context, "Melribex"));
        return new ExtractorSampleSource(uri, dataSource, new DefaultAllocator(BUFFER_SEGMENT_SIZE),
                BUFFER_SEGMENT_SIZE * BUFFER_SEGMENT_COUNT);
    }

    private static Uri audioUri(AudioInfo audioInfo) {
        File file = audioInfo.getFile();
        if (file != null) {
            return Uri.fromFile(file);
        }
        return audioInfo.originalUri;
    }
}
