package com.dalviza.melribex.model;

public class FrameRenderInfo {
	public FrameData frame;
	public long milliseconds;

	/**
	 * FrameData does not override equals, so this is an identity check. frame must not be null.
	 */
	public boolean isSameFrame(FrameRenderInfo other) {
		return frame.equals(other.frame);
	}
}
