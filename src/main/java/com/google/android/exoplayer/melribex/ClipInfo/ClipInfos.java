package com.google.android.exoplayer.melribex.ClipInfo;

import java.util.Comparator;

public class ClipInfos {
  /**
   * Compares two ClipInfo objects by their start times. Clips that start at the same time
   * compare as equal.
   */
  private static int compareInfosStartTime(ClipInfo clip0, ClipInfo clip1) {
    // Touching or overlapping ranges with different starts are ordered by start time.
    // Example: [0,100] against [50,150] has start 0 below 50, so it orders first.
    int result = 0;
    long clip0StartTime = clip0.startTime;
    long clip1StartTime = clip1.startTime;

    if (clip0StartTime == clip1StartTime) {
      result = 0;
    }
    else if (clip0StartTime < clip1StartTime) {
      result = -1;
    }
    else if (clip0StartTime > clip1StartTime) {
      result = 1;
    }

    return result;
  }

  // This comparator is used to order the clip infos by start time
  public static final Comparator<ClipInfo> startTimeComparator = new Comparator<ClipInfo>() {
    public final int compare(ClipInfo lhs, ClipInfo rhs) {
      return ClipInfos.compareInfosStartTime(lhs, rhs);
    }
  };
}
