/*
 * Stand-in for org.libsdl.app.AudioPlayerFS of the vendor media SDK (no source or artifact here;
 * the real one plays through native SDL). Plays the background music with MediaPlayer: from the
 * offset into the file plus the start of the recorded clip, at the first speed given.
 */
package org.libsdl.app;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.util.Log;

import java.io.IOException;

public class AudioPlayerFS {
    private static final String TAG = "AudioPlayerFS";

    private MediaPlayer player;
    private boolean enableVibe;

    public void initAudioPlayerFS() {
        if (player == null) {
            player = new MediaPlayer();
        }
    }

    /**
     * @param offset          where the music starts in the file, in seconds
     * @param localVideoStart where the recording starts, in milliseconds
     * @param localVideoEnd   where it ends, in milliseconds (0 or less for no end)
     * @param speeds          playback speeds; the first one is used
     * @return 0, or -1 when the file can't be played
     */
    public int playAudio(String fileName, double offset, long localVideoStart, long localVideoEnd, float[] speeds) {
        initAudioPlayerFS();
        try {
            player.reset();
            player.setDataSource(fileName);
            player.prepare();
            player.seekTo((int) (offset * 1000) + (int) Math.max(0, localVideoStart));
            if (speeds != null && speeds.length > 0 && speeds[0] > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                player.setPlaybackParams(new PlaybackParams().setSpeed(speeds[0]));
            }
            player.start();
            return 0;
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Can't play " + fileName, e);
            return -1;
        }
    }

    /** Pauses the music, keeping its place. */
    public void stopAudio() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    /** Stops the music and forgets the file. */
    public void stopAudioImmediately() {
        if (player != null) {
            player.reset();
        }
    }

    public void uninitAudioPlayerFS() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /** In vibe mode the engine reads the music's levels while it plays. */
    public void setEnableVibe(boolean enable) {
        this.enableVibe = enable;
    }
}
