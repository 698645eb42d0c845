/*
 * Audio clip entry: the base clip's type, source and timing, plus a fixed offset and an adjustable
 * volume, with no config attached.
 */
package com.google.android.exoplayer.melribex.ClipInfo;

import android.net.Uri;

public class ClipInfoAudio extends ClipInfo {
  public final long offset;
  public float volume;

  public ClipInfoAudio(int type, Uri uri, long startTime, long duration, long offset, float volume) {
      super(type, uri, startTime, duration, null /* config */);
      this.offset = offset;
      this.volume = volume;
  }
}
