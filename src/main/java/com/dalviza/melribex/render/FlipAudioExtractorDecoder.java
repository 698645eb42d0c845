/*
 * Opens a media file, selects its first audio track and starts a decoder for that track's format.
 * Each readDecodedOutput call then copies out one buffer of decoded PCM. open must come first and
 * may run only once per instance. Callers feed compressed samples from extractor into decoder
 * themselves, through the public fields. sampleRate and channelCount start from the container's
 * format and are replaced by the decoder's output format when it changes.
 */
package com.dalviza.melribex.render;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import com.dalviza.melribex.Log;

import java.io.IOException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class FlipAudioExtractorDecoder
{

	public MediaExtractor extractor;
	public MediaCodec decoder;
	public MediaCodec.BufferInfo bufferInfo;

	/** The number of channels of audio data in the encoded frame */
	public int channelCount;

	/** The output sample rate in encoded frame */
	public int sampleRate;

	public int outputBufferIndex;

	public long startTimeUs;

	public long endTimeUs;

	public boolean inputEnded;

	public final void open(Uri inputUri, long startTimeUs, long duration)
			throws IllegalArgumentException {
		try {
			// A second open on the same instance throws IllegalStateException, which the
			// IOException handler below does not catch.
			if (extractor != null)
				throw new IllegalStateException();
			extractor = new MediaExtractor();
			extractor.setDataSource(inputUri.getPath());
			this.startTimeUs = startTimeUs;
			// endTimeUs is an absolute end time; for example, startTimeUs 2000000 with duration
			// 5000000 gives 7000000.
			this.endTimeUs = startTimeUs + duration;
			this.inputEnded = false;
		} catch (IOException e) {
			throw new IllegalArgumentException("Cannot open input URI " + inputUri, e);
		}

		int trackIx = selectAudioTrack(extractor);
		if (trackIx < 0) {
			throw new IllegalArgumentException("No audio tracks in input URI " + inputUri);
		}
		MediaFormat format = extractor.getTrackFormat(trackIx);
		sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
		channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

		try {

			String inputFormatMime = format.getString(MediaFormat.KEY_MIME);

			// Create decoder
			decoder = MediaCodec.createDecoderByType(inputFormatMime);
			decoder.configure(format, null, null, 0);
			decoder.start();

			bufferInfo = new MediaCodec.BufferInfo();

		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot create audio decoder for input URI " + inputUri, e);
		}

		// Decoding resumes from the sync sample at or before startTimeUs, so early output may
		// carry timestamps before startTimeUs.
		extractor.seekTo(startTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
	}

	public final boolean readDecodedOutput(ByteBuffer outputBuffer, MediaCodec.BufferInfo info)
	{
		boolean haveDataOutput = false;

		// do the actual decoding
		{
			ByteBuffer[] decoderOutputBuffers = decoder.getOutputBuffers();
			// Waits up to 100 ms. The index stays in outputBufferIndex because the buffer is not
			// released here, and the caller has to release it.
			outputBufferIndex = decoder.dequeueOutputBuffer(bufferInfo, 100000L);
			if ((outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) || (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)) {
				// nothing to do
			} else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				MediaFormat format = decoder.getOutputFormat();
				sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
				channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
			} else {
				// Config buffers leave the result false. Any other buffer returns true, even one
				// of size zero such as an empty end-of-stream buffer. It is copied only when its
				// size is non-zero and outputBuffer is not null.
				ByteBuffer decoderOutputBuffer = decoderOutputBuffers[outputBufferIndex];
				// codec config buffers are skipped
				if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0)
				{
					haveDataOutput = (bufferInfo.size != 0);
					if (haveDataOutput && (outputBuffer != null) ) {
						decoderOutputBuffer.position(bufferInfo.offset);
						decoderOutputBuffer.limit(bufferInfo.offset + bufferInfo.size);

						// copy the decoded data and its info to the caller
            				info.size = bufferInfo.size;
            				info.offset = bufferInfo.offset;
            				info.presentationTimeUs = bufferInfo.presentationTimeUs;
            				info.flags = bufferInfo.flags;
            				try {
                					decoderOutputBuffer.position(info.offset);
                					decoderOutputBuffer.limit(info.offset + info.size);
                    				// outputBuffer needs room for bufferInfo.size bytes past its
                    				// current position; after the flip, its limit marks the end of
                    				// the copied data, ready for reading.
                    				outputBuffer.put(decoderOutputBuffer);
                    				outputBuffer.flip();
            				}
            				catch (BufferOverflowException e)
            				{
            					String error = "decoderOutputBuffer.capacity(): " + decoderOutputBuffer.capacity()
            							+ ", decoderOutputBuffer.position(): " + decoderOutputBuffer.position()
            							+ ", decoderOutputBuffer.limit(): " + decoderOutputBuffer.limit()
            							+ ", outputBuffer.capacity(): " + outputBuffer.capacity()
            							+ ", outputBuffer.position(): " + outputBuffer.position()
            							+ ", outputBuffer.limit(): " + outputBuffer.limit()
            							;
            					Log.error("FG/FlipAudioExtractorDecoder", error);
            					throw new RuntimeException(error, e);
            				}
					}
					haveDataOutput = true;
				}
			}
		}
		return haveDataOutput;
	}

	private static int selectAudioTrack(MediaExtractor extractor)
	{
		// Selects the first track whose MIME type begins with audio/ and returns its index, or -1
		// when there is none.
		for (int i = 0; i < extractor.getTrackCount(); i++) {
			MediaFormat format = extractor.getTrackFormat(i);
			String mimeType = format.getString(MediaFormat.KEY_MIME);
			if (mimeType.startsWith("audio/")) {
				extractor.selectTrack(i);
				return i;
			}
		}
		return -1;
	}

}
