/*
 * Holds a video extractor and decoder as public state and selects the first video track. It also
 * pairs decoder output indices with their BufferInfo to test its flags.
 */
package com.dalviza.melribex.render;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

public class FlipVideoExtractorDecoder {

	public MediaExtractor extractor;
	public MediaCodec decoder;

	public boolean endOfStream;

	public long startTimeUs;
	public long endTimeUs;

	/**
	 * extractor must already be set; returns -1 if no track's MIME type starts with video/.
	 */
	public final int selectVideoTrack() {
		for (int i = 0; i < extractor.getTrackCount(); i++) {
			MediaFormat format = extractor.getTrackFormat(i);
			String mimeType = getMimeType(format);
			if (mimeType.startsWith("video/")) {
				extractor.selectTrack(i);
				return i;
			}
		}
		return -1;
	}

	public static String getMimeType(MediaFormat format) { return format.getString(MediaFormat.KEY_MIME); }

	/**
	 * An inner class, so each instance needs an enclosing FlipVideoExtractorDecoder.
	 */
	public class DecodedBuffer {

		public MediaCodec.BufferInfo info;
		public int outputIndex;

		public DecodedBuffer(int outputIndex, MediaCodec.BufferInfo info) {
			this.outputIndex = outputIndex;
			this.info = info;
		}

		public final boolean isEndOfStream() { return (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0; }
		public final boolean isCodecConfig() { return (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0; }

	}

}
