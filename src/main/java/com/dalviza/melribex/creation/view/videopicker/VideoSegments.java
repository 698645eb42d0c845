/*
 * Converts between segments and clips, where a segment spans one or more seconds and a clip marks
 * a single second; null or empty input gives an empty list.
 */
package com.dalviza.melribex.creation.view.videopicker;

import com.dalviza.melribex.api.creation.Clip;

import java.util.ArrayList;
import java.util.List;

public class VideoSegments {

    public static List<Clip> toClips(final List<VideoSegment> segmentList) {
        int segmentListSize = segmentList == null ? 0 : segmentList.size();
        List<Clip> clips = new ArrayList<>(segmentListSize);
        if (segmentListSize > 0) {
            for (VideoSegment videoSegment : segmentList) {
                for (int i = 0; i < videoSegment.length; i++) {
                    // A segment starting at 4 with length 3 yields clips 4, 5 and 6; the long cast
                    // keeps the sum from overflowing int.
                    long position = (long) videoSegment.start + i;
                    clips.add(new Clip(position));
                }
            }
        }
        return clips;
    }

    public static List<VideoSegment> toSegments(final List<Clip> clipList) {
        int clipListSize = clipList == null ? 0 : clipList.size();
        List<VideoSegment> segments = new ArrayList<>(clipListSize);
        if (clipListSize > 0) {
            // One single-second segment per clip
            for (Clip clip : clipList) {
                // Each clip becomes a one-second segment, and its start is narrowed to int.
                VideoSegment videoSegment = new VideoSegment(clip.getStart().intValue(), 1);
                segments.add(videoSegment);
            }
        }
        return segments;
    }
}
