package com.dalviza.melribex.render;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class FlipMuxer {

	private final int expectedTrackCount; // # of tracks added after which the muxer is started
	private MediaMuxer muxer;
	private int tracksAdded = 0;
	private volatile boolean started = false;
	private final String outputPath;
	private int earliestTrackIndex = 0; // the most-behind-in-time track
	private long[] trackTimestamps; // this is only updated when writing samples
	private final Object writeLock = new Object();
	private final boolean interleaveDisabled;

	public FlipMuxer(String path)
	{
		// Fixed at two tracks. trackTimestamps has one slot per track, so track indices must be 0
		// or 1.
		expectedTrackCount = 2;
		outputPath = path;
		earliestTrackIndex = 0;
		trackTimestamps = new long[2];
		interleaveDisabled = false;
		try {
			// If this fails, construction fails with the cause attached.
			muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
		} catch (IOException e) {
			throw new IllegalStateException("Unable to create muxer for " + path, e);
		}
	}

	public final synchronized int addTrack(MediaFormat format)
	{
		tracksAdded++;
		int trackIndex = muxer.addTrack(format);
		// MediaMuxer takes tracks only before start(), so every addTrack must come before the
		// expected count is reached.
		if (tracksAdded >= expectedTrackCount) {
			started = true;
			muxer.start();
		}
		return trackIndex;
	}

	/**
	 * Counts a track as added without adding a format to the muxer.
	 */
	public final synchronized void markTrackReady()
	{
		// Each call counts toward the start threshold, the same as addTrack does.
		tracksAdded++;
		if (tracksAdded >= expectedTrackCount) {
			started = true;
			muxer.start();
		}
	}

	public final synchronized boolean isStarted()
	{
		return started;
	}

	private void updateEarliestTrack()
	{
		// Ties keep the lowest index. Unwritten tracks hold 0, so they count as earliest until
		// their first sample.
		long earliestTimestamp = Long.MAX_VALUE;
		for (int i = 0; i < trackTimestamps.length; i++)
		{
			long trackTimestamp = trackTimestamps[i];
			if (trackTimestamp < earliestTimestamp)
			{
				earliestTrackIndex = i; earliestTimestamp = trackTimestamp;
			}
		}
	}

	public final void finishTrack(int trackIndex)
	{
		// Long.MAX_VALUE means a finished track is never the earliest again, so writers stop
		// waiting on it.
		trackTimestamps[trackIndex] = Long.MAX_VALUE;
		synchronized (writeLock)
		{
			if (earliestTrackIndex == trackIndex)
			{
				updateEarliestTrack();
				if (earliestTrackIndex != trackIndex)
					writeLock.notifyAll(); // the earliest track has changed, wake waiting writers
			}
		}
	}

	/**
	 * Writes an encoded sample into the muxer.
	 * <p>
	 * Samples are dropped until the muxer has been started.
	 *
	 * @param trackIndex The track index for this sample.
	 * @param byteBuf The encoded sample.
	 * @param bufferInfo The buffer information related to this sample.
	 */
	public final void writeSampleData(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo)
	{
    		if ((muxer != null) && started)
    		{
            	trackTimestamps[trackIndex] = bufferInfo.presentationTimeUs;

        		if (!interleaveDisabled)
        		{
                	synchronized (writeLock)
                	{
        	    		if (earliestTrackIndex == trackIndex)
        	    		{
        	    			// the most behind track had a sample written, this may release the next one
        	    			updateEarliestTrack();
        		    		if (earliestTrackIndex != trackIndex)
        		    			writeLock.notifyAll(); // new most-behind available to write
        	    		}
        	    		// not the most behind, wait for the laggards to catch up
        	    		else
        	    		{
            				try {
            					// Example: with the earliest track at 1000000 µs, a sample at
            					// 1300000 waits and one at 1150000 is written at once. The wait
            					// has no timeout and the condition is not checked again after
            					// waking.
            					if (bufferInfo.presentationTimeUs > trackTimestamps[earliestTrackIndex] + 200000L)
            						writeLock.wait();
            				} catch (InterruptedException e) {
            					// On interrupt, the sample is still written.
            					e.printStackTrace();
            				}
        	    		}
                	}
        		}
    			Log.i( "Fg/FlipMuxer", "writeSampleData: " + trackIndex + " position: " + bufferInfo.presentationTimeUs
    					+ " size: " + bufferInfo.size + " buffer capacity: " + byteBuf.capacity() );
    			if (muxer != null)
    				muxer.writeSampleData(trackIndex, byteBuf, bufferInfo);
    		}
	}

	/**
	 * Exceptions from stop and release are only logged. Because muxer is null afterwards, later
	 * writes are dropped.
	 */
	public final synchronized void releaseMuxer()
	{
		if (muxer != null) {
			if (started)
			{
				started = false;
				try {
					muxer.stop();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}

			try {
				muxer.release();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			muxer = null;
		}
	}

}
