/*
 * The playback states a track row can be in, from idle through downloading to paused.
 */
package com.dalviza.melribex.music;

public enum TrackViewState {
  CLEAR, DOWNLOADING, PLAYING, PAUSED
}
