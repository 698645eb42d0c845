/*
 * Receives playback progress as current time and duration, plus start and stop notices.
 */
package com.dalviza.melribex.music;

public interface MusicTrackPlayListener {

    void onProgressUpdated(int currentTime, int duration);

    void onPlaybackStopped();
    void onPlaybackStarted();
}
