package com.google.android.exoplayer.melribex.ClipInfo;

import java.util.Comparator;

public class ClipInfos {
  /**
   * Compares two ClipInfo objects by their time ranges. Clips that start at the same time or
   * whose ranges overlap compare as equal.
   */
  private static int compareInfosStartTime(ClipInfo clip0, ClipInfo clip1) {
    // Touching or overlapping ranges with different starts fall through and also return 0.
    // Example: [0,100] against [50,150] has end 100 not below 50, so they compare equal.
    int result = 0;
    long clip0StartTime = clip0.startTime;
    // End is start plus duration, e.g. start 1000 and duration 500 give 1500.
    long clip0EndTime = clip0.startTime + clip0.duration;
    long clip1StartTime = clip1.startTime;
    long clip1EndTime = clip1.startTime + clip1.duration;

    if (clip0StartTime == clip1StartTime) {
      result = 0;
    }
    else if (clip0EndTime < clip1StartTime) {
      result = -1;
    }
    else if (clip0StartTime > clip1EndTime) {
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
