package com.dalviza.melribex.model;

public class FrameRenderInfo {
	public FrameData frame;
	public long milliseconds;

	/**
	 * Filled in for the frames of a {@link Slideshow}: the index of the frame shown, its crop, and
	 * the title and watermark drawn over it.
	 */
	public int frameNumber;
	public android.graphics.Rect crop;
	public TitleInfo titleInfo;
	public WatermarkInfo watermarkInfo;

	/**
	 * FrameData does not override equals, so this is an identity check. frame must not be null.
	 */
	public boolean isSameFrame(FrameRenderInfo other) {
		return frame.equals(other.frame);
	}
}
