/*
 * Plays audio previews from a Uri with a single MediaPlayer. play resets it, sets the new source
 * and prepares asynchronously, and the prepared callback starts playback. Completion is reported
 * to a listener, which defaults to a no-op. release frees the player and nulls its fields, so no
 * other method may be called afterwards.
 */
package com.dalviza.melribex.music;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

public class PreviewPlayer {
    private Uri sourceUri;
    private Context context;
    private MediaPlayer mediaPlayer;
    /**
     * The no-op default lets the completion callback call the listener without a null check.
     */
    PreviewPlayerListener listener = new SimplePreviewPlayerListener();

    public PreviewPlayer(Context mContext) {
        this.context = mContext;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                listener.onPlaybackComplete();
            }
        });
    }

    /**
     * Synchronized with the other player methods, so switching the source cannot interleave with a
     * stop check.
     */
    public final synchronized void play(Uri trackUrl) {
        sourceUri = trackUrl;
        try {
            // MediaPlayer accepts setDataSource only in the idle state, which reset restores; this
            // is what lets repeated calls switch tracks.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(context, sourceUri);
            mediaPlayer.prepareAsync();

        } catch (IOException | IllegalStateException ex) {
            // a preview that cannot be loaded is silently skipped
        }
    }

    public final synchronized void resetPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
    }

    public final synchronized void stopIfPlaying(Uri trackUrl) {
        // Stops only when the given Uri is the current source, so a stop request for an earlier
        // track leaves a newer one playing.
        if (mediaPlayer.isPlaying() && trackUrl.equals(sourceUri)) {
            mediaPlayer.stop();
        }
    }


    public interface PreviewPlayerListener {
        void onPlaybackComplete();
    }

    public static class SimplePreviewPlayerListener implements PreviewPlayerListener {
        @Override
        public void onPlaybackComplete() {}
    }

    public final void release() {
        mediaPlayer.reset();
        mediaPlayer.release();
        context = null;
        mediaPlayer = null;
        sourceUri = null;
        listener = null;
    }
}
