/*
 * Wraps a stereo 44.1 kHz AAC-LC (audio/mp4a-latm) MediaCodec encoder whose output goes to a
 * FlipMuxer. configureEncoder must run first, and the caller must set the muxer field before
 * calling drainOutput. Input buffer indices come from dequeueInputBuffer, and the caller fills and
 * queues them. Each drainOutput call handles one dequeued status or buffer. A format change adds
 * the audio track to the muxer, and encoded buffers are written under audioTrackIndex once the
 * muxer has started.
 */
package com.dalviza.melribex.render;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Log;

import com.melribex.vortexgraph.TraceUtil;

import java.io.IOException;
import java.nio.ByteBuffer;

public class FlipAudioEncoder {

	public FlipMuxer muxer;
	public MediaCodec codec;
	private MediaCodec.BufferInfo bufferInfo;
	public int audioTrackIndex = -1;

	private MediaFormat outputFormat = null; // the newly allocated output format
	private boolean outputFormatReady = false;

	public final void configureEncoder()
	{
		MediaCodecInfo codecInfo = null;

		// Takes the first encoder in the codec list whose supported types include audio/mp4a-latm;
		// the loop stops as soon as codecInfo is set.
		int numCodecs = MediaCodecList.getCodecCount();
		for (int i = 0; i < numCodecs && codecInfo == null; i++) {
			MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
			if (!info.isEncoder()) {
				continue;
			}
			String[] types = info.getSupportedTypes();
			boolean found = false;
			for (int j = 0; j < types.length && !found; j++) {
				if (types[j].equalsIgnoreCase("audio/mp4a-latm")) {
					found = true;
				}
			}
			if (!found) {
				continue;
			}
			codecInfo = info;
		}

   		// Create a MediaFormat
   		MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
        // 131072 is 128 × 1024, so the target bit rate is 128 kibibits per second; the same number
        // caps the input buffer size in bytes.
        format.setInteger(MediaFormat.KEY_BIT_RATE, 131072);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE,
                MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 131072);

        // Only IOException is caught, and it is rethrown unchecked so the caller sees the failure.
        try {
			codec = MediaCodec.createByCodecName(codecInfo.getName());
	        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
	        codec.start();
			bufferInfo = new MediaCodec.BufferInfo();
		} catch (IOException e) {
			e.printStackTrace();
			throw new IllegalStateException("could not create audio encoder", e);
		}

	}

	public final int dequeueInputBuffer()
	{
		// Waits up to 100000 µs (100 ms) and returns a negative status instead of an index if no
		// input buffer frees up in time.
		return codec.dequeueInputBuffer(100000L);
	}

	public final boolean drainOutput()
	{
		ByteBuffer[] outputBuffers = codec.getOutputBuffers();

        // once our track has been added, wait until the muxer has started
        if (outputFormatReady && !muxer.isStarted())
        {
			return false;
        }
        // Reaching here means either no track was pending or the muxer has started, so the pending
        // flag is cleared and later calls can write.
        outputFormatReady = false;
        boolean outputDone = false;
        TraceUtil.beginTrace("dequeueOutputBuffer");
        int bufferIndex = codec.dequeueOutputBuffer(bufferInfo, 100000L);
        TraceUtil.endTrace();
        // Only this timeout case returns true, telling the caller the encoder has nothing ready
        // right now; every other branch, including the early return above, returns false.
        if (bufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
            outputDone = true;
        } else if (bufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
        	// nothing to do
        } else if (bufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            if (audioTrackIndex >= 0)
				Log.e("FlipAudioEncoder", "audio encoder changed its output format again?");
			outputFormat = codec.getOutputFormat();
			if (outputFormat != null)
			{
				// now add the track
				audioTrackIndex = muxer.addTrack(outputFormat);
				// Holds back output until FlipMuxer.isStarted reports true, which happens once its
				// expected number of tracks has been added.
				outputFormatReady = true;
			}
        } else {
            ByteBuffer encodedBuffer = outputBuffers[bufferIndex];
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                // The codec config data was pulled out and fed to the muxer when we got
                // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
                codec.releaseOutputBuffer(bufferIndex, false);
            } else {
                TraceUtil.beginTrace("muxerWriteSampleData");
                // Empty buffers and the buffer flagged end-of-stream are released without being
                // written; isEndOfStream reads the flags of the buffer just dequeued.
                if (bufferInfo.size != 0 && !isEndOfStream()) {
                    encodedBuffer.position(bufferInfo.offset);
                    encodedBuffer.limit(bufferInfo.offset + bufferInfo.size);
                    muxer.writeSampleData(audioTrackIndex, encodedBuffer, bufferInfo);
                }
                TraceUtil.endTrace();
                TraceUtil.beginTrace("releaseOutputBuffer");
                codec.releaseOutputBuffer(bufferIndex, false);
                TraceUtil.endTrace();
                outputDone = false;
            }
        }

        return outputDone;
	}

	/**
	 * Reflects only the last buffer dequeued by drainOutput, and needs configureEncoder to have
	 * created bufferInfo.
	 */
	public final boolean isEndOfStream() {
		return (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
	}

	public final void release() {
		if (codec != null)
			codec.release();
	}

}
