package com.google.android.exoplayer.melribex.ClipInfo;

import android.net.Uri;

/**
 * One clip on a track of the player's timeline: the track type it feeds, its media, where it starts
 * on the timeline and for how long (microseconds), and its layout config (null for audio).
 */
public class ClipInfo {
  public final int type;
  public final Uri uri;
  public final long startTime;
  public final long duration;
  public final ClipInfoConfig config;

  public ClipInfo(int type, Uri uri, long startTime, long duration, ClipInfoConfig config) {
    this.type = type;
    this.uri = uri;
    this.startTime = startTime;
    this.duration = duration;
    this.config = config;
  }
}
