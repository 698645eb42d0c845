/*
 * Orders clips by time span for overlap checks. Each clip covers startTime to startTime +
 * duration, and two clips compare equal when they share a start or when their spans touch or
 * overlap.
 */
package com.dalviza.melribex.render.ClipInfo;

import java.util.Comparator;

public class ClipInfos {
    public static final Comparator<ClipInfo> OVERLAP_COMPARATOR = new Comparator() {
        @Override
        public final int compare(Object o1, Object o2) {
            ClipInfo ci1 = (ClipInfo) o1;
            ClipInfo ci2 = (ClipInfo) o2;
            long minA = ci1.startTime;
            long maxA = minA + ci1.duration;
            long minB = ci2.startTime;
            long maxB = minB + ci2.duration;
            // Example: A 0–100 against B 150–200 gives -1, because 100 < 150; against B 50–200
            // neither test holds, so the result is 0.
            if (minA != minB) {
                if (maxA < minB) {
                    return -1;
                } else if (minA > maxB) {
                    return 1;
                }
            }
            return 0;
        }
    };
}
