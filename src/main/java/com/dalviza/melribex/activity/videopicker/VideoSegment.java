/*
 * One picked frame position in the video, with a color for its seek bar mark and a repeat count.
 * toClips turns a segment list into Clip objects for playback.
 */
package com.dalviza.melribex.activity.videopicker;

import android.graphics.RectF;

import com.dalviza.melribex.model.Clip;

import java.util.ArrayList;
import java.util.List;

public class VideoSegment {
    int position;
    private int count;
    int color;

    /**
     * count starts at 1 in both constructors; the one-argument form leaves color at 0.
     */
    public VideoSegment(int position, int color) {
        this.position = position;
        this.count = 1;
        this.color = color;
    }

    public VideoSegment(int position) {
        this.position = position;
        this.count = 1;
    }

    /**
     * Emits count clips per segment at position, position+1 and so on, all sharing cropRect;
     * because count is always 1, segments at 3 and 8 give clips at 3 and 8. A null or empty list
     * gives an empty list.
     */
    public static List<Clip> toClips(List<VideoSegment> segments, RectF cropRect) {
        int size = (segments == null ? 0 : segments.size());
        List<Clip> clips = new ArrayList<>(size);
        if (size > 0) {
            for (VideoSegment segment : segments) {
                for (int i = 0; i < segment.count; i++) {
                    Clip clip = new Clip((long) segment.position + i, cropRect);
                    clips.add(clip);
                }
            }
        }

        return clips;
    }
}
