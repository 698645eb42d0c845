package com.dalviza.melribex.render.ClipInfo;

/**
 * The size of the cover image taken from the first rendered frame of a post; the frame is read
 * back at width x height pixels.
 */
public class CoverImageInfo {
    public final int width;
    public final int height;

    public CoverImageInfo(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
