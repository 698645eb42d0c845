package com.dalviza.melribex.creation.view.videopicker;

/**
 * A run of whole seconds of a video: it starts at second start and covers length seconds.
 * VideoSegments turns it into one Clip per second.
 */
public class VideoSegment {
    public final int start;
    public final int length;

    /**
     * The colour index the picker strip draws the run in; 0 is the plain colour.
     */
    public final byte color;

    public VideoSegment(int start, int length) {
        this(start, length, (byte) 0);
    }

    public VideoSegment(int start, int length, byte color) {
        this.start = start;
        this.length = length;
        this.color = color;
    }

    @Override
    public String toString() {
        return "VideoSegment{start=" + start + ", length=" + length + "}";
    }
}
